/*
 * Shows a fixed web page inside a WebView, with a full-screen toggle driven by the activity's
 * requested orientation. The orientation is the shared state: the full-screen button,
 * `onBackPressedSupport` and `onDestroyView` each read or reset it and keep the toggle icon in
 * step. In landscape, a back press returns to portrait instead of leaving the screen.
 * `onDestroyView` forces portrait, so the activity is never left rotated after this screen closes.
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

public class PackagePerWebDelegate extends CoreDelegate {

    private WebView mWebview;
    private ImageView mBack = null;
    private String mAccount = null;
    private TextView mTitle, mBuy;
    /**
     * The icon tracks the orientation: the exit icon in landscape and the open icon in portrait.
     */
    private ImageView mAllScreen;

    private static final String ACCOUNT_DATA = "ACCOUNT_DATA";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAccount = getArguments().getString(ACCOUNT_DATA);

        StatusBarCompat.setStatusBarColor(getActivity(), 0xFF38A4E8);
        // Retaining the instance keeps this fragment and its fields across configuration changes
        // such as the rotation the full-screen button causes.
        setRetainInstance(true);
    }

    public static PackagePerWebDelegate create(String account) {

        final Bundle args = new Bundle();
        args.putString(ACCOUNT_DATA, account);
        final PackagePerWebDelegate delegate = new PackagePerWebDelegate();
        delegate.setArguments(args);
        return delegate;
    }

    @Override
    public Object setLayout() {
        return R.layout.delegate_package_web;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View rootView) {

        mAllScreen = rootView.findViewById(R.id.all_screen);
        mAllScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When already landscape, the press is passed to `onBackPressedSupport`, which
                // restores portrait and the icon. Otherwise it switches to landscape and shows the
                // exit icon.
                if (getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    onBackPressedSupport();
                }else{
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    mAllScreen.setImageResource(R.mipmap.exit_full_screen_icon);
                }
            }
        });

        mBack = rootView.findViewById(R.id.back);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pop();
            }
        });

        mTitle = rootView.findViewById(R.id.title);
        mBuy = rootView.findViewById(R.id.buyBtn);
        mBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

               pop();
            }
        });

        mWebview = rootView.findViewById(R.id.form_webview);
        WebSettings settings = mWebview.getSettings();
        // With the cache cleared first, the LOAD_CACHE_ELSE_NETWORK mode set below finds nothing
        // cached on this load, so the page comes from the network.
        mWebview.clearCache(true);
        mWebview.clearHistory();
        settings.setJavaScriptEnabled(true);
        // A wide viewport together with overview mode scales the page to fit the screen width.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        // Pinch zoom stays available while the on-screen zoom buttons are hidden by the next line.
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setAllowFileAccess(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setDefaultTextEncodingName("utf-8");

        mWebview.setWebViewClient(new WebViewClient() {
            // keep navigation inside this WebView
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String s) {
                webView.loadUrl(s);
                // Returning true after loading the URL here means the system never hands the link
                // to another app.
                return true;
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
            }
        });

        mWebview.loadUrl("http://www.shop.example/AccessDescription.html");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Resets to portrait on the way out, so leaving from full screen does not leave the
        // activity in landscape.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public boolean onBackPressedSupport() {

        // In landscape this consumes the press (returns true) so nothing is popped. In portrait it
        // falls through to the default back handling.
        if (getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {

            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            mAllScreen.setImageResource(R.mipmap.open_full_screen_icon);
            return true;
        }else {
            return super.onBackPressedSupport();
        }

    }

    /**
     * A dialog whose confirm button opens a chat through a custom scheme, and only when
     * `checkApkExist` finds the package. Otherwise the button just closes the dialog.
     */
    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("联系QQ：123456789 咨询和购买！");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (checkApkExist(getProxyActivity(), "com.tencent.mobileqq")) {
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + "123456789" + "&version=1")));
                }
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * A null or empty name returns false. Any name the package manager does not know also returns
     * false, caught from NameNotFoundException.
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
