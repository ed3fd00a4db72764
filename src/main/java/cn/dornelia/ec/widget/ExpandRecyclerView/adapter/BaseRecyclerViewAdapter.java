/*
 * Turns the groups of getAllDatas() into a flat run of rows and maps each adapter position back to
 * a group and child by walking the groups from the start on every call, with no cached offsets.
 * getItemCount, getItemViewType, onBindViewHolder and the tap handler all read the isExpand flags
 * kept in each GroupItem, so those flags are the only state. A tap toggles a flag and then sends
 * the matching insert or remove notification, which keeps RecyclerView's row count equal to
 * getItemCount. Subclasses supply the two row views, the holder and the binding.
 */
package cn.dornelia.ec.widget.ExpandRecyclerView.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import cn.dornelia.ec.widget.ExpandRecyclerView.bean.GroupItem;
import cn.dornelia.ec.widget.ExpandRecyclerView.bean.RecyclerViewData;
import cn.dornelia.ec.widget.ExpandRecyclerView.listener.OnRecyclerViewListener;

import java.util.List;

/**
 * 可展开的二级列表适配器。
 * The groups of getAllDatas() are shown as rows, each followed by its children while it is
 * expanded. For example groups A (2 children, expanded) and B (3 children, collapsed) give the rows
 * A, A0, A1, B. Tapping a group row expands or collapses it (its rows are inserted or removed and
 * the group row is bound again, so its arrow can follow), then the listener is told.
 *
 * @param <T>  group data
 * @param <S>  child data
 * @param <VH> holder for both row types, made by createRealViewHolder
 */
public abstract class BaseRecyclerViewAdapter<T, S, VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> {

    /**
     * getItemViewType returns only these two values, and onCreateViewHolder gives every type other
     * than VIEW_TYPE_GROUP the child view.
     */
    public static final int VIEW_TYPE_GROUP = 1;
    public static final int VIEW_TYPE_CHILD = 2;

    private Context ctx;
    /**
     * The caller's list is stored as given, so any later change to it has to be followed by a
     * notify call on this adapter. It is raw, so groupAt casts each entry.
     */
    private List<RecyclerViewData> allDatas;
    private OnRecyclerViewListener.OnItemClickListener itemClickListener;

    public BaseRecyclerViewAdapter(Context ctx, List<RecyclerViewData> datas) {
        this.ctx = ctx;
        this.allDatas = datas;
    }

    /**
     * The list given to the constructor (not a copy); index = group position.
     */
    public List<RecyclerViewData> getAllDatas() {
        return allDatas;
    }

