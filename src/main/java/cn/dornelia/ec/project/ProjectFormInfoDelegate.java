/*
 * Shows one project report in a WebView by sending form-encoded project and report parameters to a
 * transfer page as a POST. create packs the ProjectInfo and FormType into arguments, and onCreate
 * unpacks them and takes the report ID from the form type. onBindView wires the toolbar, then
 * either shows the report at once for a fixed set of report IDs or fetches filter choices into the
 * SelectWidget. When a filter is chosen, the widget's result callback passes the filter string to
 * showForm, which builds and posts the request body and keeps it for later navigations. A
 * full-screen button switches to landscape, and back or leaving the screen returns to portrait.
 */
package cn.dornelia.ec.project;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dornelia.core.delegate.CoreDelegate;
import cn.dornelia.core.net.RestClient;
import cn.dornelia.core.net.callback.ISuccess;
import cn.dornelia.ec.R;
import cn.dornelia.ec.bean.FormType;
import cn.dornelia.ec.bean.ProjectInfo;
import cn.dornelia.ec.widget.SelectWidget;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.orhanobut.logger.Logger;

import org.apache.http.util.EncodingUtils;

import qiu.niorgai.StatusBarCompat;

@SuppressLint("SetJavaScriptEnabled")
public class ProjectFormInfoDelegate extends CoreDelegate implements SelectWidget.OnSelectFormListener {

    private static final String ARG_PROJECT_DATA = "PROJECT";
    private static final String ARG_FORMTYPE_DATA = "FORMTYPE";

    private LinearLayout mMenuBarLayout;
    private RelativeLayout mSelectMenuLayout;
    private RelativeLayout mTopLayout;

    private ImageView mAllScreen;
    private ImageView mBack = null;
    private ImageView mOpenMenuLayout;
    private TextView mTitle;
    private TextView mSelectInfoTxt;
    private WebView mWebview;
    private SelectWidget mSelectWidget;

    private ProjectInfo info;
    private FormType formType;

