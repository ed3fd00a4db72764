package cn.dornelia.ec.event;

/**
 * EventBus 事件：项目添加成功，MainProjectDelegate 收到后重新读取项目列表。
 * It carries no data; the event type itself is the message.
 */
public class BuyProjectSuccessEvent {
}
