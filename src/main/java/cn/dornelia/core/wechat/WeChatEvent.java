package cn.dornelia.core.wechat;

/**
 * Posted on the EventBus when WeChat reports a successful payment (pay response errCode 0);
 * subscribers treat its arrival as "paid".
 */
public class WeChatEvent {
}
