/*
 * Static entry point over the Configurator singleton: init stores the context and returns the
 * chain to configure, and the getters read values back once configure() has run.
 */
package cn.dornelia.core.app;

import android.content.Context;

/**
 * Entry of the core framework. The Application calls
 * {@code Lwsea.init(this).withApiHost(...).withWeChatAppId(...).configure();}
 */
public final class Lwsea {

    /**
     * Stores the application context and starts the configuration chain.
     */
    public static Configurator init(Context context) {
        // Keeps the application context rather than the one passed in, so an Activity given here
        // is not held.
        Configurator.getInstance().getConfigs()
                .put(ConfigKeys.APPLICATION_CONTEXT, context.getApplicationContext());
        return Configurator.getInstance();
    }

    /**
     * The value stored under key (a {@link ConfigKeys}), null when none was set.
     */
    public static Object getConfiguration(Object key) {
        return Configurator.getInstance().getConfiguration(key);
    }

    public static Context getApplicationContext() {
        return (Context) getConfiguration(ConfigKeys.APPLICATION_CONTEXT);
    }
}
