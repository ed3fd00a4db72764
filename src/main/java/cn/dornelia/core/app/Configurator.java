/*
 * Keeps the app-wide settings in one static map, filled through the chained with... calls and then
 * opened for reading by configure(). Writes go straight into the map at any time, but reads
 * through getConfiguration fail until CONFIG_READY is true. Every reader therefore depends on
 * configure() having run first.
 */
package cn.dornelia.core.app;

import java.util.HashMap;

/**
 * Holds the app-wide configuration. Filled by the chain started with {@link Lwsea#init} and
 * closed by {@link #configure()}; values can only be read after that.
 */
public class Configurator {

    private static final HashMap<Object, Object> CONFIGS = new HashMap<>();

    /**
     * Runs once, when Holder is first loaded, so CONFIG_READY starts false before any with... call
     * can store a value.
     */
    private Configurator() {
        CONFIGS.put(ConfigKeys.CONFIG_READY, false);
    }

    private static class Holder {
        private static final Configurator INSTANCE = new Configurator();
    }

    static Configurator getInstance() {
        return Holder.INSTANCE;
    }

    final HashMap<Object, Object> getConfigs() {
        return CONFIGS;
    }

    public final Configurator withApiHost(String host) {
        CONFIGS.put(ConfigKeys.API_HOST, host);
        return this;
    }

    public final Configurator withWeChatAppId(String appId) {
        CONFIGS.put(ConfigKeys.WE_CHAT_APP_ID, appId);
        return this;
    }

    /**
     * Ends the configuration chain; from now on the values can be read.
     */
    public final void configure() {
        CONFIGS.put(ConfigKeys.CONFIG_READY, true);
    }

    final Object getConfiguration(Object key) {
        if (!(Boolean) CONFIGS.get(ConfigKeys.CONFIG_READY)) {
            throw new IllegalStateException("Configuration is not ready, call configure()");
        }
        return CONFIGS.get(key);
    }
}
