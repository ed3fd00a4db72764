package cn.dornelia.core.app;

/**
 * Keys of the values kept by {@link Configurator}.
 */
public enum ConfigKeys {
    /** Base url that relative RestClient urls are appended to, e.g. "http://www.app-host.example/". */
    API_HOST,
    /** The application context given to {@link Lwsea#init}. */
    APPLICATION_CONTEXT,
    /** App id registered with WeChat, used by the WeChat API and its pay requests. */
    WE_CHAT_APP_ID,
    /** Boolean, true once {@link Configurator#configure()} has been called. */
    CONFIG_READY
}
