package cn.dornelia.ec.project.adapter;

import android.view.View;

import cn.dornelia.ec.R;
import cn.dornelia.ec.bean.FormType;

import com.zhy.adapter.recyclerview.base.ItemViewDelegate;
import com.zhy.adapter.recyclerview.base.ViewHolder;

/**
 * Lays out one form entry as a name and an icon, hiding both for a null entry.
 */
public class FormItemDelegate implements ItemViewDelegate<FormType> {
    @Override
    public int getItemViewLayoutId() {
        return R.layout.form_item;
    }

    /**
     * Accepting every item, null included, makes this the only delegate `FormAdapter` needs.
     */
    @Override
    public boolean isForViewType(FormType item, int position) {
        return true;
    }

    @Override
    public void convert(ViewHolder holder, final FormType formType, int position) {
        // `INVISIBLE` rather than `GONE` keeps the empty cell's space, so surrounding items stay
        // in place.
        if (formType == null) {
            holder.getView(R.id.form_name).setVisibility(View.INVISIBLE);
            holder.getView(R.id.form_icon).setVisibility(View.INVISIBLE);
        } else {
            holder.getView(R.id.form_name).setVisibility(View.VISIBLE);
            holder.getView(R.id.form_icon).setVisibility(View.VISIBLE);

            holder.setText(R.id.form_name, formType.getFromName());
        }

    }
}
