/*
 * Drives a sign-up screen. The get-code button first posts the phone number to the server's check
 * endpoint. On a 200 code it disables itself, starts a countdown and asks the SMS SDK to send a
 * code. The sign-up button runs checkForm, which validates the fields in order, verifies the SMS
 * code through the SDK, and only then calls signUp to post the registration. The countdown state
 * (timer, timerTask, times) is shared with stopTimer, which resets the button on send failure,
 * when the count reaches zero, and on view teardown.
 */
package cn.dornelia.ec.sign;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.sms.SMSSDK;
import cn.jpush.sms.listener.SmscheckListener;
import cn.jpush.sms.listener.SmscodeListener;
import cn.dornelia.core.delegate.CoreDelegate;
import cn.dornelia.core.net.RestClient;
import cn.dornelia.core.net.callback.ISuccess;
import cn.dornelia.ec.R;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Timer;
import java.util.TimerTask;

public class SignUpDelegate extends CoreDelegate {

    private EditText mAccount=null;
    private EditText mPassword=null;
    private EditText mConfirmPassword=null;
    private EditText mCompany=null;
    private EditText mMobile=null;
    private Button mSignUp=null;
    private TextView mSignIn=null;
    private ImageView mBack=null;
    /**
     * Holds the SMS code the user types; checkForm sends it with the mobile number to the SDK for
     * verification.
     */
    private EditText mCodeText;
    /**
     * Its clickability and text are owned by startTimer and stopTimer: disabled while a countdown
     * runs, restored by stopTimer.
     */
    private Button mBtnGetCode;

    @Override
    public Object setLayout() {
        return R.layout.delegate_sign_up;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // 离开页面时停止倒计时，否则定时任务在页面移除后调用 getActivity() 为空而崩溃
        stopTimer();
        super.onDestroyView();
    }