    /**
     * Without a listener taps still expand and collapse the groups.
     */
    public void setOnItemClickListener(OnRecyclerViewListener.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * true: every group opens and closes on its own, so several may be open at once.
     * false: opening a group first collapses all the others, so at most one is open.
     */
    public boolean canExpandAll() {
        return true;
    }

    /**
     * Binds a group row; groupPos indexes getAllDatas() and childPos is -1.
     */
    public abstract void onBindGroupHolder(VH holder, int groupPos, int childPos, T groupData);

    /**
     * Binds a child row; viewType is VIEW_TYPE_CHILD.
     */
    public abstract void onBindChildpHolder(VH holder, int groupPos, int childPos, int viewType, S childData);

    public abstract View getGroupView(ViewGroup parent);

    public abstract View getChildView(ViewGroup parent);

    public abstract VH createRealViewHolder(Context ctx, View view, int viewType);

    @Override
    public int getItemCount() {
        // Sums rowCount over all groups, so the cost grows with the number of groups; an empty
        // list gives 0 rows.
        int count = 0;
        for (int i = 0; i < allDatas.size(); i++) {
            count += rowCount(groupAt(i));
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // A child index below zero marks the group row; locate throws for a position past the last
        // row.
        return locate(position)[1] < 0 ? VIEW_TYPE_GROUP : VIEW_TYPE_CHILD;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = viewType == VIEW_TYPE_GROUP ? getGroupView(parent) : getChildView(parent);
        // The click listener is attached once per created view and reads the holder's current
        // position at tap time, so a recycled view still reports the row it shows now.
        final VH holder = createRealViewHolder(ctx, view, viewType);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                // NO_POSITION while the row is being removed or the list is being rebuilt.
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                // Located before toggling, so position and location describe the row as it was
                // tapped. With canExpandAll false, collapsing an earlier group can move this
                // group's row, but the listener still gets the old position.
                int[] location = locate(position);
                if (location[1] < 0) {
                    toggleGroup(location[0]);
                    if (itemClickListener != null) {
                        itemClickListener.onGroupItemClick(position, location[0], v);
                    }
                } else if (itemClickListener != null) {
                    itemClickListener.onChildItemClick(position, location[0], location[1], v);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        // Group rows are bound with childPos -1. Child rows get the element at that index of the
        // group's child list.
        int[] location = locate(position);
        GroupItem<T, S> group = groupAt(location[0]);
        if (location[1] < 0) {
            onBindGroupHolder(holder, location[0], location[1], group.getGroupData());
        } else {
            onBindChildpHolder(holder, location[0], location[1], VIEW_TYPE_CHILD,
                    group.getChildDatas().get(location[1]));
        }
    }

    @SuppressWarnings("unchecked")
    private GroupItem<T, S> groupAt(int groupPos) {
        // The cast is unchecked, so every element of the list must really hold a GroupItem<T, S>.
        return allDatas.get(groupPos).getGroupItem();
    }

    /**
     * The group row plus its children while expanded.
     */
    private int rowCount(GroupItem<T, S> group) {
        // A collapsed group always takes one row. An expanded group with 2 children takes 3, and
        // one with 0 children takes 1.
        return group.isExpand() ? 1 + group.getChildDatas().size() : 1;
    }

    /**
     * Adapter position of a group's own row.
     */
    private int groupRow(int groupPos) {
        // Only groups before groupPos are counted, so the result does not depend on groupPos's own
        // flag. With A expanded (2 children), group B starts at row 3.
        int row = 0;
        for (int i = 0; i < groupPos; i++) {
            row += rowCount(groupAt(i));
        }
        return row;
    }

    /**
     * Turns an adapter position into {groupPos, childPos}; childPos is -1 for the group row.
     */
    private int[] locate(int position) {
        // Trace with A (2 children, expanded) and B: position 2 gives rest 2, then 1 after A's
        // row, and 1 < 2 returns {0, 1}, that is A1. Position 3 gives rest 3, then 2, then 0 after
        // A's children, so B returns {1, -1}.
        int rest = position;
        for (int i = 0; i < allDatas.size(); i++) {
            GroupItem<T, S> group = groupAt(i);
            if (rest == 0) {
                return new int[]{i, -1};
            }
            rest--;
            if (group.isExpand()) {
                if (rest < group.getChildDatas().size()) {
                    return new int[]{i, rest};
                }
                rest -= group.getChildDatas().size();
            }
        }
        // Reached when position is at or past getItemCount(), including any position when there
        // are no groups.
        throw new IndexOutOfBoundsException("no row at position " + position);
    }

    private void toggleGroup(int groupPos) {
        if (groupAt(groupPos).isExpand()) {
            collapse(groupPos);
            return;
        }
        // The other groups are collapsed before expand(groupPos) runs, so its groupRow call
        // already sees the shorter rows above it and inserts at the right place.
        if (!canExpandAll()) {
            for (int i = 0; i < allDatas.size(); i++) {
                if (i != groupPos && groupAt(i).isExpand()) {
                    collapse(i);
                }
            }
        }
        expand(groupPos);
    }

    private void expand(int groupPos) {
        GroupItem<T, S> group = groupAt(groupPos);
        int row = groupRow(groupPos);
        // The flag is flipped before notifying, so getItemCount already includes the inserted rows
        // when RecyclerView asks. A group with no children inserts a range of 0.
        group.setExpand(true);
        notifyItemRangeInserted(row + 1, group.getChildDatas().size());
        // The group row is rebound so its own view can show the new state.
        notifyItemChanged(row);
    }

    private void collapse(int groupPos) {
        GroupItem<T, S> group = groupAt(groupPos);
        int row = groupRow(groupPos);
        // Same order as expand: flag first, then the removal of exactly the child rows that were
        // shown.
        group.setExpand(false);
        notifyItemRangeRemoved(row + 1, group.getChildDatas().size());
        notifyItemChanged(row);
    }
}
