/*
 * Lazily builds one IWXAPI on the first getInstance(), reading the app id and application context
 * from Lwsea. Before configure() that first call throws, and later changes to the app id are not
 * seen.
 */
package cn.dornelia.core.wechat;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import cn.dornelia.core.app.ConfigKeys;
import cn.dornelia.core.app.Lwsea;

/**
 * The app's WeChat API, made with the configured WeChat app id.
 */
public final class WeChat {

    private final IWXAPI mWxApi;

    private WeChat() {
        final String appId = (String) Lwsea.getConfiguration(ConfigKeys.WE_CHAT_APP_ID);
        // true asks the SDK to check the WeChat app's signature.
        mWxApi = WXAPIFactory.createWXAPI(Lwsea.getApplicationContext(), appId, true);
    }

    private static final class Holder {
        private static final WeChat INSTANCE = new WeChat();
    }

    public static WeChat getInstance() {
        return Holder.INSTANCE;
    }

    public final IWXAPI getWXAPI() {
        return mWxApi;
    }
}
