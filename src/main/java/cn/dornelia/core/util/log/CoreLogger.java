/*
 * Thin wrapper over the Logger library, which prints to logcat through the adapter registered on
 * first use.
 */
package cn.dornelia.core.util.log;

import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;

/**
 * Debug logging to logcat through Logger.
 */
public final class CoreLogger {

    static {
        // Once per class loading, so the adapter is never added twice.
        Logger.addLogAdapter(new AndroidLogAdapter());
    }

    public static void d(String message) {
        // The cast picks Logger.d(Object), so a '%' in the message is not read as a format
        // specifier.
        Logger.d((Object) message);
    }

    public static void d(String tag, Object message) {
        Logger.t(tag).d(message);
    }

    /**
     * Logs json pretty-printed (or an error line when it is not JSON).
     */
    public static void json(String tag, String json) {
        Logger.t(tag).json(json);
    }
}
