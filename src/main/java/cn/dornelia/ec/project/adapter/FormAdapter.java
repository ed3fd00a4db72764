/*
 * Shows a list of `FormType` items using a single delegate that accepts every item, including null
 * ones.
 */
package cn.dornelia.ec.project.adapter;

import android.content.Context;

import cn.dornelia.ec.bean.FormType;

import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.List;

public class FormAdapter extends MultiItemTypeAdapter<FormType> {
    public FormAdapter(Context context, List<FormType> datas) {
        super(context, datas);
        addItemViewDelegate(new FormItemDelegate());
    }
}
