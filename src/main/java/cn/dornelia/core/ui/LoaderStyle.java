/*
 * Maps each loader style to a platform ProgressBar style attribute, which is passed to the
 * ProgressBar constructor as its default style.
 */
package cn.dornelia.core.ui;

/**
 * Look of the loader: each style names the ProgressBar style attribute it is drawn with.
 */
public enum LoaderStyle {
    BallClipRotatePulseIndicator(android.R.attr.progressBarStyleLarge);

    private final int mProgressBarStyleAttr;

    LoaderStyle(int progressBarStyleAttr) {
        this.mProgressBarStyleAttr = progressBarStyleAttr;
    }

    int getProgressBarStyleAttr() {
        return mProgressBarStyleAttr;
    }
}
