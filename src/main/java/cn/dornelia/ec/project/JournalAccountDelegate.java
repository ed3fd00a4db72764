/*
 * Hosts a project's journal account screen: a title, the totals from the nowAccount object, and a
 * pager with one DataFragment per year for the ten years ending with the current one. create
 * stores the account, project id and project name as arguments, and onCreate reads them and builds
 * the year labels. onBindView wires the views, posts the totals query, builds the pages and opens
 * the last tab. The search button starts JournalAccountSearchDelegate with the selected tab's
 * label and the project id.
 */
package cn.dornelia.ec.project;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dornelia.core.delegate.CoreDelegate;
import cn.dornelia.core.net.RestClient;
import cn.dornelia.core.net.callback.IError;
import cn.dornelia.core.net.callback.IFailure;
import cn.dornelia.core.net.callback.ISuccess;
import cn.dornelia.core.util.DateUtil;
import cn.dornelia.core.util.log.CoreLogger;
import cn.dornelia.ec.R;
import cn.dornelia.ec.uitl.FormatTosepara;
import cn.dornelia.ec.widget.ViewPagerIndicator;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import qiu.niorgai.StatusBarCompat;

/***
 * 日记账页面
 */


public class JournalAccountDelegate extends CoreDelegate {
    /**
     * Argument keys shared by create and onCreate.
     */
    private static final String ACCOUNT_DATA = "ACCOUNT_DATA";
    private static final String PROJECT_ID = "PROJECT_ID";
    private static final String PROJECT_NAME = "PROJECT_NAME";
    private String mAccount = null;
    private String mProjectId = null;
    private ImageView mBack = null;
    private String mProjectName;

    /**
     * Filled only by a successful totals query; otherwise they keep the text the layout gives
     * them.
     */
    private TextView mTvSurplus = null;
    private TextView mTvIncome = null;
    private TextView mTvOutgo = null;


    private TextView mTvTitle = null;
    private ViewPagerIndicator mIndicator;
    private ViewPager mViewPager;
    /**
     * Pages are built once by initDatas and handed out by the adapter; index i is the page for
     * mDatas entry i.
     */
    private List<Fragment> mTabContents = new ArrayList<>();
    private FragmentPagerAdapter mAdapter;
    /**
     * Year labels in ascending order. They serve as the tab titles and as each page's Year
     * argument.
     */
    private List<String> mDatas;


    /**
     * Bundles the three values for onCreate. The account is later sent as the UserId parameter.
     */
    public static JournalAccountDelegate create(String account, String ProjectId,String projectName) {
        final Bundle args = new Bundle();
        args.putString(ACCOUNT_DATA,account);
        args.putString(PROJECT_ID, ProjectId);
        args.putString(PROJECT_NAME,projectName);
        final JournalAccountDelegate delegate = new JournalAccountDelegate();
        delegate.setArguments(args);
        return delegate;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //更改状态栏主题
        StatusBarCompat.setStatusBarColor(getActivity(), 0xFF38A4E8);

        // Arguments are read without a null check, so this expects them to be set, as create does.
        Bundle args = getArguments();
        mProjectId = args.getString(PROJECT_ID);
        mAccount = args.getString(ACCOUNT_DATA);
        mProjectName = args.getString(PROJECT_NAME);

        mDatas = new ArrayList<>();
        // Builds ten year strings ending at the current year, oldest first. If the current year
        // parses as Y, entries 0 to 9 are Y-9 through Y.
        int year = Integer.parseInt(DateUtil.getCurrentYear());
        for (int i = (year - 9); i <= year; i++){
            mDatas.add(String.valueOf(i));
        }
    }



    @Override
    public Object setLayout() {
        return R.layout.delegate_journal_account;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View view) {
        mTvTitle = view.findViewById(R.id.title);
        mIndicator = view.findViewById(R.id.indicator);
        mViewPager = view.findViewById(R.id.view_pager);


        mTvSurplus = view.findViewById(R.id.tv_surplus);
        mTvIncome = view.findViewById(R.id.tv_income);
        mTvOutgo = view.findViewById(R.id.tv_outgo);



        // Back pops this delegate and returns to the previous screen.
        mBack = view.findViewById(R.id.back);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop();
            }
        });

        mTvTitle.setText(mProjectName);


        // The totals request is asynchronous, so building the pager below does not wait for it.
        queryProgram();

        // Titles are set and the pages built before the pager gets its adapter, because mAdapter
        // is null until initDatas runs.
        mIndicator.setTabItemTitles(mDatas);
        initDatas();

        mViewPager.setAdapter(mAdapter);
        // The second argument selects index mDatas.size()-1, which is 9, the current year's tab.
        mIndicator.setViewPager(mViewPager, mDatas.size()-1);
        // Keeps three pages on each side alive, so their views survive nearby swipes; pages
        // further away may rebuild their views and query again.
        mViewPager.setOffscreenPageLimit(3);
        view.findViewById(R.id.iv_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the label of the tab at the indicator's current position, together with
                // the project id.
                JournalAccountSearchDelegate delegate = JournalAccountSearchDelegate.create(mDatas.get(mIndicator.getPosition()),mProjectId);
                start(delegate);
            }
        });

    }






    /**
     * Creates one DataFragment per year label, in order, and wraps them in a FragmentPagerAdapter
     * that returns the prebuilt instances by position. The child fragment manager keeps the pages
     * tied to this delegate.
     */
    private void initDatas()
    {
        for (String data : mDatas)
        {
            DataFragment fragment = DataFragment.newInstance(mProjectId,data);
            mTabContents.add(fragment);
        }

        mAdapter = new FragmentPagerAdapter(getChildFragmentManager())
        {

            @Override
            public int getCount()
            {
                return mTabContents.size();
            }

            @Override
            public Fragment getItem(int position)
            {
                return mTabContents.get(position);
            }

        };
    }



    /**
     * Posts the project id and account to the second query endpoint. On code 200 the three totals
     * are read from nowAccount, parsed with Double.valueOf and formatted for display; for example,
     * income "800" is passed on as 800.0. Other codes and empty bodies leave the totals unchanged,
     * as do failures and errors, which also log.
     */
    private void queryProgram(){
        RestClient.builder()
                .url("mobile/QueryProgram2.ashx")
                .params("ProjectID",mProjectId)
                .params("UserId",mAccount)
                .loader(getContext())
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        CoreLogger.json("QueryProgram",response);
                        if (TextUtils.isEmpty(response)) return;
                        final JSONObject jsonObject = JSONObject.parseObject(response);
                        if (jsonObject.getIntValue("code") == 200) {

                            JSONObject nowYearObject = jsonObject.getJSONObject("nowAccount");
                            mTvSurplus.setText(FormatTosepara.formatString(Double.valueOf(nowYearObject.getString("surplus"))));
                            mTvIncome.setText(FormatTosepara.formatString(Double.valueOf(nowYearObject.getString("income"))));
                            mTvOutgo.setText(FormatTosepara.formatString(Double.valueOf(nowYearObject.getString("outgo"))));


                        }
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        Log.i("xxxxx","onFailure");
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        Log.i("xxxxx","onError");
                    }
                })
                .build()
                .post();
    }

    /**
     * Called each time this delegate becomes visible, after onCreate has set the status bar
     * colour, so the status bar is switched to translucent on every return to this screen.
     */
    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        //更改状态栏透明主题
        StatusBarCompat.translucentStatusBar(getActivity());
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

        } else {

        }
    }

    @Override
    public void onSupportInvisible() {
        super.onSupportInvisible();
    }




}
