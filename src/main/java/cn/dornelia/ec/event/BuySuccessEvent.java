package cn.dornelia.ec.event;

/**
 * EventBus 事件：套餐购买成功，PackageListDelegate 收到后重新加载套餐列表。
 */
public class BuySuccessEvent {
}
