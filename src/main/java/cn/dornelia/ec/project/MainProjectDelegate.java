/*
 * Builds the main screen from a JSON payload passed in the fragment arguments. parser turns its
 * MenuList and ProjectList arrays into FormType and ProjectInfo lists. Projects fill a
 * three-column grid, and tapping one stores its id in preferences and loads that project's summary
 * figures from the server into an info panel. A second grid of six fixed report categories opens
 * ProjectFormListDelegate for the selected project. Other buttons open user, web, add-project,
 * journal, record and scan screens. The instance is registered on EventBus from onCreate to
 * onDestroy, and a BuyProjectSuccessEvent triggers a refetch and reparse that refreshes the grid
 * and project count in place.
 */
package cn.dornelia.ec.project;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dornelia.core.delegate.CoreDelegate;
import cn.dornelia.core.net.RestClient;
import cn.dornelia.core.net.callback.IError;
import cn.dornelia.core.net.callback.IFailure;
import cn.dornelia.core.net.callback.ISuccess;
import cn.dornelia.core.util.log.CoreLogger;
import cn.dornelia.core.util.storage.CorePreference;
import cn.dornelia.ec.R;
import cn.dornelia.ec.bean.FormType;
import cn.dornelia.ec.bean.ProjectInfo;
import cn.dornelia.ec.event.BuyProjectSuccessEvent;
import cn.dornelia.ec.project.adapter.LargeFormAdapter;
import cn.dornelia.ec.project.adapter.ProjectAdapter;
import cn.dornelia.ec.record.RecordDelegate;
import cn.dornelia.ec.sign.CaptureDelegate;
import cn.dornelia.ec.user.UserCenterDelegate;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import qiu.niorgai.StatusBarCompat;

public class MainProjectDelegate extends CoreDelegate {

    /**
     * Whole parsed payload, replaced after each refetch in onEvent; the form grid passes it on as
     * a JSON string to ProjectFormListDelegate.
     */
    private JSONObject mData = null;
    /**
     * Bundle keys shared by create, which writes them, and onCreate, which reads them back.
     */
    private static final String ARG_GOODS_DATA = "ARG_GOODS_DATA";
    private static final String ACCOUNT_DATA = "ACCOUNT_DATA";
    private static final String PASSWORD_DATA = "PASSWORD_DATA";
    /**
     * Filled from MenuList by parser; cleared and refilled on every parse.
     */
    List<FormType> formTypes = new ArrayList<>();
    /**
     * The ProjectAdapter wraps this same list instance, so parser must clear and refill it rather
     * than assign a new list, or the grid would keep showing stale rows. May contain null padding
     * entries.
     */
    List<ProjectInfo> projectInfos = new ArrayList<>();
    private RecyclerView mProjectRecyclerView, mFormRecyclerView;
    private ImageView mUserCenterIv, mMainWebIv;
    private ProjectAdapter adapter;

    private LargeFormAdapter mFormAdapter;
    /**
     * Six fixed category labels; the tapped grid position indexes this list to pick the label sent
     * to ProjectFormListDelegate.
     */
    private List<String> formLargeTypes = new ArrayList<>();
    /**
     * Set either by parser, when a project id matches the one saved in preferences, or by a tap in
     * the project grid; while it is null the category grid ignores taps.
     */
    private ProjectInfo selectProjectInfo = null;

    private TextView projectNumTv;
    private LinearLayout mProjectSelectLayout, mInfoLayout;
    private TextView mProjectName, moreProject;
    private TextView info1, info2, info3, info4, info5, info6, info7;
    private TextView mContractUpdate, mInandoutUpdate, mCostUpdate;
    /**
     * Number of real projects, taken before parser appends null padding, so the header count
     * excludes placeholders.
     */
    private int projectNum;

    private String mAccount = null;
    private String mPassword = null;

    /**
     * Set to true by parser when any menu entry carries the journal title; parser only ever sets
     * it to true and does not clear it on a reparse. It gates the journal button in initView.
     */
    private boolean isJournal = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister call in onDestroy; onEvent only fires between the two.
        EventBus.getDefault().register(this);
        Bundle mBundel = getArguments();
        String goodsData = mBundel.getString(ARG_GOODS_DATA);
        mAccount = mBundel.getString(ACCOUNT_DATA);
        mPassword = mBundel.getString(PASSWORD_DATA);
        mData = JSON.parseObject(goodsData);
        parser(mData);

