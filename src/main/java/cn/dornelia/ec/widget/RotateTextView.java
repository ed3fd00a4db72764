/*
 * A TextView whose text is drawn turned 45 degrees clockwise inside a square view. onMeasure lets
 * TextView size the text box, keeps that size in mTextWidth and mTextHeight, and then measures the
 * view as the square that holds the turned box. onDraw uses those saved sizes to centre and turn
 * the canvas before drawing the text layout itself.
 */
package cn.dornelia.ec.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 斜角标签：文字顺时针旋转 45°，用作右上角的角标。
 * The view is measured as the square that holds the turned text box (text plus padding), so no
 * part of the slanted text is cut off; the background fills that square and the text is drawn
 * turned in its middle.
 */
public class RotateTextView extends TextView {

    private static final float DEGREES = 45;

    //文字本身（未旋转时）的宽高
    private int mTextWidth;
    private int mTextHeight;

    public RotateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The size from super includes padding, so the turned box is the whole text box.
        mTextWidth = getMeasuredWidth();
        mTextHeight = getMeasuredHeight();
        // A w x h box turned by 45 degrees fits in a square of side (w + h) / sqrt(2).
        int side = (int) Math.ceil((mTextWidth + mTextHeight) / Math.sqrt(2));
        setMeasuredDimension(side, side);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // Moves the unturned box so its centre sits at the centre of the square.
        canvas.translate((getWidth() - mTextWidth) / 2f, (getHeight() - mTextHeight) / 2f);
        // Turning about the box's own centre keeps it centred in the square.
        canvas.rotate(DEGREES, mTextWidth / 2f, mTextHeight / 2f);
        // The text layout is drawn directly: TextView.onDraw would clip it to the square, which
        // can be narrower than the unturned text.
        canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());
        // The layout draws with TextView's paint, which is set to the current state colour first.
        getPaint().setColor(getCurrentTextColor());
        getLayout().draw(canvas);
        canvas.restore();
    }
}
