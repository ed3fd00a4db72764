/*
 * Memo list for one project. create packs the account, project id and name into the arguments;
 * onCreate reads them and registers with EventBus; onBindView builds the list and starts the first
 * query. queryRecords refills mRecords in place, and since the adapter holds that same list,
 * notifyDataSetChanged is enough to redraw. RecordAddDelegate posts AddRecordSuccessEvent after
 * storing a memo, and onEvent then queries again. Registration lasts from onCreate to onDestroy,
 * so the list also refreshes while it is hidden behind the add screen.
 */
package cn.dornelia.ec.record;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.dornelia.core.delegate.CoreDelegate;
import cn.dornelia.core.net.RestClient;
import cn.dornelia.core.net.callback.ISuccess;
import cn.dornelia.core.util.log.CoreLogger;
import cn.dornelia.ec.R;
import cn.dornelia.ec.event.AddRecordSuccessEvent;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import qiu.niorgai.StatusBarCompat;

/**
 * 备忘录列表：项目的备忘录（内容、附图、时间），新的在前；可进入添加备忘录。
 */
public class RecordDelegate extends CoreDelegate {

    private static final String ACCOUNT_DATA = "ACCOUNT_DATA";
    private static final String PROJECT_ID = "PROJECT_ID";
    private static final String PROJECT_NAME = "PROJECT_NAME";

    private String mAccount = null;
    private String mProjectId = null;
    private String mProjectName = null;

    private TextView mEmptyTv = null;
    private CommonAdapter<JSONObject> mAdapter;
    //服务器返回的备忘录，每条含 id、content、createTime、images
    private final List<JSONObject> mRecords = new ArrayList<>();

    public static RecordDelegate create(String account, String projectId, String projectName) {
        final Bundle args = new Bundle();
        args.putString(ACCOUNT_DATA, account);
        args.putString(PROJECT_ID, projectId);
        args.putString(PROJECT_NAME, projectName);
        final RecordDelegate delegate = new RecordDelegate();
        delegate.setArguments(args);
        return delegate;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        mAccount = args.getString(ACCOUNT_DATA);
        mProjectId = args.getString(PROJECT_ID);
        mProjectName = args.getString(PROJECT_NAME);
        // Paired with unregister in onDestroy. EventBus throws if the same subscriber registers
        // twice, so this call must stay in a method that runs once per instance.
        EventBus.getDefault().register(this);
    }

    @Override
    public Object setLayout() {
        return R.layout.delegate_record;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View rootView) {
        ((TextView) rootView.findViewById(R.id.title)).setText(mProjectName);
        mEmptyTv = rootView.findViewById(R.id.tv_empty);
        rootView.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop();
            }
        });
        rootView.findViewById(R.id.tv_add_record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes a new, empty image list each time, so every visit to the add screen
                // starts with no pictures.
                start(RecordAddDelegate.create(mAccount, mProjectId, mProjectName, new ArrayList<String>()));
            }
        });

        RecyclerView recyclerView = rootView.findViewById(R.id.mRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new CommonAdapter<JSONObject>(getActivity(), R.layout.item_record, mRecords) {
            @Override
            protected void convert(ViewHolder holder, JSONObject record, int position) {
                holder.setText(R.id.tv_content, record.getString("content"));
                holder.setText(R.id.tv_time, record.getString("createTime"));
                // Relative urls ("/upload/a.jpg"); NineGridTestLayout adds the host and opens
                // ImageActivity on a tap.
                List<String> urls = new ArrayList<>();
                // Every record needs an images array. For example, [] gives an empty urls list and
                // a hidden grid, while ["/upload/a.jpg"] gives one cell.
                JSONArray images = record.getJSONArray("images");
                for (int i = 0; i < images.size(); i++) {
                    urls.add(images.getString(i));
                }
                NineGridTestLayout grid = (NineGridTestLayout) holder.getView(R.id.nine_grid);
                // Set on every bind because rows are recycled: a row that showed images for one
                // memo must be hidden again for a memo without any.
                grid.setVisibility(urls.isEmpty() ? View.GONE : View.VISIBLE);
                grid.setUrlList(urls);
            }
        };
        recyclerView.setAdapter(mAdapter);
        // The first load happens here, after mAdapter and mEmptyTv exist, because the success
        // callback uses both.
        queryRecords();
    }

    /**
     * code 200 replaces the list with "data"; 404 (no memos) empties it and shows the hint.
     */
    private void queryRecords() {
        RestClient.builder()
                .url("mobile/QueryProjectRecord.ashx")
                .params("UserID", mAccount)
                .params("ProjectID", mProjectId)
                .loader(getContext())
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        CoreLogger.json("QueryProjectRecord", response);
                        // An empty body is ignored and leaves the current list and hint as they
                        // are.
                        if (TextUtils.isEmpty(response)) return;
                        JSONObject jsonObject = JSONObject.parseObject(response);
                        if (jsonObject.getIntValue("code") == 200) {
                            JSONArray data = jsonObject.getJSONArray("data");
                            // Clearing before adding makes a reload replace the list rather than
                            // append to it; for example, 3 rows shown and 4 returned gives 4 rows,
                            // not 7.
                            mRecords.clear();
                            for (int i = 0; i < data.size(); i++) {
                                mRecords.add(data.getJSONObject(i));
                            }
                            // Hides a hint left over from an earlier 404 reply.
                            mEmptyTv.setVisibility(View.GONE);
                            mAdapter.notifyDataSetChanged();
                        } else if (jsonObject.getIntValue("code") == 404) {
                            mRecords.clear();
                            mEmptyTv.setText(jsonObject.getString("msg"));
                            mEmptyTv.setVisibility(View.VISIBLE);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                })
                .build()
                .post();
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // Done in onSupportVisible rather than onCreate, so returning from another screen restores
        // this colour each time.
        StatusBarCompat.setStatusBarColor(getActivity(), 0xff38a4e8);
    }

    /**
     * RecordAddDelegate posts this after a memo was stored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AddRecordSuccessEvent event) {
        queryRecords();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate, so this delegate stops receiving events once it
        // is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
