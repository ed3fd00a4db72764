/*
 * Sends one form-encoded POST built by RestClientBuilder through a shared OkHttp client and
 * reports the outcome. post() flattens the params into the form, resolves the url, shows the
 * loader when a context was given, and enqueues the call. OkHttp answers on a background thread,
 * and each outcome is posted to the main looper, where the loader is closed before any callback
 * runs.
 */
package cn.dornelia.core.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.Map;

import cn.dornelia.core.app.ConfigKeys;
import cn.dornelia.core.app.Lwsea;
import cn.dornelia.core.net.callback.IError;
import cn.dornelia.core.net.callback.IFailure;
import cn.dornelia.core.net.callback.ISuccess;
import cn.dornelia.core.ui.CoreLoader;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One form POST request over OkHttp. The answer goes to the callbacks on the main thread:
 * 2xx → ISuccess with the body, other status → IError with code and reason, no answer → IFailure.
 * Callbacks that were not set are skipped.
 */
public final class RestClient {

    /**
     * One client for all requests, so connection and thread pools are shared.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final String mUrl;
    private final Map<String, Object> mParams;
    private final Context mLoaderContext;
    private final ISuccess mSuccess;
    private final IFailure mFailure;
    private final IError mError;

    RestClient(String url, Map<String, Object> params, Context loaderContext,
               ISuccess success, IFailure failure, IError error) {
        this.mUrl = url;
        this.mParams = params;
        this.mLoaderContext = loaderContext;
        this.mSuccess = success;
        this.mFailure = failure;
        this.mError = error;
    }

    public static RestClientBuilder builder() {
        return new RestClientBuilder();
    }

    private String getFullUrl() {
        // Matches "https" as well. Anything else, such as "user/login", is appended to API_HOST
        // with no separator, so the host must end with "/". Needs url() to have been set and
        // configure() to have run.
        if (mUrl.startsWith("http")) {
            return mUrl;
        }
        return Lwsea.getConfiguration(ConfigKeys.API_HOST) + mUrl;
    }

    public final void post() {
        final FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, Object> entry : mParams.entrySet()) {
            // String.valueOf writes a null value as the text "null" and numbers in decimal form,
            // e.g. vipno 3 → "3".
            form.add(entry.getKey(), String.valueOf(entry.getValue()));
        }
        final Request request = new Request.Builder().url(getFullUrl()).post(form.build()).build();
        if (mLoaderContext != null) {
            CoreLoader.showLoading(mLoaderContext);
        }
        // Created on the caller's thread but bound to the main looper, so callbacks and the
        // loader's dismissal run on the UI thread whichever thread called post().
        final Handler handler = new Handler(Looper.getMainLooper());
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        stopLoading();
                        if (mFailure != null) {
                            mFailure.onFailure();
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final int code = response.code();
                final String message = response.message();
                final String body;
                try {
                    // Read on the OkHttp thread, because the body can be consumed only once and
                    // must be read before close().
                    body = response.body().string();
                } catch (IOException e) {
                    // A body that fails mid-read is reported as no answer, through IFailure rather
                    // than IError.
                    onFailure(call, e);
                    return;
                } finally {
                    response.close();
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        stopLoading();
                        // Status test: e.g. 204 → success with an empty body; 304 or 500 → IError
                        // with the status and its reason phrase.
                        if (code >= 200 && code < 300) {
                            if (mSuccess != null) {
                                mSuccess.onSuccess(body);
                            }
                        } else if (mError != null) {
                            mError.onError(code, message);
                        }
                    }
                });
            }
        });
    }

    private void stopLoading() {
        if (mLoaderContext != null) {
            CoreLoader.stopLoading();
        }
    }
}
