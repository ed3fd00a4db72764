/*
 * Callback that receives the whole body text of a 2xx answer.
 */
package cn.dornelia.core.net.callback;

/**
 * A request answered with a 2xx status; called on the main thread.
 */
public interface ISuccess {
    void onSuccess(String response);
}
