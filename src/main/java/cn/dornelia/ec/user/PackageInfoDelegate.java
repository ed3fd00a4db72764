/*
 * Shows one purchasable package passed in through the fragment arguments and lets the user pay for
 * it with WeChat or Alipay. create packs the account and PackageInfo into the arguments; onCreate
 * reads them back and registers with EventBus; onBindView fills the views and wires the payment
 * selector. Pay asks the server for an order for the chosen method. Alipay finishes through
 * PayAsyncTask's success callback, WeChat through a WeChatEvent delivered to onEvent. Both then
 * pop this screen, start PackageVipInfoDelegate and post BuySuccessEvent.
 */
package cn.dornelia.ec.user;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dornelia.core.app.ConfigKeys;
import cn.dornelia.core.app.Lwsea;
import cn.dornelia.core.delegate.CoreDelegate;
import cn.dornelia.core.net.RestClient;
import cn.dornelia.core.net.callback.IError;
import cn.dornelia.core.net.callback.IFailure;
import cn.dornelia.core.net.callback.ISuccess;
import cn.dornelia.core.wechat.WeChat;
import cn.dornelia.core.wechat.WeChatEvent;
import cn.dornelia.core.wechat.wxapi.WeChatPayService;
import cn.dornelia.ec.R;
import cn.dornelia.ec.event.BuySuccessEvent;
import cn.dornelia.ec.pay.IAlPayResultListener;
import cn.dornelia.ec.pay.PayAsyncTask;
import cn.dornelia.ec.user.adapter.PackageInfo;
import cn.dornelia.ec.widget.RotateTextView;

import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import qiu.niorgai.StatusBarCompat;

public class PackageInfoDelegate extends CoreDelegate {

    /**
     * The two argument keys are written by create and read in onCreate, so both sides must use
     * these same constants.
     */
    private static final String ACCOUNT_DATA="ACCOUNT_DATA";
    private static final String PACKAGE_INFO="PACKAGE_INFO";
    private String mAccount=null;
    private ImageView mBack=null;
    private TextView mShowName=null;
    private TextView mVipName=null;
    private TextView mFee=null;
    private RotateTextView mGoodsName=null;
    private TextView mVipDesc=null;
    private TextView mPay=null;
    private LinearLayout mWechatLayout=null;
    private LinearLayout mAlipayLayout=null;
    /**
     * The package on show. onBindView reads it for display, both order requests send its vipNo,
     * and it is passed on to PackageVipInfoDelegate after payment.
     */
    private PackageInfo info=null;
    private ImageView mPerIv =null;
    private ImageView mWechat=null;
    private ImageView mAlipay=null;
    /**
     * Currently selected payment method. It starts true, so a tap on pay without touching the
     * selector orders through WeChat.
     */
    private boolean mWechatCheck=true;

    @Override
    public Object setLayout() {
        return R.layout.delegate_package_info;
    }

