/*
 * Callback for requests answered with a non-2xx status and reason.
 */
package cn.dornelia.core.net.callback;

/**
 * A request answered with a status other than 2xx; called on the main thread.
 */
public interface IError {
    void onError(int code, String msg);
}
