/*
 * Second step of password recovery: it verifies an SMS code for the phone number, then posts the
 * new password with the sequenceCode obtained in the first step. The number and that code arrive
 * through create's arguments and are read in onCreate. The get-code button starts a countdown and
 * requests the SMS. The reset button runs checkForm, which checks the SMS code on valid input and
 * calls changePwd on success; the reply code then picks the dialog in showDialog. startTimer and
 * stopTimer share the countdown state in timer, timerTask and times.
 */
package cn.dornelia.ec.sign;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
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
import cn.dornelia.core.util.log.CoreLogger;
import cn.dornelia.ec.R;

import com.alibaba.fastjson.JSONObject;

import java.util.Timer;
import java.util.TimerTask;

public class ResetPwdDelegate extends CoreDelegate {
    private EditText mPassword = null;
    private EditText mConfirmPassword = null;
    private ImageView mBack = null;
    private TextView mTitle = null;
    private TextView mTvTel = null;
    private static final String TEL = "TEL";
    private static final String CODE = "CODE";
    /**
     * Phone number from the arguments, used for the SMS request, the code check and the reset
     * post.
     */
    private String mTel = null;
    /**
     * Token from the registration check, sent back unchanged by changePwd.
     */
    private String mSequenceCode = null;
    private EditText mVerifyCode = null;
    private Button mBtnGetCode, mBtnReset;
    private TimerTask timerTask;
    private Timer timer;
    /**
     * Seconds left in the countdown, changed only on the UI thread.
     */
    private int times;

    @Override
    public Object setLayout() {
        return R.layout.delegate_reset_pwd;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle arguments = getArguments();
        mTel = arguments.getString(TEL);
        mSequenceCode = arguments.getString(CODE);
    }

    public static ResetPwdDelegate create(String tel, String sequenceCode) {
        Bundle bundle = new Bundle();
        bundle.putString(TEL, tel);
        // The code is stored with putSerializable but read back with getString, which works
        // because the stored object is a String.
        bundle.putSerializable(CODE, sequenceCode);
        ResetPwdDelegate delegate = new ResetPwdDelegate();
        delegate.setArguments(bundle);
        return delegate;
    }


