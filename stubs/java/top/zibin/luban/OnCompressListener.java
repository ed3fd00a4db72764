// Stand-in for the top.zibin Luban image-compression library: only the members this app calls.
package top.zibin.luban;

import java.io.File;

/**
 * Callbacks of Luban.launch(), called on the main thread: onStart once, then onSuccess or onError
 * for each image.
 */
public interface OnCompressListener {

    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
