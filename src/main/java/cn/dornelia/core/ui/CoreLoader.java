/*
 * Keeps every open loading dialog in one static list. showLoading creates and shows a new dialog
 * on each call, so two calls stack two dialogs, and stopLoading closes all of them and empties the
 * list. Both must run on the main thread.
 */
package cn.dornelia.core.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AppCompatDialog;
import android.widget.ProgressBar;

import java.util.ArrayList;

/**
 * A modal loading indicator: a dialog holding a spinning ProgressBar on a transparent
 * background, which the user cannot cancel. stopLoading() dismisses every loader shown.
 */
public class CoreLoader {

    private static final LoaderStyle DEFAULT_LOADER = LoaderStyle.BallClipRotatePulseIndicator;

    private static final ArrayList<AppCompatDialog> LOADERS = new ArrayList<>();

    public static void showLoading(Context context) {
        showLoading(context, DEFAULT_LOADER);
    }

    public static void showLoading(Context context, LoaderStyle type) {
        // The context must be able to show a dialog window, such as an Activity; RestClient passes
        // the one given to loader().
        final AppCompatDialog dialog = new AppCompatDialog(context);
        final ProgressBar progressBar = new ProgressBar(context, null, type.getProgressBarStyleAttr());
        progressBar.setIndeterminate(true);
        dialog.setContentView(progressBar);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LOADERS.add(dialog);
        dialog.show();
    }

    public static void stopLoading() {
        for (AppCompatDialog dialog : LOADERS) {
            // Skips dialogs that were already closed another way.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        LOADERS.clear();
    }
}
