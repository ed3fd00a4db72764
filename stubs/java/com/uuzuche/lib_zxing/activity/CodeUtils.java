// Stand-in for the lib_zxing (com.uuzuche) scanner library: only the members this app calls.
package com.uuzuche.lib_zxing.activity;

import android.graphics.Bitmap;
import android.os.Bundle;

public class CodeUtils {

    /** Argument key of the layout that CaptureFragment shows. */
    public static final String LAYOUT_ID = "layout_id";

    /**
     * Makes the fragment show the given layout as its scanning screen.
     */
    public static void setFragmentArgs(CaptureFragment captureFragment, int layoutId) {
        Bundle args = captureFragment.getArguments();
        if (args == null) {
            args = new Bundle();
        }
        args.putInt(LAYOUT_ID, layoutId);
        captureFragment.setArguments(args);
    }

    public interface AnalyzeCallback {
        void onAnalyzeSuccess(Bitmap mBitmap, String result);

        void onAnalyzeFailed();
    }
}
