// Stand-in for the top.zibin Luban image-compression library: only the members this app calls.
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Compresses images on a background thread: each image larger than the ignoreBy size is
 * down-sampled (long side about 1280 px) and written as a JPEG into the target directory under a
 * new name. Small or filtered-out images are handed back unchanged.
 */
public class Luban {

    private static final int MAX_LONG_SIDE = 1280;
    private static final int JPEG_QUALITY = 60;

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context mContext;
        private final List<File> mFiles = new ArrayList<>();
        private int mIgnoreKb = 100;
        private String mTargetDir;
        private CompressionPredicate mPredicate;
        private OnCompressListener mListener;

        private Builder(Context context) {
            mContext = context;
        }

        public Builder load(List<File> files) {
            mFiles.addAll(files);
            return this;
        }

        public Builder ignoreBy(int sizeKb) {
            mIgnoreKb = sizeKb;
            return this;
        }

        public Builder setTargetDir(String targetDir) {
            mTargetDir = targetDir;
            return this;
        }

        public Builder filter(CompressionPredicate predicate) {
            mPredicate = predicate;
            return this;
        }

        public Builder setCompressListener(OnCompressListener listener) {
            mListener = listener;
            return this;
        }

        public void launch() {
            final List<File> files = new ArrayList<>(mFiles);
            // Without setTargetDir the JPEGs go straight into the cache directory; the library
            // writes them to a luban_disk_cache folder inside it.
            final File targetDir = mTargetDir != null ? new File(mTargetDir) : mContext.getCacheDir();
            final Handler main = new Handler(Looper.getMainLooper());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // onStart is posted once for the whole batch, and an empty file list gets only
                    // this call; the library posts onStart before each file and reports an empty
                    // list through onError.
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            // mListener is used without a null check, so calling launch() without
                            // setCompressListener throws on the main thread; the library's handler
                            // ignores its messages when no listener is set.
                            mListener.onStart();
                        }
                    });
                    for (final File file : files) {
                        try {
                            final File result = compress(file, targetDir);
                            main.post(new Runnable() {
                                @Override
                                public void run() {
                                    mListener.onSuccess(result);
                                }
                            });
                        } catch (final Exception e) {
                            main.post(new Runnable() {
                                @Override
                                public void run() {
                                    mListener.onError(e);
                                }
                            });
                        }
                    }
                }
            }, "luban-compress").start();
        }

        private File compress(File file, File targetDir) throws IOException {
            if (mPredicate != null && !mPredicate.apply(file.getAbsolutePath())) {
                return file;
            }
            if (!file.isFile()) {
                throw new IOException("No such image: " + file);
            }
            if (file.length() <= mIgnoreKb * 1024L) {
                return file;
            }
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            final int longSide = Math.max(options.outWidth, options.outHeight);
            // largest power-of-two sample that keeps the long side at MAX_LONG_SIDE or more,
            // then an exact scale down to MAX_LONG_SIDE
            int sampleSize = 1;
            while (longSide / (sampleSize * 2) >= MAX_LONG_SIDE) {
                sampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            final Bitmap decoded = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            if (decoded == null) {
                throw new IOException("Cannot decode image: " + file);
            }
            final float scale = (float) MAX_LONG_SIDE / Math.max(decoded.getWidth(), decoded.getHeight());
            final Bitmap bitmap = scale >= 1 ? decoded : Bitmap.createScaledBitmap(decoded,
                    Math.round(decoded.getWidth() * scale), Math.round(decoded.getHeight() * scale), true);
            if (!targetDir.isDirectory() && !targetDir.mkdirs()) {
                throw new IOException("Cannot create directory: " + targetDir);
            }
            final File out = File.createTempFile("luban_", ".jpg", targetDir);
            try (OutputStream os = new FileOutputStream(out)) {
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, os)) {
                    throw new IOException("Cannot write JPEG: " + out);
                }
            } finally {
                bitmap.recycle();
                decoded.recycle();
            }
            return out;
        }
    }
}
