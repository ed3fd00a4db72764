/*
 * Image picker adapter that hands each local path to Glide, which loads it into the view under the
 * lifecycle of the view's context.
 */
package cn.dornelia.core.glide;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lcw.library.imagepicker.utils.ImageLoader;

/**
 * The image picker's loader: shows local pictures (file paths) with Glide.
 */
public class GlideLoader implements ImageLoader {

    @Override
    public void loadImage(ImageView imageView, String imagePath) {
        Glide.with(imageView.getContext()).load(imagePath).into(imageView);
    }
}
