/*
 * Shows a confirm button for a pending QR login. When pressed, it posts the same UUID and account
 * with Status 2 to the endpoint the scanner used with Status 1. Both values come from create's
 * arguments and are read in onCreate before the view is bound. Either reply ends with a toast and
 * leaving this screen.
 */
package cn.dornelia.ec.sign;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import cn.dornelia.core.delegate.CoreDelegate;
import cn.dornelia.core.net.RestClient;
import cn.dornelia.core.net.callback.ISuccess;
import cn.dornelia.ec.R;

import com.alibaba.fastjson.JSONObject;

import qiu.niorgai.StatusBarCompat;

public class ConfirmDelegate extends CoreDelegate {
    private static final String ACCOUNT_DATA = "ACCOUNT_DATA";
    private static final String UUID_DATA = "UUID_DATA";
    private String mAccount = null;
    private String mUUId = null;
    private Button mSignIn = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarCompat.setStatusBarColor(getActivity(), Color.WHITE);
        final Bundle args = getArguments();
        mAccount = args.getString(ACCOUNT_DATA);
        // Both keys are put by create; an instance made without create has no arguments Bundle,
        // and these reads would throw.
        mUUId = args.getString(UUID_DATA);
    }

    public static ConfirmDelegate create(String account,String UUId) {
        final Bundle args = new Bundle();
        args.putString(ACCOUNT_DATA, account);
        args.putString(UUID_DATA, UUId);
        final ConfirmDelegate delegate = new ConfirmDelegate();
        delegate.setArguments(args);
        return delegate;
    }

    @Override
    public Object setLayout() {
        return R.layout.delegate_confirm_sign_in;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View rootView) {
        mSignIn = rootView.findViewById(R.id.btn_sign_in);
        mSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SignIn();
            }
        });
    }

    private void SignIn() {
        RestClient.builder()
                .url("mobile/QRCodeLogin.ashx")
                .params("UUID", mUUId)
                .params("UserID", mAccount)
                .params("Status", 2)
                .loader(getContext())
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        JSONObject jsonObject = JSONObject.parseObject(response);
                        // Success needs a code key equal to 200; a missing key or any other value
                        // is reported as a failed scan login.
                        if (jsonObject.containsKey("code") && jsonObject.getIntValue("code") == 200) {
                            Toast.makeText(getActivity(), "登录成功", Toast.LENGTH_SHORT).show();

                        } else {
                            Toast.makeText(getActivity(), "扫码登录失败", Toast.LENGTH_SHORT).show();
                        }
                        // pop runs after either toast, so this screen is left whatever the reply
                        // says.
                        pop();
                    }
                })
                .build()
                .post();
    }
}
