package cn.dornelia.ec.pay;

/**
 * 支付宝支付结果回调，由 PayAsyncTask 按 resultStatus 调用其中一个
 */
public interface IAlPayResultListener {

    //支付成功（9000）
    void onPaySuccess();

    //支付处理中（8000）
    void onPaying();

    //支付失败（4000 及其他）
    void onPayFail();

    //用户取消（6001）
    void onPayCancel();

    //网络连接出错（6002）
    void onPayConnectError();
}
