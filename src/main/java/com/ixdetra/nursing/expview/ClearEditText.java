/*
 * Shows the clear icon only while the field has focus and text, and hides it otherwise. Visibility
 * is recomputed on every focus change and text change, and the right compound drawable is swapped
 * in or out for each change. A touch-up over the icon's area empties the field, which makes the
 * text listener hide the icon again.
 */
package com.ixdetra.nursing.expview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * Search field with a clear button: a round cross drawn as the right compound drawable, shown only
 * while the field has focus and text. Touching it empties the field.
 */
public class ClearEditText extends EditText implements TextWatcher {

    private Drawable mClearDrawable;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Index 2 is the right drawable. One set in the layout is reused as the clear icon;
        // otherwise the drawn circle is used.
        Drawable right = getCompoundDrawables()[2];
        if (right == null) {
            right = new ClearDrawable();
        }
        mClearDrawable = right;
        // The icon is a square 1.2 times the text size; for example, 16 px text gives a 19 px
        // icon, because the int cast drops the 0.2.
        int size = (int) (getTextSize() * 1.2f);
        mClearDrawable.setBounds(0, 0, size, size);
        // The icon starts hidden because the field has no focus yet. Removing the right drawable
        // also removes the padding it took up.
        setClearIconVisible(false);
        // The field listens to its own text so that the icon follows every edit.
        addTextChangedListener(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The check uses the drawable currently shown, so touches while the icon is hidden never
        // clear the text.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            // The touch counts when it lands between the icon's left edge and the right padding.
            boolean touchable = event.getX() > (getWidth() - getTotalPaddingRight())
                    && event.getX() < (getWidth() - getPaddingRight());
            if (touchable) {
                setText("");
            }
        }
        // The event still reaches the superclass afterwards, so normal EditText touch handling
        // continues after a clear.
        return super.onTouchEvent(event);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, android.graphics.Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Losing focus hides the icon even when there is text; gaining focus shows it only if text
        // is present.
        setClearIconVisible(focused && getText().length() > 0);
    }

    private void setClearIconVisible(boolean visible) {
        Drawable[] d = getCompoundDrawables();
        // Keeps the left, top and bottom drawables and swaps only the right one.
        setCompoundDrawables(d[0], d[1], visible ? mClearDrawable : null, d[3]);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int count, int after) {
        // Emptying the field, including through the clear icon, hides the icon at once.
        setClearIconVisible(hasFocus() && s.length() > 0);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * Grey circle with a white cross.
     */
    private static class ClearDrawable extends ShapeDrawable {
        /**
         * A separate paint for the cross, so its colour and stroke do not touch the oval's fill
         * paint.
         */
        private final Paint mCross = new Paint(Paint.ANTI_ALIAS_FLAG);

        ClearDrawable() {
            super(new OvalShape());
            getPaint().setColor(0xFFBBBBBB);
            mCross.setColor(0xFFFFFFFF);
        }

        @Override
        public void draw(Canvas canvas) {
            super.draw(canvas);
            android.graphics.Rect b = getBounds();
            float inset = b.width() * 0.3f;
            // Stroke width and inset follow the bounds. A 20 px icon gets a 2 px stroke and a 6 px
            // inset, so the cross spans the middle 8 px.
            mCross.setStrokeWidth(b.width() / 10f);
            canvas.drawLine(b.left + inset, b.top + inset, b.right - inset, b.bottom - inset, mCross);
            canvas.drawLine(b.right - inset, b.top + inset, b.left + inset, b.bottom - inset, mCross);
        }
    }
}
