/*
 * Mutable collector for one RestClient: each setter stores its part and returns this for chaining,
 * and build() hands everything to the package-private RestClient constructor.
 */
package cn.dornelia.core.net;

import android.content.Context;

import java.util.LinkedHashMap;

import cn.dornelia.core.net.callback.IError;
import cn.dornelia.core.net.callback.IFailure;
import cn.dornelia.core.net.callback.ISuccess;

/**
 * Collects the parts of one request; see {@link RestClient}.
 */
public final class RestClientBuilder {

    private String mUrl = null;
    /**
     * Insertion-ordered, so form fields go out in the order params() was called; repeating a key
     * keeps its first position with the last value.
     */
    private final LinkedHashMap<String, Object> mParams = new LinkedHashMap<>();
    private Context mLoaderContext = null;
    private ISuccess mSuccess = null;
    private IFailure mFailure = null;
    private IError mError = null;

    /**
     * Package-private: instances come from RestClient.builder().
     */
    RestClientBuilder() {
    }

    /**
     * A relative url is appended to the API host, one starting with "http" is used as written.
     */
    public final RestClientBuilder url(String url) {
        this.mUrl = url;
        return this;
    }

    /**
     * A form field; the value is sent as String.valueOf(value).
     */
    public final RestClientBuilder params(String key, Object value) {
        mParams.put(key, value);
        return this;
    }

    /**
     * Shows a loader in this context while the request runs.
     */
    public final RestClientBuilder loader(Context context) {
        this.mLoaderContext = context;
        return this;
    }

    public final RestClientBuilder success(ISuccess success) {
        this.mSuccess = success;
        return this;
    }

    public final RestClientBuilder failure(IFailure failure) {
        this.mFailure = failure;
        return this;
    }

    public final RestClientBuilder error(IError error) {
        this.mError = error;
        return this;
    }

    public final RestClient build() {
        // The same map object is passed on, not copied, so params added after build() also reach
        // that client.
        return new RestClient(mUrl, mParams, mLoaderContext, mSuccess, mFailure, mError);
    }
}
