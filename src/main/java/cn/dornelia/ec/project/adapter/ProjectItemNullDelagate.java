package cn.dornelia.ec.project.adapter;

import android.widget.LinearLayout;

import cn.dornelia.core.util.DimenUtil;
import cn.dornelia.ec.R;
import cn.dornelia.ec.bean.ProjectInfo;

import com.zhy.adapter.recyclerview.base.ItemViewDelegate;
import com.zhy.adapter.recyclerview.base.ViewHolder;

/**
 * Fills a grid slot for a null project with an empty tile, sized like a real project tile.
 */
public class ProjectItemNullDelagate implements ItemViewDelegate<ProjectInfo> {
    @Override
    public int getItemViewLayoutId() {
        return R.layout.project_null_item;
    }

    /**
     * Matches exactly the null items that `ProjectItemDelagate` turns down.
     */
    @Override
    public boolean isForViewType(ProjectInfo item, int position) {
        return item == null;
    }

    @Override
    public void convert(ViewHolder holder, ProjectInfo projectInfo, int position) {

        LinearLayout item_layout = (LinearLayout) holder.getView(R.id.project_item_null_layout);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) item_layout.getLayoutParams();
        // The width matches the project tiles, and the height is three quarters of it. For
        // example, a 300 px width gives 300 × 3 / 4 = 225 px, using integer division.
        params.width = (DimenUtil.getScreenWidth() - DimenUtil.dp2px(60)) / 3;
        params.height = params.width * 3 / 4;
        params.leftMargin = DimenUtil.dp2px(10);
        params.rightMargin = DimenUtil.dp2px(10);
        item_layout.setLayoutParams(params);
    }
}
