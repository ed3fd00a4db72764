/*
 * Corrects photo orientation. readPictureDegree turns the EXIF orientation tag into a clockwise
 * angle, and amendRotatePhoto rotates the decoded bitmap by that angle and writes a new JPEG into
 * the cache directory. The original file is never written to. Every failure path returns the
 * original path, so a caller always gets back a path it can use.
 */
package cn.dornelia.ec.uitl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

//拍照图片方向校正
public class PhotoBitmapUtils {

    /**
     * 按 EXIF 方向把照片转正，另存为缓存目录里的 JPEG 并返回其路径；无需旋转或读取失败时返回原路径。
     */
    public static String amendRotatePhoto(String originalPath, Context context) {
        int degree = readPictureDegree(originalPath);
        // Checked before decoding, so an upright photo is returned without loading its bitmap into
        // memory.
        if (degree == 0) {
            return originalPath;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(originalPath);
        if (bitmap == null) {
            return originalPath;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // Rotating by 90 or 270 swaps width and height, so 4000x3000 becomes 3000x4000; the filter
        // flag set to true smooths the result.
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        // The copy's name comes from the original file name, so rotating the same photo again
        // overwrites the earlier copy.
        File file = new File(context.getCacheDir(), "rotate_" + new File(originalPath).getName());
        try (FileOutputStream out = new FileOutputStream(file)) {
            rotated.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            return originalPath;
        }
        return file.getAbsolutePath();
    }

    /**
     * EXIF 方向对应的顺时针角度：0、90、180 或 270
     */
    private static int readPictureDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            // A missing tag defaults to ORIENTATION_NORMAL, which gives 0; flipped and transposed
            // orientations also fall to the default and are not rotated.
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
