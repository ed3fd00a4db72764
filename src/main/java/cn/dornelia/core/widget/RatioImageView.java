/*
 * An ImageView that can force its height to follow its width by a fixed width-to-height ratio, and
 * that tints its drawable gray while pressed. The ratio is read from the ratio styleable attribute
 * in the two-argument constructor or set through setRatio, and onMeasure turns it into an exact
 * height. onTouchEvent adds or clears the tint and then always hands the event to ImageView.
 */
package cn.dornelia.core.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import cn.dornelia.core.R;

public class RatioImageView extends ImageView {

	/**
	 * Width divided by height; 0 turns the forced ratio off and measuring is left to ImageView.
	 */
	private float mRatio = 0;

	public RatioImageView(Context context) {
		super(context);
	}

	public RatioImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.RatioImageView);
		mRatio = a.getFloat(R.styleable.RatioImageView_ratio,0);
		a.recycle();
	}

	public RatioImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Takes effect on the next measure pass; this method does not request one.
	 */
	public void setRatio(float ratio) {
		mRatio = ratio;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		//只要宽度进行 强制等比 ，高度跟着
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if(mRatio != 0){
			// For example, width 300 and ratio 1.5 give an exact height of 200; the int cast drops
			// any fraction.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (width/mRatio), MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:

			Drawable drawable = this.getDrawable();

			if (drawable != null) {

				// mutate keeps the gray filter off other views that share this drawable's state.
				drawable.mutate().setColorFilter(Color.GRAY,PorterDuff.Mode.MULTIPLY);

			}

			break;

		// Cancel falls through to the up case, so the tint is cleared however the press ends.
		case MotionEvent.ACTION_CANCEL:

		case MotionEvent.ACTION_UP:

			Drawable d = this.getDrawable();

			if (d != null) {
				d.mutate().clearColorFilter();
			}

			break;

		}

		return super.onTouchEvent(event);

	}

}
