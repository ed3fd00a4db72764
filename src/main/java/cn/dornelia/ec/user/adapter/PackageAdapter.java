/*
 * Binds a list of PackageInfo to RecyclerView rows through a multi-type adapter that registers
 * only PackageItemDelagate, so every row uses that one layout.
 */
package cn.dornelia.ec.user.adapter;

import android.content.Context;

import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.List;

public class PackageAdapter  extends MultiItemTypeAdapter<PackageInfo> {

    public PackageAdapter(Context context, List<PackageInfo> datas) {
        super(context, datas);
        addItemViewDelegate(new PackageItemDelagate());
    }

}
