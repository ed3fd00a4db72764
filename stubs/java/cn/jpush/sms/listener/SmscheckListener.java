// Stand-in for the JPush SMS SDK (an SMS code service): answer of SMSSDK.checkSmsCodeAsyn.
package cn.jpush.sms.listener;

public interface SmscheckListener {

    void checkCodeSuccess(String uuid);

    void checkCodeFail(int errCode, String errMsg);
}
