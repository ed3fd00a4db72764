package cn.dornelia.ec.project.adapter;

import android.graphics.Color;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.dornelia.core.util.DimenUtil;
import cn.dornelia.core.util.ImageHelper;
import cn.dornelia.ec.R;
import cn.dornelia.ec.bean.ProjectInfo;

import com.zhy.adapter.recyclerview.base.ItemViewDelegate;
import com.zhy.adapter.recyclerview.base.ViewHolder;

/**
 * Binds a project tile at a third of the usable screen width, styling its title and icon by
 * whether the project is selected.
 */
public class ProjectItemDelagate implements ItemViewDelegate<ProjectInfo> {
    @Override
    public int getItemViewLayoutId() {
        return R.layout.project_item;
    }

    /**
     * Claims only non-null items, leaving null entries to the placeholder delegate.
     */
    @Override
    public boolean isForViewType(ProjectInfo item, int position) {
        return item != null;
    }

    @Override
    public void convert(ViewHolder holder, ProjectInfo projectInfo, int position) {

        LinearLayout item_layout = (LinearLayout) holder.getView(R.id.project_item_layout);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) item_layout.getLayoutParams();
        // Uses the same width formula as the other tiles: screen width minus 60 dp, divided by
        // three. Each tile also gets 10 dp left and right margins.
        params.width = (DimenUtil.getScreenWidth() - DimenUtil.dp2px(60)) / 3;
        params.topMargin = DimenUtil.dp2px(0);
        params.bottomMargin = DimenUtil.dp2px(0);
        params.leftMargin = DimenUtil.dp2px(10);
        params.rightMargin = DimenUtil.dp2px(10);
        item_layout.setLayoutParams(params);
        holder.setText(R.id.project_title, projectInfo.getProjectName());
        ImageView imageView = (ImageView) holder.getView(R.id.project_icon);
        // Both branches set the title color, the icon and the icon background. This way, a
        // recycled tile keeps no style from its previous project. The icon path from the project
        // is appended to a fixed host prefix and loaded through `ImageHelper`.
        if (projectInfo.isSelect()) {
            holder.setTextColor(R.id.project_title, Color.BLACK);
            ImageHelper.getInstance().loadImg("http://www.projectcost.example" + projectInfo.getSelectedProjectIcon(), imageView);
            imageView.setBackgroundResource(R.drawable.project_background);
        } else {
            holder.setTextColorRes(R.id.project_title, android.R.color.darker_gray);
            ImageHelper.getInstance().loadImg("http://www.projectcost.example" + projectInfo.getProjectIcon(), imageView);
            imageView.setBackgroundColor(Color.TRANSPARENT);
        }

    }
}
