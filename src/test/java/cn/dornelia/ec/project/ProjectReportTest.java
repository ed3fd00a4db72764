/*
 * Exercises the report page: how its filter rows are filled from the project's lists, which
 * missing choices stop a submit, and the form body it posts into its WebView. PostShadow records
 * each postUrl call. sent() waits for a body, decodes it and clears it, so every call consumes
 * exactly one post, and a body still null afterwards means nothing was posted. Reports are reached
 * either through the main screen (project, category, then list) or by starting
 * ProjectFormInfoDelegate directly with a ProjectInfo and a FormType. A body is HEAD, then the
 * report id with a form suffix such as "_1", then PARAMS, then each filter as "|key=value".
 */
package cn.dornelia.ec.project;

import static com.zccost.app.AppHarness.text;
import static com.zccost.app.AppHarness.texts;
import static com.zccost.app.AppHarness.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import cn.dornelia.core.delegate.CoreDelegate;
import cn.dornelia.ec.R;
import cn.dornelia.ec.bean.FormType;
import cn.dornelia.ec.bean.ProjectInfo;
import com.zccost.app.AppHarness;
import com.zccost.app.MainActivity;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** Reports, their filters (SelectWidget) and what they post to the report page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ProjectReportTest.PostShadow.class)
public class ProjectReportTest {

    /** ShadowWebView keeps nothing of postUrl; this one keeps the url and the body. */
    @Implements(WebView.class)
    public static class PostShadow extends ShadowWebView {
        /**
         * Last url handed to postUrl; it is kept across posts.
         */
        String url;
        /**
         * Last posted body; sent() sets it back to null, so the next wait only succeeds on a new
         * post.
         */
        byte[] body;

        /**
         * Overrides postUrl without calling the parent, so the page is never loaded and the call
         * is only recorded.
         */
        @Implementation
        protected void postUrl(String url, byte[] body) {
            this.url = url;
            this.body = body;
        }
    }

    /**
     * Prefix of every body for project 1001; the report id follows it directly.
     */
    private static final String HEAD = "projectid=1001&projectname=滨江花园二期&reportid=";
    /**
     * The paramlist always opens with the project pair, and each filter is appended after a "|".
     */
    private static final String PARAMS = "&paramlist=projectid=1001|projectname=滨江花园二期";
    private MainActivity activity;

    @Before
    public void setUp() {
        AppHarness.resetServer();
        activity = AppHarness.launch();
    }

    @After
    public void tearDown() {
        AppHarness.closeApp();
    }

    /** Fixed and filtered reports, the result string, menu, full screen, a missing list. */
    @Test
    public void reportPostsItsChoicesToThePage() {
        final MainProjectDelegate main = AppHarness.signIn(activity, "zhangsan", "123456");
        // The first report of the first category has no filters, so its body ends at PARAMS and no
        // menu button is shown.
        ProjectFormInfoDelegate report = report(main, 0, 0, 0);
        assertEquals(HEAD + "B0073_1" + PARAMS, sent(report));
        assertEquals("http://www.costportal.example/mobile/Transfer.aspx", web(report).url);
        assertEquals(View.GONE, AppHarness.view(report, R.id.open_menu_layout).getVisibility());
        back();
        // B0010 posts once on opening with its default choices. Unchosen lists post "-1", the
        // change name posts "-", and the date posts "null".
        report = openFromList(2);
        assertEquals(HEAD + "B0010_1" + PARAMS + "|teamid=T01|teamname=土建一队|contractid=HT-2025-001"
                + "|contractname=主体结构劳务分包|properties=1|costtype=1|modelist=1|comments=0|cyclesid=-1"
                + "|cyclesdate=-1|resourceid=-1|resourcename=-1|source=1|changeid=-1|changename=-|Apprdate=-1"
                + "|supplierid=-1|suppliername=-1|sourcetype=1|rblsource=1|date=null", sent(report));
        final View menu = AppHarness.view(report, R.id.select_menu_layout);
        assertEquals(View.GONE, menu.getVisibility());
        // The menu button toggles the filter panel, and the title switches between "查询筛选" and
        // "报表详情".
        AppHarness.click(report, R.id.open_menu_layout);
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertEquals("查询筛选", text(report, R.id.title));
        AppHarness.click(report, R.id.open_menu_layout);
        assertEquals(View.GONE, menu.getVisibility());
        assertEquals("报表详情", text(report, R.id.title));

        AppHarness.click(report, R.id.all_screen);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals(View.GONE, AppHarness.view(report, R.id.menu_bar_layout).getVisibility());
        // The first back only leaves full screen: the orientation returns to portrait, the bar
        // shows again and the report stays on top.
        back();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(View.VISIBLE, AppHarness.view(report, R.id.menu_bar_layout).getVisibility());
        assertEquals(report, AppHarness.top(activity));
        // Two more backs leave the report and the category list.
        back();
        back();
        // Project 1004 has none of the lists B0010 needs (its cost list is empty).
        AppHarness.click(main, R.id.more_project);
        report = report(main, 3, 0, 2);
        // The missing team is reported on opening. Nothing is posted, and the filter panel is left
        // open for choosing.
        AppHarness.waitForToast("工程队不能为空");
        assertNull(web(report).body);
        assertEquals(View.VISIBLE, AppHarness.view(report, R.id.select_menu_layout).getVisibility());
    }

