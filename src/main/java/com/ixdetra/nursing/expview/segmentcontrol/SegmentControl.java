/*
 * Splits android:text into titles once, at construction, and sizes itself from their measured
 * widths. It draws equal-width rounded segments and fills only the one at mSelectedIndex. A
 * touch-up is mapped from its x position to a segment index for the single listener; the drawing
 * changes only through setSelectedIndex.
 */
package com.ixdetra.nursing.expview.segmentcontrol;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Row of segments drawn as one outlined bar; the selected segment is filled. The segment titles
 * come from android:text, separated by "|" (for example "护士长|护士"). A tap reports the segment's
 * index; the caller then selects it with setSelectedIndex.
 */
public class SegmentControl extends View {

    private static final int COLOR = Color.parseColor("#3bbd79");

    /**
     * Stays empty when android:text is absent: the view then measures 0 wide, draws nothing and
     * reports no taps.
     */
    private String[] mTexts = new String[0];
    private int mSelectedIndex;
    private OnSegmentControlClickListener mListener;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final float mDensity;

    public SegmentControl(Context context) {
        this(context, null);
    }

    public SegmentControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        CharSequence text = a.getText(0);
        a.recycle();
        if (text != null) {
            // split takes a regex, so the pipe is escaped; "A|B|C" gives three titles.
            mTexts = text.toString().split("\\|");
        }
        mPaint.setTextSize(15 * getResources().getDisplayMetrics().scaledDensity);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = 0;
        for (String t : mTexts) {
            // Each segment asks for its title width plus 32dp; resolveSize lets the parent's spec
            // override this and the 36dp height.
            w += (int) (mPaint.measureText(t) + 32 * mDensity);
        }
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize((int) (36 * mDensity), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mTexts.length == 0) return;
        float stroke = mDensity;
        float w = getWidth();
        float h = getHeight();
        float segment = w / mTexts.length;
        float r = 4 * mDensity;
        mPaint.setStrokeWidth(stroke);
        for (int i = 0; i < mTexts.length; i++) {
            // Insetting by half the stroke keeps the outline inside the segment: at width 300,
            // with two titles and density 2, segment 0 spans x 1 to 149.
            mRect.set(i * segment + stroke / 2, stroke / 2, (i + 1) * segment - stroke / 2, h - stroke / 2);
            mPaint.setColor(COLOR);
            mPaint.setStyle(i == mSelectedIndex ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawRoundRect(mRect, r, r, mPaint);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(i == mSelectedIndex ? Color.WHITE : COLOR);
            Paint.FontMetrics fm = mPaint.getFontMetrics();
            float x = i * segment + (segment - mPaint.measureText(mTexts[i])) / 2;
            // Subtracting the mean of ascent and descent centres the glyphs on h / 2.
            float y = h / 2 - (fm.ascent + fm.descent) / 2;
            canvas.drawText(mTexts[i], x, y, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && mTexts.length > 0) {
            // At width 300 with three titles each segment is 100 px, so x 250 maps to index 2; a
            // release right of the view gives an index past the end and is dropped.
            int index = (int) (event.getX() / (getWidth() / (float) mTexts.length));
            if (index >= 0 && index < mTexts.length && mListener != null) {
                mListener.onSegmentControlClick(index);
            }
        }
        // Consuming the down makes the up arrive here.
        return true;
    }

    public void setSelectedIndex(int index) {
        mSelectedIndex = index;
        invalidate();
    }

    public void setOnSegmentControlClickListener(OnSegmentControlClickListener listener) {
        mListener = listener;
    }

    public interface OnSegmentControlClickListener {
        void onSegmentControlClick(int index);
    }
}
