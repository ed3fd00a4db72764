/*
 * Lists the reports of one category for a project as a three-column grid and opens a tapped report
 * in ProjectFormInfoDelegate. create packs the project, the menu JSON and the category text into
 * arguments. onCreate parses the JSON into FormType entries once, and onBindView hands that list
 * to FormAdapter. The list is padded with null placeholders so the grid fills whole rows, and taps
 * on a placeholder are ignored.
 */
package cn.dornelia.ec.project;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dornelia.core.delegate.CoreDelegate;
import cn.dornelia.ec.R;
import cn.dornelia.ec.bean.FormType;
import cn.dornelia.ec.bean.ProjectInfo;
import cn.dornelia.ec.project.adapter.FormAdapter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.ArrayList;
import java.util.List;

import qiu.niorgai.StatusBarCompat;

public class ProjectFormListDelegate extends CoreDelegate{

    private static final String ARG_PROJECT_DATA = "PROJECT";
    private static final String ARG_MENU_JSON_DATA = "MENU_JSON";
    private static final String ARG_FORM_TYPE_DATA = "FORM_TYPE";

    private JSONObject mData = null;
    private ProjectInfo projectInfo;
    private String type;

    private RecyclerView mRecyclerView;
    private FormAdapter adapter;
    /**
     * Filled once in onCreate by parser and shared by the adapter and the click handler, so
     * positions match in both; null entries are padding.
     */
    private List<FormType> formTypes = new ArrayList<>();

    private ImageView mBack = null;
    private TextView mSelectInfoTxt;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarColor(getActivity(), 0xFF38A4E8);
        final Bundle args = getArguments();
        projectInfo = (ProjectInfo) args.getSerializable(ARG_PROJECT_DATA);
        // Parses the menu JSON string passed through create; parser expects a MenuList array at
        // its top level.
        mData = JSON.parseObject(args.getString(ARG_MENU_JSON_DATA));
        type = args.getString(ARG_FORM_TYPE_DATA);
        parser(mData);
    }

    /**
     * Keeps each MenuList entry whose TYPE text occurs inside the category string, copying
     * MENUTITLE to the name, URL to the form ID that later serves as the report ID, and TYPE and
     * ICON_URL as they are.
     */
    private void parser(JSONObject mData) {
        JSONArray array = mData.getJSONArray("MenuList");
        for (int i = 0; i < array.size(); i++){
            JSONObject jo = array.getJSONObject(i);
            if (type.contains(jo.getString("TYPE"))) {
                FormType formType = new FormType();
                formType.setFromName(jo.getString("MENUTITLE"));
                formType.setFromId(jo.getString("URL"));
                formType.setType(jo.getString("TYPE"));
                formType.setIconUrl(jo.getString("ICON_URL"));
                formTypes.add(formType);
            }
        }
        // Pads the list to at least nine cells (three full rows), then up to a multiple of three.
        // Two matches get seven nulls, for nine cells. Ten matches start the loop at 10 % 3 = 1
        // and add two nulls, for twelve. An exact multiple of three from nine up adds nothing.
        if (formTypes.size() < 9){
            for (int i = formTypes.size(); i < 9; i++){
                formTypes.add(null);
            }
        }else {
            if (formTypes.size() % 3 != 0) {
                for (int i = formTypes.size() % 3; i < 3; i++) {
                    formTypes.add(null);
                }
            }
        }
    }

    /**
     * Stores the project and the raw JSON and category strings; onCreate reads the strings back
     * with getString.
     */
    public static ProjectFormListDelegate create(ProjectInfo info, String json, String type) {
        final Bundle args = new Bundle();
        args.putSerializable(ARG_PROJECT_DATA, info);
        args.putSerializable(ARG_MENU_JSON_DATA, json);
        args.putSerializable(ARG_FORM_TYPE_DATA, type);
        final ProjectFormListDelegate fragment = new ProjectFormListDelegate();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Object setLayout() {
        return R.layout.delegate_form_list;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View rootView) {
        mSelectInfoTxt = rootView.findViewById(R.id.select_info_txt);
        mSelectInfoTxt.setText(projectInfo.getProjectName() + "  >  " + type);
        mRecyclerView = rootView.findViewById(R.id.formListRecyclerView);
        // Three columns with vertical scrolling, matching the row padding done by parser.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(),3,LinearLayoutManager.VERTICAL,false));
        adapter = new FormAdapter(getActivity(),formTypes);
        mRecyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Padding cells carry no form, so tapping one does nothing.
                if (formTypes.get(position)==null){
                    return;
                }
                ProjectFormInfoDelegate delegate = ProjectFormInfoDelegate
                        .create(projectInfo,formTypes.get(position));
                // Pushes the report screen on top of this one; going back returns here.
                start(delegate);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });

        mBack = rootView.findViewById(R.id.back);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop();
            }
        });
    }
}
