/*
 * Holds one group's data, its child list and the expanded flag. The adapter reads isExpand to
 * count rows and changes it through setExpand on a tap.
 */
package cn.dornelia.ec.widget.ExpandRecyclerView.bean;

import java.util.List;

/**
 * 一个分组：分组数据、它的子项和展开状态。
 */
public class GroupItem<T, S> {
    private T groupData;
    /**
     * The list is kept as given. While the group is expanded, its size is the number of rows shown
     * under the group.
     */
    private List<S> childDatas;
    private boolean isExpand;

    public GroupItem(T groupData, List<S> childDatas, boolean isExpand) {
        this.groupData = groupData;
        this.childDatas = childDatas;
        this.isExpand = isExpand;
    }

    public T getGroupData() {
        return groupData;
    }

    public List<S> getChildDatas() {
        return childDatas;
    }

    public boolean isExpand() {
        return isExpand;
    }

    public void setExpand(boolean expand) {
        isExpand = expand;
    }
}
