/*
 * View holder shared by both row types of the expandable journal list. The constructor branches on
 * viewType and looks up either the month summary views or the entry views in the inflated layout.
 * Binding code has to choose its fields by the same viewType.
 */
package cn.dornelia.ec.project.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dornelia.ec.R;
import cn.dornelia.ec.widget.ExpandRecyclerView.adapter.BaseRecyclerViewAdapter;

/**
 * A journal list row: a month row (item_month_layout) or an item row (item_month_children_layout).
 * Only the views of the row's own type are found; the others stay null.
 */
public class AccountViewHolder extends RecyclerView.ViewHolder {

    //月份行
    public TextView tvYear;
    public TextView tvMonth;
    public TextView tvOutgo;
    public TextView tvIncome;
    public TextView tvSurplus;
    public ImageView expand;

    //明细行
    public TextView tvAffiliation;
    public TextView tvName;
    public TextView tvCost;
    public TextView tvDay;
    public TextView tvWeek;

    public AccountViewHolder(Context ctx, View itemView, int viewType) {
        super(itemView);
        // Any viewType other than VIEW_TYPE_GROUP is treated as an entry row, so a new row type
        // would get the entry lookups.
        if (viewType == BaseRecyclerViewAdapter.VIEW_TYPE_GROUP) {
            tvYear = itemView.findViewById(R.id.item_year);
            tvMonth = itemView.findViewById(R.id.item_month);
            tvOutgo = itemView.findViewById(R.id.item_outgo);
            tvIncome = itemView.findViewById(R.id.item_income);
            tvSurplus = itemView.findViewById(R.id.item_surplus);
            expand = itemView.findViewById(R.id.item_expand);
        } else {
            tvAffiliation = itemView.findViewById(R.id.item_affiliation);
            tvName = itemView.findViewById(R.id.item_name);
            tvCost = itemView.findViewById(R.id.item_cost);
            tvDay = itemView.findViewById(R.id.item_day);
            // The holder only finds the views; it sets no text, and filling day, week and the
            // other fields is left to the adapter.
            tvWeek = itemView.findViewById(R.id.item_week);
        }
    }
}
