/*
 * Shows the signed-in user's profile, fetched from the server by account, and offers sign-out and
 * a link to the package cost page. create packs the account and password into the arguments
 * bundle, and onCreate unpacks them. onBindView binds the views, wires the three buttons and then
 * starts the request, so the TextViews exist before the asynchronous response writes to them. The
 * buy button passes only the account on to PackageWebDelegate. Sign-out clears the stored password
 * and replaces this screen with the sign-in screen.
 */
package cn.dornelia.ec.user;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dornelia.core.delegate.CoreDelegate;
import cn.dornelia.core.net.RestClient;
import cn.dornelia.core.net.callback.ISuccess;
import cn.dornelia.core.util.log.CoreLogger;
import cn.dornelia.core.util.storage.CorePreference;
import cn.dornelia.ec.R;
import cn.dornelia.ec.sign.SignInDelegate;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import qiu.niorgai.StatusBarCompat;

public class UserCenterDelegate extends CoreDelegate {
    private static final String ACCOUNT_DATA = "ACCOUNT_DATA";
    private static final String PASSWORD_DATA = "PASSWORD_DATA";
    private String mAccount = null;
    private String mPassword = null;
    private TextView mUserIdTv = null;
    private TextView mCompanyTv = null;
    private TextView mMobileTv = null;
    private TextView mSignUpTimeTv = null;
    private TextView mValidityTv = null;
    private TextView mProjectNumTv = null;
    private Button mExit = null;
    private ImageView mBack = null;
    private RelativeLayout mBuy = null;

    @Override
    public Object setLayout() {
        return R.layout.delegate_user_center;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarColor(getActivity(), 0xFF38A4E8);
        // Arguments must come from create; without them the bundle is null and the next line
        // throws.
        final Bundle bundle = getArguments();
        this.mAccount = bundle.getString(ACCOUNT_DATA);
        this.mPassword = bundle.getString(PASSWORD_DATA);
    }

    public static UserCenterDelegate create(String account, String password) {
        final Bundle bundle = new Bundle();
        bundle.putString(ACCOUNT_DATA, account);
        bundle.putString(PASSWORD_DATA, password);
        final UserCenterDelegate delegate = new UserCenterDelegate();
        delegate.setArguments(bundle);
        return delegate;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View view) {
        mProjectNumTv = view.findViewById(R.id.tv_project_num);
        mUserIdTv = view.findViewById(R.id.user_id_tv);
        mCompanyTv = view.findViewById(R.id.company_tv);
        mMobileTv = view.findViewById(R.id.mobile_tv);
        mSignUpTimeTv = view.findViewById(R.id.sign_up_time_tv);
        mValidityTv = view.findViewById(R.id.validity_tv);
        mExit = view.findViewById(R.id.exit);
        mExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog();
            }
        });

        mBack = view.findViewById(R.id.back);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop();
            }
        });

        mBuy = view.findViewById(R.id.buy);
        mBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PackageWebDelegate delegate = PackageWebDelegate.create(mAccount);
                start(delegate);
            }
        });
        // Runs last so that every TextView the success callback writes to has already been found.
        getUserInfo();
    }

    private void getUserInfo() {
        // Posts the account as UserID. Only the success callback writes the profile fields, so if
        // the request fails they keep their layout values.
        RestClient.builder()
                .url("mobile/UserInfo.ashx")
                .params("UserID", mAccount)
                .loader(getContext())
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        CoreLogger.json("xxxxxxx", response);
                        JSONObject object = JSONObject.parseObject(response);
                        // Needs a UserInfo array in the response; a missing key or an empty array
                        // leaves every field unchanged. Only the first element is read, even when
                        // more arrive; for example, {"UserInfo":[]} changes nothing.
                        if (object.containsKey("UserInfo")) {
                            JSONArray array = object.getJSONArray("UserInfo");
                            if (array.size() > 0) {
                                JSONObject userInfo = array.getJSONObject(0);
                                mUserIdTv.setText(userInfo.getString("USERID"));
                                mCompanyTv.setText(userInfo.getString("COMPANY"));
                                mMobileTv.setText(userInfo.getString("TEL"));
                                mSignUpTimeTv.setText(userInfo.getString("CREATE_DATE"));
                                mValidityTv.setText(userInfo.getString("GROUPNAME"));
                                mProjectNumTv.setText(userInfo.getString("projectCount"));
                            }
                        }
                    }
                })
                .build()
                .post();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Sets a different status bar colour when the view is destroyed, replacing the one set in
        // onCreate.
        StatusBarCompat.setStatusBarColor(getActivity(), 0x99CBCBCB);
    }


    private void exitDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("是否退出账户？");
        builder.setPositiveButton("退出",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {

                        // Overwrites the stored password with an empty string rather than removing
                        // the key, so later reads of the "password" profile get an empty value.
                        CorePreference.addCustomAppProfile("password", "");
                        dialog.dismiss();
                        // Opens the sign-in screen and removes this one from the back stack, so
                        // back does not return to the profile.
                        getSupportDelegate().startWithPop(new SignInDelegate());
                    }
                });
        // Cancelling only closes the dialog; the account stays signed in.
        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

}
