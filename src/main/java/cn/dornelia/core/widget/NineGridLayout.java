/*
 * Custom ViewGroup that lays out up to nine RatioImageView children. setUrlList replaces the
 * children and marks them undisplayed. The next onMeasure with a positive width hands the urls to
 * displayOneImage or displayImage and sizes the children, and onLayout then places them row by row
 * from their measured sizes. mDisplayed and mOneImageSized carry this state from setUrlList to the
 * measure passes.
 */
package cn.dornelia.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows up to nine images: one image alone (see {@link #displayOneImage}), four in two rows of two,
 * any other count in rows of three. Grid cells are square, a third of the width minus the gaps.
 * Tapping an image calls {@link #onClickImage}.
 */
public abstract class NineGridLayout extends ViewGroup {

    private static final int MAX_COUNT = 9;
    private static final int GAP_DP = 3;

    protected Context mContext;

    private final ArrayList<String> mUrlList = new ArrayList<>();
    private final int mGap;
    /**
     * Whether the images were handed to displayImage/displayOneImage; this needs the width, so it
     * happens on the first measure after setUrlList.
     */
    private boolean mDisplayed = false;
    /**
     * What displayOneImage answered: true means it sized the single image itself.
     */
    private boolean mOneImageSized = false;

    public NineGridLayout(Context context) {
        this(context, null);
    }

    public NineGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Same rounding as DimenUtil.dp2px but with this view's own context, so it does not need
        // Lwsea to be configured; e.g. density 3 gives a 9 px gap.
        mGap = (int) (GAP_DP * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Loads a single image. parentWidth is the width of this layout inside its padding. Return
     * true when the method sized imageView itself (through its layout params or ratio), false to
     * show it as a square two grid cells wide.
     */
    protected abstract boolean displayOneImage(RatioImageView imageView, String url, int parentWidth);

    /**
     * Loads one of several images into its grid cell.
     */
    protected abstract void displayImage(RatioImageView imageView, String url);

    /**
     * Image i was tapped; urlList holds all shown urls.
     */
    protected abstract void onClickImage(int i, String url, ArrayList<String> urlList);

    /**
     * Shows these images (the first nine), replacing the ones shown before.
     */
    public void setUrlList(List<String> urlList) {
        mUrlList.clear();
        if (urlList != null) {
            // Copies at most the first MAX_COUNT urls; a null list leaves the layout empty.
            mUrlList.addAll(urlList.subList(0, Math.min(MAX_COUNT, urlList.size())));
        }
        removeAllViews();
        for (int i = 0; i < mUrlList.size(); i++) {
            // Captured per child, so each click reports its own index.
            final int position = i;
            final RatioImageView imageView = new RatioImageView(mContext);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the layout's own list, which the next setUrlList clears and refills.
                    onClickImage(position, mUrlList.get(position), mUrlList);
                }
            });
            addView(imageView);
        }
        mDisplayed = false;
        mOneImageSized = false;
        // Forces the onMeasure that displays the new urls.
        requestLayout();
    }

    private int getColumns() {
        final int count = getChildCount();
        // E.g. 1 image → 1 column, 4 → 2 columns (a 2×2 square), and 2, 3, 5 or 9 → 3 columns.
        if (count == 1) {
            return 1;
        }
        return count == 4 ? 2 : 3;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the spec's size whatever its mode; an UNSPECIFIED width can give 0, and display
        // then waits for a later measure.
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int innerWidth = width - getPaddingLeft() - getPaddingRight();
        final int count = getChildCount();
        if (count == 0) {
            setMeasuredDimension(width, 0);
            return;
        }
        // Runs once per setUrlList and only with a positive innerWidth, the value displayOneImage
        // receives.
        if (!mDisplayed && innerWidth > 0) {
            mDisplayed = true;
            if (count == 1) {
                mOneImageSized = displayOneImage((RatioImageView) getChildAt(0), mUrlList.get(0), innerWidth);
            } else {
                for (int i = 0; i < count; i++) {
                    displayImage((RatioImageView) getChildAt(i), mUrlList.get(i));
                }
            }
        }
        // Cells are a third of the inner width minus two gaps, even for four images, e.g.
        // innerWidth 300 and gap 9 → cell 94.
        final int cell = (innerWidth - 2 * mGap) / 3;
        final int height;
        if (count == 1 && mOneImageSized) {
            final View child = getChildAt(0);
            // The image sized itself: its own layout params decide, under the parent's width spec
            // and an unbounded height.
            measureChild(child, widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            height = child.getMeasuredHeight();
        } else if (count == 1) {
            // Two cells and the gap between them, e.g. 2 × 94 + 9 = 197, the width of two grid
            // columns.
            final int size = 2 * cell + mGap;
            getChildAt(0).measure(MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY));
            height = size;
        } else {
            // Rounds up, e.g. 5 images in 3 columns → (5 + 2) / 3 = 2 rows, and 4 images → 2 rows
            // of 2.
            final int rows = (count + getColumns() - 1) / getColumns();
            for (int i = 0; i < count; i++) {
                getChildAt(i).measure(MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY));
            }
            // Gaps lie only between rows, e.g. 2 rows → 2 × 94 + 9 = 197.
            height = rows * cell + (rows - 1) * mGap;
        }
        setMeasuredDimension(width, height + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int columns = getColumns();
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            // The column offset comes from the child's own measured width plus the gap; with one
            // column, i % columns is always 0, so a single image starts at the padding.
            final int left = getPaddingLeft() + (i % columns) * (child.getMeasuredWidth() + mGap);
            final int top = getPaddingTop() + (i / columns) * (child.getMeasuredHeight() + mGap);
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }
}
