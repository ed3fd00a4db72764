/*
 * Exercises the package purchase screens. openList signs in and goes from the user centre through
 * the cost page to the package list. Rows are read as pipe-joined text, and tapping a row opens
 * either the purchase record or the offer. Other tests cover the free row and the contact links,
 * Alipay payment through PayTask's test switch, and WeChat payment. The WeChat test posts to the
 * order's notify address and then feeds a PayResp into WXPayEntryActivity. openList sets the
 * shared activity field, which every other helper and assertion uses, so each test calls it first.
 */
package cn.dornelia.ec.user;

import static com.zccost.app.AppHarness.click;
import static com.zccost.app.AppHarness.closeApp;
import static com.zccost.app.AppHarness.idle;
import static com.zccost.app.AppHarness.lastOrder;
import static com.zccost.app.AppHarness.launch;
import static com.zccost.app.AppHarness.resetServer;
import static com.zccost.app.AppHarness.signIn;
import static com.zccost.app.AppHarness.tap;
import static com.zccost.app.AppHarness.text;
import static com.zccost.app.AppHarness.toast;
import static com.zccost.app.AppHarness.top;
import static com.zccost.app.AppHarness.view;
import static com.zccost.app.AppHarness.waitForToast;
import static com.zccost.app.AppHarness.waitForTop;
import static com.zccost.app.AppHarness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.dornelia.core.app.ConfigKeys;
import cn.dornelia.core.app.Lwsea;
import cn.dornelia.ec.R;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.zccost.app.AppHarness;
import com.zccost.app.MainActivity;
import com.zccost.app.wxapi.WXPayEntryActivity;

