/*
 * One entry of the adapter's data list. It wraps a GroupItem built in the constructor, and the
 * adapter reaches the group only through getGroupItem.
 */
package cn.dornelia.ec.widget.ExpandRecyclerView.bean;

import java.util.List;

/**
 * BaseRecyclerViewAdapter 的一条数据：一个分组及其子项。
 */
public class RecyclerViewData<T, S> {
    private GroupItem<T, S> groupItem;

    /**
     * @param isExpand whether the group starts expanded
     */
    public RecyclerViewData(T group, List<S> children, boolean isExpand) {
        // The children list is passed to GroupItem without copying.
        groupItem = new GroupItem<>(group, children, isExpand);
    }

    public GroupItem<T, S> getGroupItem() {
        return groupItem;
    }
}
