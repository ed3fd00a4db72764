/*
 * Shows a record's attached images in the nine-grid layout supplied by the parent class. Each
 * relative image path is prefixed with the server host and loaded through ImageHelper. Tapping any
 * cell opens ImageActivity on the full list.
 */
package cn.dornelia.ec.record;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;

import cn.dornelia.core.util.ImageHelper;
import cn.dornelia.core.widget.NineGridLayout;
import cn.dornelia.core.widget.RatioImageView;
import cn.dornelia.ec.image.ImageActivity;

import java.util.ArrayList;

/**
 * 显示附图的九宫格布局
 */
public class NineGridTestLayout extends NineGridLayout {

    protected static final int MAX_W_H_RATIO = 3;

    public NineGridTestLayout(Context context) {
        super(context);
    }

    public NineGridTestLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean displayOneImage(RatioImageView imageView, String url, final int parentWidth) {
        // Urls arrive relative, so the server host is prepended before loading. The single-image
        // case loads exactly like a grid cell, and parentWidth is not used here.
        String newUrl = "http://www.app-host.example" + url;
        ImageHelper.getInstance().loadImg(newUrl,imageView);
        return false;
    }

    @Override
    protected void displayImage(RatioImageView imageView, String url) {
        String newUrl = "http://www.app-host.example" + url;
        ImageHelper.getInstance().loadImg(newUrl,imageView);
    }

    @Override
    protected void onClickImage(int i, String url, ArrayList<String> urlList) {
        Intent intent = new Intent(mContext, ImageActivity.class);
        Bundle bundle = new Bundle();
        // ImageActivity receives the whole list under "urls" and the tapped index under
        // "imagePosition", so it can open on the picture that was tapped.
        bundle.putStringArrayList("urls", urlList);
        bundle.putInt("imagePosition", i);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }
}