import java.io.IOException;
import java.time.LocalDate;
import java.util.concurrent.ThreadPoolExecutor;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PackageTest {

    /**
     * Set only by openList; openInfo and the assertions read it, so it is null until openList has
     * run.
     */
    private MainActivity activity;

    @Before
    public void setUp() {
        resetServer();
    }

    @After
    public void tearDown() {
        closeApp();
    }

    /** User centre → cost page → package list; a bought row opens its record, another its offer. */
    @Test
    public void listAndPackagePages() {
        final PackageListDelegate list = openList("zhangsan");
        // Seven fields per row, joined by "|", with "-" for any that are hidden. Only row 3 shows
        // the bought marker and the promotion label.
        assertEquals("免费|免费体验版|可建2个项目\n基础报表各1张\n不含流水账|0|元/年|-|-", row(list, 0));
        assertEquals("VIP2|按次计费版|可建3个项目\n全部报表\n按次计费，每次查询5元|5|元/次|-|-", row(list, 1));
        assertEquals("VIP3|专业版（年费）|可建5个项目\n全部报表\n流水账与备忘录|1980|元/年|-|-", row(list, 2));
        assertEquals("VIP4|企业版|可建10个项目\n全部报表\n流水账与备忘录\n专属客服|2980|元/年|已开通|限时特惠", row(list, 3));

        // Row 3 is already bought by this account, so tapping it opens the record page rather than
        // the offer.
        tap(view(list, R.id.package_list_rv), 3);
        final PackageVipInfoDelegate vip = waitForTop(activity, PackageVipInfoDelegate.class);
        // The expiry text arrives asynchronously, so the test waits for it instead of reading it
        // at once.
        waitUntil("record", () -> "2099-06-30过期".equals(text(vip, R.id.end_time)));
        assertEquals("购买后立即生效，有效期一年。\n企业开票请联系客服。", text(vip, R.id.vip_help));
        click(vip, R.id.back);
        // Going back and tapping row 1, which is not bought, opens the offer page instead.
        tap(view(list, R.id.package_list_rv), 1);
        final PackageInfoDelegate info = waitForTop(activity, PackageInfoDelegate.class);
        // Name, fee label and fee are joined with single spaces for one comparison.
        assertEquals("VIP2 费用： ￥5", text(info, R.id.show_name) + " " + text(info, R.id.feeName) + " " + text(info, R.id.fee));
        // the VIP2 row, recycled for VIP3, shows the yearly unit again
        final RecyclerView rv = view(list, R.id.package_list_rv);
        final RecyclerView.ViewHolder recycled = rv.findViewHolderForAdapterPosition(1);
        ((RecyclerView.Adapter) rv.getAdapter()).bindViewHolder(recycled, 2);
        assertEquals("元/年", ((TextView) recycled.itemView.findViewById(R.id.unit)).getText().toString());
    }

    /** The free row does nothing; QQ is not installed; the phone entry dials. */
    @Test
    public void freeRowAndContacts() {
        final PackageListDelegate list = openList("lisi");
        tap(view(list, R.id.package_list_rv), 0);
        // The free row pushes no screen, so the list stays on top.
        assertSame(list, top(activity));
        click(list, R.id.tvQQ);
        // No QQ app is installed in the test environment, so the app shows a toast.
        assertEquals("未安装QQ", toast());
        click(list, R.id.tvPhone);
        // Robolectric records the started intent instead of opening a dialer; the intent's action
        // must be ACTION_DIAL.
        assertEquals(Intent.ACTION_DIAL, shadowOf(activity).getNextStartedActivity().getAction());
    }

    /** Alipay unpaid leaves the screen; paid (test switch) shows the purchase and reloads the list. */
    @Test
    public void buyWithAlipay() {
        final PackageListDelegate list = openList("zhangsan");
        // Kept to detect the reload, which installs a new adapter instance.
        final RecyclerView.Adapter<?> before = ((RecyclerView) view(list, R.id.package_list_rv)).getAdapter();
        final PackageInfoDelegate info = openInfo(list);
        click(info, R.id.alipay_layout);
        // Choosing Alipay shows its tick and hides the WeChat tick.
        assertEquals(View.VISIBLE, view(info, R.id.alipay_check).getVisibility());
        assertEquals(View.INVISIBLE, view(info, R.id.wechat_check).getVisibility());
        final ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // The test relies on the Alipay call running on AsyncTask's pool. Nothing on screen
        // changes for an unpaid answer, so a higher completed-task count is the only sign that it
        // has finished.
        final long done = pool.getCompletedTaskCount();
        click(info, R.id.pay);
        waitUntil("unpaid answer", () -> pool.getCompletedTaskCount() > done);
        // Lets the result posted back to the main thread run before the screen is checked.
        idle();
        assertSame(info, top(activity));
        // assertNotEquals, so an unrelated earlier toast still passes and only a success message
        // fails.
        assertNotEquals("支付成功", toast());

        // The switch is static, so the finally block turns it off again; otherwise later payments
        // would count as paid.
        PayTask.setPaidForTest(true);
        try {
            click(info, R.id.pay);
            waitForToast("支付成功");
        } finally {
            PayTask.setPaidForTest(false);
        }
        final PackageVipInfoDelegate vip = waitForTop(activity, PackageVipInfoDelegate.class);
        assertEquals("购买成功", text(vip, R.id.title));
        assertEquals(View.VISIBLE, view(vip, R.id.vip_buy_success).getVisibility());
        // LocalDate prints yyyy-MM-dd, so the expected text is exactly one year from today
        // followed by the expiry suffix.
        waitUntil("record", () -> (LocalDate.now().plusYears(1) + "过期").equals(text(vip, R.id.end_time)));
        // Identity comparison: the reload has to replace the adapter, not just change its data.
        waitUntil("list reloaded", () -> ((RecyclerView) view(list, R.id.package_list_rv)).getAdapter() != before);
        click(vip, R.id.back);
        assertSame(list, top(activity));
        // After the purchase, row 2 now shows the bought marker while keeping no promotion label.
        assertEquals("VIP3|专业版（年费）|可建5个项目\n全部报表\n流水账与备忘录|1980|元/年|已开通|-", row(list, 2));
    }

    /**
     * WeChat pay stays without WeChat; after WeChat's server has notified the shop, the
     * entry activity's success answer shows the purchase.
     */
    @Test
    public void buyWithWeChat() throws IOException {
        final PackageInfoDelegate info = openInfo(openList("zhangsan"));
        click(info, R.id.per_web);
        // Buying on the per-query page returns to the offer screen rather than starting a payment.
        click(waitForTop(activity, PackagePerWebDelegate.class), R.id.buyBtn);
        assertSame(info, top(activity));
        // The current dialog is remembered. The order is done once a newer dialog, the loader, has
        // appeared and been dismissed.
        final Dialog loader = ShadowDialog.getLatestDialog();
        click(info, R.id.pay);
        waitUntil("order", () -> ShadowDialog.getLatestDialog() != loader && !ShadowDialog.getLatestDialog().isShowing());
        assertSame(info, top(activity));
        // lastOrder gives the order JSON the server received. vip_no 3 matches row 2, and the
        // appid must equal the configured WeChat app id.
        final JSONObject order = JSON.parseObject(lastOrder());
        assertEquals("wechat", order.getString("channel"));
        assertEquals(3, order.getIntValue("vip_no"));
        assertEquals(Lwsea.getConfiguration(ConfigKeys.WE_CHAT_APP_ID), order.getString("appid"));

        final PayResp resp = new PayResp();
        // A cancelled answer must leave the offer screen on top.
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        payAnswer(resp);
        assertSame(info, top(activity));
        // WeChat's server tells the shop at the order's notify address, then WeChat answers the app
        final Request notify = new Request.Builder().url(order.getString("notify_url"))
                .post(new FormBody.Builder().add("out_trade_no", order.getString("out_trade_no")).build()).build();
        // The server must answer the notify post with the plain body "success"; only after this
        // does a successful answer lead to the purchase.
        try (Response answer = new OkHttpClient().newCall(notify).execute()) {
            assertEquals("success", answer.body().string());
        }
        // The same response object is reused, now with ERR_OK.
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        payAnswer(resp);
        final PackageVipInfoDelegate vip = waitForTop(activity, PackageVipInfoDelegate.class);
        assertEquals("购买成功", text(vip, R.id.title));
        waitUntil("record", () -> (LocalDate.now().plusYears(1) + "过期").equals(text(vip, R.id.end_time)));
    }

    /** Hands WeChat's answer to the entry activity, which closes at once on an intent not from WeChat. */
    private static void payAnswer(PayResp resp) {
        // Built with an empty intent, so the activity finishes at once; onResp is still called
        // directly on that instance.
        final WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, new Intent()).setup().get();
        assertTrue(entry.isFinishing());
        entry.onResp(resp);
        // Lets the work posted by onResp run on the main thread before the caller checks the
        // screen.
        idle();
    }

    private PackageInfoDelegate openInfo(PackageListDelegate list) {
        tap(view(list, R.id.package_list_rv), 2);
        return waitForTop(activity, PackageInfoDelegate.class);
    }

    private PackageListDelegate openList(String account) {
        activity = launch();
        // The password comes from the password helper, so any account in the server data can open
        // the list.
        click(signIn(activity, account, password(account)), R.id.user_center_iv);
        click(waitForTop(activity, UserCenterDelegate.class), R.id.buy);
        click(waitForTop(activity, PackageWebDelegate.class), R.id.buyBtn);
        final PackageListDelegate list = waitForTop(activity, PackageListDelegate.class);
        final RecyclerView rv = view(list, R.id.package_list_rv);
        // The list loads asynchronously; it is ready only once an adapter is set and at least one
        // row is laid out.
        waitUntil("packages", () -> rv.getAdapter() != null && rv.getChildCount() > 0);
        return list;
    }

    private static String password(String account) {
        // One account signs in with 654321; every other account uses 123456.
        return "lisi".equals(account) ? "654321" : "123456";
    }

    private static String row(PackageListDelegate list, int i) {
        // Takes the laid-out row view at position i from the list.
        final View row = AppHarness.row(view(list, R.id.package_list_rv), i);
        final StringBuilder sb = new StringBuilder();
        for (int id : new int[]{R.id.show_name, R.id.vip_name, R.id.vip_desc, R.id.fee, R.id.unit, R.id.is_vip, R.id.goods_name}) {
            final TextView tv = row.findViewById(id);
            // The separator goes before every field except the first, and any field that is not
            // VISIBLE, whether INVISIBLE or GONE, becomes "-".
            sb.append(sb.length() > 0 ? "|" : "").append(tv.getVisibility() == View.VISIBLE ? tv.getText() : "-");
        }
        return sb.toString();
    }
}
