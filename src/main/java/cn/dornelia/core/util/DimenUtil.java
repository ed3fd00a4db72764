/*
 * Reads display metrics from the context stored by Lwsea, so every call needs configure() to have
 * run.
 */
package cn.dornelia.core.util;

import android.util.DisplayMetrics;

import cn.dornelia.core.app.Lwsea;

/**
 * Screen size and unit conversion, from the application's display metrics.
 */
public final class DimenUtil {

    private static DisplayMetrics getDisplayMetrics() {
        return Lwsea.getApplicationContext().getResources().getDisplayMetrics();
    }

    /**
     * Screen width in pixels.
     */
    public static int getScreenWidth() {
        return getDisplayMetrics().widthPixels;
    }

    /**
     * dp to pixels, rounded to the nearest pixel.
     */
    public static int dp2px(float dp) {
        // Adding 0.5 before truncation rounds to the nearest pixel, e.g. 3 dp at density 2.75 →
        // 8.25 + 0.5 = 8.75 → 8.
        return (int) (dp * getDisplayMetrics().density + 0.5f);
    }
}
