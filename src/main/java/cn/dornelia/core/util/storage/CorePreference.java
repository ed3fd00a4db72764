/*
 * Stores string values in one private SharedPreferences file, opened through the context kept by
 * Lwsea, so configure() must have run before any read or write.
 */
package cn.dornelia.core.util.storage;

import android.content.Context;
import android.content.SharedPreferences;

import cn.dornelia.core.app.Lwsea;

/**
 * Small string values the app keeps between starts (remembered account, password, project).
 */
public final class CorePreference {

    private static final String PROFILE_NAME = "core_profile";

    private static SharedPreferences getPreferences() {
        return Lwsea.getApplicationContext().getSharedPreferences(PROFILE_NAME, Context.MODE_PRIVATE);
    }

    public static void addCustomAppProfile(String key, String value) {
        // apply() writes to disk in the background, while reads see the new value at once.
        getPreferences().edit().putString(key, value).apply();
    }

    /**
     * The stored value, "" when none was stored.
     */
    public static String getCustomAppProfile(String key) {
        return getPreferences().getString(key, "");
    }
}