        // Label order fixes the grid order; position 0 gets the first label, and so on.
        formLargeTypes.add("核算");
        formLargeTypes.add("盈亏");
        formLargeTypes.add("台账");
        formLargeTypes.add("合约报表");
        formLargeTypes.add("财务报表");
        formLargeTypes.add("物资报表");
    }

    /**
     * Factory that packs the payload and credentials under the keys that onCreate later reads.
     */
    public static MainProjectDelegate create(String data, String account, String password) {
        Bundle mBundle = new Bundle();
        mBundle.putString(ARG_GOODS_DATA, data);
        mBundle.putString(ACCOUNT_DATA, account);
        mBundle.putString(PASSWORD_DATA, password);
        MainProjectDelegate detailDelegate = new MainProjectDelegate();
        detailDelegate.setArguments(mBundle);
        return detailDelegate;
    }

    /**
     * Rebuilds both lists from a payload object; called once from onCreate and again from onEvent
     * after a refetch.
     */
    private void parser(JSONObject object) {
        // Clearing in place keeps the adapter's list reference valid across reparses.
        projectInfos.clear();
        formTypes.clear();
        JSONArray menu = object.getJSONArray("MenuList");
        for (int i = 0; i < menu.size(); i++) {
            JSONObject obj = menu.getJSONObject(i);
            FormType info = new FormType();
            info.setFromName(obj.getString("MENUTITLE"));
            info.setFromId(obj.getString("URL"));
            info.setType(obj.getString("TYPE"));
            info.setIconUrl(obj.getString("ICON_URL"));
            formTypes.add(info);
            // A menu entry is matched by its exact title text to enable the journal feature.
            if (obj.getString("MENUTITLE").equals("流水账")) {
                isJournal = true;
            }
        }

        JSONArray projects = object.getJSONArray("ProjectList");
        // Count is taken before padding is added below.
        projectNum = projects.size();
        for (int i = 0; i < projects.size(); i++) {
            JSONObject obj = projects.getJSONObject(i);
            ProjectInfo info = new ProjectInfo();
            info.setProjectId(obj.getString("PROJECT_ID"));
            info.setProjectName(obj.getString("PROJECT_NAME"));
            info.setProjectDefault(obj.getString("SET_DEFAULT"));
            info.setProjectIcon(obj.getString("PROJECT_ICON"));
            projectInfos.add(info);
            // If a project id was saved in preferences earlier, the matching project is marked
            // selected. This restores the last choice across launches.
            if (!TextUtils.isEmpty(CorePreference.getCustomAppProfile("projectId"))) {
                if (CorePreference.getCustomAppProfile("projectId").equals(info.getProjectId())) {
                    info.setSelect(true);
                    selectProjectInfo = info;
                }
            }
        }
        // Pads the list to a multiple of three so the last grid row is full. With 4 projects, 4 %
        // 3 == 1, so two nulls are added to make 6. With 5 projects, one null is added. With 6
        // projects, none are added.
        if (projectInfos.size() % 3 != 0) {
            if (projectInfos.size() % 3 == 1) {
                projectInfos.add(null);
            }
            projectInfos.add(null);
        }
        // The adapter is still null during onCreate; it is set only after onBindView, so this
        // refresh applies to reparses from onEvent.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public Object setLayout() {
        return R.layout.delegate_main;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View rootView) {
        setSwipeBackEnable(false);
        initView(rootView);
        projectNumTv.setText("项目(" + projectNum + ")");
        // Three columns, matching the padding rule in parser.
        mProjectRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3, GridLayoutManager.VERTICAL, false));
        adapter = new ProjectAdapter(getActivity(), projectInfos);
        mProjectRecyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Null entries are padding cells, so taps on them do nothing.
                if (projectInfos.get(position) == null) {
                    return;
                }
                // Clears every selection flag first so only one project is marked at a time.
                for (ProjectInfo info : projectInfos) {
                    if (info == null) continue;
                    info.setSelect(false);
                }
                projectInfos.get(position).setSelect(true);
                adapter.notifyDataSetChanged();
                // Must be set before queryProjectTotalInfo, which reads the selected project's id
                // and name.
                selectProjectInfo = projectInfos.get(position);
                //调用接口查询单项目信息
                queryProjectTotalInfo();
                // Saved so the next parser run, including after a restart, preselects this
                // project.
                CorePreference.addCustomAppProfile("projectId", selectProjectInfo.getProjectId());
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });


        mFormRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3, GridLayoutManager.VERTICAL, false));
        mFormAdapter = new LargeFormAdapter(getActivity(), formLargeTypes);
        mFormRecyclerView.setAdapter(mFormAdapter);
        mFormAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Taps are ignored until a project is chosen; the full payload string and the
                // category label go to the next screen.
                if (selectProjectInfo != null) {
                    ProjectFormListDelegate subDelegate = ProjectFormListDelegate.create(selectProjectInfo, mData.toJSONString(), formLargeTypes.get(position));
                    start(subDelegate);
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });

        mUserCenterIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserCenterDelegate subDelegate = UserCenterDelegate.create(mAccount, mPassword);
                start(subDelegate);
            }
        });

        mMainWebIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProjectWebDelegate subDelegate = ProjectWebDelegate.create(mAccount, mPassword);
                start(subDelegate);
            }
        });

        // Swaps the panel back to the project grid; queryProjectTotalInfo does the reverse swap.
        moreProject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mProjectSelectLayout.setVisibility(View.VISIBLE);
                mInfoLayout.setVisibility(View.GONE);
            }
        });

        // Only true when parser found the saved project id among the listed projects.
        if (selectProjectInfo != null) {
            //调用接口查询单项目信息
            queryProjectTotalInfo();
        }

        rootView.findViewById(R.id.tv_add_project).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddProjectDelegate addProject = AddProjectDelegate.create(mAccount);
                start(addProject);
            }
        });
    }

    /**
     * Looks up every view this screen uses. Also wires the buttons that depend on the selected
     * project or on the journal flag.
     */
    private void initView(View rootView) {
        mInfoLayout = rootView.findViewById(R.id.info_layout);
        mProjectName = rootView.findViewById(R.id.project_name);
        moreProject = rootView.findViewById(R.id.more_project);
        mProjectSelectLayout = rootView.findViewById(R.id.project_select_layout);

        info1 = rootView.findViewById(R.id.info_1);
        info2 = rootView.findViewById(R.id.info_2);
        info3 = rootView.findViewById(R.id.info_3);
        info4 = rootView.findViewById(R.id.info_4);
        info5 = rootView.findViewById(R.id.info_5);
        info6 = rootView.findViewById(R.id.info_6);
        info7 = rootView.findViewById(R.id.info_7);

        mContractUpdate = rootView.findViewById(R.id.contractUpdate);
        mInandoutUpdate = rootView.findViewById(R.id.inandoutUpdate);
        mCostUpdate = rootView.findViewById(R.id.costUpdate);

        projectNumTv = rootView.findViewById(R.id.project_num);
        mProjectRecyclerView = rootView.findViewById(R.id.projectRecyclerView);
        mFormRecyclerView = rootView.findViewById(R.id.formRecyclerView);
        mUserCenterIv = rootView.findViewById(R.id.user_center_iv);
        mMainWebIv = rootView.findViewById(R.id.main_web_iv);

        rootView.findViewById(R.id.journal_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without the journal menu entry, the button only shows a no-permission toast.
                if (isJournal) {
                    JournalAccountDelegate addProject = JournalAccountDelegate.create(mAccount, selectProjectInfo.getProjectId(), selectProjectInfo.getProjectName());
                    start(addProject);
                } else {
                    Toast.makeText(getProxyActivity(), "暂无权限", Toast.LENGTH_SHORT).show();
                }
            }
        });

        rootView.findViewById(R.id.record_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the record screen for the currently selected project.
                RecordDelegate recordDelegate = RecordDelegate.create(mAccount, selectProjectInfo.getProjectId(), selectProjectInfo.getProjectName());
                start(recordDelegate);
            }
        });

        rootView.findViewById(R.id.qz_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button only shows a not-yet-available toast.
                Toast.makeText(getProxyActivity(), "该功能暂未开通，敬请关注！", Toast.LENGTH_SHORT).show();
            }
        });

        rootView.findViewById(R.id.scan_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start(CaptureDelegate.create(mAccount));
            }
        });
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        StatusBarCompat.translucentStatusBar(getActivity());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    @Override
    public void onSupportInvisible() {
        super.onSupportInvisible();
    }

    /**
     * 扩展至状态栏
     */
    protected void extendToStatusBar() {
        // Differs from clearExtendToStatusBar only by SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN: with that
        // flag the layout draws under the status bar; without it the content starts below the bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final Window window = getActivity().getWindow();
            //去除半透明状态栏
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            //设置透明
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * 清除状态栏扩展
     */
    protected void clearExtendToStatusBar() {
        // Same window setup as extendToStatusBar minus the fullscreen layout flag, so the content
        // is laid out below the status bar again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final Window window = getActivity().getWindow();
            //去除半透明状态栏
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //设置出现状态栏的时候的ui效果
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            //恢复为透明
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * Time of the last back press that showed the exit toast. It starts at 0, so the first press
     * always shows the toast.
     */
    private long mExitTime;

    @Override
    public boolean onBackPressedSupport() {
        // Two presses within 2000 ms exit. For example, a press at t=10000 shows the toast and
        // stores 10000; a press at 11500 gives 1500, which is not above 2000, so the process ends.
        if ((System.currentTimeMillis() - mExitTime) > 2000) {
            Toast.makeText(getContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
            mExitTime = System.currentTimeMillis();
        } else {
            System.exit(0);
        }
        // Returning true consumes the back press, so the fragment stack never pops from this
        // screen.
        return true;
    }

    /**
     * Resets all seven figures to dash placeholders and switches to the info panel before the
     * request. This way values from the previously selected project are never shown while loading.
     * It depends on selectProjectInfo being non-null.
     */
    private void queryProjectTotalInfo(){
        info1.setText("合同总额: - 万元");
        info2.setText(" -%");
        info3.setText("盈亏: - 万元");
        info4.setText("阶段性盈亏: - 万元");
        info5.setText("项目债权: - 万元");
        info6.setText("项目债务: - 万元");
        info7.setText("资金盈余: - 万元");
        mProjectSelectLayout.setVisibility(View.GONE);
        mInfoLayout.setVisibility(View.VISIBLE);
        mProjectName.setText(selectProjectInfo.getProjectName());
        RestClient.builder()
                .url("mobile/QueryProjectTotalInfo.ashx")
                .params("UserID", mAccount)
                .params("ProjectID", selectProjectInfo.getProjectId())
                .loader(getContext())
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        CoreLogger.d("xxxxxxx", response);
                        JSONObject object = JSONObject.parseObject(response);
                        // Figures and update notes change only when the response code is 200;
                        // otherwise the placeholders stay.
                        if (object.getIntValue("code") == 200) {
                            JSONArray data = object.getJSONArray("data");
                            for (int i = 0; i < data.size(); i++) {
                                // Built as name, colon, cost and the unit suffix; for example,
                                // name "A" with cost "12.5" becomes "A: 12.5 万元".
                                String info = data.getJSONObject(i).getString("name") + ": " + data.getJSONObject(i).getString("cost") + " 万元";
                                // The numeric id picks the target text view. Ids other than 1 to 7
                                // are ignored, and id 2 shows the raw cost value without a name or
                                // unit.
                                switch (data.getJSONObject(i).getIntValue("id")) {
                                    case 1:
                                        info1.setText(info);
                                        break;
                                    case 2:
                                        info2.setText(data.getJSONObject(i).getString("cost"));
                                        break;
                                    case 3:
                                        info3.setText(info);
                                        break;
                                    case 4:
                                        info4.setText(info);
                                        break;
                                    case 5:
                                        info5.setText(info);
                                        break;
                                    case 6:
                                        info6.setText(info);
                                        break;
                                    case 7:
                                        info7.setText(info);
                                        break;
                                }

                            }

                            // Each entry's type selects one of three update labels; entries with
                            // other types are skipped.
                            JSONArray days = object.getJSONArray("LastUpdateDays");
                            for (int i = 0; i < days.size(); i++) {
                                JSONObject jsonObject = days.getJSONObject(i);
                                if (jsonObject.getString("type").equals("Contract")) {
                                    mContractUpdate.setText(jsonObject.getString("content"));
                                } else if (jsonObject.getString("type").equals("Inandout")) {
                                    mInandoutUpdate.setText(jsonObject.getString("content"));
                                } else if (jsonObject.getString("type").equals("Cost")) {
                                    mCostUpdate.setText(jsonObject.getString("content"));
                                }
                            }
                        }
                    }
                })
                .failure(new IFailure() {
                    // Both failure and error handlers do nothing, so the dash placeholders remain
                    // visible.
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

    /**
     * Runs on the main thread because the success path updates views and adapters directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BuyProjectSuccessEvent event) {
        // Refetches the system parameters with the stored account and password to pick up newly
        // available projects.
        RestClient.builder()
                .url("mobile/SystemParam.ashx")
                .params("UserID", mAccount)
                .params("Password", mPassword)
                .loader(getContext())
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        JSONObject object = JSONObject.parseObject(response);
                        // If ErrorList is present, only its first message is shown and the current
                        // data is kept. An empty ErrorList changes nothing.
                        if (object.containsKey("ErrorList")) {
                            JSONArray error = object.getJSONArray("ErrorList");
                            if (error.size() > 0) {
                                Toast.makeText(getContext(), error.getJSONObject(0).getString("ErrorMessage"), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            // The response is round-tripped into a new object; parser then refills
                            // the lists in place and notifies the existing adapter.
                            mData = JSON.parseObject(object.toJSONString());
                            parser(mData);
                            // The header count is updated here because onBindView sets it only
                            // once.
                            projectNumTv.setText("项目(" + projectNum + ")");
                        }
                    }
                })
                .build()
                .post();
    }

    @Override
    public void onDestroy() {
        // Unregisters so the destroyed fragment no longer receives purchase events.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
