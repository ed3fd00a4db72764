/*
 * Shows a list of title strings, each bound by the single `LargeFormItemDelagate`.
 */
package cn.dornelia.ec.project.adapter;

import android.content.Context;

import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.List;

public class LargeFormAdapter extends MultiItemTypeAdapter<String> {

    public LargeFormAdapter(Context context, List<String> datas) {
        super(context, datas);
        addItemViewDelegate(new LargeFormItemDelagate());
    }
}