    /**
     * Every view is looked up before any listener is attached, because the listeners, checkForm
     * and the timer all read these fields.
     */
    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View rootView) {
        setSwipeBackEnable(false);
        mCodeText = rootView.findViewById(R.id.edit_sign_up_code);
        mBtnGetCode = rootView.findViewById(R.id.btn_get_code);
        mAccount=rootView.findViewById(R.id.edit_sign_up_account);
        mPassword=rootView.findViewById(R.id.edit_sign_up_password);
        mConfirmPassword=rootView.findViewById(R.id.edit_sign_up_confirm_password);
        mCompany=rootView.findViewById(R.id.edit_sign_up_company);
        mMobile=rootView.findViewById(R.id.edit_sign_up_mobile);
        mSignIn=rootView.findViewById(R.id.sign_in);
        mSignUp=rootView.findViewById(R.id.btn_sign_up);
        // A tap here only validates; nothing is sent to the register endpoint until checkForm
        // passes every check and the SMS code is confirmed.
        mSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //注册服务器
                checkForm();
            }
        });
        mSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //返回登录页面
                pop();
            }
        });
        mBack = rootView.findViewById(R.id.back);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop();
            }
        });

        mBtnGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is captured once as a final local, so the server check and the SMS
                // request both use the same value even if the field is edited while the request
                // runs.
                final String phoneNum = mMobile.getText().toString();
                //先验证手机号码
                if (TextUtils.isEmpty(phoneNum)) {
                    Toast.makeText(getActivity(), "请输入手机号码", Toast.LENGTH_SHORT).show();
                    return;
                }
                else {
                    // Asks the server whether this number may register: code 404 shows the
                    // server's msg, code 200 proceeds to send the SMS, and any other code does
                    // nothing visible.
                    RestClient.builder()
                            .url("mobile/RegisterCheckTel.ashx")
                            .params("UserID", phoneNum)
                            .loader(getContext())
                            .success(new ISuccess() {
                                @Override
                                public void onSuccess(String response) {
                                    JSONObject jsonObject = JSONObject.parseObject(response);
                                    if (jsonObject.getIntValue("code") == 404) {
                                        Toast.makeText(getActivity(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                                    }
                                    else  if(jsonObject.getIntValue("code") == 200){
                                        // The button is disabled before the asynchronous send so
                                        // it cannot fire a second request during the countdown;
                                        // only stopTimer makes it clickable again.
                                        mBtnGetCode.setClickable(false);
                                        startTimer();
                                        // The countdown is already running when this returns, so
                                        // the failure callback must call stopTimer to cancel it
                                        // and re-enable the button.
                                        SMSSDK.getInstance().getSmsCodeAsyn(phoneNum, "1", new SmscodeListener() {
                                            @Override
                                            public void getCodeSuccess(String uuid) {
                                                Toast.makeText(getActivity(), "验证码已发送", Toast.LENGTH_SHORT).show();
                                            }

                                            @Override
                                            public void getCodeFail(int errCode, String errMsg) {
                                                stopTimer();
                                                Toast.makeText(getActivity(), errMsg, Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                }
                            })
                            .build()
                            .post();
                }
            }
        });
    }

    /**
     * Posts account, password, company and mobile, but not the confirmation or SMS code, to the
     * register endpoint. It is reached only from checkCodeSuccess. The response handler only shows
     * the first MessageList entry's Message; it does not navigate anywhere.
     */
    private void signUp() {
        RestClient.builder()
                .url("mobile/Register.ashx")
                .params("UserID",mAccount.getText().toString())
                .params("Password",mPassword.getText().toString())
                .params("Company",mCompany.getText().toString())
                .params("Tel",mMobile.getText().toString())
                .loader(getContext())
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        JSONObject jsonObject = JSONObject.parseObject(response);
                        // If MessageList is absent or empty, the user gets no feedback at all.
                        if (jsonObject.containsKey("MessageList"))
                        {
                            JSONArray jsonArray=jsonObject.getJSONArray("MessageList");
                            if (jsonArray.size()>0)
                            {
                                jsonObject=jsonArray.getJSONObject(0);
                                Toast.makeText(getContext(), jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                })
                .build()
                .post();
    }


    /**
     * Checks run top to bottom and return at the first failure, so at most one field shows an
     * error at a time; each field that passes clears its earlier error. Example: with the account
     * filled and the password empty, the account error is cleared, the password error is set, and
     * later fields are left as they were.
     */
    private  void checkForm()
    {
        final String account=mAccount.getText().toString();
        final String password=mPassword.getText().toString();
        final String confirmPassword=mConfirmPassword.getText().toString();
        final String company=mCompany.getText().toString();
        final String mobile=mMobile.getText().toString();
        final String code = mCodeText.getText().toString();
        if (account.isEmpty()) {
            mAccount.setError("账号不能为空");
            return;
        }
        else {
            mAccount.setError(null);
        }
        if (password.isEmpty()) {
            mPassword.setError("密码不能为空");
            return;
        }
        else {
            mPassword.setError(null);
        }
        if (confirmPassword.isEmpty()) {
            mConfirmPassword.setError("确认密码不能为空");
            return;
        }
        else {
            mConfirmPassword.setError(null);
        }
        // The comparison is exact, so case and surrounding spaces count. It runs only after both
        // fields are known to be non-empty.
        if (!password.equals(confirmPassword)) {
            mConfirmPassword.setError("密码不一致");
            return;
        }
        else {
            mConfirmPassword.setError(null);
        }
        if (company.isEmpty()) {
            mCompany.setError("企业名称不能为空");
            return;
        }
        else {
            mCompany.setError(null);
        }
        if (mobile.isEmpty()) {
            mMobile.setError("手机号不能为空");
            return;
        }
        else {
            mMobile.setError(null);
        }
        // An empty code is reported by a toast rather than a field error.
        if (code.isEmpty()) {
            Toast.makeText(getActivity(), "验证码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        else {
            mCodeText.setError(null);
        }
        // Verification is asynchronous; signUp runs only from the success callback, so a wrong
        // code never reaches the register endpoint. The failure toast is the same fixed text
        // whatever errCode is.
        SMSSDK.getInstance().checkSmsCodeAsyn(mobile, code, new SmscheckListener() {
            @Override
            public void checkCodeSuccess(String uuid) {
                signUp();
            }

            @Override
            public void checkCodeFail(int errCode, String errMsg) {
                Toast.makeText(getActivity(), "验证码错误", Toast.LENGTH_SHORT).show();
            }
        });
    }

    //更新发送按钮文本
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Remaining seconds. It is read and decremented only inside the runnable posted to the UI
     * thread.
     */
    private int times;
    /**
     * Seeds times from the SDK interval in milliseconds divided by 1000 with integer truncation,
     * e.g. 60000 gives 60 and 59999 gives 59, and shows the text at once. The task first fires
     * after one second and then every second; each tick posts to the UI thread. With times 60, the
     * 60th tick brings it to 0 and stopTimer resets the button.
     */
    private void startTimer() {
        times = (int) (SMSSDK.getInstance().getIntervalTime() / 1000);
        mBtnGetCode.setText(times + "s后重新获取");
        // The task and timer are built only when null; stopTimer nulls both, so each new countdown
        // gets fresh ones.
        if (timerTask == null) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            --times;
                            // Using <= rather than == also ends an interval shorter than one
                            // second: times starts at 0 and the first tick takes it to -1.
                            if (times <= 0) {
                                stopTimer();
                            }
                            else {
                                mBtnGetCode.setText(times + "s后重新获取");
                            }
                        }
                    });
                }
            };
        }
        if (timer == null) {
            timer = new Timer();
        }
        timer.schedule(timerTask, 1000, 1000);
    }

    /**
     * Cancels and drops both the timer and the task so startTimer can rebuild them, then restores
     * the button's text and clickability. With nothing running it only resets the button.
     */
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        mBtnGetCode.setText("重新获取");
        mBtnGetCode.setClickable(true);
    }

}
