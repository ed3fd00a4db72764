/*
 * Searches a project's journal entries by keyword and shows the returned months with their items,
 * plus the yearAccount totals. A keyword comes either from the search box, submitted by the
 * keyboard send action or Enter, or from a tap on one of the fixed tags in the flow layout. A tap
 * also copies the tag into the box. queryProgram hides the tag panel and posts the keyword with an
 * empty year. On code 200 it fills the totals and rebuilds the list through initData; on 404 it
 * shows dashes and the empty layout.
 */
package cn.dornelia.ec.project;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dornelia.core.delegate.CoreDelegate;
import cn.dornelia.core.net.RestClient;
import cn.dornelia.core.net.callback.IError;
import cn.dornelia.core.net.callback.IFailure;
import cn.dornelia.core.net.callback.ISuccess;
import cn.dornelia.core.util.log.CoreLogger;
import cn.dornelia.ec.R;
import cn.dornelia.ec.project.adapter.AccountAdapter;
import cn.dornelia.ec.project.bean.ItemData;
import cn.dornelia.ec.project.bean.MonthData;
import cn.dornelia.ec.uitl.FormatTosepara;
import cn.dornelia.ec.widget.ExpandRecyclerView.bean.RecyclerViewData;
import cn.dornelia.ec.widget.FlowLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import qiu.niorgai.StatusBarCompat;

public class JournalAccountSearchDelegate extends CoreDelegate {
    /**
     * Argument keys written by create and read in onCreate.
     */
    private static final String PROJECT_ID = "PROJECT_ID";
    private static final String YEAR_DATA = "YEAR_DATA";
    private String mProjectId = null;
    private String mYear = null;

    private EditText mEtSearch;
    private ImageView mBack = null;
    private FlowLayout mFlowLayout;
    /**
     * Shown on a 404 result and hidden after a successful one.
     */
    private RelativeLayout mEmptyLayout;

    /**
     * Created once and cleared on each successful search, so the list object stays the same across
     * searches while its contents change.
     */
    private List<RecyclerViewData> mDatas = new ArrayList<>();
    private RecyclerView mRecyclerView;
    /**
     * Replaced with a new instance after each successful search.
     */
    private AccountAdapter adapter;

    /**
     * These show the yearAccount totals of the last successful search, or dashes after a 404.
     */
    private TextView mTvSurplus = null;
    private TextView mTvIncome = null;
    private TextView mTvOutgo = null;



    /**
     * The year and project id go into the arguments, which onCreate reads back.
     */
    public static JournalAccountSearchDelegate create(String year, String ProjectId) {
        final Bundle args = new Bundle();
        args.putString(YEAR_DATA,year);
        args.putString(PROJECT_ID, ProjectId);
        final JournalAccountSearchDelegate delegate = new JournalAccountSearchDelegate();
        delegate.setArguments(args);
        return delegate;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //更改状态栏主题
        StatusBarCompat.setStatusBarColor(getActivity(), 0xFF38A4E8);

        // Arguments are read without a null check, so this expects the delegate to be built
        // through create.
        Bundle args = getArguments();
        mProjectId = args.getString(PROJECT_ID);
        mYear = args.getString(YEAR_DATA);
    }



