/*
 * Binds a two-level expandable list of monthly account summaries, with each month's entries
 * beneath it, into the holders of `BaseRecyclerViewAdapter`. The base class creates views through
 * `getGroupView` or `getChildView`, then wraps them in an `AccountViewHolder` via
 * `createRealViewHolder`, passing the view type. It then calls the group or child bind method with
 * the item for that row. Group rows show totals and an arrow that reflects the group's expand
 * flag. Child rows show one entry's name, category, amount and date.
 */
package cn.dornelia.ec.project.adapter;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import cn.dornelia.core.util.DateUtil;
import cn.dornelia.ec.R;
import cn.dornelia.ec.project.bean.ItemData;
import cn.dornelia.ec.project.bean.MonthData;
import cn.dornelia.ec.project.holder.AccountViewHolder;
import cn.dornelia.ec.widget.ExpandRecyclerView.adapter.BaseRecyclerViewAdapter;
import cn.dornelia.ec.widget.ExpandRecyclerView.bean.GroupItem;
import cn.dornelia.ec.widget.ExpandRecyclerView.bean.RecyclerViewData;

import java.util.List;

public class AccountAdapter extends
        BaseRecyclerViewAdapter<MonthData, ItemData, AccountViewHolder> {

    /**
     * Made once from the constructor's context and reused for every inflate call.
     */
    private LayoutInflater mInflater;
    /**
     * When true, group rows also show the year, so results from different years can be told apart;
     * only the three-argument constructor sets it.
     */
    private boolean isSearch = false;
    private Context ctx;

    public AccountAdapter(Context context, List<RecyclerViewData> data) {
        super(context, data);
        this.mInflater = LayoutInflater.from(context);
        this.ctx = context;
    }

    public AccountAdapter(Context context, List<RecyclerViewData> data, boolean isSearch) {
        super(context, data);
        this.mInflater = LayoutInflater.from(context);
        this.ctx = context;
        this.isSearch = isSearch;
    }

    /**
     * Returning false asks the base adapter not to expand every group at once.
     */
    @Override
    public boolean canExpandAll() {
        return false;
    }

    @Override
    public void onBindGroupHolder(AccountViewHolder holder, int groupPosition, int childPosition, MonthData item) {

        // Only in search mode is the year label filled and made visible; otherwise it is left as
        // the holder has it.
        if (isSearch) {
            holder.tvYear.setText(DateUtil.getYear(item.getMonth()) + "年");
            holder.tvYear.setVisibility(View.VISIBLE);
        }
        holder.tvMonth.setText(DateUtil.getMonth(item.getMonth()) + "月");
        holder.tvOutgo.setText("支  " + item.getOutgo());
        holder.tvIncome.setText("收  " + item.getIncome());
        // The surplus is a string, so a minus sign anywhere in it marks it as negative and picks
        // the first color.
        if (item.getSurplus().contains("-")) {
            holder.tvSurplus.setTextColor(0xffa56069);
        } else {
            holder.tvSurplus.setTextColor(0xff409b7d);
        }
        holder.tvSurplus.setText(item.getSurplus());

        // The `instanceof` test also yields false when the group item is null, so the `isExpand`
        // call never runs on null.
        boolean isExpand = getAllDatas().get(groupPosition).getGroupItem() instanceof GroupItem
                && getAllDatas().get(groupPosition).getGroupItem().isExpand();
        // The arrow is redrawn on each bind: down when the group is expanded, up otherwise.
        if (isExpand) {
            holder.expand.setBackgroundResource(R.mipmap.down_arrow);
        } else {
            holder.expand.setBackgroundResource(R.mipmap.up_arrow);
        }

    }


    @Override
    public void onBindChildpHolder(AccountViewHolder holder, int groupPosition, int childPosition, int type, ItemData item) {
        holder.tvAffiliation.setText(item.getAffiliation());
        holder.tvName.setText(item.getName());
        // As with the surplus, a cost string containing a minus sign gets the first color,
        // anything else the second.
        if (item.getCost().contains("-")) {
            holder.tvCost.setTextColor(0xff9e515b);
        } else {
            holder.tvCost.setTextColor(0xff309372);
        }
        holder.tvCost.setText(item.getCost());
        // The same date string feeds both the day number and the weekday label through `DateUtil`.
        holder.tvDay.setText(DateUtil.getDay(item.getDate()));
        holder.tvWeek.setText(DateUtil.getWeekOfDate(item.getDate()));
    }


    @Override
    public View getGroupView(ViewGroup parent) {
        return mInflater.inflate(R.layout.item_month_layout, parent, false);
    }

    @Override
    public View getChildView(ViewGroup parent) {
        return mInflater.inflate(R.layout.item_month_children_layout, parent, false);
    }

    /**
     * The view type is passed on so the holder can look up either the group or the child widgets.
     */
    @Override
    public AccountViewHolder createRealViewHolder(final Context ctx, View view,
                                                  int viewType) {
        return new AccountViewHolder(ctx, view, viewType);
    }

    /**
     * Animates the arrow's rotation from `from` to `to` degrees over 500 ms, slowing toward the
     * end. Below Honeycomb, where `ValueAnimator` is not available, it does nothing. The listener
     * applies each animated value to the holder's arrow view.
     */
    private void rotationExpandIcon(AccountViewHolder holder, float from, float to) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
        } else {
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(from, to);
            valueAnimator.setDuration(500);
            valueAnimator.setInterpolator(new DecelerateInterpolator());
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    holder.expand.setRotation((Float) valueAnimator.getAnimatedValue());
                }
            });
            valueAnimator.start();
        }
    }


}
