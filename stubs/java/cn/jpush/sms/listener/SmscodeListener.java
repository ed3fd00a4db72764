// Stand-in for the JPush SMS SDK (an SMS code service): answer of SMSSDK.getSmsCodeAsyn.
package cn.jpush.sms.listener;

public interface SmscodeListener {

    void getCodeSuccess(String uuid);

    void getCodeFail(int errCode, String errMsg);
}
