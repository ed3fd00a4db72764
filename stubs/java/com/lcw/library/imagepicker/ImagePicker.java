// Stand-in for the com.lcw image-picker library: only the members this app calls.
package com.lcw.library.imagepicker;

import com.lcw.library.imagepicker.utils.ImageLoader;

/**
 * Settings of the next ImagePickerActivity. This stand-in lists pictures only: it offers no
 * camera entry and lists no videos, whatever showCamera/showVideo say; showImage(false) leaves
 * the list empty.
 */
public class ImagePicker {

    private static final ImagePicker INSTANCE = new ImagePicker();

    private String mTitle = "";
    private boolean mShowImage = true;
    private int mMaxCount = 1;
    private ImageLoader mImageLoader;

    public static ImagePicker getInstance() {
        return INSTANCE;
    }

    public ImagePicker setTitle(String title) {
        mTitle = title;
        return this;
    }

    /** No camera entry is offered by this stand-in; the flag is not kept. */
    public ImagePicker showCamera(boolean showCamera) {
        return this;
    }

    public ImagePicker showImage(boolean showImage) {
        mShowImage = showImage;
        return this;
    }

    /** Videos are never listed by this stand-in; the flag is not kept. */
    public ImagePicker showVideo(boolean showVideo) {
        return this;
    }

    public ImagePicker setMaxCount(int maxCount) {
        mMaxCount = maxCount;
        return this;
    }

    public ImagePicker setImageLoader(ImageLoader imageLoader) {
        mImageLoader = imageLoader;
        return this;
    }

    public String getTitle() {
        return mTitle;
    }

    public boolean isShowImage() {
        return mShowImage;
    }

    public int getMaxCount() {
        return mMaxCount;
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }
}
