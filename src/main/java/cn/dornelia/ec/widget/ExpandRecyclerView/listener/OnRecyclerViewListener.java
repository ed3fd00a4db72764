/*
 * Callbacks the adapter makes after a row tap. Positions are read at tap time, and child callbacks
 * come with both indexes.
 */
package cn.dornelia.ec.widget.ExpandRecyclerView.listener;

import android.view.View;

/**
 * BaseRecyclerViewAdapter 的点击回调。
 */
public interface OnRecyclerViewListener {

    /**
     * Only one listener is held by the adapter, and a null one just means that taps only toggle
     * groups.
     */
    interface OnItemClickListener {
        /**
         * A group row was tapped; the adapter has already expanded or collapsed it.
         *
         * @param position      adapter position of the row
         * @param groupPosition index of the group in the adapter's data
         */
        void onGroupItemClick(int position, int groupPosition, View view);

        /**
         * A child row was tapped.
         *
         * @param position      adapter position of the row
         * @param groupPosition index of its group
         * @param childPosition index of the child within the group
         */
        void onChildItemClick(int position, int groupPosition, int childPosition, View view);
    }
}
