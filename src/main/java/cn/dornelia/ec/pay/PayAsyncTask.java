/*
 * Runs the Alipay payV2 call off the main thread, because the SDK call blocks and must not run on
 * the UI thread. It then maps the returned status code to exactly one listener callback on the
 * main thread. The Activity is passed to PayTask so the SDK can show its payment screens. Each
 * execution calls the listener exactly once.
 */
package cn.dornelia.ec.pay;

import android.app.Activity;
import android.os.AsyncTask;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

/**
 * 支付宝支付：后台调用 PayTask.payV2(订单信息)，在主线程把 resultStatus 交给监听器。
 */
public class PayAsyncTask extends AsyncTask<String, Void, String> {

    //订单支付成功
    private static final String AL_PAY_STATUS_SUCCESS = "9000";
    //订单处理中
    private static final String AL_PAY_STATUS_PAYING = "8000";
    //用户取消
    private static final String AL_PAY_STATUS_CANCEL = "6001";
    //支付网络错误
    private static final String AL_PAY_STATUS_CONNECT_ERROR = "6002";

    private final Activity mActivity;
    private final IAlPayResultListener mListener;

    public PayAsyncTask(Activity activity, IAlPayResultListener listener) {
        this.mActivity = activity;
        this.mListener = listener;
    }

    /**
     * @param params params[0] is the signed order string from the server
     * @return the "resultStatus" of the payment
     */
    @Override
    protected String doInBackground(String... params) {
        final String orderInfo = params[0];
        final PayTask payTask = new PayTask(mActivity);
        // The second argument, true, asks the SDK to show its own loading indicator while the
        // payment is in progress.
        final Map<String, String> result = payTask.payV2(orderInfo, true);
        // Only the status is passed on, and the other result entries are dropped. A missing key
        // yields null, which onPostExecute treats as a failure.
        return result.get("resultStatus");
    }

    /**
     * 4000 (订单支付失败) and any unknown status count as a failure.
     */
    @Override
    protected void onPostExecute(String resultStatus) {
        super.onPostExecute(resultStatus);
        // Calling equals on the constant first keeps a null status from throwing, so null falls
        // through to onPayFail.
        if (AL_PAY_STATUS_SUCCESS.equals(resultStatus)) {
            mListener.onPaySuccess();
        } else if (AL_PAY_STATUS_PAYING.equals(resultStatus)) {
            mListener.onPaying();
        } else if (AL_PAY_STATUS_CANCEL.equals(resultStatus)) {
            mListener.onPayCancel();
        } else if (AL_PAY_STATUS_CONNECT_ERROR.equals(resultStatus)) {
            mListener.onPayConnectError();
        } else {
            mListener.onPayFail();
        }
    }
}
