/*
 * First step of password recovery: it takes a phone number, rejects an empty one, and asks the
 * server whether it is registered. A button tap goes to checkForm, which calls checkAccount only
 * for non-empty input. The reply either opens a dialog offering sign-up or starts ResetPwdDelegate
 * with the number and the sequenceCode the server returned.
 */
package cn.dornelia.ec.sign;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.dornelia.core.delegate.CoreDelegate;
import cn.dornelia.core.net.RestClient;
import cn.dornelia.core.net.callback.ISuccess;
import cn.dornelia.core.util.log.CoreLogger;
import cn.dornelia.ec.R;

import com.alibaba.fastjson.JSONObject;

public class FogetPwdDelegate extends CoreDelegate {
    private EditText mMobile = null;
    private Button mBtnCheckAccount = null;
    private TextView mTitle = null;

    @Override
    public Object setLayout() {
        return R.layout.delegate_forget_password;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View rootView) {
        setSwipeBackEnable(false);
        mBtnCheckAccount = rootView.findViewById(R.id.btn_check_account);
        mMobile = rootView.findViewById(R.id.et_mobile);
        mTitle = rootView.findViewById(R.id.title);
        mTitle.setText("忘记密码");
        mBtnCheckAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkForm();
            }
        });
    }

    /**
     * 检测用户是否存在
     */
    private void checkAccount() {
        RestClient.builder()
                .url("mobile/ForgetPwdCheckTel.ashx")
                .params("Tel", mMobile.getText().toString())
                .loader(getContext())
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        CoreLogger.json("xxxxx", response);
                        JSONObject jsonObject = JSONObject.parseObject(response);
                        // A reply without isRegistered does nothing at all, and the user stays on
                        // this screen.
                        if (jsonObject.containsKey("isRegistered")) {
                            if (!jsonObject.getBooleanValue("isRegistered")) {
                                showDialog();
                            } else {
                                // The number is read from the field again when the reply arrives,
                                // so an edit made while waiting is what gets passed on. The
                                // sequenceCode is passed through unchecked and is later sent back
                                // with the new password.
                                ResetPwdDelegate resetPwdDelegate = ResetPwdDelegate.create(mMobile.getText().toString(),
                                        jsonObject.getString("sequenceCode"));
                                start(resetPwdDelegate);
                            }
                        }
                    }
                })
                .build()
                .post();
    }

    /**
     * 输入校验
     */
    private void checkForm() {
        final String mobile = mMobile.getText().toString();

        // Only emptiness is checked; a number made of spaces passes and is sent as Tel.
        if (mobile.isEmpty()) {
            mMobile.setError("手机号不能为空");
        } else {
            // Clearing the error removes a message left from an earlier empty submit.
            mMobile.setError(null);
            checkAccount();
        }
    }

    private void showDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setMessage("该手机号还没注册，是否去注册？");
        dialog.setPositiveButton("去注册", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // pop runs before start, so this screen is removed rather than kept under the
                // sign-up screen.
                pop();
                SignUpDelegate signUpDelegate = new SignUpDelegate();
                start(signUpDelegate);
            }
        });
        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel only closes the dialog; the typed number stays so it can be corrected.
                dialog.dismiss();
            }
        });
        dialog.create().show();
    }
}
