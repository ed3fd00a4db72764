/*
 * Builds a report filter form in a LinearLayout. Its rows cover team, contract, material, cycle,
 * owner cycle, cost, mode, down cycle, supplier, change and dates, and the picks are joined into
 * one pipe-delimited parameter string. dealSelect is the entry point: the report id and the keys
 * in the JSON body decide which rows appear and which are required. Each get method turns one JSON
 * array into a bean list and preselects a default, and the call ends by clicking the OK button.
 * Row taps open a shared SelectDialog over that row's list, and team, contract and supplier picks
 * reload the lists that depend on them. submit copies the picks into string fields, check()
 * rejects required fields still at "-1", and the string goes to the OnSelectFormListener, which
 * has to be registered before dealSelect runs.
 */
package cn.dornelia.ec.widget;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dornelia.core.app.Lwsea;
import cn.dornelia.core.time.DateUtil;
import cn.dornelia.core.time.dialog.MonPickerDialog;
import cn.dornelia.core.util.log.CoreLogger;
import cn.dornelia.ec.R;
import cn.dornelia.ec.bean.ChangeInfo;
import cn.dornelia.ec.bean.ContractInfo;
import cn.dornelia.ec.bean.CostInfo;
import cn.dornelia.ec.bean.CycleInfo;
import cn.dornelia.ec.bean.DownCycleInfo;
import cn.dornelia.ec.bean.MaterialInfo;
import cn.dornelia.ec.bean.OwnerChangeInfo;
import cn.dornelia.ec.bean.OwnerCycleInfo;
import cn.dornelia.ec.bean.SupplierInfo;
import cn.dornelia.ec.bean.TeamInfo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Each row keeps its selection in two places: an isSelect flag on the bean inside its list, which
 * the dialog adapters read to highlight entries, and a select... reference, which submit reads.
 * Every get method and dialog tap sets both together, so any new path that changes one must change
 * the other as well. One SelectDialog and the RecyclerView inside it serve every row, and each
 * dialog method installs a fresh adapter over its own list before showing the dialog.
 */
public class SelectWidget extends LinearLayout {
    private Context mContext;
    private TextView mTeamNameTv;
    private RecyclerView recyclerView;

    private TextView mTeamIdTv;
    private TextView mContractIdTv;

    private TextView mContractPropertiesTv;

    private TextView mContractNameTv;

    /**
     * Each list holds the entries currently offered by one row. Most get methods clear and refill
     * their list from mObject. The dialog adapters are built directly over these lists, so
     * isSelect flags set in one dialog are still present the next time it opens, until the list is
     * rebuilt with new beans.
     */
    private List<TeamInfo> mTeamList = new ArrayList<>();
    private List<ContractInfo> mContractList = new ArrayList<>();
    private List<MaterialInfo> mMaterialList = new ArrayList<>();
    private List<CycleInfo> mCycleList = new ArrayList<>();
    private List<OwnerCycleInfo> mOwnerCycleList = new ArrayList<>();
    private List<OwnerChangeInfo> mOwnerChangeList = new ArrayList<>();
    private List<CostInfo> mCostList = new ArrayList<>();
    private List<DownCycleInfo> mDownCycleList = new ArrayList<>();
    private List<SupplierInfo> mSupplierList = new ArrayList<>();
    private List<ChangeInfo> mChangeList = new ArrayList<>();
    private SelectDialog mDialog;
    /**
     * A null reference means nothing is chosen for that row. submit reads a reference only when it
     * is non-null. While a reference stays null, its string field keeps its initial value or
     * whatever an earlier submit wrote. That is why getMaterialList, getCycleList and getDownCycle
     * put the related id back to "-1" when their list comes out empty.
     */
    private TeamInfo selectTeamInfo;
    private ContractInfo selectContractInfo;
    private CycleInfo selectCycleInfo;
    private OwnerCycleInfo selectOwnerCycleInfo;
    private OwnerChangeInfo selectOwnerChangeInfo;
    private CostInfo selectCostInfo;
    private DownCycleInfo selectDownCycleInfo;
    private SupplierInfo selectSupplierInfo;
    private ChangeInfo selectChangeInfo;
    private MaterialInfo selectMaterialInfo;
    private LinearLayout mTeamLayout;
    private TextView mCycleDataNameTv;
    private TextView mDownDataNameTv;
    private LinearLayout mContractLayout;
    private RelativeLayout mMaterApprDateLayout;
    private LinearLayout mCycleLayout;
    private LinearLayout mOwnerLayout;
    private TextView mResourceNameTv;

    private TextView mOwnerCyclesTv;
    private TextView mOwnerDateTv;
    private TextView mOwnerChangeTv;
    private RadioGroup mRadioGroupOwner;
    private TextView mCostNameTv;
    private RelativeLayout mModeLayout;
    private LinearLayout mDownCycleLayout;
    private TextView mApprCyclesTv;
    private TextView mApprDateTv;
    private RelativeLayout mCurrentMonthLayout;
    private RelativeLayout mOwnerChangeLayout;
    private RadioGroup mRadioGroupSource;
    private RadioGroup mRadioGroupMode;
    private CheckBox mModeRemark;
    private TextView mDownDateTv;
    private Button mSelectOk;
    private TextView mCurrentMonthTv;
    private LinearLayout mSupplierLayout;
    private TextView mSupplierIdTv;
    private TextView mSupplierNameTv;


    /**
     * "-1" is the unset marker: check() rejects a required field that still holds it, and submit
     * only replaces it when a matching selection exists.
     */
    private String teamid = "-1";
    private String teamname = "-1";
    private String contractid = "-1";
    private String contractname = "-1";
    private String properties = "-1"; // 合同属性

    private String costtype = "-1";
    /**
     * modelist is "1" after radio_mode_tuzhi and "2" after radio_mode_cailiao. comments is "1"
     * only while the remark checkbox is ticked, and choosing radio_mode_cailiao forces it back to
     * "0" before the checkbox is disabled.
     */
    private String modelist = "1";
    private String comments = "0";

    /**
     * Three rows share cyclesid and cyclesdate. submit applies the cycle, owner cycle and down
     * cycle selections in that order, so when more than one is non-null the last one applied
     * decides both values. For example, with a down cycle selected, cyclesid comes from its
     * APPR_CYCLES even if a cycle row also had a selection.
     */
    private String cyclesid = "-1"; // 统计周期id
    private String cyclesdate = "-1";// 统计周期-日期

    /**
     * submit writes this value under both the source= and the rblsource= keys of the result
     * string.
     */
    private String source = "1"; // 1清单来源 2变更来源
    /**
     * These are put back to "-1" and "-" when the owner radio returns to 清单. submit refills them
     * from the owner change selection first and then from selectChangeInfo, so the second one
     * decides when both are set.
     */
    private String changeid = "-1"; // 变更编号
    private String changename = "-"; // 变更名称
    private LinearLayout mChangeLayout;
    private TextView mChangeNameTv;
    private TextView mChangeIdTv;

    /**
     * check() tests resourceid when the material row is required. getMaterialList puts it back to
     * "-1" whenever no material passes its filters.
     */
    private String resourceid = "-1";
    private String resourcename = "-1";

    /**
     * submit sets this from the selected down cycle's DOWN_DATE, which getDownCycle stores as ""
     * when an entry lacks that key. Without a down cycle selection it stays "-1".
     */
    private String Apprdate = "-1"; // 拨款周期 日期

    /**
     * check() tests supplierid when the supplier row is required. submit fills it from
     * selectSupplierInfo.
     */
    private String supplierid = "-1"; //供应商id
    private String suppliername = "-1";
    private RelativeLayout mOwnerSourceLayout;
    /**
     * sourcetype is "1" after radio_source_qingdan and "2" after radio_source_tuzhi, and is sent
     * as sourcetype=.
     */
    private String sourcetype = "1";

    private TextView mMaterApprDateTv;
    private TextView mMaterApprDateTitle;

    /**
     * This is the body passed to dealSelect, and every get method reads from it, so none of them
     * may run before dealSelect has stored it. The dialog handlers that reload lists only act on
     * entries that were themselves loaded from this body.
     */
    private JSONObject mObject;
    /**
     * Besides choosing the required rows in dealSelect, the report id switches the contract row to
     * multi-choice for B0013 and B0028. It also changes how submit builds changename for B0060,
     * and it decides which source, change and date rows become visible.
     */
    private String mReportID;
    private OnSelectFormListener mListener;
    /**
     * date is filled from the first CurrentDate entry or by selectTime, in yyyy-MM-dd form, and it
     * is the last pair in the result string. If neither has run, string concatenation writes it as
     * "null".
     */
    private String date;
    private String rblsource="1";


