/*
 * Lazily created singleton, through the Holder class, that passes network image urls to Glide for
 * display in a given ImageView.
 */
package cn.dornelia.core.util;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Loads network images into views with Glide.
 */
public final class ImageHelper {

    private ImageHelper() {
    }

    private static class Holder {
        private static final ImageHelper INSTANCE = new ImageHelper();
    }

    public static ImageHelper getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Loads url into imageView; the request follows the lifecycle of the view's context.
     */
    public void loadImg(String url, ImageView imageView) {
        // A new call for the same view replaces Glide's earlier request for that view.
        Glide.with(imageView.getContext()).load(url).into(imageView);
    }
}
