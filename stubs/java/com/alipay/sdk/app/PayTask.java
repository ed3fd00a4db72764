// Billing stand-in for the Alipay SDK's PayTask: no payment is ever made. payV2 answers
// "6001" (the user cancelled: unpaid). Only a test's own call to setPaidForTest(true) makes it
// answer "9000" (paid); no setting or property can.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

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
        if (sPaidForTest && !mActivity.isFinishing()) {
            result.put("resultStatus", "9000");
            result.put("result", orderInfo);
            result.put("memo", "");
        } else {
            result.put("resultStatus", "6001");
            result.put("result", "");
            result.put("memo", "用户中途取消");
        }
        return result;
    }
}
