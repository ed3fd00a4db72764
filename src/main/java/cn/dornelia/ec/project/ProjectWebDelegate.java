/*
 * Opens the cost portal in a WebView and logs in with the account and password passed in through
 * create. onBindView configures the WebView, clears its cache and history, and loads the portal
 * root. When a portal page finishes loading, the client fills the user and password fields with a
 * script and then clicks the login button half a second later. This happens only once per view
 * binding, so a login page returned after a failed attempt is left to the user. A full-screen
 * button toggles landscape, and back or leaving the screen returns to portrait.
 */
package cn.dornelia.ec.project;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dornelia.core.delegate.CoreDelegate;
import cn.dornelia.ec.R;

import qiu.niorgai.StatusBarCompat;

public class ProjectWebDelegate extends CoreDelegate {

    private static final String ACCOUNT_DATA = "ACCOUNT_DATA";
    private static final String PASSWORD_DATA = "PASSWORD_DATA";
    private static final String PORTAL_URL = "https://www.costportal.example/";

    private ImageView mAllScreen;
    private ImageView mBack = null;
    private TextView mTitle;
    private WebView mWebview;

    /**
     * Credentials read from the arguments in onCreate and put into the fill script in onBindView.
     */
    private String mAccount = null;
    private String mPassword = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        mAccount = args.getString(ACCOUNT_DATA);
        mPassword = args.getString(PASSWORD_DATA);
        StatusBarCompat.setStatusBarColor(getActivity(), 0xFF38A4E8);
        // Keeps this fragment instance across the orientation change made by the full-screen
        // button.
        setRetainInstance(true);
    }

    public static ProjectWebDelegate create(String account,String password) {
        final Bundle args = new Bundle();
        args.putString(ACCOUNT_DATA, account);
        args.putString(PASSWORD_DATA, password);
        final ProjectWebDelegate fragment = new ProjectWebDelegate();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Object setLayout() {
        return R.layout.delegate_project_web;
    }

    // 转义后可安全放入单引号的JS字符串中
    private static String escapeJs(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first, so the backslashes added by the later replacements are
        // not doubled again. For example, a'b becomes a\'b, and a line break becomes the two
        // characters \n.
        return value.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View rootView) {

        mAllScreen = rootView.findViewById(R.id.all_screen);
        mAllScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In landscape the button exits full screen through the back handling; otherwise
                // it forces landscape and swaps in the exit icon.
                if (getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    onBackPressedSupport();
                } else {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    mAllScreen.setImageResource(R.mipmap.exit_full_screen_icon);
                }
            }
        });

        mBack = rootView.findViewById(R.id.back);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop();
            }
        });
        mTitle = rootView.findViewById(R.id.title);
        mWebview = rootView.findViewById(R.id.form_webview);

        WebSettings settings = mWebview.getSettings();
        // Clears cached pages and history before the first load, so stored copies are dropped even
        // though the cache mode below prefers cached content.
        mWebview.clearCache(true);
        mWebview.clearHistory();

        settings.setJavaScriptEnabled(true);    //设置WebView属性，能够执行Javascript脚本
        settings.setUseWideViewPort(true);  //设置此属性，可任意比例缩放
        settings.setLoadWithOverviewMode(true); //设置此属性，可任意比例缩放。
        settings.setSupportZoom(true);      //是否可以缩放，默认true
        settings.setBuiltInZoomControls(true);  //是否显示缩放按钮，默认false
        settings.setDisplayZoomControls(false);
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setAllowFileAccess(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setDefaultTextEncodingName("utf-8");

        // Fill script built once per binding; both values are escaped, so a quote or line break in
        // them cannot end the single-quoted literals early.
        final String js = "javascript:document.getElementById('txtUserID').value = '"+escapeJs(mAccount)
                +"';document.getElementById('txtPwd').value='"+escapeJs(mPassword)+"';";
        mWebview.setWebViewClient(new WebViewClient() {
            // 账号密码只填入门户自己的页面，且只提交一次：登录失败返回的登录页不再自动提交
            private boolean mLoginSent = false;

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @SuppressLint("JavascriptInterface")
            @Override
            public void onPageFinished(final WebView view, String url) {
                super.onPageFinished(view, url);
                // Pages outside the portal prefix are never filled, and once the fill has run no
                // later page is filled.
                if (mLoginSent || !url.startsWith(PORTAL_URL)) {
                    return;
                }
                mLoginSent = true;

                // KitKat and later run the scripts through evaluateJavascript with empty
                // callbacks; older versions load them as javascript: URLs.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    view.evaluateJavascript(js, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                        }
                    });
                    // The click is posted to this thread's handler 500 ms after the fill script is
                    // issued, so it runs after the fill.
                    new Handler().postDelayed(new Runnable() {
                        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                        @Override
                        public void run() {
                            view.evaluateJavascript("document.getElementById('btnLogin').click()", new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String value) {
                                }
                            });
                        }
                    },500);
                } else {
                    view.loadUrl(js);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            view.loadUrl("javascript:document.getElementById('btnLogin').click()");
                        }
                    },500);
                }
            }
        });

        // Starts at the portal root, which matches the prefix checked in onPageFinished.
        mWebview.loadUrl(PORTAL_URL);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Forces portrait when the view goes away, so the activity does not stay in landscape.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public boolean onBackPressedSupport() {
        // In landscape, back only restores portrait and the enter icon and consumes the event;
        // otherwise normal back handling runs.
        if (getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            mAllScreen.setImageResource(R.mipmap.open_full_screen_icon);
            return true;
        }
        return super.onBackPressedSupport();
    }
}
