/*
 * Shows project tiles. Non-null entries use `ProjectItemDelagate`, and null entries use
 * `ProjectItemNullDelagate` as an empty placeholder cell.
 */
package cn.dornelia.ec.project.adapter;

import android.content.Context;

import cn.dornelia.ec.bean.ProjectInfo;

import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.List;

public class ProjectAdapter extends MultiItemTypeAdapter<ProjectInfo> {

    public ProjectAdapter(Context context, List<ProjectInfo> datas) {
        super(context, datas);
        addItemViewDelegate(new ProjectItemDelagate());
        addItemViewDelegate(new ProjectItemNullDelagate());
    }
}