    @Override
    public void onDestroyView() {
        // 离开页面时停止倒计时，否则定时任务在页面移除后调用 getActivity() 为空而崩溃
        stopTimer();
        super.onDestroyView();
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View rootView) {
        setSwipeBackEnable(false);
        mBtnReset = rootView.findViewById(R.id.btn_reset);
        mTitle = rootView.findViewById(R.id.title);
        mTitle.setText("重置密码");
        mTvTel = rootView.findViewById(R.id.tv_tel);
        mBtnGetCode = rootView.findViewById(R.id.btn_get_code);
        mPassword = rootView.findViewById(R.id.edit_sign_up_password);
        mConfirmPassword = rootView.findViewById(R.id.edit_sign_up_confirm_password);
        mVerifyCode = rootView.findViewById(R.id.edit_verify_code);

        mBack = rootView.findViewById(R.id.back);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop();
            }
        });
        mTvTel.setText("已向手机号 " + mTel + " 发送短信验证码");
        mBtnGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled before the request so repeated taps can't start a second
                // countdown; stopTimer is what enables it again.
                mBtnGetCode.setClickable(false);
                startTimer();
                SMSSDK.getInstance().getSmsCodeAsyn(mTel, "1", new SmscodeListener() {
                    @Override
                    public void getCodeSuccess(String s) {
                        Toast.makeText(getActivity(), "验证码已发送", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void getCodeFail(int i, String s) {
                        // On failure the countdown ends at once, which also re-enables the button
                        // for another try.
                        stopTimer();
                        Toast.makeText(getActivity(), s, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        mBtnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkForm();
            }
        });
    }

    private void changePwd() {
        RestClient.builder()
                .url("mobile/ForgetPwdCheckTel.ashx")
                .params("Password", mConfirmPassword.getText().toString().trim())
                .params("sequenceCode", mSequenceCode)
                .params("Tel", mTel)
                .loader(getContext())
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        CoreLogger.json("xxxxxxx", response);
                        JSONObject jsonObject = JSONObject.parseObject(response);
                        // A reply with no code key shows no dialog and leaves the form as it is.
                        if (jsonObject.containsKey("code")) {
                            showDialog(jsonObject.getIntValue("code"));
                        }
                    }
                })
                .build()
                .post();
    }

    private void checkForm() {
        // The checks run in order and stop at the first failure, so one tap shows only one error.
        // The SMS code is checked remotely only after every local check passes.
        final String password = mPassword.getText().toString();
        final String confirmPassword = mConfirmPassword.getText().toString();
        final String verifyCode = mVerifyCode.getText().toString();
        //密码为空
        if (password.isEmpty()) {
            mPassword.setError("密码不能为空");
            return;
        } else {
            mPassword.setError(null);
        }
        //确认密码为空
        if (confirmPassword.isEmpty()) {
            mConfirmPassword.setError("确认密码不能为空");
            return;
        } else {
            mConfirmPassword.setError(null);
        }
        //密码不一致
        if (!password.equals(confirmPassword)) {
            mConfirmPassword.setError("密码不一致");
            return;
        } else {
            mConfirmPassword.setError(null);
        }
        //校验短信验证码
        if (verifyCode.isEmpty()) {
            // An empty code is reported by a toast rather than on the field.
            Toast.makeText(getActivity(), "验证码不能为空", Toast.LENGTH_SHORT).show();
            return;
        } else {
            mVerifyCode.setError(null);
        }
        // Verification runs asynchronously; changePwd is called only from checkCodeSuccess, so the
        // password is posted only after the SDK accepts the code.
        SMSSDK.getInstance().checkSmsCodeAsyn(mTel, verifyCode, new SmscheckListener() {
            @Override
            public void checkCodeSuccess(String s) {
                changePwd();
            }

            @Override
            public void checkCodeFail(int i, String s) {
                Toast.makeText(getActivity(), "验证码错误", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * 验证码倒计时
     */
    private void startTimer() {
        // Example: an interval of 60000 ms gives times 60 and the label "60s…". Each tick, one
        // second apart, lowers it by one, and the tick that reaches 0 calls stopTimer instead of
        // updating the label.
        final long intervalTime = SMSSDK.getInstance().getIntervalTime();//毫秒
        times = (int) (intervalTime / 1000);
        mBtnGetCode.setText(times + "s后重新获取");
        // stopTimer nulls both fields because a cancelled Timer or TimerTask cannot be scheduled
        // again, so new ones are made here after each stop.
        if (timerTask == null) {
            timerTask = new TimerTask() { // 新建一个任务
                @Override
                public void run() {
                    // The task runs on the Timer's background thread, so the countdown and the
                    // label change are posted to the UI thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            times--;
                            if (times <= 0) {
                                stopTimer();
                                return;
                            }

                            mBtnGetCode.setText(times + "s后重新获取");

                        }
                    });

                }
            };
        }
        if (timer == null) {
            timer = new Timer();
        }

        // The first tick comes after one second, then one every second until stopTimer cancels the
        // timer.
        timer.schedule(timerTask, 1000, 1000); // 延时1000ms后执行，1000ms执行一次
    }

    /**
     * Description: 销毁定时任务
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
        // Resets the label and makes the button clickable again, whether the countdown ended, the
        // SMS request failed or the page is leaving.
        mBtnGetCode.setText("重新获取");
        mBtnGetCode.setClickable(true);
    }

    private void showDialog(int code) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        // Only code 200 counts as a reset; any other value offers a retry that pops back to the
        // previous screen.
        if (code == 200) {
            dialog.setMessage("密码已重置，立即请往登录");
            dialog.setPositiveButton("前往登录", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The countdown is stopped before leaving, and startWithPop puts a fresh
                    // sign-in screen in place of this one.
                    stopTimer();
                    startWithPop(new SignInDelegate());
                }
            });
        } else {
            dialog.setMessage("修改密码失败");
            dialog.setPositiveButton("请重试", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    stopTimer();
                    pop();
                }
            });
        }
        dialog.create().show();
    }

}