    /**
     * Report ID taken from the form type's id; it picks the no-filter path in onBindView and
     * prefixes the reportid sent by showForm.
     */
    private String mReportID;
    /**
     * Last form-encoded request body built by showForm; the WebViewClient posts it again on every
     * link the page follows.
     */
    private String postData;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarColor(getActivity(), 0xFF38A4E8);
        // Arguments must come from create; without them getArguments returns null and the reads
        // below fail.
        final Bundle args = getArguments();
        info = (ProjectInfo) args.getSerializable(ARG_PROJECT_DATA);
        formType = (FormType) args.getSerializable(ARG_FORMTYPE_DATA);
        mReportID = formType.getFromId();
        // Keeps this fragment instance across configuration changes such as the orientation switch
        // made by the full-screen button, so info, formType and mReportID survive it.
        setRetainInstance(true);
    }

    /**
     * Factory that stores both beans as Serializable arguments under the keys onCreate reads back;
     * use it instead of the constructor.
     */
    public static ProjectFormInfoDelegate create(ProjectInfo info, FormType type) {
        final Bundle args = new Bundle();
        args.putSerializable(ARG_PROJECT_DATA, info);
        args.putSerializable(ARG_FORMTYPE_DATA, type);
        final ProjectFormInfoDelegate fragment = new ProjectFormInfoDelegate();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Object setLayout() {
        return R.layout.delegate_project_form_info;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View rootView) {

        mTopLayout = rootView.findViewById(R.id.topLayout);
        mMenuBarLayout = rootView.findViewById(R.id.menu_bar_layout);
        mAllScreen = rootView.findViewById(R.id.all_screen);
        mAllScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In landscape the button exits full screen by reusing the back handling;
                // otherwise it forces landscape, hides the menu bar and swaps in the exit icon.
                if (getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    onBackPressedSupport();
                } else {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    mMenuBarLayout.setVisibility(View.GONE);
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
        mSelectInfoTxt = rootView.findViewById(R.id.select_info_txt);
        // Breadcrumb of project name, form type and form name, for example A  >  B > C.
        mSelectInfoTxt.setText(info.getProjectName() + "  >  " + formType.getType() + " > " + formType.getFromName());
        mSelectMenuLayout = rootView.findViewById(R.id.select_menu_layout);
        mOpenMenuLayout = rootView.findViewById(R.id.open_menu_layout);
        mOpenMenuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the filter panel: opening it switches the title to the filter heading
                // and hides the full-screen button, and closing it restores the report title and
                // the button.
                if (mSelectMenuLayout.getVisibility() == View.GONE) {
                    mSelectMenuLayout.setVisibility(View.VISIBLE);
                    mOpenMenuLayout.setImageResource(R.mipmap.menu_open);
                    mTitle.setText("查询筛选");
                    mAllScreen.setVisibility(View.GONE);
                } else {
                    mSelectMenuLayout.setVisibility(View.GONE);
                    mOpenMenuLayout.setImageResource(R.mipmap.menu_select_sel);
                    mTitle.setText("报表详情");
                    mAllScreen.setVisibility(View.VISIBLE);
                }
            }
        });
        // Tapping the panel itself closes it and resets the opener icon.
        mSelectMenuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSelectMenuLayout.setVisibility(View.GONE);
                mOpenMenuLayout.setImageResource(R.mipmap.menu_select_nor);
            }
        });
        mWebview = rootView.findViewById(R.id.form_webview);

        mSelectWidget = rootView.findViewById(R.id.selectWidget);
        mSelectWidget.setOnSelectFormListener(this);

        // For this fixed set of report IDs no filter choices are fetched: the panel and its opener
        // are hidden and the report is shown at once with an empty filter, so reportid gets the _1
        // suffix. All other IDs first load filter choices through requestData.
        if (mReportID.equals("B0073") || mReportID.equals("B0074") || mReportID.equals("B0075")
                || mReportID.equals("B0076") || mReportID.equals("B0077") || mReportID.equals("B0062")
                || mReportID.equals("B0063") || mReportID.equals("B0064") || mReportID.equals("B0065")) {
            mSelectMenuLayout.setVisibility(View.GONE);
            mOpenMenuLayout.setVisibility(View.GONE);
            mTitle.setText("报表详情");
            showForm("");
        } else {
            requestData();
        }

        WebSettings settings = mWebview.getSettings();
        settings.setJavaScriptEnabled(true);    //设置WebView属性，能够执行Javascript脚本
        settings.setUseWideViewPort(true);  //设置此属性，可任意比例缩放
        settings.setLoadWithOverviewMode(true); //设置此属性，可任意比例缩放。
        settings.setSupportZoom(true);      //是否可以缩放，默认true
        settings.setBuiltInZoomControls(true);  //是否显示缩放按钮，默认false
        settings.setDisplayZoomControls(false);
        // Serves a cached page when one exists and only goes to the network otherwise.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setAllowFileAccess(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setDefaultTextEncodingName("utf-8");

        mWebview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation inside the page becomes a POST of the last request body to the
                // new URL instead of a plain GET. Returning true stops the WebView from loading
                // the URL itself.
                byte[] bytes = EncodingUtils.getBytes(postData, "BASE64");
                view.postUrl(url, bytes);
                return true;
            }
        });
    }

    /**
     * Builds the request from project and report data plus the filter string param, which is
     * appended raw to paramlist and so follows its pipe-separated key=value form. With project id
     * 7, name P and param |modelist=2, reportid becomes the report ID plus _2 and paramlist
     * becomes projectid=7|projectname=P|modelist=2. Any other param, including the empty one,
     * gives _1.
     */
    private void showForm(String param) {
        mAllScreen.setVisibility(View.VISIBLE);
        mTitle.setText("报表详情");
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("projectid", info.getProjectId());
        jsonObject.put("projectname", info.getProjectName());
        if (param.contains("|modelist=2")) {
            jsonObject.put("reportid", mReportID + "_" + 2);
        } else {
            jsonObject.put("reportid", mReportID + "_" + 1);
        }
        jsonObject.put("paramlist", "projectid=" + info.getProjectId() + "|projectname="
                + info.getProjectName() + param);

        // 从POST请求里添加参数，各值按表单格式编码
        postData = "projectid=" + Uri.encode(jsonObject.getString("projectid")) +
                "&projectname=" + Uri.encode(jsonObject.getString("projectname")) + "&reportid="
                + Uri.encode(jsonObject.getString("reportid")) + "&paramlist=" + Uri.encode(jsonObject.getString("paramlist"));
        Logger.d(postData);
        byte[] bytes = EncodingUtils.getBytes(postData, "BASE64");
        // The body goes to the transfer page, and the WebView shows whatever that page returns.
        mWebview.postUrl("http://www.costportal.example/mobile/Transfer.aspx", bytes);
    }

    /**
     * Posts the project and report IDs to the query endpoint through RestClient, showing a loader
     * tied to this context while it waits.
     */
    private void requestData() {
        RestClient.builder()
                .url("mobile/QueryReport.ashx")
                .params("ProjectID", info.getProjectId())
                .params("ReportID", mReportID)
                .loader(getContext())
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        // OrderedField keeps the JSON keys in server order, so
                        // SelectWidget.dealSelect builds the filter choices in that order.
                        JSONObject data = JSONObject.parseObject(response, Feature.OrderedField);
                        mSelectWidget.dealSelect(data, mReportID);
                    }
                })
                .build()
                .post();
    }

    /**
     * OnSelectFormListener callback that receives the chosen filter string, closes the panel and
     * reloads the report with it.
     */
    @Override
    public void result(String param) {
        mSelectMenuLayout.setVisibility(View.GONE);
        mOpenMenuLayout.setImageResource(R.mipmap.menu_select_sel);
        showForm(param);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Forces portrait when the view goes away, so the host activity is not left in the
        // landscape full-screen state.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public boolean onBackPressedSupport() {
        // In landscape, back only leaves full screen: it restores portrait, shows the top and menu
        // bars again, resets the icon and consumes the event. Otherwise normal back handling runs.
        if (getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            mTopLayout.setVisibility(View.VISIBLE);
            mMenuBarLayout.setVisibility(View.VISIBLE);
            mAllScreen.setImageResource(R.mipmap.open_full_screen_icon);
            return true;
        }
        return super.onBackPressedSupport();
    }
}
