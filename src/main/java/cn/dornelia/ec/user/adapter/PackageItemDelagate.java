/*
 * Fills one package_item row from a PackageInfo: name, title, description, price, promotion label,
 * VIP badge and unit. Each optional view is set on both sides of its branch, so no earlier item's
 * state carries over.
 */
package cn.dornelia.ec.user.adapter;

import android.text.TextUtils;
import android.view.View;

import cn.dornelia.ec.R;
import cn.dornelia.ec.widget.RotateTextView;

import com.zhy.adapter.recyclerview.base.ItemViewDelegate;
import com.zhy.adapter.recyclerview.base.ViewHolder;

public class PackageItemDelagate implements ItemViewDelegate<PackageInfo> {
    @Override
    public int getItemViewLayoutId() {
        return R.layout.package_item;
    }

    @Override
    public void convert(ViewHolder holder, PackageInfo info, final int position) {
        holder.setText(R.id.show_name, info.getShowName());
        // An empty or null vipTitle falls back to vipName.
        if (TextUtils.isEmpty(info.getVipTitle())) {
            holder.setText(R.id.vip_name, info.getVipName());
        } else {
            holder.setText(R.id.vip_name, info.getVipTitle());
        }
        // vipDesc must be non-null; its HTML line breaks become newlines for the TextView.
        holder.setText(R.id.vip_desc, info.getVipDesc().replaceAll("<br />", "\n"));
        if (!TextUtils.isEmpty(info.getGoodsTag())){
            ((RotateTextView)holder.getView(R.id.goods_name)).setText(info.getGoodsName());
            holder.getView(R.id.goods_name).setVisibility(View.VISIBLE);
            holder.setText(R.id.fee, String.valueOf(info.getGoodsFee()));
        }else {
            // INVISIBLE keeps the label's space, so the row layout does not shift between tagged
            // and untagged items.
            holder.getView(R.id.goods_name).setVisibility(View.INVISIBLE);
            holder.setText(R.id.fee, String.valueOf(info.getFee()));
        }
        // The badge needs isVip to be exactly "Yes" and a show name other than the free one.
        if (info.isVip().equals("Yes") && !info.getShowName().equals("免费")) {
            holder.getView(R.id.is_vip).setVisibility(View.VISIBLE);
        } else {
            holder.getView(R.id.is_vip).setVisibility(View.GONE);
        }
        // Only vipNo 2 is per use; every other package is yearly, also on a recycled row.
        if (info.getVipNo() == 2) {
            holder.setText(R.id.unit, "元/次");
        } else {
            holder.setText(R.id.unit, "元/年");
        }

    }

    @Override
    public boolean isForViewType(PackageInfo item, int position) {
        // Every item matches, because the adapter registers only this delegate.
        return true;
    }

}
