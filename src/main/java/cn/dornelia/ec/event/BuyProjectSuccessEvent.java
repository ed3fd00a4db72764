package cn.dornelia.ec.event;

/**
 * EventBus 事件：项目添加成功，MainProjectDelegate 收到后重新读取项目列表。
 */
public class BuyProjectSuccessEvent {
}