    /**
     * The switch in dealSelect sets these flags per report, and dealSelect also sets the flag of
     * any row whose key is present in the body. check() reads them to decide which "-1" values
     * block the result. They are only ever assigned true, so a second dealSelect call keeps every
     * requirement from the first.
     */
    private boolean isNeedTeam = false;
    private boolean isNeedContract = false;
    private boolean isNeedMaterial = false;
    private boolean isNeedCycle = false;
    private boolean isNeedOwnerCycle = false;
    private boolean isNeedCost = false;
    private boolean isNeedMode = false;
    private boolean isNeedDownCycle = false;
    private boolean isNeedSupplier = false;
    /**
     * Comma-terminated list of "id@name," entries used by reports B0013 and B0028. For example,
     * picking C1 "A" and C2 "B" gives "C1@A,C2@B,". When non-empty it replaces contractid and
     * contractname in submit, and it filters materials by the contract ids it holds.
     */
    private String contractMulti;


    /**
     * All three constructors run initView, so the views, listeners and dialog exist whether the
     * widget is created in code or inflated from XML.
     */
    public SelectWidget(Context context) {
        super(context);
        initView(context);
    }

    public SelectWidget(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SelectWidget(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Inflates select_layout with attachToRoot true, so the rows become children of this
     * LinearLayout itself, then looks up every row view and wires its listener. The handlers refer
     * to mDialog, which is created at the end. That order works because no handler can fire until
     * the user taps, after initView has returned.
     */
    private void initView(Context context) {
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.select_layout, this, true);
        mTeamLayout = this.findViewById(R.id.team_layout);
        mContractLayout = this.findViewById(R.id.contract_layout);
        mCycleLayout = this.findViewById(R.id.cycle_layout);
        mOwnerLayout = this.findViewById(R.id.owner_layout);

        mOwnerSourceLayout = this.findViewById(R.id.owner_source_layout);
        mSelectOk = this.findViewById(R.id.select_ok);
        mTeamIdTv = this.findViewById(R.id.team_id_tv);
        mTeamNameTv = this.findViewById(R.id.team_name_tv);
        mContractIdTv = this.findViewById(R.id.contract_id_tv);
        mContractPropertiesTv = this.findViewById(R.id.contract_properties_tv);
        mContractNameTv = this.findViewById(R.id.contract_name_tv);
        mCostNameTv = this.findViewById(R.id.cost_name_tv);
        mModeLayout = this.findViewById(R.id.mode_layout);

        mCycleDataNameTv = this.findViewById(R.id.cycle_data_tv);
        mDownDataNameTv = this.findViewById(R.id.down_data_tv);
        mResourceNameTv = this.findViewById(R.id.resource_name_tv);
        mOwnerChangeLayout = this.findViewById(R.id.owner_change_layout);
        mOwnerCyclesTv = this.findViewById(R.id.owner_cycles_tv);
        mOwnerDateTv = this.findViewById(R.id.owner_date_tv);
        mOwnerChangeTv = this.findViewById(R.id.owner_change_tv);
        mRadioGroupOwner = this.findViewById(R.id.radio_group_owner);
        mRadioGroupMode = this.findViewById(R.id.radio_group_mode);
        mModeRemark = this.findViewById(R.id.mode_remark);

        mDownCycleLayout = this.findViewById(R.id.down_cycle_layout);
        mApprCyclesTv = this.findViewById(R.id.appr_cycles_tv);
        mApprDateTv = this.findViewById(R.id.appr_date_tv);
        mDownDateTv = this.findViewById(R.id.down_date_tv);
        mCurrentMonthLayout = this.findViewById(R.id.current_month_layout);
        mCurrentMonthTv = this.findViewById(R.id.current_month_tv);

        mSupplierLayout = this.findViewById(R.id.supplier_layout);
        mSupplierIdTv = this.findViewById(R.id.supplier_id_tv);
        mSupplierNameTv = this.findViewById(R.id.supplier_name_tv);


        mRadioGroupSource = this.findViewById(R.id.radio_group_source);
        mChangeLayout = this.findViewById(R.id.change_layout);
        mChangeIdTv = this.findViewById(R.id.change_id_tv);
        mChangeNameTv = this.findViewById(R.id.change_name_tv);

        mMaterApprDateLayout = this.findViewById(R.id.mater_appr_date_layout);
        mMaterApprDateTitle = this.findViewById(R.id.mater_appr_date_title);
        mMaterApprDateTv = this.findViewById(R.id.mater_appr_date_tv);

        // Only this full-date row writes date. The two month rows write cyclesdate instead.
        mMaterApprDateTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTime();
            }
        });

        mRadioGroupSource.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.radio_source_qingdan) {
                    sourcetype = "1";
                } else if (checkedId == R.id.radio_source_tuzhi) {
                    sourcetype = "2";
                }
            }
        });
        // Choosing 变更 shows the change row and reloads the list, preselecting its first entry.
        // Choosing 清单 restores changeid and changename to their defaults and drops
        // selectOwnerChangeInfo so submit stops overwriting them.
        mRadioGroupOwner.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.radio_owner_biangeng) {
                    source = "2";
                    mOwnerChangeLayout.setVisibility(VISIBLE);
                    getOwnerChangeList();
                } else if (checkedId == R.id.radio_owner_qingdan) {
                    source = "1";
                    changeid = "-1";
                    changename = "-";
                    selectOwnerChangeInfo = null;
                    mOwnerChangeLayout.setVisibility(GONE);
                }
            }
        });

        // With radio_mode_cailiao, unchecking happens before disabling, so the checkbox listener
        // still runs and sets comments to "0". The direct assignment below then sets the same
        // value again. With radio_mode_tuzhi, the checkbox is only re-enabled, and comments keeps
        // its current value.
        mRadioGroupMode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.radio_mode_tuzhi) {
                    mModeRemark.setEnabled(true);
                    modelist = "1";
                } else if (checkedId == R.id.radio_mode_cailiao) {
                    mModeRemark.setChecked(false);
                    mModeRemark.setEnabled(false);
                    modelist = "2";
                    comments = "0";
                }
            }
        });

        mModeRemark.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    comments = "1";
                } else {
                    comments = "0";
                }
            }
        });

        // Single-choice rows hide the confirm button because tapping an entry closes the dialog by
        // itself. The title and confirm state are set on the shared dialog before its list is
        // built and shown.
        mTeamNameTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.goneConfirm();
                mDialog.setDialogTitle("工程队");
                dialogTeamChoice();
            }
        });
        // For B0013 and B0028, dialogContractMultiChoice shows the dialog first, and only then are
        // the confirm button and title applied to it. Every other report gets single choice, which
        // closes on tap.
        mContractNameTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mReportID.equals("B0013") || mReportID.equals("B0028")) {
                    dialogContractMultiChoice();
                    mDialog.showConfirm();
                    mDialog.setDialogTitle("合同名称(多选)");
                } else {
                    mDialog.setDialogTitle("合同名称");
                    dialogContractChoice();
                }
            }
        });
        mResourceNameTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.goneConfirm();
                mDialog.setDialogTitle("材料");
                dialogMaterialChoice();
            }
        });

        // The cycle dialog updates both the cycle label and its DOWN_DATE label on a pick.
        mCycleDataNameTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.setDialogTitle("计价周期");
                mDialog.goneConfirm();
                dialogCycleDataChoice();
            }
        });
        mDownDataNameTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Owner cycle picks set the cycles label and the owner date label together.
        mOwnerCyclesTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.goneConfirm();
                mDialog.setDialogTitle("计量周期");
                dialogOwnerCycleChoice();
            }
        });
        // This row is visible only after the owner radio is switched to 变更, which also reloads
        // mOwnerChangeList.
        mOwnerChangeTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.goneConfirm();
                mDialog.setDialogTitle("变更名称");
                dialogOwnerChangeChoice();
            }
        });
        mCostNameTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.goneConfirm();
                mDialog.setDialogTitle("费用名称");
                dialogCostChoice();
            }
        });
        // The down cycle dialog rewrites the cycle, appropriation date and down date labels from
        // the chosen entry.
        mApprCyclesTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.goneConfirm();
                mDialog.setDialogTitle("拨款周期");
                dialogApprDownCycleChoice();
            }
        });

        // Writes both this label and cyclesdate through selectMonthTime.
        mCurrentMonthTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMonthTime(mCurrentMonthTv);
            }
        });

        mSupplierNameTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.setDialogTitle("供应商");
                dialogSupplierChoice();
            }
        });
        // The change row is shown only for B0071. Its dialog labels entries as "id-name", while
        // submit sends the plain name.
        mChangeNameTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.setDialogTitle("变更");
                dialogChangeChoice();
            }
        });
        // The month picked here replaces the label text, and submit reads this label as cyclesdate
        // whenever a down cycle is selected. So a month chosen here is sent instead of the
        // selected cycle's APPR_DATE.
        mApprDateTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMonthTime(mApprDateTv);
            }
        });
        // dealSelect also triggers this through performClick, so default selections are delivered
        // without a tap.
        mSelectOk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        // This default listener only dismisses the dialog. dialogContractMultiChoice swaps in its
        // own listener on first use, and that listener then stays for every later dialog.
        mDialog = new SelectDialog(mContext);
        mDialog.setOnSheetDialogListener(new SelectDialog.sheetDialogListener() {
            @Override
            public void onConfirm() {
                mDialog.dismiss();
            }

            @Override
            public void onCancel() {
                mDialog.dismiss();
            }
        });
        // The RecyclerView belongs to the dialog's layout, so every dialog method shows its list
        // by replacing this view's adapter.
        recyclerView = mDialog.findViewById(R.id.rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(Lwsea.getApplicationContext()));
    }

    /**
     * Reads TeamList into mTeamList without clearing it first; dealSelect is its only caller. Rows
     * with SET_DEFAULT "1" are flagged and become selectTeamInfo. If several rows are marked, all
     * stay flagged, but the last one decides the labels and selectTeamInfo.
     */
    private void getTeamList() {
        //得到具体的值
        JSONArray array = mObject.getJSONArray("TeamList");
        if (!mObject.containsKey("TeamList")) {
            return;
        }
        for (int i = 0; i < array.size(); i++) {
            TeamInfo teamInfo = new TeamInfo();
            teamInfo.setTeamId(array.getJSONObject(i).getString("TEAM_ID"));
            teamInfo.setTeamName(array.getJSONObject(i).getString("TEAM_NAME"));
            teamInfo.setTeamDefault(array.getJSONObject(i).getString("SET_DEFAULT"));

            if (teamInfo.getTeamDefault().equals("1")) {
                teamInfo.setSelect(true);
                mTeamNameTv.setText(teamInfo.getTeamName());
                mTeamIdTv.setText(teamInfo.getTeamId());
                selectTeamInfo = teamInfo;
            }
            mTeamList.add(teamInfo);
        }
    }

    /**
     * Rebuilds the contract list for the selected team. contractMulti, contractid and
     * selectContractInfo are reset first so a previous team's choice cannot be submitted. Entries
     * with SET_DEFAULT "1" are preselected. For the multi-choice reports, defaults are appended to
     * contractMulti instead of setting selectContractInfo.
     */
    private void getContractList() {
        contractMulti = "";
        contractid = "-1";
        selectContractInfo = null;
        if (!mObject.containsKey("ContractList")) {
            return;
        }
        JSONArray array = mObject.getJSONArray("ContractList");
        mContractList.clear();
        for (int i = 0; i < array.size(); i++) {
            // With no team chosen, every contract in the body is listed. Otherwise only rows whose
            // TEAM_ID equals the selected team's id are kept.
            if (selectTeamInfo != null) {
                if (!array.getJSONObject(i).getString("TEAM_ID").equals(selectTeamInfo.getTeamId())) {
                    continue;
                }
            }
            ContractInfo info = new ContractInfo();
            info.setTeamId(array.getJSONObject(i).getString("TEAM_ID"));
            info.setContractId(array.getJSONObject(i).getString("CONTRACT_ID"));
            info.setContractName(array.getJSONObject(i).getString("CONTRACT_NAME"));
            info.setProperties(array.getJSONObject(i).getString("PROPERTIES"));
            info.setPropertiesName(array.getJSONObject(i).getString("PROPERTIES_NAME"));
            info.setContractDefault(array.getJSONObject(i).getString("SET_DEFAULT"));

            mContractList.add(info);
            // In a single-choice report with several default rows, each one overwrites the
            // previous labels and selectContractInfo, so the last marked contract is the selected
            // one while every marked row keeps its flag.
            if (info.getContractDefault().equals("1")) {
                info.setSelect(true);
                mContractIdTv.setText(info.getContractId());
                mContractPropertiesTv.setText(info.getPropertiesName());
                if (mReportID.equals("B0013") || mReportID.equals("B0028")) {
                    contractMulti += info.getContractId() + "@" + info.getContractName() + ",";
                    mContractNameTv.setText(contractMulti);
                } else {
                    selectContractInfo = info;
                    mContractNameTv.setText(info.getContractName());
                }
                info.setSelect(true);
            }
        }
        // With no contract chosen for this team (none listed, or none marked default), labels and
        // the single selection are cleared. check() then reports the contract as missing when it
        // is required.
        if (selectContractInfo == null && TextUtils.isEmpty(contractMulti)) {
            contractMulti = "";
            contractid = "-1";
            mContractIdTv.setText("");
            mContractPropertiesTv.setText("");
            mContractNameTv.setText("");
            selectContractInfo = null;
        }
    }

    /**
     * Rebuilds mMaterialList from MaterialList. Each active filter must pass: the team, the single
     * contract, the supplier and the multi-contract string. Then the entry is de-duplicated by
     * resource id and the first survivor is preselected. It runs after any change to team,
     * contract or supplier, so the material row always reflects the current upstream choices.
     */
    private void getMaterialList() {

        if (!mObject.containsKey("MaterialList")) {
            return;
        }
        JSONArray array = mObject.getJSONArray("MaterialList");
        mMaterialList.clear();
        for (int i = 0; i < array.size(); i++) {

            if (selectTeamInfo != null) {
                if (!array.getJSONObject(i).getString("TEAM_ID").equals(selectTeamInfo.getTeamId())) {
                    continue;
                }
            }

            // In B0013 and B0028, selectContractInfo stays null, so this test is skipped and
            // contract filtering is left to the contractMulti check below.
            if (selectContractInfo != null) {
                if (!array.getJSONObject(i).getString("CONTRACT_ID").equals(selectContractInfo.getContractId())) {
                    continue;
                }
            }

            if (selectSupplierInfo != null) {
                if (!array.getJSONObject(i).getString("SUPPLIER_ID").equals(selectSupplierInfo.getSupplierId())) {
                    continue;
                }
            }
            // A row passes when its CONTRACT_ID is one of the ids in the joined "id@name," string.
            if (!TextUtils.isEmpty(contractMulti)) {
                // The leading comma and trailing "@" anchor the id. With contractMulti
                // "C1@A,C12@B,", the test string is ",C1@A,C12@B,". A row with CONTRACT_ID C1
                // looks for ",C1@" and matches only the first entry, so id C1 is not confused with
                // C12.
                if (!("," + contractMulti).contains("," + array.getJSONObject(i).getString("CONTRACT_ID") + "@")) {
                    continue;
                }
            }


            MaterialInfo info = new MaterialInfo();
            info.setTeamId(array.getJSONObject(i).getString("TEAM_ID"));
            info.setContractId(array.getJSONObject(i).getString("CONTRACT_ID"));

            // Bodies may name the columns either RESOURCE_* or MATERIAL_*. The RESOURCE_ keys are
            // preferred when both are present.
            if (array.getJSONObject(i).containsKey("RESOURCE_ID")) {
                info.setResourceId(array.getJSONObject(i).getString("RESOURCE_ID"));
            } else if (array.getJSONObject(i).containsKey("MATERIAL_ID")) {
                info.setResourceId(array.getJSONObject(i).getString("MATERIAL_ID"));
            }

            if (array.getJSONObject(i).containsKey("RESOURCE_NAME")) {
                info.setResourceName(array.getJSONObject(i).getString("RESOURCE_NAME"));
            } else if (array.getJSONObject(i).containsKey("MATERIAL_NAME")) {
                info.setResourceName(array.getJSONObject(i).getString("MATERIAL_NAME"));
            }
            //去重
            boolean has = true;
            for (int j = 0; j < mMaterialList.size(); j++) {
                if (mMaterialList.get(j).getResourceId().equals(info.getResourceId())) {
                    has = false;
                    break;
                }
            }

            if (has) {
                mMaterialList.add(info);
            }
        }
        // The first surviving material is preselected on every call, so a material picked earlier
        // is replaced whenever a team, contract or supplier change reruns this method.
        if (mMaterialList.size() > 0) {
            selectMaterialInfo = mMaterialList.get(0);
            selectMaterialInfo.setSelect(true);
            mResourceNameTv.setText(selectMaterialInfo.getResourceId() + " - " + selectMaterialInfo.getResourceName());
        } else {
            mResourceNameTv.setText("暂无材料可选项");
            selectMaterialInfo = null;
            resourceid = "-1";
        }
    }

    /**
     * Lists the CycleList rows for the selected team, or all rows when none is chosen, and
     * preselects the first. submit sends its CYCLES as cyclesid and its DOWN_DATE as cyclesdate.
     */
    private void getCycleList() {

        if (!mObject.containsKey("CycleList")) {
            return;
        }
        JSONArray array = mObject.getJSONArray("CycleList");
        mCycleList.clear();
        for (int i = 0; i < array.size(); i++) {
            if (selectTeamInfo != null) {
                if (!array.getJSONObject(i).getString("TEAM_ID").equals(selectTeamInfo.getTeamId())) {
                    continue;
                }
            }
            CycleInfo info = new CycleInfo();
            info.setTeamId(array.getJSONObject(i).getString("TEAM_ID"));
            info.setCycles(array.getJSONObject(i).getString("CYCLES"));
            info.setDownDate(array.getJSONObject(i).getString("DOWN_DATE"));
            mCycleList.add(info);
        }
        if (mCycleList.size() > 0) {
            mCycleDataNameTv.setText(mCycleList.get(0).getCycles());
            mCycleList.get(0).setSelect(true);

            mDownDataNameTv.setText(mCycleList.get(0).getDownDate());
            selectCycleInfo = mCycleList.get(0);
        } else {
            mCycleDataNameTv.setText("暂无计价周期可选项");
            mDownDataNameTv.setText("--");
            selectCycleInfo = null;
            cyclesid = "-1";
        }
    }

    /**
     * Cost options come from the keys of the first object in CostList, not from its rows. Each key
     * becomes a name, and the value under that key becomes costtype in submit. For example, an
     * object {"A":"1","B":"2"} gives the options A and B with values "1" and "2", and A is
     * preselected. An empty array returns before preselecting, so selectCostInfo keeps any earlier
     * value.
     */
    private void getCostList() {
        if (!mObject.containsKey("CostList")) {
            return;
        }

        //带有顺序的map
        JSONArray array = mObject.getJSONArray("CostList");
        mCostList.clear();
        if (array.isEmpty()) {
            return;
        }

        JSONObject costObject = array.getJSONObject(0);

        // Parsing with Feature.OrderedField into a LinkedHashMap keeps the keys in body order. A
        // plain map would make the first option, and so the default cost, depend on hash order.
        LinkedHashMap<String, String> linkedHashMap = JSON.parseObject(costObject.toJSONString(), LinkedHashMap.class,
                Feature.OrderedField);
        for (String costName : linkedHashMap.keySet()) {
            CostInfo info = new CostInfo();
            info.setCostName(costName);
            info.setCostValue(costObject.getString(costName));
            mCostList.add(info);
        }

        if (mCostList.size() > 0) {
            mCostList.get(0).setSelect(true);
            selectCostInfo = mCostList.get(0);
            mCostNameTv.setText(selectCostInfo.getCostName());
        }
    }

    /**
     * Lists every OwnerCycle entry with no team filter and preselects the first. submit sends its
     * CYCLES as cyclesid and its OWNER_DATE as cyclesdate.
     */
    private void getOwnerCycleList() {

        if (!mObject.containsKey("OwnerCycle")) {
            return;
        }
        JSONArray array = mObject.getJSONArray("OwnerCycle");
        mOwnerCycleList.clear();
        for (int i = 0; i < array.size(); i++) {
            OwnerCycleInfo info = new OwnerCycleInfo();
            info.setCycles(array.getJSONObject(i).getString("CYCLES"));
            info.setOwnerDate(array.getJSONObject(i).getString("OWNER_DATE"));
            mOwnerCycleList.add(info);
        }
        if (mOwnerCycleList.size() > 0) {
            selectOwnerCycleInfo = mOwnerCycleList.get(0);
            mOwnerCyclesTv.setText(selectOwnerCycleInfo.getCycles());
            mOwnerDateTv.setText(selectOwnerCycleInfo.getOwnerDate());
        }
    }

    /**
     * Fills mOwnerChangeList from ChangeList for the owner "变更" source. getChangeList reads the
     * same key into mChangeList for the B0071 change row. The first entry is preselected and
     * labelled "id-name".
     */
    private void getOwnerChangeList() {
        if (!mObject.containsKey("ChangeList")) {
            return;
        }
        JSONArray array = mObject.getJSONArray("ChangeList");
        mOwnerChangeList.clear();
        for (int i = 0; i < array.size(); i++) {
            OwnerChangeInfo info = new OwnerChangeInfo();
            info.setChangeId(array.getJSONObject(i).getString("CHANGE_ID"));
            info.setChangeName(array.getJSONObject(i).getString("CHANGE_NAME"));
            if (i == 0) {
                info.setSelect(true);
            }
            mOwnerChangeList.add(info);
        }
        if (mOwnerChangeList.size() > 0) {
            selectOwnerChangeInfo = mOwnerChangeList.get(0);
            mOwnerChangeTv.setText(selectOwnerChangeInfo.getChangeId() + "-" + selectOwnerChangeInfo.getChangeName());
        }
    }

    /**
     * Reads DownCycle when present and ApprCycle otherwise, keeping the entries for the selected
     * team. Each entry gives APPR_CYCLES, APPR_DATE and an optional DOWN_DATE, and the first is
     * preselected. submit sends the cycle as cyclesid, the appropriation date label as cyclesdate
     * and DOWN_DATE as Apprdate.
     */
    private void getDownCycle() {
        if (!mObject.containsKey("DownCycle") && !mObject.containsKey("ApprCycle")) {
            return;
        }
        JSONArray array = null;

        if (mObject.containsKey("DownCycle")) {
            array = mObject.getJSONArray("DownCycle");
        } else if (mObject.containsKey("ApprCycle")) {
            array = mObject.getJSONArray("ApprCycle");
            ((RelativeLayout) mDownDateTv.getParent()).setVisibility(GONE);
        }

        mDownCycleList.clear();
        for (int i = 0; i < array.size(); i++) {
            if (selectTeamInfo != null) {
                if (!array.getJSONObject(i).getString("TEAM_ID").equals(selectTeamInfo.getTeamId())) {
                    continue;
                }
            }
            DownCycleInfo info = new DownCycleInfo();
            info.setTeamId(array.getJSONObject(i).getString("TEAM_ID"));
            info.setApprCycles(array.getJSONObject(i).getString("APPR_CYCLES"));
            info.setApprDate(array.getJSONObject(i).getString("APPR_DATE"));//拨款日期
            // Entries without DOWN_DATE store "", so the down date label and Apprdate become empty
            // rather than null.
            if (array.getJSONObject(i).containsKey("DOWN_DATE")) {
                info.setDownDate(array.getJSONObject(i).getString("DOWN_DATE"));//统计日期
            } else {
                info.setDownDate("");
            }
            mDownCycleList.add(info);
        }

        if (mDownCycleList.size() > 0) {
            mApprCyclesTv.setText(mDownCycleList.get(0).getApprCycles());
            mApprDateTv.setText(mDownCycleList.get(0).getApprDate());
            mDownDateTv.setText(mDownCycleList.get(0).getDownDate());
            mDownCycleList.get(0).setSelect(true);
            selectDownCycleInfo = mDownCycleList.get(0);
        } else {
            mApprCyclesTv.setText("暂无拨款周期可选项");
            mApprDateTv.setText("--");
            mDownDateTv.setText("--");
            selectDownCycleInfo = null;
            cyclesid = "-1";
        }
    }

    /**
     * Appends every SupplierList entry, flags the first and makes it selectSupplierInfo. That
     * selection then acts as a filter in getMaterialList, which dealSelect runs after this.
     */
    private void getSupplierList() {
        if (!mObject.containsKey("SupplierList")) {
            return;
        }
        JSONArray array = mObject.getJSONArray("SupplierList");
        for (int i = 0; i < array.size(); i++) {
            SupplierInfo info = new SupplierInfo();

            info.setSupplierId(array.getJSONObject(i).getString("SUPPLIER_ID"));
            info.setSupplierName(array.getJSONObject(i).getString("SUPPLIER_NAME"));
            if (i == 0) {
                info.setSelect(true);
            }
            mSupplierList.add(info);
        }
        if (mSupplierList.size() > 0) {
            mSupplierNameTv.setText(mSupplierList.get(0).getSupplierName());
            mSupplierIdTv.setText(mSupplierList.get(0).getSupplierId());
            selectSupplierInfo = mSupplierList.get(0);
        }
    }


    /**
     * Same ChangeList data as getOwnerChangeList, but kept in mChangeList and selectChangeInfo,
     * which submit applies last for changeid and changename.
     */
    private void getChangeList() {
        if (!mObject.containsKey("ChangeList")) {
            return;
        }
        JSONArray array = mObject.getJSONArray("ChangeList");
        mChangeList.clear();
        for (int i = 0; i < array.size(); i++) {
            ChangeInfo info = new ChangeInfo();
            info.setChangeId(array.getJSONObject(i).getString("CHANGE_ID"));
            info.setChangeName(array.getJSONObject(i).getString("CHANGE_NAME"));
            if (i == 0) {
                info.setSelect(true);
            }
            mChangeList.add(info);
        }
        if (mChangeList.size() > 0) {
            selectChangeInfo = mChangeList.get(0);
            mChangeIdTv.setText(selectChangeInfo.getChangeId());
            mChangeNameTv.setText(selectChangeInfo.getChangeId() + "-" + selectChangeInfo.getChangeName());
        }

    }


    /**
     * Entry point that configures the form for one report and delivers the first result. The
     * switch marks rows as required. Each block then shows a row when the body holds its key or
     * the row is required, loads it, and marks it required. Block order matters: team loads before
     * contract, cycle and down cycle, because they filter by selectTeamInfo, and contract and
     * supplier load before material, because it filters by both. The method ends by clicking OK,
     * which runs submit.
     */
    public void dealSelect(JSONObject body, String reportID) {


        // An id the switch does not list sets no flag, so the body's keys alone decide which rows
        // are shown and required.
        switch (reportID) {
            case "B0010":
                isNeedTeam = true;
                isNeedContract = true;
                isNeedCost = true;
                isNeedMode = true;
                break;
            case "B0011":
                isNeedTeam = true;
                isNeedCost = true;
                break;
            case "B0012":
                isNeedTeam = true;
                isNeedContract = true;
                isNeedMaterial = true;
                break;
            case "B0013":
                isNeedTeam = true;
                isNeedContract = true;
                break;
            case "B0021":
                isNeedTeam = true;
                isNeedContract = true;
                isNeedCost = true;
                isNeedCycle = true;
                break;
            case "B0022":
                isNeedTeam = true;
                isNeedCycle = true;
                break;
            case "B0023":
                isNeedTeam = true;
                isNeedCost = true;
                isNeedCycle = true;
                break;
            case "B0024":
                isNeedTeam = true;
                isNeedCost = true;
                isNeedCycle = true;
                break;
            case "B0028":
                isNeedTeam = true;
                isNeedContract = true;
                isNeedMaterial = true;
                isNeedCycle = true;
                break;

            case "B0050":
                isNeedOwnerCycle = true;
                break;

            case "B0051":
                isNeedOwnerCycle = true;
                break;

            case "B0052":
                isNeedOwnerCycle = true;
                break;

            case "B0080":
                isNeedTeam = true;
                isNeedDownCycle = true;
                break;
            case "B0081":
                isNeedTeam = true;
                isNeedCost = true;
                break;
            case "B0025":
                isNeedTeam = true;
                isNeedDownCycle = true;
                break;
            case "B0026":
                isNeedTeam = true;
                isNeedDownCycle = true;
                break;
            case "B0027":
                isNeedTeam = true;
                isNeedDownCycle = true;
                break;
            case "B0031":
                isNeedMaterial = true;
                isNeedSupplier = true;
                break;

            case "B0032":
                isNeedSupplier = true;
                break;

            case "B0033":
                isNeedTeam = true;
                isNeedMaterial = true;
                break;

            case "B0034":
                isNeedTeam = true;
                break;
        }
        mObject = body;
        mReportID = reportID;

        // Because each block also sets its flag to true, a key present in the body makes its row
        // required even for reports the switch does not list.
        if (mObject.containsKey("TeamList") || isNeedTeam) {
            mTeamLayout.setVisibility(VISIBLE);
            getTeamList();
            isNeedTeam = true;
        }
        if (mObject.containsKey("ContractList") || isNeedContract) {
            mContractLayout.setVisibility(VISIBLE);
            // Multi-choice reports hide the contract id and properties rows, since contractMulti
            // carries several contracts and those labels could describe only one.
            if (reportID.equals("B0013") || reportID.equals("B0028")) {
                ((RelativeLayout) mContractPropertiesTv.getParent()).setVisibility(GONE);
                ((RelativeLayout) mContractIdTv.getParent()).setVisibility(GONE);
            }
            getContractList();
            isNeedContract = true;
        }
        if (mObject.containsKey("CostList") || isNeedCost) {
            ((RelativeLayout) mCostNameTv.getParent()).setVisibility(VISIBLE);
            getCostList();
            isNeedCost = true;

        }
        if (mObject.containsKey("ModeList") || isNeedMode) {
            mModeLayout.setVisibility(VISIBLE);
            isNeedMode = true;
        }
        if (mObject.containsKey("CycleList") || isNeedCycle) {
            mCycleLayout.setVisibility(VISIBLE);
            isNeedCycle = true;
            getCycleList();
        }
        if (mObject.containsKey("OwnerCycle") || isNeedOwnerCycle) {
            mOwnerLayout.setVisibility(VISIBLE);
            mOwnerSourceLayout.setVisibility(VISIBLE);
            // The source radios stay visible only when the body carries SourceList. B0041 and
            // B0060 can show them again below.
            if (!mObject.containsKey("SourceList")) {
                mOwnerSourceLayout.setVisibility(GONE);
            }

            getOwnerCycleList();
            isNeedOwnerCycle = true;
        }
        if (mObject.containsKey("DownCycle") || mObject.containsKey("ApprCycle") || isNeedDownCycle) {
            mDownCycleLayout.setVisibility(VISIBLE);
            getDownCycle();
            isNeedDownCycle = true;
        }
        // CurrentMonth seeds cyclesdate; any cycle selection applied in submit replaces it.
        if (mObject.containsKey("CurrentMonth")) {
            mCurrentMonthLayout.setVisibility(VISIBLE);
            // Only the first CurrentMonth entry is read, from the CurrentMonth key of that object.
            mCurrentMonthTv.setText(mObject.getJSONArray("CurrentMonth").getJSONObject(0).getString("CurrentMonth"));
            cyclesdate = mObject.getJSONArray("CurrentMonth").getJSONObject(0).getString("CurrentMonth");
        }

        if (mObject.containsKey("SupplierList") || isNeedSupplier) {
            mSupplierLayout.setVisibility(VISIBLE);
            getSupplierList();
            isNeedSupplier = true;
        }


        // Material loads last so that the default team, contract and supplier picked above are
        // already in place as its filters.
        if (mObject.containsKey("MaterialList") || isNeedMaterial) {
            ((RelativeLayout) mResourceNameTv.getParent()).setVisibility(VISIBLE);
            isNeedMaterial = true;
            getMaterialList();
        }

        // The source_layout row is shown only for B0070, B0071, B0072 and B0078, and only when the
        // body carries SourceList.
        if (mObject.containsKey("SourceList")) {
            if (mReportID.equals("B0070") || mReportID.equals("B0071") || mReportID.equals("B0072") || mReportID.equals("B0078")) {
                findViewById(R.id.source_layout).setVisibility(VISIBLE);
            }
        }

        // Only B0071 shows this change row. Other reports can reach ChangeList only through the
        // owner 变更 radio, which fills a separate list.
        if (mObject.containsKey("ChangeList")) {
            if (mReportID.equals("B0071")) {
                mChangeLayout.setVisibility(VISIBLE);
                getChangeList();
            }
        }

        // CurrentDate sets date only for B0069 and B0040 to B0043. The B0040 to B0043 reports also
        // relabel the row with the title 统计日期.
        if (mObject.containsKey("CurrentDate")) {

            if (mReportID.equals("B0069") || mReportID.equals("B0040") || mReportID.equals("B0041") || mReportID.equals("B0042") || mReportID.equals("B0043")) {
                if (mReportID.equals("B0040") || mReportID.equals("B0041") || mReportID.equals("B0042") || mReportID.equals("B0043")) {
                    mMaterApprDateTitle.setText("统计日期");
                }
                mMaterApprDateLayout.setVisibility(VISIBLE);
                mMaterApprDateTv.setText(mObject.getJSONArray("CurrentDate").getJSONObject(0).getString("CurrentDate"));
                date = mObject.getJSONArray("CurrentDate").getJSONObject(0).getString("CurrentDate");
            }
        }

        // For B0041 and B0060 the owner source radios are shown whenever SourceList exists, even
        // without an OwnerCycle row.
        if (mObject.containsKey("SourceList")) {
            if (mReportID.equals("B0041") || mReportID.equals("B0060")) {
                mOwnerSourceLayout.setVisibility(VISIBLE);
            }
        }

        // This programmatic click runs submit at once, so the listener gets the default selections
        // right away when they pass check(). If they fail, a toast names the first missing field.
        mSelectOk.performClick();
    }

    /**
     * Shows the team list, or does nothing when it is empty. A tap clears every flag, marks the
     * tapped team, closes the dialog and updates both team labels. It then reloads every list that
     * filters by team.
     */
    private void dialogTeamChoice() {
        if (mTeamList.size() <= 0) {
            return;
        }
        // Every dialog adapter follows this pattern over select_item. A flagged bean gets the text
        // color 0xff38a4e8 and its iv view is shown; others are black with iv gone.
        final CommonAdapter adapter = new CommonAdapter<TeamInfo>(mContext, R.layout.select_item, mTeamList) {
            @Override
            protected void convert(ViewHolder holder, TeamInfo teamInfo, int position) {
                holder.setText(R.id.tv, teamInfo.getTeamName());
                if (teamInfo.isSelect()) {
                    holder.setTextColor(R.id.tv, 0xff38a4e8);
                    holder.getView(R.id.iv).setVisibility(VISIBLE);
                } else {
                    holder.setTextColor(R.id.tv, Color.BLACK);
                    holder.getView(R.id.iv).setVisibility(GONE);
                }
            }
        };
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                for (TeamInfo teamInfo : mTeamList) {
                    teamInfo.setSelect(false);
                }
                mTeamList.get(position).setSelect(true);
                adapter.notifyDataSetChanged();
                mDialog.dismiss();
                mTeamNameTv.setText(mTeamList.get(position).getTeamName());
                mTeamIdTv.setText(mTeamList.get(position).getTeamId());


                selectTeamInfo = mTeamList.get(position);

                // getContractList runs before getMaterialList because it resets selectContractInfo
                // and contractMulti to the new team's defaults, and materials are then filtered by
                // those. Any list method whose key is absent returns early and leaves its row
                // unchanged.
                getContractList();
                getCycleList();
                getMaterialList();
                getDownCycle();
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        recyclerView.setAdapter(adapter);
        mDialog.show();
    }

    /**
     * Single-choice contract dialog. A tap updates the id, properties and name labels, stores
     * selectContractInfo, and reloads materials so that they are filtered by the chosen contract.
     */
    private void dialogContractChoice() {
        if (mContractList.size() <= 0) {
            return;
        }
        final CommonAdapter adapter = new CommonAdapter<ContractInfo>(mContext, R.layout.select_item, mContractList) {
            @Override
            protected void convert(ViewHolder holder, ContractInfo contractInfo, int position) {
                holder.setText(R.id.tv, contractInfo.getContractName());
                if (contractInfo.isSelect()) {
                    holder.setTextColor(R.id.tv, 0xff38a4e8);
                    holder.getView(R.id.iv).setVisibility(VISIBLE);
                } else {
                    holder.setTextColor(R.id.tv, Color.BLACK);
                    holder.getView(R.id.iv).setVisibility(GONE);
                }
            }
        };
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                for (ContractInfo info : mContractList) {
                    info.setSelect(false);
                }
                mContractList.get(position).setSelect(true);
                adapter.notifyDataSetChanged();
                mDialog.dismiss();
                mContractIdTv.setText(mContractList.get(position).getContractId());
                mContractPropertiesTv.setText(mContractList.get(position).getPropertiesName());
                mContractNameTv.setText(mContractList.get(position).getContractName());

                selectContractInfo = mContractList.get(position);
                getMaterialList();
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        recyclerView.setAdapter(adapter);
        mDialog.show();
    }

    /**
     * Multi-choice contract dialog for B0013 and B0028. Taps only toggle flags and the dialog
     * stays open; contractMulti is rebuilt from the flags on confirm. Cancel closes without
     * rebuilding, so the flags keep any toggles, and they show up the next time the dialog opens.
     */
    private void dialogContractMultiChoice() {
        if (mContractList.size() <= 0) {
            return;
        }
        final CommonAdapter adapter = new CommonAdapter<ContractInfo>(mContext, R.layout.select_item, mContractList) {
            @Override
            protected void convert(ViewHolder holder, ContractInfo contractInfo, int position) {
                holder.setText(R.id.tv, contractInfo.getContractName());
                if (contractInfo.isSelect()) {
                    holder.setTextColor(R.id.tv, 0xff38a4e8);
                    holder.getView(R.id.iv).setVisibility(VISIBLE);
                } else {
                    holder.setTextColor(R.id.tv, Color.BLACK);
                    holder.getView(R.id.iv).setVisibility(GONE);
                }
            }
        };

        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Toggling and then redrawing the whole list updates the color and marker of the
                // tapped entry in place.
                mContractList.get(position).setSelect(!mContractList.get(position).isSelect());
                adapter.notifyDataSetChanged();
            }
            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        recyclerView.setAdapter(adapter);
        mDialog.show();
        // Replaces the listener set in initView, and it stays in place after this dialog closes.
        // Confirm rebuilds contractMulti from every flagged contract in list order, then reloads
        // materials. contractid is reset too, as the last submit left the old string in it: if
        // nothing is flagged the string is "", submit falls back to the single contract, and
        // contractid stays "-1".
        mDialog.setOnSheetDialogListener(new SelectDialog.sheetDialogListener() {
            @Override
            public void onConfirm() {
                contractMulti = "";
                contractid = "-1";
                for (ContractInfo info : mContractList) {
                    if (info.isSelect()) {
                        contractMulti += info.getContractId() + "@" + info.getContractName() + ",";
                    }
                }
                mContractNameTv.setText(contractMulti);
                mDialog.goneConfirm();
                mDialog.dismiss();
                getMaterialList();
            }

            @Override
            public void onCancel() {
                mDialog.goneConfirm();
                mDialog.dismiss();
            }
        });

    }

    /**
     * Material picks only set selectMaterialInfo and the label. No other list depends on the
     * material, so nothing is reloaded.
     */
    private void dialogMaterialChoice() {
        if (mMaterialList.size() <= 0) {
            return;
        }
        final CommonAdapter adapter = new CommonAdapter<MaterialInfo>(mContext, R.layout.select_item, mMaterialList) {
            @Override
            protected void convert(ViewHolder holder, MaterialInfo materialInfo, int position) {
                holder.setText(R.id.tv, materialInfo.getResourceId() + " - " + materialInfo.getResourceName());
                if (materialInfo.isSelect()) {
                    holder.setTextColor(R.id.tv, 0xff38a4e8);
                    holder.getView(R.id.iv).setVisibility(VISIBLE);
                } else {
                    holder.setTextColor(R.id.tv, Color.BLACK);
                    holder.getView(R.id.iv).setVisibility(GONE);
                }
            }
        };
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                for (MaterialInfo info : mMaterialList) {
                    info.setSelect(false);
                }
                mMaterialList.get(position).setSelect(true);
                adapter.notifyDataSetChanged();
                mDialog.dismiss();
                selectMaterialInfo = mMaterialList.get(position);
                mResourceNameTv.setText(selectMaterialInfo.getResourceId() + " - " + selectMaterialInfo.getResourceName());
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        recyclerView.setAdapter(adapter);
        mDialog.show();
    }

    /**
     * A cycle pick sets both the cycle label and its DOWN_DATE label. submit later sends those two
     * values as cyclesid and cyclesdate.
     */
    private void dialogCycleDataChoice() {
        if (mCycleList.size() <= 0) {
            return;
        }
        final CommonAdapter adapter = new CommonAdapter<CycleInfo>(mContext, R.layout.select_item, mCycleList) {
            @Override
            protected void convert(ViewHolder holder, CycleInfo info, int position) {
                holder.setText(R.id.tv, info.getCycles());
                if (info.isSelect()) {
                    holder.setTextColor(R.id.tv, 0xff38a4e8);
                    holder.getView(R.id.iv).setVisibility(VISIBLE);
                } else {
                    holder.setTextColor(R.id.tv, Color.BLACK);
                    holder.getView(R.id.iv).setVisibility(GONE);
                }
            }
        };
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                for (CycleInfo info : mCycleList) {
                    info.setSelect(false);
                }
                mCycleDataNameTv.setText(mCycleList.get(position).getCycles());
                mCycleList.get(position).setSelect(true);
                adapter.notifyDataSetChanged();
                mDialog.dismiss();

                mDownDataNameTv.setText(mCycleList.get(position).getDownDate());
                selectCycleInfo = mCycleList.get(position);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        recyclerView.setAdapter(adapter);
        mDialog.show();
    }

    /**
     * An owner cycle pick updates the cycles and owner date labels. selectOwnerCycleInfo then
     * feeds cyclesid and cyclesdate in submit.
     */
    private void dialogOwnerCycleChoice() {
        if (mOwnerCycleList.size() <= 0) {
            return;
        }
        final CommonAdapter adapter = new CommonAdapter<OwnerCycleInfo>(mContext, R.layout.select_item, mOwnerCycleList) {
            @Override
            protected void convert(ViewHolder holder, OwnerCycleInfo info, int position) {
                holder.setText(R.id.tv, info.getCycles());
                if (info.isSelect()) {
                    holder.setTextColor(R.id.tv, 0xff38a4e8);
                    holder.getView(R.id.iv).setVisibility(VISIBLE);
                } else {
                    holder.setTextColor(R.id.tv, Color.BLACK);
                    holder.getView(R.id.iv).setVisibility(GONE);
                }
            }
        };
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                for (OwnerCycleInfo info : mOwnerCycleList) {
                    info.setSelect(false);
                }
                mOwnerCyclesTv.setText(mOwnerCycleList.get(position).getCycles());
                mOwnerCycleList.get(position).setSelect(true);
                adapter.notifyDataSetChanged();
                mDialog.dismiss();

                mOwnerDateTv.setText(mOwnerCycleList.get(position).getOwnerDate());
                selectOwnerCycleInfo = mOwnerCycleList.get(position);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        recyclerView.setAdapter(adapter);
        mDialog.show();
    }

    /**
     * Entries are labelled "id-name". submit sends the same form as changename except for B0060,
     * which gets the plain name.
     */
    private void dialogOwnerChangeChoice() {
        if (mOwnerChangeList.size() <= 0) {
            return;
        }
        final CommonAdapter adapter = new CommonAdapter<OwnerChangeInfo>(mContext, R.layout.select_item, mOwnerChangeList) {
            @Override
            protected void convert(ViewHolder holder, OwnerChangeInfo info, int position) {
                holder.setText(R.id.tv, info.getChangeId() + "-" + info.getChangeName());
                if (info.isSelect()) {
                    holder.setTextColor(R.id.tv, 0xff38a4e8);
                    holder.getView(R.id.iv).setVisibility(VISIBLE);
                } else {
                    holder.setTextColor(R.id.tv, Color.BLACK);
                    holder.getView(R.id.iv).setVisibility(GONE);
                }
            }
        };
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                for (OwnerChangeInfo info : mOwnerChangeList) {
                    info.setSelect(false);
                }
                mOwnerChangeTv.setText(mOwnerChangeList.get(position).getChangeId() + "-" + mOwnerChangeList.get(position).getChangeName());
                mOwnerChangeList.get(position).setSelect(true);
                adapter.notifyDataSetChanged();
                mDialog.dismiss();

                selectOwnerChangeInfo = mOwnerChangeList.get(position);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        recyclerView.setAdapter(adapter);
        mDialog.show();
    }

    /**
     * A cost pick stores selectCostInfo, whose value (not its name) becomes costtype in submit.
     */
    private void dialogCostChoice() {
        if (mCostList.size() <= 0) {
            return;
        }
        final CommonAdapter adapter = new CommonAdapter<CostInfo>(mContext, R.layout.select_item, mCostList) {
            @Override
            protected void convert(ViewHolder holder, CostInfo info, int position) {
                holder.setText(R.id.tv, info.getCostName());
                if (info.isSelect()) {
                    holder.setTextColor(R.id.tv, 0xff38a4e8);
                    holder.getView(R.id.iv).setVisibility(VISIBLE);
                } else {
                    holder.setTextColor(R.id.tv, Color.BLACK);
                    holder.getView(R.id.iv).setVisibility(GONE);
                }
            }
        };
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                for (CostInfo info : mCostList) {
                    info.setSelect(false);
                }
                mCostList.get(position).setSelect(true);
                adapter.notifyDataSetChanged();
                mDialog.dismiss();

                mCostNameTv.setText(mCostList.get(position).getCostName());
                selectCostInfo = mCostList.get(position);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        recyclerView.setAdapter(adapter);
        mDialog.show();
    }

    /**
     * A down cycle pick rewrites the appropriation date label from APPR_DATE. This discards any
     * month chosen earlier in that row, because submit reads the label rather than the bean.
     */
    private void dialogApprDownCycleChoice() {
        if (mDownCycleList.size() <= 0) {
            return;
        }
        final CommonAdapter adapter = new CommonAdapter<DownCycleInfo>(mContext, R.layout.select_item, mDownCycleList) {
            @Override
            protected void convert(ViewHolder holder, DownCycleInfo downCycleInfo, int position) {
                holder.setText(R.id.tv, downCycleInfo.getApprCycles());
                if (downCycleInfo.isSelect()) {
                    holder.setTextColor(R.id.tv, 0xff38a4e8);
                    holder.getView(R.id.iv).setVisibility(VISIBLE);
                } else {
                    holder.setTextColor(R.id.tv, Color.BLACK);
                    holder.getView(R.id.iv).setVisibility(GONE);
                }
            }
        };
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                for (DownCycleInfo info : mDownCycleList) {
                    info.setSelect(false);
                }
                mApprCyclesTv.setText(mDownCycleList.get(position).getApprCycles());
                mDownCycleList.get(position).setSelect(true);
                adapter.notifyDataSetChanged();
                mDialog.dismiss();

                mApprDateTv.setText(mDownCycleList.get(position).getApprDate());
                mDownDateTv.setText(mDownCycleList.get(position).getDownDate());
                selectDownCycleInfo = mDownCycleList.get(position);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        recyclerView.setAdapter(adapter);
        mDialog.show();
    }

    /**
     * A supplier pick updates the name and id labels and reloads materials, because
     * getMaterialList drops rows whose SUPPLIER_ID differs from the selected supplier.
     */
    private void dialogSupplierChoice() {
        if (mSupplierList.size() <= 0) {
            return;
        }
        final CommonAdapter adapter = new CommonAdapter<SupplierInfo>(mContext, R.layout.select_item, mSupplierList) {
            @Override
            protected void convert(ViewHolder holder, SupplierInfo info, int position) {
                holder.setText(R.id.tv, info.getSupplierName());
                if (info.isSelect()) {
                    holder.setTextColor(R.id.tv, 0xff38a4e8);
                    holder.getView(R.id.iv).setVisibility(VISIBLE);
                } else {
                    holder.setTextColor(R.id.tv, Color.BLACK);
                    holder.getView(R.id.iv).setVisibility(GONE);
                }
            }
        };
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                for (SupplierInfo info : mSupplierList) {
                    info.setSelect(false);
                }
                mSupplierList.get(position).setSelect(true);
                adapter.notifyDataSetChanged();
                mDialog.dismiss();

                mSupplierNameTv.setText(mSupplierList.get(position).getSupplierName());
                mSupplierIdTv.setText(mSupplierList.get(position).getSupplierId());
                selectSupplierInfo = mSupplierList.get(position);

                getMaterialList();
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        recyclerView.setAdapter(adapter);
        mDialog.show();
    }

    /**
     * A change pick stores selectChangeInfo. submit applies it last, so its id and plain name
     * override any owner change values.
     */
    private void dialogChangeChoice() {
        if (mChangeList.size() <= 0) {
            return;
        }
        final CommonAdapter adapter = new CommonAdapter<ChangeInfo>(mContext, R.layout.select_item, mChangeList) {
            @Override
            protected void convert(ViewHolder holder, ChangeInfo info, int position) {
                holder.setText(R.id.tv, info.getChangeId() + "-" + info.getChangeName());
                if (info.isSelect()) {
                    holder.setTextColor(R.id.tv, 0xff38a4e8);
                    holder.getView(R.id.iv).setVisibility(VISIBLE);
                } else {
                    holder.setTextColor(R.id.tv, Color.BLACK);
                    holder.getView(R.id.iv).setVisibility(GONE);
                }
            }
        };
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                for (ChangeInfo info : mChangeList) {
                    info.setSelect(false);
                }
                mChangeList.get(position).setSelect(true);
                adapter.notifyDataSetChanged();
                mDialog.dismiss();

                selectChangeInfo = mChangeList.get(position);
                mChangeIdTv.setText(selectChangeInfo.getChangeId());
                mChangeNameTv.setText(selectChangeInfo.getChangeId() + "-" + selectChangeInfo.getChangeName());
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        recyclerView.setAdapter(adapter);
        mDialog.show();
    }

    /**
     * Month-only picker. DatePicker months and Calendar.MONTH are both 0-based, so the value is
     * set directly, and month index 0 formats as "01" under "yyyy-MM". The day is set to the 1st
     * so that a shorter month does not roll over into the next one. The result goes to the tapped
     * row's label and to cyclesdate.
     */
    private void selectMonthTime(final TextView monthTv) {
        final Calendar calendar = Calendar.getInstance();
        Dialog dialog = new MonPickerDialog(mContext, AlertDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                calendar.set(Calendar.DATE, 1);
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);

                monthTv.setText(DateUtil.clanderTodatetime(calendar, "yyyy-MM"));
                cyclesdate = DateUtil.clanderTodatetime(calendar, "yyyy-MM");
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
        dialog.show();
    }

    /**
     * Full-date picker that opens on today's date. DatePicker months are 0-based like
     * Calendar.MONTH, so month is set directly; month index 2 with day 5 formats as "-03-05" in
     * yyyy-MM-dd. The result goes to the date label and to date.
     */
    private void selectTime() {
        final Calendar calendar = Calendar.getInstance();
        Dialog dialog = new DatePickerDialog(mContext, AlertDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DATE, dayOfMonth);

                mMaterApprDateTv.setText(DateUtil.clanderTodatetime(calendar, "yyyy-MM-dd"));
                date = DateUtil.clanderTodatetime(calendar, "yyyy-MM-dd");
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
        dialog.show();
    }

    /**
     * Copies every non-null selection into its string field, then builds the result string. The
     * order of the blocks decides conflicts. The multi-contract string overrides the single
     * contract, later cycle selections override earlier ones, and selectChangeInfo overrides the
     * owner change. Fields with no selection keep their earlier or initial values.
     */
    private void submit() {

        if (selectTeamInfo != null) {
            teamid = selectTeamInfo.getTeamId();
            teamname = selectTeamInfo.getTeamName();
        }
        if (selectContractInfo != null) {
            contractid = selectContractInfo.getContractId();
            contractname = selectContractInfo.getContractName();

            properties = selectContractInfo.getProperties();
        }
        // Only contractid and contractname take the joined string. properties keeps any value from
        // a single contract, or stays "-1".
        if (!TextUtils.isEmpty(contractMulti)) {
            contractid = contractMulti;
            contractname = contractMulti;
        }

        if (selectCycleInfo != null) {
            cyclesid = selectCycleInfo.getCycles();
            cyclesdate = selectCycleInfo.getDownDate();
        }
        if (selectMaterialInfo != null) {
            resourceid = selectMaterialInfo.getResourceId();
            resourcename = selectMaterialInfo.getResourceName();
        }
        if (selectOwnerCycleInfo != null) {
            cyclesid = selectOwnerCycleInfo.getCycles();
            cyclesdate = selectOwnerCycleInfo.getOwnerDate();
        }

        // For B0060, changename is the plain CHANGE_NAME. Every other report gets "id-name"; for
        // example, id 7 with name X gives "7-X".
        if (selectOwnerChangeInfo != null) {
            if (!mReportID.equals("B0060")) {
                changeid = selectOwnerChangeInfo.getChangeId();
                changename = selectOwnerChangeInfo.getChangeId() + "-" + selectOwnerChangeInfo.getChangeName();
            }else{
                changeid = selectOwnerChangeInfo.getChangeId();
                changename = selectOwnerChangeInfo.getChangeName();
            }
        }
        if (selectCostInfo != null) {
            costtype = selectCostInfo.getCostValue();
        }
        // Apprdate gets DOWN_DATE here, and the appropriation date is read from the label instead
        // of the bean. So a month picked in that row by selectMonthTime is what gets sent.
        if (selectDownCycleInfo != null) {
            cyclesid = selectDownCycleInfo.getApprCycles();
            cyclesdate = mApprDateTv.getText().toString();//拨款日期：所选周期的，或在该行改选的月份
            Apprdate = selectDownCycleInfo.getDownDate();//统计日期
        }

        if (selectSupplierInfo != null) {
            supplierid = selectSupplierInfo.getSupplierId();
            suppliername = selectSupplierInfo.getSupplierName();
        }

        if (selectChangeInfo != null) {
            changeid = selectChangeInfo.getChangeId();
            changename = selectChangeInfo.getChangeName();
        }

        // The string starts with "|" and joins key=value pairs with "|", with no trailing
        // separator after date. For example, it begins "|teamid=T1|teamname=N|contractid=...".
        // Values are inserted as they are, with no escaping.
        String str = "|" + "teamid=" + teamid + "|" + "teamname=" + teamname + "|" + "contractid=" + contractid + "|" + "contractname=" + contractname + "|" + "properties=" + properties + "|"
                + "costtype=" + costtype + "|" + "modelist=" + modelist + "|" + "comments=" + comments + "|" + "cyclesid=" + cyclesid + "|" + "cyclesdate=" + cyclesdate + "|"
                + "resourceid=" + resourceid + "|" + "resourcename=" + resourcename + "|" + "source=" + source + "|" + "changeid=" + changeid + "|" + "changename=" + changename + "|"
                + "Apprdate=" + Apprdate + "|"
                + "supplierid=" + supplierid + "|"
                + "suppliername=" + suppliername + "|" + "sourcetype=" + sourcetype + "|" + "rblsource=" + source + "|" + "date=" + date;

        // The string is logged before validation, so rejected selections also appear in the log.
        CoreLogger.d(str);
        if (!check()) return;
        if (mTeamList != null) {
            // mListener is called without a null check, so setOnSelectFormListener has to run
            // before dealSelect triggers the first submit.
            mListener.result(str);
        }
    }

    /**
     * Checks the required rows in a fixed order and stops at the first value still at "-1". So
     * each submit shows one toast, for the first missing field. For B0028, for example, team is
     * checked, then contract, material and cycle.
     */
    private boolean check() {

        if (isNeedTeam) {
            if ("-1".equals(teamid)) {
                Toast.makeText(mContext, "工程队不能为空", Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        if (isNeedContract) {
            if ("-1".equals(contractid)) {
                Toast.makeText(mContext, "合同不能为空", Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        if (isNeedMaterial) {
            if ("-1".equals(resourceid)) {
                Toast.makeText(mContext, "材料不能为空", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        // The cycle, owner cycle and down cycle checks all test the shared cyclesid, and they
        // differ only in their messages. Whichever flag comes first decides the wording.
        if (isNeedCycle) {
            if ("-1".equals(cyclesid)) {
                Toast.makeText(mContext, "计价周期不能为空", Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        if (isNeedOwnerCycle) {
            if ("-1".equals(cyclesid)) {
                Toast.makeText(mContext, "计量周期不能为空", Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        if (isNeedCost) {
            if ("-1".equals(costtype)) {
                Toast.makeText(mContext, "费用不能为空", Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        if (isNeedDownCycle) {
            if ("-1".equals(cyclesid)) {
                Toast.makeText(mContext, "拨款周期不能为空", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        if (isNeedSupplier) {
            if ("-1".equals(supplierid)) {
                Toast.makeText(mContext, "供应商不能为空", Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        return true;
    }

    /**
     * Stores the listener that submit calls. Set it before dealSelect, because dealSelect ends in
     * a submit.
     */
    public void setOnSelectFormListener(OnSelectFormListener listener) {
        mListener = listener;
    }

    /**
     * Receives the pipe-delimited selection string built in submit, once each time check() passes.
     */
    public interface OnSelectFormListener {
        void result(String result);
    }
}
