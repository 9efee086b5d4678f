package com.ixdetra.nursing.expview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView that also shows the touches bound for its children (the month grid) to a gesture
 * detector, so flings over them still reach it. Touches it handles itself reach the detector
 * through the OnTouchListener its caller sets.
 */
public class FriendlyScrollView extends ScrollView {

    private GestureDetector mGestureDetector;

    public FriendlyScrollView(Context context) {
        super(context);
    }

    public FriendlyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGestureDetector(GestureDetector gestureDetector) {
        mGestureDetector = gestureDetector;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mGestureDetector != null) {
            mGestureDetector.onTouchEvent(ev);
        }
        return super.onInterceptTouchEvent(ev);
    }
}
