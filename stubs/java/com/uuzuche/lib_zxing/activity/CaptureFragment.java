// Stand-in for the lib_zxing (com.uuzuche) scanner library: only the members this app calls.
// The camera is a device; its stand-in "takes" the picture stored in the image file named by the
// system property "camera.picture" (no default). Each time the fragment resumes, that picture is
// decoded once with zxing on a background thread and the result goes to the AnalyzeCallback on the
// main thread: onAnalyzeSuccess(bitmap, text), or onAnalyzeFailed() when the property is unset,
// the file is missing or unreadable, or it holds no code.
package com.uuzuche.lib_zxing.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

public class CaptureFragment extends Fragment {

    /** Names the image file that the camera stand-in hands over. */
    public static final String CAMERA_PICTURE_PROPERTY = "camera.picture";
    private static final String TAG = "CaptureFragment";

    private CodeUtils.AnalyzeCallback analyzeCallback;

    public void setAnalyzeCallback(CodeUtils.AnalyzeCallback analyzeCallback) {
        this.analyzeCallback = analyzeCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no arguments this stub throws, because getArguments() is null; lib_zxing's
        // CaptureFragment falls back to its own scanning layout when no layout id is given.
        return inflater.inflate(getArguments().getInt(CodeUtils.LAYOUT_ID), container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        final String path = System.getProperty(CAMERA_PICTURE_PROPERTY);
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap picture = null;
                String decoded = null;
                try {
                    picture = TextUtils.isEmpty(path) ? null : BitmapFactory.decodeFile(path);
                    decoded = picture == null ? null : decode(picture);
                } catch (RuntimeException e) {
                    Log.w(TAG, "cannot read the camera picture " + path, e);
                }
                final Bitmap bitmap = picture;
                final String text = decoded;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (analyzeCallback == null) {
                            return;
                        }
                        if (text == null) {
                            analyzeCallback.onAnalyzeFailed();
                        } else {
                            analyzeCallback.onAnalyzeSuccess(bitmap, text);
                        }
                    }
                });
            }
        }, "capture-decode").start();
    }

    /**
     * The text of the code in the picture, or null when it holds none.
     */
    private static String decode(Bitmap bitmap) {
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        final int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        final BinaryBitmap binaryBitmap =
                new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            return new MultiFormatReader().decode(binaryBitmap, hints).getText();
        } catch (ReaderException e) {
            return null;
        }
    }
}