    /** The team picker reloads the contracts; the multi-contract string (B0013). */
    @Test
    public void teamAndMultiContractChoicesChangeTheNextSubmit() {
        // The second report of the fourth category. Each multi-choice contract is sent as
        // "id@name," with a trailing comma, so one contract still ends with a comma.
        final ProjectFormInfoDelegate report = report(AppHarness.signIn(activity, "zhangsan", "123456"), 0, 3, 1);
        assertTrue(sent(report).contains("|contractid=HT-2025-001@主体结构劳务分包,|"));
        // In the multi-choice dialog a tap only toggles a row and the dialog stays open until it
        // is confirmed.
        Dialog dialog = pick(report, R.id.contract_name_tv, 1);
        assertEquals("合同名称(多选)", title(dialog));
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.dialog_confirm).performClick();
        final String both = "HT-2025-001@主体结构劳务分包,HT-2025-002@模板支架租赁,";
        assertEquals(both, text(report, R.id.contract_name_tv));
        AppHarness.click(report, R.id.select_ok);
        // The same joined string goes into both contractid and contractname.
        assertTrue(sent(report).contains("|contractid=" + both + "|contractname=" + both + "|"));

        dialog = pick(report, R.id.contract_name_tv, 0);
        // Tapping the first row again and then the second toggles both off, so confirming leaves
        // no contract.
        tap(rows(dialog), 1);
        dialog.findViewById(R.id.dialog_confirm).performClick();
        AppHarness.click(report, R.id.select_ok);
        AppHarness.waitForToast("合同不能为空");
        assertNull(web(report).body);

        dialog = pick(report, R.id.team_name_tv, 1);
        assertEquals("工程队", title(dialog));
        // The team dialog is single-choice: one tap closes it and replaces the contracts with the
        // new team's default.
        assertFalse(dialog.isShowing());
        assertEquals("钢筋班组", text(report, R.id.team_name_tv));
        assertEquals("HT-2025-003@钢筋制作安装,", text(report, R.id.contract_name_tv));
        AppHarness.click(report, R.id.select_ok);
        assertTrue(sent(report).contains("|teamid=T02|teamname=钢筋班组|contractid=HT-2025-003@钢筋制作安装,|"));

