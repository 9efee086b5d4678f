/*
 * Children are measured with no height limit, their total is kept as contentHeight, and the layout
 * scrolls itself by its own scrollY, clamped to contentHeight minus its height.
 * onInterceptTouchEvent claims mostly vertical drags from the children. onTouchEvent then either
 * folds or unfolds the calendar once per gesture, or scrolls and flings. The calendars are found
 * by type on each call: a MonthView that is not a WeekView is the month, and a WeekView is the
 * week strip. Folding needs both as children.
 */
package com.ixdetra.nursing.expview.datepicker.calendar.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.OverScroller;

import org.joda.time.Months;

/**
 * Vertical LinearLayout of the schedule page (calendar, shifts, notices) that scrolls its
 * children when they are taller than itself. Vertical drags over any child scroll it; sideways
 * drags are left to the children (the calendar). At its top, an upward drag folds the month
 * calendar into the week strip of its selected day and a downward drag unfolds it again. The
 * pull-to-refresh around it may start only while it is scrolled to its top with the month shown.
 */
public class ScrollLayout extends LinearLayout {

    private final OverScroller scroller;
    private final int touchSlop;
    private final int minimumVelocity;
    private final int maximumVelocity;
    private VelocityTracker velocityTracker;
    /**
     * Height of all children laid out end to end, used as the scroll range.
     */
    private int contentHeight;
    private float downX;
    private float downY;
    private float lastY;
    private boolean dragging;
    private boolean folding;

    public ScrollLayout(Context context) {
        this(context, null);
    }

    public ScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        scroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minimumVelocity = configuration.getScaledMinimumFlingVelocity();
        maximumVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public void setSwipeRefreshWiew(SwipeRefreshLayout swipeRefreshLayout) {
        swipeRefreshLayout.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp(SwipeRefreshLayout parent, @Nullable View child) {
                // A scrolled layout or a folded calendar tells the refresh layout not to start.
                return canScrollVertically(-1) || folded();
            }
        });
    }

    /**
     * The children are measured at their full height; the layout itself takes the height it is
     * given.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An UNSPECIFIED height lets LinearLayout sum the children's full heights.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        contentHeight = getMeasuredHeight();
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? contentHeight : MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are placed over the full content height, not squeezed into the visible part.
        super.onLayout(changed, l, t, r, t + contentHeight);
        // Re-clamps the offset after the content or the view height changed.
        scrollTo(0, getScrollY());
    }

    private MonthView calendar(boolean week) {
        for (int i = 0; i < getChildCount(); i++) {
            // The result of instanceof WeekView is compared with the flag, so the same loop finds
            // either calendar.
            if (getChildAt(i) instanceof MonthView && getChildAt(i) instanceof WeekView == week) {
                return (MonthView) getChildAt(i);
            }
        }
        return null;
    }

    private boolean folded() {
        MonthView week = calendar(true);
        return week != null && week.getVisibility() == VISIBLE;
    }

    /** Folds (up) or unfolds the month calendar when at the top; false when nothing changes. */
    private boolean fold(boolean up) {
        MonthView month = calendar(false);
        WeekView week = (WeekView) calendar(true);
        // Folding happens only at the very top, and only when the calendar is not already in the
        // requested state.
        if (month == null || week == null || getScrollY() > 0 || folded() == up) {
            return false;
        }
        if (up) {
            week.showWeekOf(month.selectedDate);
        } else {
            month.selectedDate = week.selectedDate;
            // If the month shows March and the week's selected day is in May, months is 2, and the
            // month view pages forward by two in one step.
            int months = Months.monthsBetween(month.shownMonth, week.selectedDate.withDayOfMonth(1)).getMonths();
            if (months != 0) {
                month.page(months);
            }
        }
        month.setVisibility(up ? GONE : VISIBLE);
        week.setVisibility(up ? VISIBLE : GONE);
        return true;
    }

    private int maxScroll() {
        return Math.max(0, contentHeight - getHeight());
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(0, Math.max(0, Math.min(y, maxScroll())));
    }

    @Override
    protected int computeVerticalScrollRange() {
        return contentHeight;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = lastY = ev.getY();
                // A down during a running fling is taken as a drag at once, so the touch stops the
                // fling instead of reaching a child as a tap.
                dragging = !scroller.isFinished();
                scroller.forceFinished(true);
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = Math.abs(ev.getY() - downY);
                // Only a vertical move past the slop that exceeds the horizontal move is claimed;
                // sideways swipes stay with the calendar.
                if (!dragging && dy > touchSlop && dy > Math.abs(ev.getX() - downX)) {
                    dragging = true;
                    lastY = ev.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // When no child took the down, events arrive here directly, so the slop is checked
                // again before acting.
                if (!dragging && Math.abs(event.getY() - downY) <= touchSlop) {
                    break;
                }
                dragging = true;
                // A finger moving up (lastY above the new y) asks to fold, and a finger moving
                // down asks to unfold. Once a fold succeeds, folding holds for the rest of the
                // gesture, so nothing scrolls or flings. If fold declines, the move scrolls
                // instead.
                if (folding || lastY != event.getY() && fold(lastY > event.getY())) {
                    folding = true;
                    break;
                }
                scrollBy(0, (int) (lastY - event.getY()));
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                velocityTracker.computeCurrentVelocity(1000, maximumVelocity);
                int velocity = (int) velocityTracker.getYVelocity();
                if (!folding && Math.abs(velocity) > minimumVelocity) {
                    // The velocity is negated because content follows the finger, and the fling
                    // stays within 0 and maxScroll.
                    scroller.fling(0, getScrollY(), 0, -velocity, 0, 0, 0, maxScroll());
                    postInvalidate();
                }
                // fall through
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.recycle();
                velocityTracker = null;
                dragging = false;
                // Both flags are reset so the next gesture can fold again.
                folding = false;
                break;
        }
        return true;
    }
}
