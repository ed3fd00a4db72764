// Stand-in for the com.lcw image-picker library: the image loader interface its picker uses for thumbnails.
package com.lcw.library.imagepicker.utils;

import android.widget.ImageView;

public interface ImageLoader {

    void loadImage(ImageView imageView, String imagePath);
}