    @Override
    public Object setLayout() {
        return R.layout.delegate_journal_account_search;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View view) {
        mTvSurplus = view.findViewById(R.id.tv_surplus);
        mTvIncome = view.findViewById(R.id.tv_income);
        mTvOutgo = view.findViewById(R.id.tv_outgo);

        mEtSearch = view.findViewById(R.id.et_search);
        // The tag panel is the flow layout's parent, cast to RelativeLayout. It is shown by a tap
        // on the search box and hidden whenever a search starts.
        mFlowLayout = view.findViewById(R.id.flowLayout);
        mBack = view.findViewById(R.id.back);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop();
            }
        });

        mEmptyLayout = view.findViewById(R.id.empty_layout);
        mRecyclerView = view.findViewById(R.id.mRecyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Tapping the box brings back the tag panel that an earlier search hid.
        mEtSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((RelativeLayout)mFlowLayout.getParent()).setVisibility(View.VISIBLE);
            }
        });
        mEtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // This handles the keyboard's send action and a hardware Enter key. The event is
                // null for some editor actions, so it is checked before its key code is read. The
                // Enter key comes down and up; only key down searches, and both are consumed.
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
                        return true;
                    }

                    // The text is trimmed before the check and again for the query. For example, "
                    // abc " searches for "abc", while blank input only shows a toast and sends no
                    // request.
                    if (!TextUtils.isEmpty(mEtSearch.getText().toString().trim())){
                        queryProgram(mEtSearch.getText().toString().trim());
                    }else {
                        Toast.makeText(getActivity(),"搜索关键字不能为空",Toast.LENGTH_SHORT).show();
                    }

                    // Returning true for handled actions keeps the default editor action from also
                    // running.
                    return true;
                }
                // Other actions pass through to the default handling.
                return false;
            }
        });

        initTag();
    }


    /**
     * Clears and refills the shared list with one RecyclerViewData per month, passing false as the
     * third argument. It then attaches a new adapter built with an extra true argument and no
     * click listener, unlike the yearly pages.
     */
    private void initData(List<MonthData> monthDatas){
        mDatas.clear();
        for(int i=0;i < monthDatas.size();i++){
            mDatas.add(new RecyclerViewData(monthDatas.get(i),monthDatas.get(i).getItemDatas(),false));
        }
        adapter = new AccountAdapter(getActivity(),mDatas,true);
        mRecyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }


    /**
     * Hides the tag panel before posting, whether the keyword came from the box or from a tag.
     */
    private void queryProgram(String keyword){
        ((RelativeLayout)mFlowLayout.getParent()).setVisibility(View.GONE);
        // Posts to the same endpoint the yearly pages use, with Year empty and the keyword as the
        // only filter value.
        RestClient.builder()
                .url("mobile/QueryProgram.ashx")
                .params("ProjectID",mProjectId)
                .params("Year","")
                .params("Keyword",keyword)
                .loader(getContext())
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        CoreLogger.json("QueryProgram",response);
                        // An empty body returns early, leaving the previous results and totals in
                        // place.
                        if (TextUtils.isEmpty(response)) return;
                        final JSONObject jsonObject = JSONObject.parseObject(response);
                        if (jsonObject.getIntValue("code") == 200) {


                            // Totals are filled before the list here. Each string is parsed with
                            // Double.valueOf and formatted, so a surplus of "-30" is shown as the
                            // formatted -30.0, without the colour change the yearly page applies.
                            JSONObject yearAccountObject = jsonObject.getJSONObject("yearAccount");
                            mTvSurplus.setText(FormatTosepara.formatString(Double.valueOf(yearAccountObject.getString("surplus"))));
                            mTvIncome.setText(FormatTosepara.formatString(Double.valueOf(yearAccountObject.getString("income"))));
                            mTvOutgo.setText(FormatTosepara.formatString(Double.valueOf(yearAccountObject.getString("outgo"))));


                            JSONArray detailAccountListArray = jsonObject.getJSONArray("detailAccountList");

                            List<MonthData> monthDatas = new ArrayList<>();
                            // Parsing matches the yearly page: one MonthData per element with
                            // string amounts, and one ItemData per entry in its items array, with
                            // order kept.
                            for(int i=0; i < detailAccountListArray.size();i++){
                                MonthData monthData = new MonthData();
                                monthData.setMonth(detailAccountListArray.getJSONObject(i).getString("month"));
                                monthData.setIncome(detailAccountListArray.getJSONObject(i).getString("income"));
                                monthData.setOutgo(detailAccountListArray.getJSONObject(i).getString("outgo"));
                                monthData.setSurplus(detailAccountListArray.getJSONObject(i).getString("surplus"));

                                JSONArray itemsArray = detailAccountListArray.getJSONObject(i).getJSONArray("items");
                                List<ItemData> itemDatas = new ArrayList<>();

                                for(int j = 0; j < itemsArray.size();j++){
                                    ItemData itemData = new ItemData();
                                    itemData.setDate(itemsArray.getJSONObject(j).getString("date"));
                                    itemData.setCost(itemsArray.getJSONObject(j).getString("cost"));
                                    itemData.setName(itemsArray.getJSONObject(j).getString("name"));
                                    itemData.setAffiliation(itemsArray.getJSONObject(j).getString("affiliation"));
                                    itemDatas.add(itemData);
                                }
                                monthData.setItemDatas(itemDatas);
                                monthDatas.add(monthData);
                            }
                            initData(monthDatas);
                            // Hiding the empty layout here undoes the result of an earlier 404.
                            mEmptyLayout.setVisibility(View.GONE);


                        }else if (jsonObject.getIntValue("code") == 404){
                            // A 404 replaces the totals with dashes and shows the empty layout;
                            // the list adapter is not touched.
                            mTvSurplus.setText("---");
                            mTvIncome.setText("---");
                            mTvOutgo.setText("---");
                            mEmptyLayout.setVisibility(View.VISIBLE);
                        }
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        // Failures and errors are only logged, and the tag panel stays hidden
                        // because queryProgram already hid it.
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
     * Fills the flow layout with 22 fixed, uncoloured tag labels. Tapping one puts it in the
     * search box and searches for it at once, bypassing the editor action and its empty check.
     */
    private void initTag() {
        String tags[] = {"柴油","汽油","烟","酒","茶","维修","小工具","住宿","餐饮","招待","模板","支架","零星材料","沙","石","水泥","钢筋","税","型钢","机票","火车","出租"};
        mFlowLayout.setColorful(false);
        mFlowLayout.setData(tags);
        mFlowLayout.setOnTagClickListener(new FlowLayout.OnTagClickListener() {
            @Override
            public void TagClick(String tag) {
                mEtSearch.setText(tag);
                queryProgram(tag);
            }
        });
    }


    /**
     * Runs each time the screen becomes visible, including on return from another screen, after
     * the colour set in onCreate.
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
