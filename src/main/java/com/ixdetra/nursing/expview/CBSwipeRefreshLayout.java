/*
 * Decides per gesture whether a drag is horizontal. A drag that is horizontal is never
 * intercepted, so the child views handle it; every other event goes to the normal refresh
 * handling. The start point and the decision are kept between touch events and reset on each
 * ACTION_DOWN.
 */
package com.ixdetra.nursing.expview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Pull-to-refresh that leaves mostly horizontal drags to its children (month pager, week table,
 * swipe menus), so only a vertical pull starts a refresh.
 */
public class CBSwipeRefreshLayout extends SwipeRefreshLayout {

    /**
     * How far in pixels a finger may move before it counts as a drag, scaled for the screen
     * density.
     */
    private final int mTouchSlop;
    private float mStartX;
    private float mStartY;
    private boolean mHorizontal;

    public CBSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public CBSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mStartX = ev.getX();
                mStartY = ev.getY();
                // Each new gesture starts undecided, so an earlier horizontal drag does not block
                // this one.
                mHorizontal = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once a gesture is judged horizontal it stays so until the next ACTION_DOWN, even
                // if it later turns vertical.
                if (mHorizontal) {
                    return false;
                }
                float dx = Math.abs(ev.getX() - mStartX);
                float dy = Math.abs(ev.getY() - mStartY);
                // Example: with a slop of 8, dx 20 and dy 5 counts as horizontal, so the children
                // keep the events. With dx 6, the move is still under the slop and the superclass
                // decides.
                if (dx > mTouchSlop && dx > dy) {
                    mHorizontal = true;
                    return false;
                }
                break;
        }
        // Downs, undecided or vertical moves and every other action fall through to the normal
        // refresh logic.
        return super.onInterceptTouchEvent(ev);
    }
}
