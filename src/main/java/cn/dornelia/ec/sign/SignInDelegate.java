/*
 * Sign-in screen: it checks that account and password are filled in and posts them to the server.
 * On success it replaces itself with MainProjectDelegate built from the reply. It saves the
 * account on every attempt and the password only while the remember box is checked, and fills both
 * back in when the view is bound. It also links to sign-up and password recovery, and it needs
 * back pressed twice to exit.
 */
package cn.dornelia.ec.sign;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.dornelia.core.delegate.CoreDelegate;
import cn.dornelia.core.net.RestClient;
import cn.dornelia.core.net.callback.ISuccess;
import cn.dornelia.core.util.storage.CorePreference;
import cn.dornelia.ec.R;
import cn.dornelia.ec.project.MainProjectDelegate;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import qiu.niorgai.StatusBarCompat;

public class SignInDelegate extends CoreDelegate {
    private EditText mAccount = null;
    private EditText mPassword = null;
    private Button mSignIn = null;
    private TextView mSignUp = null;
    private TextView mForgetPassword = null;
    private CheckBox mSignRemember;
    private long mExitTime;

    @Override
    public Object setLayout() {
        return R.layout.delegate_sign_in;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarCompat.setStatusBarColor(getActivity(), Color.WHITE);
        //M以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From API 23 the light-status-bar flag draws dark icons, which stay visible on the
            // white bar set above.
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View rootView) {
        setSwipeBackEnable(false);
        mForgetPassword = rootView.findViewById(R.id.forget_password);
        mSignRemember = rootView.findViewById(R.id.sign_remember);
        mAccount = rootView.findViewById(R.id.edit_sign_in_account);
        mPassword = rootView.findViewById(R.id.edit_sign_in_password);
        mSignUp = rootView.findViewById(R.id.sign_up);
        mSignIn = rootView.findViewById(R.id.btn_sign_in);
        mSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The account is saved on every tap, even when checkForm then rejects the input.
                CorePreference.addCustomAppProfile("account", mAccount.getText().toString().trim());
                // 记住密码时保存登录所用的密码，勾选后再输入或修改的密码也一样
                if (mSignRemember.isChecked()) {
                    CorePreference.addCustomAppProfile("password", mPassword.getText().toString().trim());
                }
                SignIn();
            }
        });
        // The password is restored only when an account is saved too, and only a non-empty saved
        // password checks the box.
        if (!TextUtils.isEmpty(CorePreference.getCustomAppProfile("account"))) {
            mAccount.setText(CorePreference.getCustomAppProfile("account"));
            if (!TextUtils.isEmpty(CorePreference.getCustomAppProfile("password"))) {
                mPassword.setText(CorePreference.getCustomAppProfile("password"));
                // setChecked runs before the listener below is attached, so restoring the state
                // does not write the password again.
                mSignRemember.setChecked(true);
            }
        }
        mSignRemember.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Checking the box saves the password typed at that moment; unchecking saves
                    // an empty string, which the prefill above treats as no password.
                    CorePreference.addCustomAppProfile("password", mPassword.getText().toString().trim());

                } else {
                    CorePreference.addCustomAppProfile("password", "");

                }
            }
        });
        mSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start(new SignUpDelegate());
            }
        });
        mForgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start(new FogetPwdDelegate());
            }
        });
    }

    /**
     * 用户登录
     */
    private void SignIn() {
        if (checkForm()) {
            RestClient.builder()
                    .url("mobile/SystemParam.ashx")
                    .params("UserID", mAccount.getText().toString())
                    .params("Password", mPassword.getText().toString())
                    .loader(getContext())
                    .success(new ISuccess() {
                        @Override
                        public void onSuccess(String response) {
                            final JSONObject jsonObject = JSONObject.parseObject(response);
                            // Any ErrorList key means failure, even when the list is empty; then
                            // no message is shown and the user stays here.
                            if (jsonObject.containsKey("ErrorList")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("ErrorList");
                                if (jsonArray.size() > 0) {
                                    // Only the first error's message is shown.
                                    String errMsg = jsonArray.getJSONObject(0).getString("ErrorMessage");
                                    Toast.makeText(getContext(), errMsg, Toast.LENGTH_LONG).show();
                                }
                            } else {
                                // The whole reply goes on as a JSON string, together with the
                                // account and password exactly as typed, untrimmed.
                                MainProjectDelegate mainProjectDelegate = MainProjectDelegate.create(
                                        jsonObject.toJSONString(), mAccount.getText().toString(), mPassword.getText().toString()
                                );
                                // startWithPop puts the main screen in place of this sign-in
                                // screen.
                                getSupportDelegate().startWithPop(mainProjectDelegate);
                            }
                        }
                    })
            .build()
            .post();
        }
    }

    /**
     * 输入校验
     */
    private boolean checkForm() {
        final String account = mAccount.getText().toString();
        final String password = mPassword.getText().toString();

        // Both fields are checked with no early return, so an empty account and an empty password
        // are marked in the same tap.
        boolean isPass = true;

        if (account.isEmpty()) {
            mAccount.setError("账号不能为空");
            isPass = false;
        } else {
            mAccount.setError(null);
        }

        if (password.isEmpty()) {
            mPassword.setError("密码不能为空");
            isPass = false;
        } else {
            mPassword.setError(null);
        }
        return isPass;
    }

    /**
     * 双击退出
     */
    @Override
    public boolean onBackPressedSupport() {
        // Example: mExitTime starts at 0, so the first press always shows the hint. A second press
        // 1500 ms later falls within the 2000 ms window and exits, while one 2500 ms later shows
        // the hint again and restarts the window.
        if (System.currentTimeMillis() - mExitTime > 2000) {
            Toast.makeText(getContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
            mExitTime = System.currentTimeMillis();
        } else {
            System.exit(0);
        }
        // Returning true in both branches marks the back press as handled.
        return true;
    }
}
