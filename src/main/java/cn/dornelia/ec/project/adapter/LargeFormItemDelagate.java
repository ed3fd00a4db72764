package cn.dornelia.ec.project.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.dornelia.core.util.DimenUtil;
import cn.dornelia.ec.R;

import com.zhy.adapter.recyclerview.base.ItemViewDelegate;
import com.zhy.adapter.recyclerview.base.ViewHolder;

/**
 * Sizes each report tile to a third of the usable screen width, then picks its icon and divider
 * visibility from the title text.
 */
public class LargeFormItemDelagate implements ItemViewDelegate<String> {
    @Override
    public int getItemViewLayoutId() {
        return R.layout.large_form_item;
    }

    @Override
    public boolean isForViewType(String item, int position) {
        return true;
    }

    @Override
    public void convert(ViewHolder holder, String str, int position) {

        LinearLayout item_layout = (LinearLayout) holder.getView(R.id.form_item_layout);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) item_layout.getLayoutParams();
        // The three tiles' margins add up to 60 dp, which is taken off the screen width before
        // splitting it. For example, at 1080 px wide and density 3, (1080 − 180) / 3 = 300 px per
        // tile, plus 30 px on each side.
        params.width = (DimenUtil.getScreenWidth() - DimenUtil.dp2px(60)) / 3;
        params.leftMargin = DimenUtil.dp2px(10);
        params.rightMargin = DimenUtil.dp2px(10);
        item_layout.setLayoutParams(params);
        holder.setText(R.id.id_item_list_title, str);
        ImageView imageView = (ImageView) holder.getView(R.id.large_form_iv);
        // The test asks whether the fixed label contains the title, not the reverse. A title that
        // is only part of a label therefore matches, and the earlier branches win. A title that
        // matches no branch leaves the image and divider untouched.
        if ("合约报表".contains(str)) {
            imageView.setImageResource(R.mipmap.heyue_icon);
            // The first three report kinds hide the divider line, while the last three show it.
            holder.getView(R.id.large_form_line).setVisibility(View.GONE);
        } else if ("财务报表".contains(str)) {
            imageView.setImageResource(R.mipmap.caiwu_icon);
            holder.getView(R.id.large_form_line).setVisibility(View.GONE);
        } else if ("物资报表".contains(str)) {
            imageView.setImageResource(R.mipmap.wuzi_icon);
            holder.getView(R.id.large_form_line).setVisibility(View.GONE);
        } else if ("台账".contains(str)) {
            imageView.setImageResource(R.mipmap.taizhang_icon);
            holder.getView(R.id.large_form_line).setVisibility(View.VISIBLE);
        } else if ("盈亏".contains(str)) {
            imageView.setImageResource(R.mipmap.yingkui_icon);
            holder.getView(R.id.large_form_line).setVisibility(View.VISIBLE);
        } else if ("核算".contains(str)) {
            imageView.setImageResource(R.mipmap.hesuan_icon);
            holder.getView(R.id.large_form_line).setVisibility(View.VISIBLE);
        }

    }
}
