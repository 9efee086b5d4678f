/*
 * Draws the 27 entries of b evenly down the view's padded height and maps a touch's y position to
 * one of them. While a finger is down, the strip gets a grey tint and the entry under it turns
 * blue. The listener and the dialog TextView get the entry each time it changes. Lifting or
 * cancelling clears the tint and the highlight and hides the dialog.
 */
package com.ixdetra.nursing.expview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * A-Z index strip beside a sorted list. Touching or dragging over a letter reports it and shows it
 * large in the dialog TextView until the finger lifts.
 */
public class SideBar extends View {

    public static String[] b = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
            "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    /**
     * Index into b of the highlighted entry, or -1 while nothing is touched. It also suppresses
     * repeated reports while the finger stays on one entry.
     */
    private int choose = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private TextView mTextDialog;

    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextView(TextView mTextDialog) {
        this.mTextDialog = mTextDialog;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        int width = getWidth();
        float singleHeight = height / (float) b.length;
        // Font size is the smaller of 80% of a row and 70% of the width. For example, a 540 px
        // tall strip gives 20 px rows and 16 px text, unless the view is narrower than about 23
        // px.
        paint.setTextSize(Math.min(singleHeight * 0.8f, width * 0.7f));
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        for (int i = 0; i < b.length; i++) {
            paint.setColor(i == choose ? Color.parseColor("#3399ff") : Color.parseColor("#666666"));
            float xPos = width / 2f - paint.measureText(b[i]) / 2f;
            // The baseline sits at 80% of the row height, which keeps each glyph inside its own
            // row.
            float yPos = getPaddingTop() + singleHeight * i + singleHeight * 0.8f;
            canvas.drawText(b[i], xPos, yPos, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // With no padding and a 540 px height, y = 100 gives 100 / 540 * 27 = 5, which is F. A y
        // past the bottom gives 27 or more, and the range check below ignores it.
        int c = (int) ((event.getY() - getPaddingTop()) / height * b.length);
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            setBackgroundColor(Color.TRANSPARENT);
            choose = -1;
            invalidate();
            if (mTextDialog != null) {
                mTextDialog.setVisibility(View.INVISIBLE);
            }
        } else {
            setBackgroundColor(Color.parseColor("#22000000"));
            if (choose != c && c >= 0 && c < b.length) {
                if (onTouchingLetterChangedListener != null) {
                    onTouchingLetterChangedListener.onTouchingLetterChanged(b[c]);
                }
                if (mTextDialog != null) {
                    mTextDialog.setText(b[c]);
                    mTextDialog.setVisibility(View.VISIBLE);
                }
                choose = c;
                invalidate();
            }
        }
        // Consuming every event keeps the move and up events of the gesture coming to this view.
        return true;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
