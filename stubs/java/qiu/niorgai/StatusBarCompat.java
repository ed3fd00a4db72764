// Stand-in for the qiu.niorgai StatusBarCompat library: only the members this app calls.
package qiu.niorgai;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Colours the status bar, or makes it transparent with the content drawn under it.
 */
public class StatusBarCompat {

    private static final int FULLSCREEN_LAYOUT_FLAGS =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

    /**
     * Solid status bar of the given colour; the content starts below it again.
     */
    public static void setStatusBarColor(Activity activity, int statusColor) {
        // There is no SDK version check here, so this always calls the API 21 Window methods; the
        // library chooses a KitKat or a Lollipop path from Build.VERSION.
        final Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        final View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~FULLSCREEN_LAYOUT_FLAGS);
        window.setStatusBarColor(statusColor);
    }

    /**
     * Transparent status bar with the content laid out under it.
     */
    public static void translucentStatusBar(Activity activity) {
        final Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        final View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | FULLSCREEN_LAYOUT_FLAGS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }
}
