/*
 * Shows tags as rounded TextViews built by setData, and wraps them into rows. onMeasure and
 * onLayout apply the same wrapping rule with mSpacing between tags and between rows, so the
 * measured height matches the rows that are laid out. mColorful is read only while setData builds
 * the tags, so setColorful must come first. The tag listener is read at tap time, so it may be set
 * before or after setData.
 */
package cn.dornelia.ec.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.dornelia.core.util.DimenUtil;

/**
 * 流式标签布局：每个标签一个 TextView，一行放不下就换行。
 * setColorful decides the look of the tags made by the next setData: coloured backgrounds with
 * white text, or a plain light background with dark text. A tap on a tag hands its text to the
 * OnTagClickListener.
 */
public class FlowLayout extends ViewGroup {

    //彩色标签的背景色，按顺序轮流使用
    private static final int[] TAG_COLORS = {
            0xFF38A4E8, 0xFF409B7D, 0xFFE8A838, 0xFFA56069, 0xFF8A6FD1, 0xFF3BB6B0
    };

    /**
     * One gap used both between tags on a row and between rows.
     */
    private final int mSpacing = DimenUtil.dp2px(10);
    private boolean mColorful = false;
    private OnTagClickListener mListener;

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColorful(boolean colorful) {
        mColorful = colorful;
    }

    /**
     * Replaces all tags with the given texts, in order.
     */
    public void setData(String[] tags) {
        // Old tags are dropped first. An empty array leaves no children, and the measured height
        // is then only the padding.
        removeAllViews();
        for (int i = 0; i < tags.length; i++) {
            final TextView tv = new TextView(getContext());
            tv.setText(tags[i]);
            tv.setTextSize(14);
            tv.setPadding(DimenUtil.dp2px(12), DimenUtil.dp2px(5), DimenUtil.dp2px(12), DimenUtil.dp2px(5));
            GradientDrawable bg = new GradientDrawable();
            bg.setCornerRadius(DimenUtil.dp2px(15));
            if (mColorful) {
                // Colours cycle by index: with 6 colours, the seventh tag (index 6) gets the first
                // colour again.
                bg.setColor(TAG_COLORS[i % TAG_COLORS.length]);
                tv.setTextColor(Color.WHITE);
            } else {
                bg.setColor(0xFFF2F2F2);
                tv.setTextColor(0xFF333333);
            }
            tv.setBackground(bg);
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        // The text is read from the view when tapped.
                        mListener.TagClick(tv.getText().toString());
                    }
                }
            });
            addView(tv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int lineWidth = 0;
        int lineHeight = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            // Wrap when the tag (plus the gap before it) does not fit on the current row.
            if (lineWidth > 0 && lineWidth + mSpacing + w > maxWidth) {
                height += lineHeight + mSpacing;
                lineWidth = 0;
                lineHeight = 0;
            }
            // The gap is added only between tags, never before the first one on a row.
            lineWidth += (lineWidth > 0 ? mSpacing : 0) + w;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
        // The last row is added after the loop, with no gap below it.
        height += lineHeight + getPaddingTop() + getPaddingBottom();
        // The width always takes the full spec size. resolveSize keeps the content height unless
        // the spec is EXACTLY or AT_MOST with a smaller limit.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Coordinates are relative to this view, so the right edge is the width minus right
        // padding.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // x already includes the gap after the previous tag, so x + w > maxRight is the same
            // test as in onMeasure: lineWidth + mSpacing + w > maxWidth.
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += lineHeight + mSpacing;
                lineHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            // The gap after each tag is added here, which is why the wrap test needs no separate
            // gap term.
            x += w + mSpacing;
            lineHeight = Math.max(lineHeight, h);
        }
    }

    public interface OnTagClickListener {
        /**
         * Receives the text of the tapped tag.
         */
        void TagClick(String tag);
    }
}
