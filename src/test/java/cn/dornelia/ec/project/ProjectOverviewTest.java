/*
 * Drives the main project screen under Robolectric through AppHarness, which signs in, taps views
 * and reads their text. Each test starts from the server data that resetServer restores and from a
 * freshly launched MainActivity. The tests cover the project grid and its figures panel, the
 * chosen project carried over to a later launch, the report category lists and their padding, the
 * portal page's fill-in script and adding a project. The counts and names asserted here depend on
 * that server data.
 */
package cn.dornelia.ec.project;

import static com.zccost.app.AppHarness.text;
import static com.zccost.app.AppHarness.texts;
import static com.zccost.app.AppHarness.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import cn.dornelia.core.delegate.CoreDelegate;
import cn.dornelia.ec.R;
import cn.dornelia.ec.bean.ProjectInfo;
import com.zccost.app.AppHarness;
import com.zccost.app.MainActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The main screen's project grid, report categories, web portal, add project. */
@RunWith(RobolectricTestRunner.class)
public class ProjectOverviewTest {

    /**
     * A new MainActivity for every test, created in setUp and closed in tearDown.
     */
    private MainActivity activity;

    @Before
    public void setUp() {
        // The server is reset before launching, so the app's first requests already see the seeded
        // data.
        AppHarness.resetServer();
        activity = AppHarness.launch();
    }

    @After
    public void tearDown() {
        // The app is closed after each test so the next launch does not reuse this test's screens.
        AppHarness.closeApp();
    }

    /** Grid padding to a multiple of three, stored "projectId". */
    @Test
    public void chosenProjectShowsItsFiguresAndOpensOnTheNextStart() {
        final MainProjectDelegate main = AppHarness.signIn(activity, "zhangsan", "123456");
        // The header counts only real projects, while the grid below also holds padding cells.
        assertEquals("项目(4)", text(main, R.id.project_num));
        final RecyclerView grid = AppHarness.view(main, R.id.projectRecyclerView);
        assertEquals("滨江花园二期\n城东快速路\n跨江大桥引桥\n地铁3号线隧道\n", texts(grid));
        // Four projects are padded up to the next multiple of three, which gives six cells. The
        // two padding cells carry no text, which is why texts lists only four names.
        assertEquals(6, grid.getAdapter().getItemCount());
        // Index 5 is a padding cell: tapping it and then a category neither opens a page nor shows
        // the info panel.
        tap(grid, 5);
        tap(AppHarness.view(main, R.id.formRecyclerView), 0);
        assertSame(main, AppHarness.top(activity));
        assertEquals(View.GONE, AppHarness.view(main, R.id.info_layout).getVisibility());
        // Tapping a real project fills the figures panel and hides the project selector.
        tap(grid, 0);
        assertFigures(main);
        AppHarness.click(main, R.id.qz_layout);
        assertEquals("该功能暂未开通，敬请关注！", AppHarness.toast());

        // The second launch has no tap on the grid, yet the same figures appear: the project
        // chosen in the first session is read back at sign-in.
        final MainActivity again = AppHarness.launch();
        final MainProjectDelegate next = AppHarness.signIn(again, "zhangsan", "123456");
        assertFigures(next);
        assertEquals("滨江花园二期", text(next, R.id.project_name));
        // more_project swaps the panels back, showing the selector and hiding the figures.
        AppHarness.click(next, R.id.more_project);
        assertEquals(View.VISIBLE, AppHarness.view(next, R.id.project_select_layout).getVisibility());
        assertEquals(View.GONE, AppHarness.view(next, R.id.info_layout).getVisibility());
    }

    /**
     * The figures arrive asynchronously, so the check first waits for the contract total. The
     * other values are then read at once. The update labels are matched by pattern because the day
     * count depends on today's date, for example "3天前更新", or "今天更新" for zero days.
     */
    private static void assertFigures(MainProjectDelegate main) {
        AppHarness.waitUntil("figures", () -> text(main, R.id.info_1).equals("合同总额: 3860.50 万元"));
        assertEquals("68%", text(main, R.id.info_2));
        assertEquals("盈亏: 514.34 万元", text(main, R.id.info_3));
        for (int id : new int[]{R.id.contractUpdate, R.id.inandoutUpdate, R.id.costUpdate}) {
            assertTrue(text(main, id).matches("\\d+天前更新|今天更新"));
        }
        assertEquals(View.GONE, AppHarness.view(main, R.id.project_select_layout).getVisibility());
    }

