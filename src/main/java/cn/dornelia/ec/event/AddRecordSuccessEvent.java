package cn.dornelia.ec.event;

/**
 * EventBus 事件：备忘录添加成功，RecordDelegate 收到后重新加载列表。
 */
public class AddRecordSuccessEvent {
}
