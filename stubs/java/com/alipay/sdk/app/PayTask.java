// Billing stand-in for the Alipay SDK's PayTask: no payment is ever made. payV2 answers
// "6001" (the user cancelled: unpaid). Only a test's own call to setPaidForTest(true) makes it
// answer "9000" (paid), after telling the merchant's server at the order's notify_url, as Alipay's
// server does; no setting or property can.
package com.alipay.sdk.app;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class PayTask {

    private static volatile boolean sPaidForTest = false;

    private final Activity mActivity;

    public PayTask(Activity activity) {
        mActivity = activity;
    }

    /**
     * TEST ONLY: makes later payV2 calls answer paid (true) or unpaid (false). Nothing in the app
     * calls it.
     */
    public static void setPaidForTest(boolean paid) {
        sPaidForTest = paid;
    }

    /**
     * Runs the payment of orderInfo; called off the main thread. No pay sheet is shown by this
     * stand-in, so isShowPayLoading changes nothing. An activity that is already finishing cannot
     * have paid.
     */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        final Map<String, String> result = new HashMap<>();
        // Unlike Alipay, this stub never checks the order's sign or other fields; only the test
        // flag and the activity decide the answer.
        if (sPaidForTest && !mActivity.isFinishing()) {
            notifyPaid(orderInfo);
            result.put("resultStatus", "9000");
        } else {
            result.put("resultStatus", "6001");
        }
        return result;
    }

    /** Posts the order's out_trade_no (from biz_content) to its notify_url. */
    private static void notifyPaid(String orderInfo) {
        final Map<String, String> fields = new HashMap<>();
        for (String pair : orderInfo.split("&")) {
            final int eq = pair.indexOf('=');
            fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        final String tradeNo = JSONObject.parseObject(fields.get("biz_content")).getString("out_trade_no");
        final Request request = new Request.Builder().url(fields.get("notify_url"))
                .post(new FormBody.Builder().add("out_trade_no", tradeNo).build()).build();
        try {
            new OkHttpClient().newCall(request).execute().close();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
