/*
 * Shows a fixed web page about package costs in an embedded WebView. It also has a button that
 * opens the package list for the same account, and a control that switches the activity between
 * landscape and portrait. The account arrives in the arguments bundle filled by create, is read in
 * onCreate, and is only passed on to PackageListDelegate. The full-screen icon,
 * onBackPressedSupport and onDestroyView share the activity's requested orientation as their
 * state: landscape means full screen, and leaving it returns the activity to portrait.
 */
package cn.dornelia.ec.user;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dornelia.core.delegate.CoreDelegate;
import cn.dornelia.ec.R;

import qiu.niorgai.StatusBarCompat;

public class PackageWebDelegate extends CoreDelegate {
    private ImageView mBack = null;
    private TextView mTitle;
    private TextView mBuy;
    private String mAccount = null;
    private static final String ACCOUNT_DATA = "ACCOUNT_DATA";
    private ImageView mAllScreen;
    private WebView mWebview;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the bundle set by create; an instance built with the plain constructor has no
        // arguments, and getArguments() returns null here.
        mAccount = getArguments().getString(ACCOUNT_DATA);
        StatusBarCompat.setStatusBarColor(getActivity(), 0xFF38A4E8);
        // Keeps this fragment instance, with mAccount, across activity recreation, which a change
        // of requested orientation can trigger.
        setRetainInstance(true);
    }

    public static PackageWebDelegate create(String account){
        final Bundle bundle = new Bundle();
        bundle.putString(ACCOUNT_DATA, account);
        final PackageWebDelegate delegate = new PackageWebDelegate();
        delegate.setArguments(bundle);
        return delegate;
    }
    @Override
    public Object setLayout() {
        return R.layout.delegate_package_web;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View view) {
        mAllScreen = view.findViewById(R.id.all_screen);
        // Works as a toggle: in landscape it reuses the back-press path, so leaving full screen
        // and resetting the icon happen in one place; otherwise it requests landscape and swaps in
        // the exit icon.
        mAllScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    onBackPressedSupport() ;
                } else {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    mAllScreen.setImageResource(R.mipmap.exit_full_screen_icon);
                }
            }
        });
        mBack = view.findViewById(R.id.back);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pop();
            }
        });
        mTitle = view.findViewById(R.id.title);
        mBuy = view.findViewById(R.id.buyBtn);
        mBuy.setText("购买套餐");
        mBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PackageListDelegate delegate = PackageListDelegate.create(mAccount);
                start(delegate);
            }
        });
        mWebview = view.findViewById(R.id.form_webview);
        WebSettings settings = mWebview.getSettings();
        // The cache and history are wiped on every bind, so with the cache-first mode below the
        // first load always goes to the network, and only later loads can come from the cache.
        mWebview.clearCache(true);
        mWebview.clearHistory();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setAllowFileAccess(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setDefaultTextEncodingName("utf-8");
        mWebview.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) { //	重写此方法表明点击网页里面的链接还是在当前的webview里跳转，不跳到浏览器那边
                final String scheme = url == null ? null : Uri.parse(url).getScheme();
                // Only http and https links load inside this WebView; a null URL or any other
                // scheme, such as tel or mailto, is dropped. Returning true in every case tells
                // the WebView the link was handled, so it never passes the link to another app.
                if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                    view.loadUrl(url);
                }
                return true;
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }


        });
        mWebview.loadUrl("http://www.packages.example/CostDescription.html");
    }


    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // Restores portrait when the view goes away, so the next screen is not left in landscape
        // after full screen.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//竖屏
    }

    @Override
    public boolean onBackPressedSupport() {
        // Back in landscape only leaves full screen and consumes the event by returning true; in
        // portrait the normal back handling runs.
        if (getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//竖屏
            mAllScreen.setImageResource(R.mipmap.open_full_screen_icon);
            return true;
        }

        return super.onBackPressedSupport();
    }


    private void showDialog(){
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("联系QQ：123456789 咨询和购买！");
        builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        if(checkApkExist(getProxyActivity(), "com.tencent.mobileqq"))
                        {
                            Intent intent = new Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=123456789&version=1"));
                            startActivity(intent);
                        }
                    }
                });
        builder.create().show();
    }

    /**
     * Returns false for a null or empty name without asking the system. Otherwise it returns true
     * when the package manager finds application info for the name, and false when it throws
     * NameNotFoundException.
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
}
