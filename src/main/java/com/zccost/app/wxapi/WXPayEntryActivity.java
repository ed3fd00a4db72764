/*
 * WeChat payment callback activity. Each intent is passed to the shared WeChat API, which calls
 * back onReq or onResp; the activity closes after either callback, or at once when an intent is
 * not handled.
 */
package com.zccost.app.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.dornelia.core.wechat.WeChat;
import cn.dornelia.core.wechat.WeChatEvent;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.greenrobot.eventbus.EventBus;

/**
 * WeChat opens this activity with the result of a payment; a successful one is posted as
 * WeChatEvent, which PackageInfoDelegate waits for. It closes after the result, and at once for
 * an intent that is not from WeChat.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handleIntent returns false for an intent the SDK does not accept, and then the activity
        // closes without any callback.
        if (!WeChat.getInstance().getWXAPI().handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent from here on.
        setIntent(intent);
        if (!WeChat.getInstance().getWXAPI().handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests from WeChat are not acted on; the activity just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only a successful pay response posts the event. Cancelled or failed payments, and other
        // response types, just close the activity.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            EventBus.getDefault().post(new WeChatEvent());
        }
        finish();
    }
}
