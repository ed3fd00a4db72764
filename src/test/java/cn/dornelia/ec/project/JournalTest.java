/*
 * Robolectric tests of the project journal screens. The year pager with expandable months and its
 * tab row are checked, along with the permission check and the keyword search with its tag cloud.
 * Each test resets the fake server, launches MainActivity, signs in and opens the first project
 * through openFromProject. Totals and rows are read as joined text and compared with the fixture
 * data.
 */
package cn.dornelia.ec.project;

import static com.zccost.app.AppHarness.texts;
import static com.zccost.app.AppHarness.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import cn.dornelia.core.util.DateUtil;
import cn.dornelia.ec.R;
import cn.dornelia.ec.widget.FlowLayout;
import cn.dornelia.ec.widget.ViewPagerIndicator;

import com.zccost.app.AppHarness;
import com.zccost.app.MainActivity;

import java.time.LocalDate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JournalTest {

    private MainActivity activity;

    @Before
    public void setUp() {
        // The server is reset before the launch, so every test starts from the same fixture data.
        AppHarness.resetServer();
        activity = AppHarness.launch();
    }

    @After
    public void tearDown() {
        AppHarness.closeApp();
    }

    /** Signs in, taps the first project of the grid and then the given entry of its info panel. */
    private void openFromProject(String account, String password, int entry) {
        final MainProjectDelegate main = AppHarness.signIn(activity, account, password);
        final RecyclerView grid = AppHarness.view(main, R.id.projectRecyclerView);
        // The grid fills in after loading, so the test waits before tapping its first item.
        AppHarness.waitUntil("project grid", () -> grid.getChildCount() > 0);
        grid.getChildAt(0).performClick();
        AppHarness.click(main, entry);
    }

    private static String totals(View root) {
        // Income, outgo and surplus joined by spaces, for example "790,000 158,900 631,100".
        return ((TextView) root.findViewById(R.id.tv_income)).getText() + " "
                + ((TextView) root.findViewById(R.id.tv_outgo)).getText() + " "
                + ((TextView) root.findViewById(R.id.tv_surplus)).getText();
    }

    private static String week(int year, int month, int day) {
        // getDayOfWeek counts Monday as 1, so Monday maps to the first character and Sunday, 7, to
        // the last.
        return "星期" + "一二三四五六日".charAt(LocalDate.of(year, month, day).getDayOfWeek().getValue() - 1);
    }

    private static int color(View view) {
        return ((TextView) view).getCurrentTextColor();
    }

    @Test
    public void journalShowsYearPagesWithExpandableMonths() {
        openFromProject("zhangsan", "123456", R.id.journal_account);
        final JournalAccountDelegate journal = AppHarness.waitForTop(activity, JournalAccountDelegate.class);
        final ViewPagerIndicator tabs = AppHarness.view(journal, R.id.indicator);
        final ViewPager pager = AppHarness.view(journal, R.id.view_pager);
        final int year = Integer.parseInt(DateUtil.getCurrentYear());
        // Ten year tabs, from year - 9 at index 0 to the current year at index 9, and the pager
        // opens on the last one.
        assertEquals(10, tabs.getChildCount());
        assertEquals(String.valueOf(year - 9), ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals(String.valueOf(year), ((TextView) tabs.getChildAt(9)).getText().toString());
        assertEquals(9, pager.getCurrentItem());

        // the header and the current year's page both show this year's totals
        final DataFragment now = (DataFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(9);
        AppHarness.waitUntil("year totals", () -> now.mYearAccountLayout.isShown());
        final TextView income = AppHarness.view(journal, R.id.tv_income);
        AppHarness.waitUntil("header totals", () -> !"---".equals(income.getText().toString()));
        // The surplus is income minus outgo: 790,000 - 158,900 = 631,100. The header and the year
        // page must agree.
        assertEquals("790,000 158,900 631,100", totals(now.getView()));
        assertEquals("790,000 158,900 631,100", totals(journal.getView()));
        // A positive surplus is shown in the green 0xFF409B7D.
        assertEquals(0xFF409B7D, now.mTvSurplus.getCurrentTextColor());

        // months newest first; a tap expands one month (closing any other), a second tap closes it
        final RecyclerView months = now.getView().findViewById(R.id.mRecyclerView);
        // Six month groups, all collapsed, give six rows.
        assertEquals(6, months.getAdapter().getItemCount());
        // December's outgo of 5750.00 is the sum of its two entries: 1850.00 + 3900.00.
        assertEquals("12月\n支  5750.00\n收  0.00\n-5750.00\n", texts(row(months, 0)));
        // A negative month surplus uses 0xffa56069, and a positive one uses green.
        assertEquals(0xffa56069, color(row(months, 0).findViewById(R.id.item_surplus)));
        assertEquals(0xff409b7d, color(row(months, 1).findViewById(R.id.item_surplus)));
        row(months, 0).performClick();
        // December has two entries, so 6 + 2 = 8 rows; its children follow in rows 1 and 2, newest
        // day first.
        assertEquals(8, months.getAdapter().getItemCount());
        assertEquals("12\n" + week(year, 12, 12) + "\n柴油\n机械班组\n-1850.00\n", texts(row(months, 1)));
        assertEquals("03\n" + week(year, 12, 3) + "\n挖机维修\n机械班组\n-3900.00\n", texts(row(months, 2)));
        // Row 3 is November. Opening it collapses December, so November moves up to row 1 and its
        // three entries make 6 + 3 = 9 rows.
        row(months, 3).performClick();
        assertEquals(9, months.getAdapter().getItemCount());
        assertEquals("11月\n支  4550.00\n收  150000.00\n145450.00\n", texts(row(months, 1)));
        // A second tap on the open month closes it, back to 6 rows.
        row(months, 1).performClick();
        assertEquals(6, months.getAdapter().getItemCount());

        // tab → pager, pager → tab; a year without entries shows the empty layout
        tabs.getChildAt(8).performClick();
        AppHarness.idle();
        assertEquals(8, pager.getCurrentItem());
        final DataFragment last = (DataFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(8);
        AppHarness.waitUntil("last year's totals", () -> last.mYearAccountLayout.isShown());
        // Last year: 1,220,000 - 258,990 = 961,010.
        assertEquals("1,220,000 258,990 961,010", totals(last.getView()));
        pager.setCurrentItem(7);
        AppHarness.idle();
        // A page change made on the pager moves the indicator's position too.
        assertEquals(7, tabs.getPosition());
        final DataFragment empty = (DataFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(7);
        AppHarness.waitUntil("empty layout", () -> empty.mEmptyLayout.isShown());
        assertFalse(empty.mYearAccountLayout.isShown());
    }

    @Test
    public void journalNeedsTheMenuEntry() {
        openFromProject("lisi", "654321", R.id.journal_account);
        // This account lacks the journal menu right, so a toast is shown and the project screen
        // stays on top.
        AppHarness.waitForToast("暂无权限");
        assertTrue(AppHarness.top(activity) instanceof MainProjectDelegate);
    }

    /** Whether front, opaque and drawn after back in the same parent, lies over all of back. */
    private static boolean hides(View front, View back) {
        final ViewGroup parent = (ViewGroup) back.getParent();
        final Rect over = new Rect();
        final Rect under = new Rect();
        // Holds only when front is a later sibling of back, has an opaque background, and its
        // visible rectangle on screen contains all of back's.
        return front.getParent() == parent && parent.indexOfChild(front) > parent.indexOfChild(back)
                && front.getBackground() != null && front.getBackground().getOpacity() == PixelFormat.OPAQUE
                && front.getGlobalVisibleRect(over) && back.getGlobalVisibleRect(under) && over.contains(under);
    }

    @Test
    public void searchFindsKeywordsOverAllYears() {
        openFromProject("zhangsan", "123456", R.id.journal_account);
        AppHarness.click(AppHarness.waitForTop(activity, JournalAccountDelegate.class), R.id.iv_search);
        final JournalAccountSearchDelegate search = AppHarness.waitForTop(activity, JournalAccountSearchDelegate.class);
        final EditText box = AppHarness.view(search, R.id.et_search);
        final FlowLayout tags = AppHarness.view(search, R.id.flowLayout);
        final View empty = AppHarness.view(search, R.id.empty_layout);
        final TextView outgo = AppHarness.view(search, R.id.tv_outgo);
        final RecyclerView months = AppHarness.view(search, R.id.mRecyclerView);

        // A blank keyword is refused with a toast, and the tag cloud stays shown.
        box.setText("  ");
        box.onEditorAction(EditorInfo.IME_ACTION_SEND);
        AppHarness.waitForToast("搜索关键字不能为空");
        assertTrue(tags.isShown());

        final int year = Integer.parseInt(DateUtil.getCurrentYear());
        box.setText("柴油");
        box.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // The keyword is searched over all years: the diesel entries total 11,750 in outgo and 0
        // in income, so the surplus is -11,750.
        AppHarness.waitUntil("results", () -> "11,750".equals(outgo.getText().toString()));
        assertFalse(tags.isShown());
        assertEquals("0 11,750 -11,750", totals(search.getView()));
        assertEquals(5, months.getAdapter().getItemCount());
        // Result months carry a year prefix. Row 0 is the current year's December and row 3 is the
        // previous year's.
        assertEquals(year + "年\n12月\n支  1850.00\n收  0.00\n-1850.00\n", texts(row(months, 0)));
        assertEquals((year - 1) + "年\n12月\n支  2150.00\n收  0.00\n-2150.00\n", texts(row(months, 3)));

        // Tapping the search box brings the tag cloud back.
        box.performClick();
        assertTrue(tags.isShown());
        box.setText("无此项");
        box.onEditorAction(EditorInfo.IME_ACTION_SEND);
        AppHarness.waitUntil("no match", () -> empty.isShown());
        // A search with no match resets the totals to "---".
        assertEquals("---", outgo.getText().toString());
        // the last search's rows stay in the list, so the empty layout has to hide them
        assertTrue(months.getChildCount() > 0);
        assertTrue(hides(empty, months));

        // a tag searches at once and puts its text into the box
        tags.getChildAt(7).performClick();
        AppHarness.waitUntil("tag results", () -> "7,800".equals(outgo.getText().toString()));
        assertEquals("住宿", box.getText().toString());
        assertFalse(empty.isShown());
        // The matching entries fall into two month rows, and the empty layout is hidden again.
        assertEquals(2, months.getAdapter().getItemCount());
    }
}
