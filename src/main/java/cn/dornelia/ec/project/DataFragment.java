/*
 * Shows one year's account for one project: a list of months, each paired with its item entries,
 * plus the year's surplus, income and outgo totals. newInstance stores the project id and year as
 * arguments. onCreateView reads them, binds the views and posts the query. The success callback
 * parses the JSON into MonthData and ItemData objects and hands them to initData, which builds the
 * list adapter. It then fills the totals from a separate yearAccount object. A 404 code shows the
 * empty layout instead, and failures and errors are only logged.
 */
package cn.dornelia.ec.project;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import cn.dornelia.ec.widget.ExpandRecyclerView.listener.OnRecyclerViewListener;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment registers itself as the adapter's click listener in initData, so the adapter
 * reports group and child clicks to the two callbacks below.
 */
public class DataFragment extends Fragment implements OnRecyclerViewListener.OnItemClickListener{
    private static final String PROJECT_ID = "PROJECT_ID";
    private static final String YEAR = "YEAR";
    private RecyclerView mRecyclerView;
    private AccountAdapter adapter;

    /**
     * Both are filled from the arguments in onCreateView and sent as the ProjectID and Year
     * request parameters; they stay null when no arguments were set.
     */
    private String mProjectId;
    private String mYear;
    /**
     * These public view references are assigned in onCreateView and then updated from the network
     * callback.
     */
    public RelativeLayout mEmptyLayout;
    public TextView mTvSurplus;
    public TextView mTvIncome;
    public TextView mTvOutgo;
    /**
     * Rebuilt on every successful response, with one entry per month in the order the response
     * lists them.
     */
    private List<RecyclerViewData> mDatas;

    /**
     * Made visible only after a 200 response has filled the totals.
     */
    public RelativeLayout mYearAccountLayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments are read here rather than in onCreate, so they are read again each time the
        // view is built.
        Bundle args = getArguments();
        if (args != null){
            mProjectId = args.getString(PROJECT_ID);
            mYear = args.getString(YEAR);

        }
        View view = inflater.inflate(R.layout.data_fragment,container,false);
        mEmptyLayout = view.findViewById(R.id.empty_layout);
        mTvOutgo = view.findViewById(R.id.tv_outgo); //总支出
        mTvIncome = view.findViewById(R.id.tv_income); //总收入
        mTvSurplus = view.findViewById(R.id.tv_surplus); //总盈余
        mYearAccountLayout = view.findViewById(R.id.year_account_layout);
        mRecyclerView = view.findViewById(R.id.mRecyclerView);
        // The layout manager is set now; the adapter arrives later from initData once the response
        // is parsed.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The request is asynchronous and is sent on every view creation. A pager page whose view
        // was destroyed and rebuilt therefore queries again.
        queryProgram();

        return view;
    }



    @Override
    public void onGroupItemClick(int position, int id, View view) {

    }

    @Override
    public void onChildItemClick(int groupPosition, int position, int id, View view) {
    }


    /**
     * Wraps each month with its item list in a RecyclerViewData, passing false as the third
     * argument, and replaces any previous adapter with a new one over this list. For example, a
     * response with three months yields three entries in the same order.
     */
    private void initData(List<MonthData> monthDatas){
        mDatas = new ArrayList<>();
        for(int i=0;i < monthDatas.size();i++){
            mDatas.add(new RecyclerViewData(monthDatas.get(i),monthDatas.get(i).getItemDatas(),false));
        }
        adapter = new AccountAdapter(getActivity(),mDatas);
        adapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }


    private void queryProgram(){
        // Posts the project id and year with an empty keyword, and passes this context to the
        // loader.
        RestClient.builder()
                .url("mobile/QueryProgram.ashx")
                .params("ProjectID",mProjectId)
                .params("Year",mYear)
                .params("Keyword","")
                .loader(getContext())
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        CoreLogger.json("QueryProgram",response);
                        // An empty or null body is ignored, leaving the views as they were.
                        if (TextUtils.isEmpty(response)) return;
                        final JSONObject jsonObject = JSONObject.parseObject(response);
                        // Only codes 200 and 404 change the screen; any other code leaves it
                        // unchanged.
                        if (jsonObject.getIntValue("code") == 200) {

                            JSONArray detailAccountListArray = jsonObject.getJSONArray("detailAccountList");

                            List<MonthData> monthDatas = new ArrayList<>();
                            // Each element becomes one MonthData whose four amount fields stay
                            // strings as received. Its items array becomes the ItemData list, in
                            // the same order.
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
                            // The list is set up first. The totals below come from the separate
                            // yearAccount object, not from summing the months.
                            initData(monthDatas);


                            JSONObject yearAccountObject = jsonObject.getJSONObject("yearAccount");
                            // Each total arrives as a string, is parsed with Double.valueOf and
                            // then passed to FormatTosepara.formatString; for example, "-250.5"
                            // becomes -250.5 before formatting.
                            mTvSurplus.setText(FormatTosepara.formatString(Double.valueOf(yearAccountObject.getString("surplus"))));
                            // The surplus is parsed a second time to pick its colour. Below zero
                            // takes the first opaque colour and zero or above takes the second, so
                            // -250.5 gets the first and 0 gets the second.
                            if (Double.valueOf(yearAccountObject.getString("surplus")) < 0) {
                                mTvSurplus.setTextColor(0xFFA56069);
                            } else {
                                mTvSurplus.setTextColor(0xFF409B7D);
                            }
                            mTvIncome.setText(FormatTosepara.formatString(Double.valueOf(yearAccountObject.getString("income"))));
                            mTvOutgo.setText(FormatTosepara.formatString(Double.valueOf(yearAccountObject.getString("outgo"))));
                            // The totals become visible and the empty layout hides only on this
                            // path.
                            mYearAccountLayout.setVisibility(View.VISIBLE);
                            mEmptyLayout.setVisibility(View.GONE);


                        }else if (jsonObject.getIntValue("code") == 404){
                            // A 404 shows the empty layout and leaves the list and totals as they
                            // were.
                            mEmptyLayout.setVisibility(View.VISIBLE);
                        }
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        // Failures and errors only log, and the screen keeps its current state.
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
     * Stores both values under the keys that onCreateView reads, so a fragment built here starts
     * with its project and year.
     */
    public static DataFragment newInstance(String projectId, String year) {
        Bundle args = new Bundle();
        args.putString(PROJECT_ID,projectId);
        args.putString(YEAR,year);

        DataFragment fragment = new DataFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