        // materials follow the chosen contracts' ids: HT-2025-001's are not those of HT-2025-001-1
        final ProjectFormInfoDelegate materials = open("B0028");
        // Consumes the post made on opening, so later waits see only new posts.
        sent(materials);
        assertEquals("M001 - C30商品混凝土", text(materials, R.id.resource_name_tv));
        dialog = pick(materials, R.id.contract_name_tv, 0);
        // Toggles off the first contract and toggles on the third, leaving only the third contract
        // chosen.
        tap(rows(dialog), 2);
        dialog.findViewById(R.id.dialog_confirm).performClick();
        assertEquals("HT-2025-001-1@主体结构劳务补充协议,", text(materials, R.id.contract_name_tv));
        assertEquals("暂无材料可选项", text(materials, R.id.resource_name_tv));
    }

    /** Single choices, the mode (材料 loads the report's second form) and the month and date pickers. */
    @Test
    public void pickersSetTheirRows() {
        // Opening a report directly with project 1001 skips the main screen.
        ProjectFormInfoDelegate report = open("B0010");
        sent(report);
        // A single-choice contract dialog closes on tap and fills the id and properties rows from
        // the chosen contract.
        final Dialog dialog = pick(report, R.id.contract_name_tv, 1);
        assertEquals("合同名称", title(dialog));
        assertEquals("HT-2025-002", text(report, R.id.contract_id_tv));
        assertEquals("租赁", text(report, R.id.contract_properties_tv));
        pick(report, R.id.cost_name_tv, 2);
        // The returned dialog now lists cost types, so the same dialog instance is reused for
        // every filter row.
        assertEquals("人工费\n材料费\n机械费\n其他费用\n", texts(rows(dialog)));
        AppHarness.click(report, R.id.radio_mode_cailiao);
        // Choosing 材料 disables the remark, and the submit switches to the report's second form,
        // "_2".
        assertFalse(AppHarness.view(report, R.id.mode_remark).isEnabled());
        AppHarness.click(report, R.id.select_ok);
        final String body = sent(report);
        assertTrue(body, body.startsWith(HEAD + "B0010_2&"));
        // The cost row at index 2 posts costtype=3, and 材料 posts modelist=2.
        assertTrue(body.contains("|contractid=HT-2025-002|contractname=模板支架租赁|properties=3|costtype=3|modelist=2|"));
        // a team with no default contract leaves the contract to be chosen again
        pick(report, R.id.team_name_tv, 2);
        assertEquals("", text(report, R.id.contract_name_tv));
        AppHarness.click(report, R.id.select_ok);
        AppHarness.waitForToast("合同不能为空");
        assertNull(web(report).body);

        // DatePicker months are zero-based: month 2 with year 2025 is shown and posted as
        // "2025-03".
        report = pickDate("B0032", R.id.current_month_tv, 2025, 2, 1);
        assertEquals("2025-03", text(report, R.id.current_month_tv));
        assertTrue(sent(report).contains("|cyclesdate=2025-03|"));

        // The approval month is posted under the same cyclesdate key as the current month.
        report = pickDate("B0080", R.id.appr_date_tv, 2025, 1, 1);
        assertEquals("2025-02", text(report, R.id.appr_date_tv));
        assertTrue(sent(report).contains("|cyclesdate=2025-02|"));

        report = pickDate("B0040", R.id.mater_appr_date_tv, 2025, 2, 5);
        assertEquals("2025-03-05", text(report, R.id.mater_appr_date_tv));
        // A full date is the last parameter of the body.
        assertTrue(sent(report).endsWith("|date=2025-03-05"));
    }

    /** Opens the report, sets that date in the picker of the row, then submits again. */
    private ProjectFormInfoDelegate pickDate(String reportId, int row, int year, int month, int day) {
        // The post made on opening is consumed first, so the returned report's next post is the
        // one after the date change.
        final ProjectFormInfoDelegate report = open(reportId);
        sent(report);
        AppHarness.click(report, row);
        setDate(year, month, day);
        AppHarness.click(report, R.id.select_ok);
        return report;
    }

    /** check(): each required choice that the project cannot give toasts its message and posts nothing. */
    @Test
    public void missingChoicesToastTheirMessage() {
        // Each case is a project id, a report id and the toast expected when that report opens for
        // the project.
        final String[][] cases = {{"1004", "B0031", "材料不能为空"}, {"1004", "B0032", "供应商不能为空"}};
        for (String[] c : cases) {
            final ProjectInfo project = new ProjectInfo();
            // The id doubles as the name, since only the id selects the server lists.
            project.setProjectId(c[0]);
            project.setProjectName(c[0]);
            final ProjectFormInfoDelegate report = open(project, c[1]);
            // The toast comes on opening, without a submit.
            AppHarness.waitForToast(c[2]);
            assertNull(web(report).body);
        }
    }

    /** Lists that project 1004 holds empty give no choice: the report still opens and posts or toasts. */
    @Test
    public void emptyListsGiveNoChoice() {
        final ProjectInfo project = new ProjectInfo();
        project.setProjectId("1004");
        project.setProjectName("1004");
        // An empty change list posts its defaults, "-1" and "-", rather than stopping the submit.
        assertTrue(sent(open(project, "B0071")).contains("|changeid=-1|changename=-|"));
        final ProjectFormInfoDelegate report = open(project, "B0050");
        AppHarness.waitForToast("计量周期不能为空");
        // Switching to the change mode shows its layout but still posts nothing, because the
        // period stays empty.
        AppHarness.click(report, R.id.radio_owner_biangeng);
        assertEquals(View.VISIBLE, AppHarness.view(report, R.id.owner_change_layout).getVisibility());
        assertNull(web(report).body);
    }

    /**
     * Opens the report for project 1001, the first project of the first account.
     */
    private ProjectFormInfoDelegate open(String reportId) {
        final ProjectInfo project = new ProjectInfo();
        project.setProjectId("1001");
        project.setProjectName("滨江花园二期");
        return open(project, reportId);
    }

    /**
     * The report is started from whatever delegate is on top. It is returned once it is the top
     * delegate, so its views exist.
     */
    private ProjectFormInfoDelegate open(ProjectInfo project, String reportId) {
        final FormType form = new FormType();
        form.setFromId(reportId);
        AppHarness.top(activity).start(ProjectFormInfoDelegate.create(project, form));
        return AppHarness.waitForTop(activity, ProjectFormInfoDelegate.class);
    }

    /** From the main screen: a project of the grid, a category, then a report of its list. */
    private ProjectFormInfoDelegate report(MainProjectDelegate main, int project, int category, int report) {
        // Indices are grid positions, so a padding cell would open nothing and the wait would time
        // out.
        tap(AppHarness.view(main, R.id.projectRecyclerView), project);
        tap(AppHarness.view(main, R.id.formRecyclerView), category);
        AppHarness.waitForTop(activity, ProjectFormListDelegate.class);
        return openFromList(report);
    }

    private ProjectFormInfoDelegate openFromList(int report) {
        // Taps a row of the list on top, which must be a ProjectFormListDelegate.
        tap(AppHarness.view(AppHarness.top(activity), R.id.formListRecyclerView), report);
        return AppHarness.waitForTop(activity, ProjectFormInfoDelegate.class);
    }

    /** Taps a filter row, then the row at that position of the dialog it opens. */
    private static Dialog pick(CoreDelegate report, int id, int row) {
        AppHarness.click(report, id);
        // The filter dialog is found as the latest dialog shown.
        final Dialog dialog = ShadowDialog.getLatestDialog();
        tap(rows(dialog), row);
        return dialog;
    }

    private static RecyclerView rows(Dialog dialog) {
        return (RecyclerView) dialog.findViewById(R.id.rv);
    }

    /**
     * month is zero-based, as DatePicker expects. Idling lets the date listener update the row
     * before submit.
     */
    private static void setDate(int year, int month, int day) {
        final DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.getDatePicker().updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.idle();
    }

    /**
     * Idling lets the back press finish its screen changes before the next assertion.
     */
    private void back() {
        activity.onBackPressed();
        AppHarness.idle();
    }

    private static PostShadow web(CoreDelegate report) {
        // Shadow.extract returns a PostShadow because @Config installs it for every WebView.
        return Shadow.extract(AppHarness.view(report, R.id.form_webview));
    }

    /** Waits for the next post and returns its body, form-decoded. */
    private static String sent(CoreDelegate report) {
        final PostShadow web = web(report);
        AppHarness.waitUntil("post", () -> web.body != null);
        // The body is URL-encoded and so ASCII. Decoding it as UTF-8 restores the Chinese values.
        final String body = URLDecoder.decode(new String(web.body, StandardCharsets.US_ASCII), StandardCharsets.UTF_8);
        // Cleared so the next sent() waits for a fresh post instead of reading this one again.
        web.body = null;
        return body;
    }

    private static String title(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString();
    }
}
