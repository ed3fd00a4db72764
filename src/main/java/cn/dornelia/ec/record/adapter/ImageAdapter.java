/*
 * Adapter for the picture grid on the add-memo screen. Both item kinds use the item_image layout,
 * and the string itself chooses the delegate: an empty string is the add tile and a non-empty
 * string is a local path. The two isForViewType checks are exact opposites, so every item matches
 * exactly one delegate.
 */
package cn.dornelia.ec.record.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.dornelia.core.util.ImageHelper;
import cn.dornelia.ec.R;

import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ItemViewDelegate;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

/**
 * 添加备忘录的图片九宫格：空字符串是添加按钮，其余是本地图片路径，显示缩略图。
 */
public class ImageAdapter extends MultiItemTypeAdapter<String> {

    public ImageAdapter(Context context, List<String> datas) {
        super(context, datas);
        // For example, the list [path1, path2, ""] shows two thumbnails followed by the add tile.
        addItemViewDelegate(new AddItemDelegate());
        addItemViewDelegate(new ImageItemDelegate());
    }

    //添加按钮
    private static class AddItemDelegate implements ItemViewDelegate<String> {
        @Override
        public int getItemViewLayoutId() {
            return R.layout.item_image;
        }

        @Override
        public boolean isForViewType(String item, int position) {
            // TextUtils.isEmpty is true for null as well as "", so a null entry also shows as the
            // add tile.
            return TextUtils.isEmpty(item);
        }

        @Override
        public void convert(ViewHolder holder, String path, int position) {
            // Only makes tv_add visible; this tile loads no image.
            holder.getView(R.id.tv_add).setVisibility(View.VISIBLE);
        }
    }

    //本地图片缩略图
    private static class ImageItemDelegate implements ItemViewDelegate<String> {
        @Override
        public int getItemViewLayoutId() {
            return R.layout.item_image;
        }

        @Override
        public boolean isForViewType(String item, int position) {
            return !TextUtils.isEmpty(item);
        }

        @Override
        public void convert(ViewHolder holder, String path, int position) {
            // The path is handed to the image loader as given; this delegate does no check that
            // the file exists.
            ImageHelper.getInstance().loadImg(path, (ImageView) holder.getView(R.id.iv_image));
        }
    }
}
