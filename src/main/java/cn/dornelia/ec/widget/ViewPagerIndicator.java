/*
 * A tab row linked both ways to a ViewPager. setTabItemTitles builds one TextView per title, and
 * onMeasure gives each tab a quarter of the width. scroll, called from page drags, from
 * setViewPager and from onSizeChanged, places the line and scrolls the row. dispatchDraw paints
 * the line after the tabs. mPosition is the shared current page, so the highlight survives
 * rebuilding the titles.
 */
package cn.dornelia.ec.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dornelia.core.util.DimenUtil;

import java.util.List;

/**
 * 与 ViewPager 联动的标签栏。
 * Shows VISIBLE_TAB_COUNT tabs at a time, each a quarter of the width; with more tabs the row
 * scrolls so that the current tab stays in view, and a line under the tabs follows the pager while
 * it is dragged. A tap on a tab moves the pager there; a page change highlights its tab. Meant
 * for a light background (selected tab and line in the app blue).
 */
public class ViewPagerIndicator extends LinearLayout {

    private static final int VISIBLE_TAB_COUNT = 4;
    private static final int COLOR_NORMAL = 0xFF888888;
    private static final int COLOR_SELECTED = 0xFF38A4E8;

    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mLineHeight = DimenUtil.dp2px(2);
    /**
     * Stays 0 until the first measure, so a scroll before then puts the line at 0; onSizeChanged
     * repeats the scroll once the width is known.
     */
    private int mTabWidth;
    //指示线的横向位置（相对于第一个标签）
    private float mLineOffset;
    private int mPosition;
    private ViewPager mViewPager;

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        mLinePaint.setColor(COLOR_SELECTED);
    }

    /**
     * Replaces the tabs with one per title, in order.
     */
    public void setTabItemTitles(List<String> titles) {
        removeAllViews();
        for (int i = 0; i < titles.size(); i++) {
            // The loop index is copied into a final variable so that each click listener keeps its
            // own tab index.
            final int index = i;
            TextView tv = new TextView(getContext());
            tv.setText(titles.get(i));
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(15);
            tv.setTextColor(COLOR_NORMAL);
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mViewPager != null) {
                        mViewPager.setCurrentItem(index);
                    }
                }
            });
            // Width 0 is only a placeholder; onMeasure replaces it with mTabWidth.
            addView(tv, new LayoutParams(0, LayoutParams.MATCH_PARENT));
        }
        // Re-applies the highlight to the new tabs, so titles can be set before or after
        // setViewPager.
        highlightTab(mPosition);
    }

    /**
     * Joins the pager (whose adapter is already set) and shows page pos.
     */
    public void setViewPager(ViewPager viewPager, int pos) {
        mViewPager = viewPager;
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Called many times during a drag with offset 0..1, so the line slides smoothly
                // between tabs.
                scroll(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                // Only onPageSelected changes the current tab, so a drag that snaps back keeps the
                // old highlight.
                mPosition = position;
                highlightTab(position);
            }
        });
        mViewPager.setCurrentItem(pos);
        // Set directly, because setCurrentItem may not report a page change when pos is already
        // the current page.
        mPosition = pos;
        highlightTab(pos);
        scroll(pos, 0);
    }

    /**
     * The tab of the page shown now.
     */
    public int getPosition() {
        return mPosition;
    }

    private void highlightTab(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == position ? COLOR_SELECTED : COLOR_NORMAL);
        }
    }

    /**
     * Moves the line to between tab position and the next (offset 0..1) and scrolls the row so
     * that this spot stays inside the visible tabs.
     */
    private void scroll(int position, float offset) {
        // Example: a width of 1080 gives a tab width of 270; position 2 with offset 0.5 puts the
        // line at 675.
        mLineOffset = mTabWidth * (position + offset);
        // With 10 tabs of 270, the row can scroll at most (10 - 4) * 270 = 1620; with 4 tabs or
        // fewer it never scrolls.
        int maxScroll = Math.max(0, (getChildCount() - VISIBLE_TAB_COUNT) * mTabWidth);
        // Scrolls so the spot sits in the third visible slot. Position 3 gives 270, so tabs 1..4
        // are shown. Position 9 gives 1890, which is clamped to 1620, so the last four tabs are
        // shown with tab 9 last.
        int target = (int) (mTabWidth * (position + offset - (VISIBLE_TAB_COUNT - 2)));
        scrollTo(Math.max(0, Math.min(target, maxScroll)), 0);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Every tab gets a fixed quarter of the width, so the row may be wider than the view.
        mTabWidth = MeasureSpec.getSize(widthMeasureSpec) / VISIBLE_TAB_COUNT;
        for (int i = 0; i < getChildCount(); i++) {
            LayoutParams lp = (LayoutParams) getChildAt(i).getLayoutParams();
            lp.width = mTabWidth;
        }
        // super runs after the widths are fixed, so LinearLayout measures every tab at mTabWidth.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Recomputes the line and scroll with the new mTabWidth, without an offset.
        scroll(mPosition, 0);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The inset trims a quarter of a tab from each side, so the line covers the middle half of
        // the tab at the bottom edge.
        float inset = mTabWidth / 4f;
        canvas.drawRect(mLineOffset + inset, getHeight() - mLineHeight,
                mLineOffset + mTabWidth - inset, getHeight(), mLinePaint);
    }
}
