/*
 * Callback for requests that ended without any usable HTTP answer.
 */
package cn.dornelia.core.net.callback;

/**
 * A request that got no answer (I/O failure); called on the main thread.
 */
public interface IFailure {
    void onFailure();
}
