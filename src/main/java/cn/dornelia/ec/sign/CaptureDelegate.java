/*
 * Shows a QR scanner for a known account and, once a code is decoded, posts its text as UUID with
 * Status 1 to the QR-login endpoint. The account reaches the class through create's arguments and
 * is read back in onCreate. onBindView embeds the scanner and hands it analyzeCallback. A decoded
 * result flows into bind, whose reply either moves on to ConfirmDelegate with the same account and
 * UUID or shows a failure toast and leaves.
 */
package cn.dornelia.ec.sign;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Toast;

import cn.dornelia.core.delegate.CoreDelegate;
import cn.dornelia.core.net.RestClient;
import cn.dornelia.core.net.callback.ISuccess;
import cn.dornelia.ec.R;

import com.alibaba.fastjson.JSONObject;
import com.uuzuche.lib_zxing.activity.CaptureFragment;
import com.uuzuche.lib_zxing.activity.CodeUtils;

public class CaptureDelegate extends CoreDelegate {
    private static final String ACCOUNT_DATA = "ACCOUNT_DATA";
    /**
     * Account to log in as, read from the arguments in onCreate and sent as UserID by bind.
     */
    private String mAccount = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        // getArguments returns the Bundle built in create; an instance made without create has no
        // arguments, and this line would throw.
        mAccount = args.getString(ACCOUNT_DATA);
    }

    public static CaptureDelegate create(String account) {
        final Bundle args = new Bundle();
        args.putString(ACCOUNT_DATA, account);
        final CaptureDelegate delegate = new CaptureDelegate();
        delegate.setArguments(args);
        return delegate;
    }

    @Override
    public Object setLayout() {
        return R.layout.camera;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View rootView) {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        CaptureFragment captureFragment = new CaptureFragment();
        // 为二维码扫描界面设置定制化界面
        CodeUtils.setFragmentArgs(captureFragment, R.layout.scan_code_layout);
        captureFragment.setAnalyzeCallback(analyzeCallback);
        // The child fragment manager keeps the scanner inside this delegate's own layout, in the
        // fl_zxing_container view.
        ft.replace(R.id.fl_zxing_container, captureFragment).commit();
    }

    /**
     * 二维码解析回调函数
     */
    CodeUtils.AnalyzeCallback analyzeCallback = new CodeUtils.AnalyzeCallback() {
        @Override
        public void onAnalyzeSuccess(Bitmap mBitmap, String result) {
            // The decoded text is passed unchanged as the UUID.
            bind(result);
        }

        // A failed decode is ignored, so the scanner stays open for another try.
        @Override
        public void onAnalyzeFailed() {
        }
    };

    /**
     * 提交扫码得到的UUID，请求二维码登录
     */
    private void bind(String UUId) {
        // Status 1 is sent here, and Status 2 is sent later by ConfirmDelegate for the same UUID
        // and UserID.
        RestClient.builder()
                .url("mobile/QRCodeLogin.ashx")
                .params("UUID", UUId)
                .params("UserID", mAccount)
                .params("Status", 1)
                .loader(getContext())
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        JSONObject jsonObject = JSONObject.parseObject(response);
                        // Only a code key equal to 200 counts as success; a missing code or any
                        // other value takes the failure branch.
                        if (jsonObject.containsKey("code") && jsonObject.getIntValue("code") == 200) {
                            pop();
                            // The UUID is carried forward so the confirmation screen can send its
                            // request for the same code.
                            ConfirmDelegate confirmDelegate = ConfirmDelegate.create(mAccount, UUId);
                            start(confirmDelegate);
                        } else {
                            Toast.makeText(getActivity(), "扫码登录失败", Toast.LENGTH_SHORT).show();
                            pop();
                        }
                    }
                })
                .build()
                .post();
    }
}