    /** Report lists padded to nine, or to a multiple of three above nine. */
    @Test
    public void eachCategoryListsItsReports() {
        final MainProjectDelegate main = AppHarness.signIn(activity, "zhangsan", "123456");
        // The second project and the third category; the breadcrumb joins both names with "  >  ".
        tap(AppHarness.view(main, R.id.projectRecyclerView), 1);
        tap(AppHarness.view(main, R.id.formRecyclerView), 2);
        final ProjectFormListDelegate category = AppHarness.waitForTop(activity, ProjectFormListDelegate.class);
        assertEquals("城东快速路  >  台账", text(category, R.id.select_info_txt));
        final RecyclerView reportList = AppHarness.view(category, R.id.formListRecyclerView);
        assertEquals("合同台账\n收支台账\n业主计量台账\n变更台账\n拨款台账\n", texts(reportList));
        // Five reports are padded to the minimum of nine cells.
        assertEquals(9, reportList.getAdapter().getItemCount());
        tap(reportList, 4);
        final CoreDelegate report = AppHarness.waitForTop(activity, ProjectFormInfoDelegate.class);
        // Opening a report appends its title to the category breadcrumb with " > ".
        assertEquals("城东快速路  >  台账 > 拨款台账", text(report, R.id.select_info_txt));
        AppHarness.click(report, R.id.back);
        // Backing out of the report and then the list returns to the main delegate itself, not a
        // new copy of it.
        AppHarness.click(category, R.id.back);
        assertSame(main, AppHarness.top(activity));
        // More than nine reports: padded to a multiple of three.
        final StringBuilder menu = new StringBuilder("{\"MenuList\":[");
        // Builds ten menu entries. A comma goes before every entry but the first, so the JSON
        // array stays valid.
        for (int i = 0; i < 10; i++) {
            menu.append(i > 0 ? "," : "").append("{\"MENUTITLE\":\"R").append(i).append("\",\"TYPE\":\"核算\"}");
        }
        // The list is started directly with an empty ProjectInfo, and the type filter "核算" matches
        // all ten entries.
        main.start(ProjectFormListDelegate.create(new ProjectInfo(), menu + "]}", "核算"));
        final ProjectFormListDelegate list = AppHarness.waitForTop(activity, ProjectFormListDelegate.class);
        // Ten reports is above nine, so the list is padded to the next multiple of three, which is
        // 12.
        assertEquals(12, ((RecyclerView) AppHarness.view(list, R.id.formListRecyclerView)).getAdapter().getItemCount());
    }

    /** The web portal gets the account and password filled in. */
    @Test
    public void portalIsFilledWithTheAccount() {
        final MainProjectDelegate main = AppHarness.signIn(activity, "zhangsan", "123456");
        AppHarness.click(main, R.id.main_web_iv);
        final ProjectWebDelegate portal = AppHarness.waitForTop(activity, ProjectWebDelegate.class);
        final WebView web = AppHarness.view(portal, R.id.form_webview);
        final ShadowWebView shadow = shadowOf(web);
        // The portal page is loaded as soon as the screen opens, before any page has finished.
        assertEquals("https://www.costportal.example/", shadow.getLastLoadedUrl());
        // another site's page gets nothing
        shadow.getWebViewClient().onPageFinished(web, "http://www.app-host.example/");
        assertNull(shadow.getLastEvaluatedJavascript());
        // Finishing the portal page itself injects the account and password that were used to sign
        // in.
        shadow.getWebViewClient().onPageFinished(web, shadow.getLastLoadedUrl());
        assertEquals("javascript:document.getElementById('txtUserID').value = 'zhangsan';"
                + "document.getElementById('txtPwd').value='123456';", shadow.getLastEvaluatedJavascript());
        // The login click comes only after a delay; idling the main looper 500 ms is enough for it
        // to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("document.getElementById('btnLogin').click()", shadow.getLastEvaluatedJavascript());
        // a refused login returns the login page: it is not filled and sent again
        shadow.getWebViewClient().onPageFinished(web, shadow.getLastLoadedUrl());
        // The last script is still the click, so a second finish of the same page injects nothing.
        assertEquals("document.getElementById('btnLogin').click()", shadow.getLastEvaluatedJavascript());
    }

    /** The grid re-read after the event. */
    @Test
    public void addedProjectJoinsTheGrid() {
        final MainProjectDelegate main = AppHarness.signIn(activity, "wangwu", "abc123");
        final RecyclerView grid = AppHarness.view(main, R.id.projectRecyclerView);
        // This account's projects already fill three cells.
        assertEquals(3, grid.getAdapter().getItemCount());
        AppHarness.click(main, R.id.tv_add_project);
        CoreDelegate add = AppHarness.waitForTop(activity, AddProjectDelegate.class);
        // A name of only spaces counts as empty, so the name is trimmed before the check.
        AppHarness.type(add, R.id.et_project_name, "  ");
        AppHarness.click(add, R.id.btn_add_project);
        assertEquals("项目名称不能为空", ((EditText) AppHarness.view(add, R.id.et_project_name)).getError().toString());
        AppHarness.type(add, R.id.et_project_name, "厂区道路");
        AppHarness.click(add, R.id.btn_add_project);
        AppHarness.waitForTop(activity, MainProjectDelegate.class);
        // The grid is re-read when the add page closes. The wait is needed because the new list
        // arrives asynchronously.
        AppHarness.waitUntil("new project", () -> texts(grid).equals("工业园标准厂房\n滨河景观带\n厂区道路\n"));
        // The grid still has three cells, because it is padded to a multiple of three; three names
        // now fill all of them.
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals("项目(3)", text(main, R.id.project_num));
        assertTrue(ShadowToast.showedToast("添加成功"));
    }
}