    /**
     * Expects the arguments set by create, since they are read without a null check; info must be
     * loaded here before onBindView uses it. The EventBus registration is undone in onDestroy.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarColor(getActivity(),0xFF38A4E8);
        final Bundle args=getArguments();
        mAccount=args.getString(ACCOUNT_DATA);
        info=(PackageInfo)args.getSerializable(PACKAGE_INFO);
        //注册EventBus
        EventBus.getDefault().register(this);
    }

    /**
     * Factory that stores the account and package in the arguments so onCreate can restore them.
     */
    public static PackageInfoDelegate create(String account, PackageInfo packageInfo)
    {
        Bundle args=new Bundle();
        args.putString(ACCOUNT_DATA,account);
        args.putSerializable(PACKAGE_INFO,packageInfo);
        final PackageInfoDelegate delegate=new PackageInfoDelegate();
        delegate.setArguments(args);
        return delegate;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View rootView) {

        mPerIv=rootView.findViewById(R.id.per_iv);

        mWechatLayout=rootView.findViewById(R.id.wechat_layout);
        mAlipayLayout=rootView.findViewById(R.id.alipay_layout);
        mWechat=rootView.findViewById(R.id.wechat_check);
        mAlipay=rootView.findViewById(R.id.alipay_check);

        mBack=rootView.findViewById(R.id.back);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop();
            }
        });
        mPay=rootView.findViewById(R.id.pay);

        mShowName=rootView.findViewById(R.id.show_name);
        mVipName=rootView.findViewById(R.id.vip_name);
        mFee=rootView.findViewById(R.id.fee);
        mGoodsName=rootView.findViewById(R.id.goods_name);
        mVipDesc=rootView.findViewById(R.id.vip_desc);
        //设置滚动方法
        mVipDesc.setMovementMethod(ScrollingMovementMethod.getInstance());
        //先设置基本数据
        mShowName.setText(info.getShowName());
        // Only the exact show names VIP2, VIP3 and VIP4 get a picture; any other name hides the
        // image with GONE, so it takes no layout space.
        if(info.getShowName().equals("VIP2"))
        {
            mPerIv.setBackgroundResource(R.mipmap.vip2_desc_img);
        }
        else if(info.getShowName().equals("VIP3"))
        {
            mPerIv.setBackgroundResource(R.mipmap.vip3_desc_img);
        }
        else if(info.getShowName().equals("VIP4"))
        {
            mPerIv.setBackgroundResource(R.mipmap.vip4_desc_img);
        }
        else{
            mPerIv.setVisibility(View.GONE);
        }
       //判断不同服务内容信息
        if(TextUtils.isEmpty(info.getVipTitle()))
        {
            mVipName.setText(info.getVipName());
            // replaceAll takes a regex in which \\/ matches a literal slash, so only the exact
            // form "<br />" becomes a newline. Example: name Gold with description "a<br />b"
            // shows 【Gold】, a blank line, then a and b on separate lines. The title branch below
            // builds the same text but uses the title.
            mVipDesc.setText("【"+info.getVipName()+"】\n\n"+(info.getVipDesc()).replaceAll("<br \\/>","\n"));
        }
        else{
            mVipName.setText(info.getVipTitle());
            mVipDesc.setText("【"+info.getVipTitle()+"】\n\n"+(info.getVipDesc()).replaceAll("<br \\/>","\n"));
        }
        //判断是否需要显示商品名称
        if(!TextUtils.isEmpty(info.getGoodsTag())){
            // A goods tag switches the price to the goods fee and shows the goods label. Without a
            // tag the label is INVISIBLE, keeping its space, and the package fee is shown.
            mGoodsName.setText(info.getGoodsName());
            mGoodsName.setVisibility(View.VISIBLE);
            mFee.setText("￥" + info.getGoodsFee());
        }
        else{
            mGoodsName.setVisibility(View.INVISIBLE);
            mFee.setText("￥" + info.getFee());
        }
        // A vipNo of 2 only changes the fee caption; vipNo is also the value sent to both order
        // endpoints.
        if(info.getVipNo()==2)
        {
            ((TextView)rootView.findViewById(R.id.feeName)).setText("费用：");
        }

        //实现微信和支付宝Layout事件
        mWechatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag and the two check icons are kept in step here and in the Alipay
                // listener; the pay button reads only the flag.
                mWechatCheck=true;
                mWechat.setVisibility(View.VISIBLE);
                mAlipay.setVisibility(View.INVISIBLE);
            }
        });
        mAlipayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWechatCheck=false;
                mWechat.setVisibility(View.INVISIBLE);
                mAlipay.setVisibility(View.VISIBLE);
            }
        });
        //支付调用
        mPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mWechatCheck)
                {
                    //微信支付
                    getWechatOrderInfo();
                }
                else{
                    //支付宝支付
                    getAlipayOrderInfo();
                }

            }
        });
        //PER VIP说明
        rootView.findViewById(R.id.per_web).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the PER VIP explanation screen for the same account on top of this one.
                final PackagePerWebDelegate delegate = PackagePerWebDelegate.create(mAccount);
                start(delegate);
            }
        });
    }

    /**
     * Posts the user id and vipNo. When errcode is 0, the data string is the order string handed
     * to PayAsyncTask on the thread pool executor. A non-zero errcode, a network failure, a server
     * error and every pay outcome other than success all end without any message.
     */
    private void getAlipayOrderInfo(){
        RestClient.builder()
                .url("http://vip.example:8080/AlipayOrder/index")
                .params("userid",mAccount)
                .params("vipno",info.getVipNo())
                .loader(getContext())
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        JSONObject jsonObject = JSONObject.parseObject(response);
                        if(jsonObject.getIntValue("errcode")==0){
                            String orderInfo = jsonObject.getString("data");
                            new PayAsyncTask(getProxyActivity(), new IAlPayResultListener() {
                                @Override
                                public void onPaySuccess() {
                                    // On success this screen is popped before
                                    // PackageVipInfoDelegate is started with the same account and
                                    // package, so going back skips the payment page;
                                    // BuySuccessEvent then goes to whatever subscribes to it.
                                    Toast.makeText(getContext(),"支付成功",Toast.LENGTH_LONG).show();
                                    //跳转界面
                                    pop();
                                    final PackageVipInfoDelegate delegate =PackageVipInfoDelegate.create(mAccount,info,1);
                                    start(delegate);
                                    EventBus.getDefault().post(new BuySuccessEvent());
                                }

                                @Override
                                public void onPayConnectError() {

                                }

                                @Override
                                public void onPayFail() {

                                }

                                @Override
                                public void onPaying() {

                                }

                                @Override
                                public void onPayCancel() {

                                }
                            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, orderInfo);

                        }
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {

                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {

                    }
                })
                .build()
                .post();
    }

    /**
     * Registers the configured app id with the WeChat API before ordering, and the same id is put
     * into the PayReq. When errcode is 0, the server's data object supplies the prepay id, mch_id
     * (used as partnerId), package, timestamp, nonce and sign, which are copied unchanged. sendReq
     * returns at once; the follow-up navigation happens only when a WeChatEvent reaches onEvent.
     */
    private void getWechatOrderInfo(){
        //向微信注册
        final IWXAPI api = WeChat.getInstance().getWXAPI();
        final String apiId=(String) Lwsea.getConfiguration(ConfigKeys.WE_CHAT_APP_ID);
        api.registerApp(apiId);
        RestClient.builder()
                .url("http://vip.example:8080/WXOrder/Index")
                .params("userid",mAccount)
                .params("vipno",info.getVipNo())
                .loader(getContext())
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        JSONObject jsonObject = JSONObject.parseObject(response);
                        if(jsonObject.getIntValue("errcode")==0){
                            JSONObject data=jsonObject.getJSONObject("data");
                            String prepayId = data.getString("prepay_id");
                            String partnterId=data.getString("mch_id");
                            String packageValue=data.getString("package");
                            String timeStamp=data.getString("timestamp");
                            String nonceStr=data.getString("nonce_str");
                            String sign=data.getString("sign");
                            final PayReq req = new PayReq();
                            req.appId = apiId;
                            req.prepayId = prepayId;
                            req.partnerId =partnterId;
                            req.packageValue = packageValue;
                            req.timeStamp = timeStamp;
                            req.nonceStr = nonceStr;
                            req.sign = sign;
                            api.sendReq(req);
                        }
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {

                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {

                    }
                })
                .build()
                .post();
    }
    private void test(){
        WeChatPayService service=new WeChatPayService(
            getProxyActivity(),
            1,
            "X9999992",
            "测试。。。",
            "0.01");
                service.pay();
    }

    /**
     * Runs on the main thread because it pops and starts fragments. The event's contents are not
     * read, so any WeChatEvent that arrives while this instance is registered triggers the same
     * navigation and BuySuccessEvent as an Alipay success.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(WeChatEvent event) {
        pop();
        final PackageVipInfoDelegate delegate =PackageVipInfoDelegate.create(mAccount,info,1);
        start(delegate);
        EventBus.getDefault().post(new BuySuccessEvent());
    }

    /**
     * Unregistering pairs with the registration in onCreate. This instance receives events from
     * creation until destroy, including while other screens cover it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        //注销事件
        EventBus.getDefault().unregister(this);
    }
}
