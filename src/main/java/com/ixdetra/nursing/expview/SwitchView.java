/*
 * Draws a pill-shaped track, green when checked and grey when not, with a white thumb at the right
 * or left end. Clicks go through setChecked, the only place where the state changes, the view
 * redraws and the listener is called.
 */
package com.ixdetra.nursing.expview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * On/off switch drawn as a rounded track with a round thumb. A tap flips it; every change of
 * state, by tap or by setChecked, is reported to the listener.
 */
public class SwitchView extends View implements View.OnClickListener {

    private boolean mChecked;
    private OnCheckedChangeListener mListener;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    public SwitchView(Context context) {
        this(context, null);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Prefers 50 × 30 dp, but resolveSize lets an exact parent size or a smaller limit win.
        setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        float r = h / 2f;
        mRect.set(0, 0, w, h);
        mPaint.setColor(mChecked ? Color.parseColor("#4cd864") : Color.parseColor("#dddddd"));
        canvas.drawRoundRect(mRect, r, r, mPaint);
        // The thumb's radius is the track's half-height less 8% of the height. For example, h = 60
        // gives r = 30 and a thumb of radius 25.2, centred at r or at w - r.
        float inset = h * 0.08f;
        mPaint.setColor(Color.WHITE);
        float cx = mChecked ? w - r : r;
        canvas.drawCircle(cx, r, r - inset, mPaint);
    }

    @Override
    public void onClick(View v) {
        setChecked(!mChecked);
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void setChecked(boolean checked) {
        // Setting the current value does nothing: there is no redraw and no callback. The listener
        // runs after the new state is stored, so isChecked inside it already returns the new
        // value.
        if (mChecked != checked) {
            mChecked = checked;
            invalidate();
            if (mListener != null) {
                mListener.onCheckedChanged(this, mChecked);
            }
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mListener = listener;
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(View view, boolean isChecked);
    }
}
