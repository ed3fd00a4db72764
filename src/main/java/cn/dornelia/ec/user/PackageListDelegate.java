/*
 * Shows the list of packages for one account and routes taps to the matching detail screen.
 * `create` stores the account in the arguments, and `onCreate` reads it back and subscribes to
 * EventBus. `onBindView` wires the back and contact buttons, sets up the list and calls
 * `getVipListInfo`. That method posts the account, turns the response's "data" array into
 * `PackageInfo` objects and passes them to `setData`, which installs a fresh adapter and its click
 * routing. A `BuySuccessEvent` runs the same fetch again, so the list reflects a purchase made on
 * a screen started from here.
 */
package cn.dornelia.ec.user;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.dornelia.core.delegate.CoreDelegate;
import cn.dornelia.core.net.RestClient;
import cn.dornelia.core.net.callback.IError;
import cn.dornelia.core.net.callback.IFailure;
import cn.dornelia.core.net.callback.ISuccess;
import cn.dornelia.ec.R;
import cn.dornelia.ec.event.BuySuccessEvent;
import cn.dornelia.ec.user.adapter.PackageAdapter;
import cn.dornelia.ec.user.adapter.PackageInfo;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import qiu.niorgai.StatusBarCompat;

public class PackageListDelegate extends CoreDelegate {

    /**
     * Replaced by every `setData` call; the item click handler reads the tapped row's data through
     * it.
     */
    private PackageAdapter adapter;
    /**
     * Read from the arguments in `onCreate`, sent as "userid" in the fetch and passed on to both
     * detail screens.
     */
    private String mAccount = null;
    /**
     * Key shared by `create` and `onCreate`, so both must use the same string.
     */
    private static final String ACCOUNT_DATA = "ACCOUNT_DATA";
    RecyclerView mRecyclerView;
    private ImageView mBack = null;

    @Override
    public Object setLayout() {
        return R.layout.delegate_package_list;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarColor(getActivity(), 0xFF38A4E8);
        // Expects construction through `create`, which is the only place shown that puts this key
        // into the arguments.
        mAccount = getArguments().getString(ACCOUNT_DATA);
        // Registered in `onCreate` and unregistered in `onDestroy`, so events arrive for the
        // fragment's whole life, not just while its view exists.
        EventBus.getDefault().register(this);
    }

    /**
     * Builds the screen with the account in its arguments. Use this instead of the constructor,
     * because `onCreate` depends on that bundle.
     */
    public static PackageListDelegate create(String account) {

        final Bundle args = new Bundle();
        args.putString(ACCOUNT_DATA, account);
        final PackageListDelegate delegate = new PackageListDelegate();
        delegate.setArguments(args);
        return delegate;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View rootView) {

        mBack = rootView.findViewById(R.id.back);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pop();
            }
        });
        mRecyclerView = rootView.findViewById(R.id.package_list_rv);
        // The list needs a layout manager before any adapter is set, or it shows no rows.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        rootView.findViewById(R.id.tvQQ).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The custom scheme intent is fired only when that package is installed. With no
                // handling activity, `startActivity` would throw, so the else branch shows a toast
                // instead.
                if (checkApkExist(getProxyActivity(), "com.tencent.mobileqq")) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + "123456789" + "&version=1")));
                } else {
                    Toast.makeText(getProxyActivity(),"未安装QQ",Toast.LENGTH_SHORT).show();
                }
            }
        });

        rootView.findViewById(R.id.tvPhone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the number filled in, so no call
                // permission is needed.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+"13800000000"));
                startActivity(intent);
            }
        });
        // The fetch runs on every view bind and finishes asynchronously. `setData` then uses
        // `mRecyclerView`, which is assigned above.
        getVipListInfo();
    }

    /**
     * Each call creates a new adapter and replaces the old one, so a reload swaps out the whole
     * list rather than merging rows.
     */
    private void setData(final List<PackageInfo> list) {
        adapter = new PackageAdapter(getActivity(), list);
        mRecyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {

                // the free package has no detail page
                if (adapter.getDatas().get(position).getShowName().equals("免费")){
                    return;
                }

                // A row whose `isVip` is exactly "Yes" opens the VIP detail with type 0, which
                // keeps that screen's normal layout rather than its purchase-success layout. Every
                // other row opens the plain package detail.
                if (adapter.getDatas().get(position).isVip().equals("Yes")){
                    PackageVipInfoDelegate delegate = PackageVipInfoDelegate.create(mAccount, list.get(position), 0);
                    start(delegate);
                }else {
                    PackageInfoDelegate delegate = PackageInfoDelegate.create(mAccount, list.get(position));
                    start(delegate);
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Returning false leaves long presses unconsumed.
                return false;
            }
        });
    }

    private void getVipListInfo() {
        // Posts the account as "userid", shows the loader while waiting, and reports back through
        // one of three callbacks.
        RestClient.builder()
                .url("http://vip.shop.example:8080/Vip/GetInfo")
                .params("userid", mAccount)
                .loader(getContext())
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        List<PackageInfo> list = new ArrayList<>();
                        // Expects a top-level object holding a "data" array. `getIntValue` yields
                        // 0 for a missing "id" or "vip_no", while `getString` yields null for
                        // missing text fields.
                        JSONArray array = JSONObject.parseObject(response).getJSONArray("data");
                        for (int i = 0; i < array.size(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            PackageInfo info = new PackageInfo();
                            info.setId(object.getIntValue("id"));
                            info.setVipNo(object.getIntValue("vip_no"));
                            info.setVipName(object.getString("vip_name"));
                            info.setShowName(object.getString("show_name"));
                            info.setFee(object.getString("fee"));
                            info.setVipDesc(object.getString("vip_desc"));
                            info.setVipHelp(object.getString("vip_help"));
                            info.setGoodsTag(object.getString("goods_tag"));
                            info.setGoodsName(object.getString("goods_name"));
                            info.setGoodsFee(object.getString("goods_fee"));
                            info.setGoodsDesc(object.getString("goods_desc"));
                            info.setRemarks(object.getString("remarks"));
                            info.setVipTitle(object.getString("vip_title"));
                            info.setVip(object.getString("isVip"));

                            list.add(info);
                        }

                        // Called once with the complete list after every element has been mapped.
                        setData(list);
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        // Transport failure and server error show the same toast, and neither
                        // clears a list that is already shown.
                        Toast.makeText(getProxyActivity(),"获取套餐列表失败",Toast.LENGTH_SHORT).show();
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        Toast.makeText(getProxyActivity(),"获取套餐列表失败",Toast.LENGTH_SHORT).show();
                    }
                })
                .build()
                .post();
    }


    /**
     * Returns false for a null or empty name without querying. The GET_UNINSTALLED_PACKAGES flag
     * makes the lookup also match a package that was removed but kept its data.
     */
    public boolean checkApkExist(Context context, String packageName) {
        if (packageName == null || "".equals(packageName))
            return false;
        try {
            context.getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in `onCreate`.
        EventBus.getDefault().unregister(this);
    }

    /**
     * MAIN thread mode delivers the event on the UI thread, so the reload and its `setData` call
     * start from there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BuySuccessEvent event) {

        getVipListInfo();
    }
}
