/*
 * At startup, before any activity, sets the Lwsea core's API host and WeChat app id from string
 * resources and then completes the setup with configure().
 */
package com.zccost.app;

import android.app.Application;

import cn.dornelia.core.app.Lwsea;

public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Lwsea.init(this)
                .withApiHost(getString(R.string.api_host))
                .withWeChatAppId(getString(R.string.wechat_app_id))
                .configure();
    }
}
