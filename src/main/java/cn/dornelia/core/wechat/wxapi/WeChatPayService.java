/*
 * Runs one WeChat payment. pay() registers the app id with the WeChat API and posts userid and
 * vipno to the order server, with a loader on the given activity. When the server answers errcode
 * 0, it copies the prepared order fields into a PayReq and sends it to WeChat. Only that path
 * acts: any other errcode, a non-2xx status or no answer just closes the loader.
 */
package cn.dornelia.core.wechat.wxapi;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import cn.dornelia.core.app.ConfigKeys;
import cn.dornelia.core.app.Lwsea;
import cn.dornelia.core.net.RestClient;
import cn.dornelia.core.net.callback.ISuccess;
import cn.dornelia.core.wechat.WeChat;

/**
 * Pays one package with WeChat: asks the order server for a prepared WeChat order and hands it
 * to WeChat as a PayReq. The result comes back through the WXPayEntryActivity as a WeChatEvent.
 */
public class WeChatPayService {

    private static final String ORDER_URL = "http://vip.example:8080/WXOrder/Index";

    private final Activity mActivity;
    private final int mVipNo;
    private final String mUserId;

    /**
     * @param vipNo  number of the package bought
     * @param userId account that buys it
     * @param body   description of the order (the order server sets its own)
     * @param fee    price in yuan (the order server takes the package's price)
     */
    public WeChatPayService(Activity activity, int vipNo, String userId, String body, String fee) {
        this.mActivity = activity;
        this.mVipNo = vipNo;
        this.mUserId = userId;
    }

    /**
     * Requests the order (a loader shows meanwhile) and sends it to WeChat when the server
     * answers errcode 0.
     */
    public void pay() {
        final String appId = (String) Lwsea.getConfiguration(ConfigKeys.WE_CHAT_APP_ID);
        final IWXAPI api = WeChat.getInstance().getWXAPI();
        // Registered before any request, so the API accepts the later sendReq.
        api.registerApp(appId);
        RestClient.builder()
                .url(ORDER_URL)
                .params("userid", mUserId)
                .params("vipno", mVipNo)
                .loader(mActivity)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        final JSONObject jsonObject = JSONObject.parseObject(response);
                        if (jsonObject.getIntValue("errcode") == 0) {
                            final JSONObject data = jsonObject.getJSONObject("data");
                            final PayReq req = new PayReq();
                            // appId comes from the configuration, not from the server's answer.
                            req.appId = appId;
                            req.prepayId = data.getString("prepay_id");
                            // The server's names differ from PayReq's: mch_id fills partnerId,
                            // package fills packageValue and nonce_str fills nonceStr.
                            req.partnerId = data.getString("mch_id");
                            req.packageValue = data.getString("package");
                            req.timeStamp = data.getString("timestamp");
                            req.nonceStr = data.getString("nonce_str");
                            req.sign = data.getString("sign");
                            // Returns before the payment ends; the outcome arrives separately.
                            api.sendReq(req);
                        }
                    }
                })
                .build()
                .post();
    }
}
