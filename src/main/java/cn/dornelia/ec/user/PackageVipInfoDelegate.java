/*
 * Shows one VIP package for an account, optionally in a purchase-success mode. `create` packs the
 * account, a serializable `PackageInfo` and a type into the arguments, and `onCreate` unpacks
 * them. `onBindView` sets what it can from the passed info (fee label, image, success layout),
 * then calls `getRecord`. `getRecord` posts the account and the package number and fills in the
 * text fields from the server's "vipInfo" and "vipRecord". The list screen opens this with type 0;
 * type 1 selects the success layout.
 */
package cn.dornelia.ec.user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dornelia.core.delegate.CoreDelegate;
import cn.dornelia.core.net.RestClient;
import cn.dornelia.core.net.callback.IError;
import cn.dornelia.core.net.callback.IFailure;
import cn.dornelia.core.net.callback.ISuccess;
import cn.dornelia.ec.R;
import cn.dornelia.ec.user.adapter.PackageInfo;

import com.alibaba.fastjson.JSONObject;

import qiu.niorgai.StatusBarCompat;

public class PackageVipInfoDelegate extends CoreDelegate {

    private ImageView mBack = null;

    private TextView mShowName = null;
    private TextView mVipName = null;
    private TextView mFee = null;
    private TextView mVipDesc = null;
    private TextView mVipHelp = null;
    private TextView mTitle = null;
    private ImageView mPerIv = null;

    /**
     * Only `vip_no` and `show_name` are read from this locally. All displayed text fields come
     * from the server response instead.
     */
    private PackageInfo info;

    private String mAccount = null;
    private static final String ACCOUNT_DATA = "ACCOUNT_DATA";
    private static final String PACKAGE_INFO = "PACKAGE_INFO";
    private static final String TYPE = "TYPE";

    private LinearLayout mVipLayout;
    private TextView mVipBuySuccess;
    private TextView mEndTime;

    /**
     * 1 switches to the purchase-success layout in `onBindView`. Any other value keeps the normal
     * layout.
     */
    private int mType;

    @Override
    public Object setLayout() {
        return R.layout.delegate_package_vip_info;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarColor(getActivity(), 0xFF38A4E8);

        Bundle bundle = getArguments();
        mAccount = bundle.getString(ACCOUNT_DATA);
        // The cast relies on `create` having stored a `PackageInfo` under this key.
        info = (PackageInfo) bundle.getSerializable(PACKAGE_INFO);
        // `Bundle.getInt` yields 0 when the key is absent, which selects the normal layout.
        mType  = bundle.getInt(TYPE);
    }

    public static PackageVipInfoDelegate create(String account, PackageInfo info, int type) {
        final Bundle args = new Bundle();
        args.putString(ACCOUNT_DATA, account);
        // Storing it with `putSerializable` requires `PackageInfo` to implement Serializable; the
        // screen receives its own deserialized copy through the arguments.
        args.putSerializable(PACKAGE_INFO, info);
        args.putInt(TYPE, type);
        final PackageVipInfoDelegate delegate = new PackageVipInfoDelegate();
        delegate.setArguments(args);
        return delegate;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View rootView) {

        mPerIv = rootView.findViewById(R.id.per_iv);
        mEndTime = rootView.findViewById(R.id.end_time);
        mBack = rootView.findViewById(R.id.back);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pop();
            }
        });

        mShowName = rootView.findViewById(R.id.show_name);
        mVipName = rootView.findViewById(R.id.vip_name);
        mFee = rootView.findViewById(R.id.fee);
        mVipDesc = rootView.findViewById(R.id.vip_desc);
        // Lets a long description scroll inside its own TextView.
        mVipDesc .setMovementMethod(ScrollingMovementMethod.getInstance());
        mVipHelp = rootView.findViewById(R.id.vip_help);
        mTitle = rootView.findViewById(R.id.title);
        mVipLayout = rootView.findViewById(R.id.vip_layout);
        mVipBuySuccess = rootView.findViewById(R.id.vip_buy_success);

        // Only package number 2 gets a different fee label; other numbers keep the layout's label.
        if (info.getVipNo() ==2) {
            TextView feeName = rootView.findViewById(R.id.feeName);
            feeName.setText("费用：");
        }

        // Hides the normal block and shows the success text. That text is filled in later by
        // `getRecord`, once the response names the package.
        if (mType == 1) {
            mTitle.setText("购买成功");
            mVipLayout.setVisibility(View.GONE);
            mVipBuySuccess.setVisibility(View.VISIBLE);
        }

        // The show name selects a description image. Any name other than these three hides the
        // image view entirely.
        if (info.getShowName().equals("VIP2")){
            mPerIv.setBackgroundResource(R.mipmap.vip2_desc_img);
        }else if (info.getShowName().equals("VIP3")) {
            mPerIv.setBackgroundResource(R.mipmap.vip3_desc_img);
        }else if (info.getShowName().equals("VIP4")){
            mPerIv.setBackgroundResource(R.mipmap.vip4_desc_img);
        }else {
            mPerIv.setVisibility(View.GONE);
        }

        // Runs after every view is bound, because its callback writes into those fields.
        getRecord();
    }

    private void getRecord() {

        RestClient.builder()
                .url("http://vip.shop.example:8080/Vip/GetRecord")
                .params("userid", mAccount)
                .params("vip_no", info.getVipNo())
                .loader(getContext())
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {

                        JSONObject object = JSONObject.parseObject(response);
                        int code = object.getIntValue("errcode");
                        // Fields are filled only when "errcode" is 0. `getIntValue` also returns 0
                        // when the key is missing, so such a response is handled as success.
                        if (code == 0) {

                            JSONObject dataObj = object.getJSONObject("data");
                            JSONObject vipInfo = dataObj.getJSONObject("vipInfo");
                            mVipBuySuccess .setText("恭喜您，已成为我们尊敬的"+ vipInfo.getString("show_name") + "会员");
                            // Appends the expiry suffix to the record's "time_end" value.
                            mEndTime.setText(object.getJSONObject("data").getJSONObject("vipRecord").getString("time_end")+"过期");
                            mShowName.setText(vipInfo.getString("show_name"));
                            mFee.setText("￥"+vipInfo.getString("fee"));

                            // An empty or missing "vip_title" falls back to "vip_name" for both
                            // the name and the description heading. For example, a title of "" and
                            // a name of "Gold" give the heading "【Gold】" followed by the
                            // description.
                            if (TextUtils.isEmpty(vipInfo.getString("vip_title"))) {
                                mVipName.setText(vipInfo.getString("vip_name"));
                                // The server sends HTML line breaks, and the TextView shows plain
                                // text. The replacement turns "a<br />b" into "a" and "b" on
                                // separate lines.
                                mVipDesc.setText("【" +vipInfo.getString("vip_name")+"】\n"+vipInfo.getString("vip_desc").replaceAll("<br />", "\n"));
                            }else {
                                mVipName.setText(vipInfo.getString("vip_title"));
                                mVipDesc.setText("【" +vipInfo.getString("vip_title")+"】\n"+vipInfo.getString("vip_desc").replaceAll("<br />", "\n"));
                            }

                            mVipHelp.setText(vipInfo.getString("vip_help").replaceAll("<br />", "\n"));
                        }
                    }
                })
                .failure(new IFailure() {
                    // Failure and error are both silent, so the screen keeps whatever the layout
                    // and `onBindView` already set.
                    @Override
                    public void onFailure() {
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                    }
                })
                .build()
                .post();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
