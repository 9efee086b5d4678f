/*
 * Holds the wheel's position as currentItem plus scrollingOffset, a pixel remainder kept within
 * one item of it. Drags feed doScroll directly. Flings, animated setCurrentItem and the final
 * settling run the Scroller, whose steps computeScroll passes to doScroll. justify and afterScroll
 * settle a finished scroll with scrollingOffset back at 0. Item views are fetched from the adapter
 * per index and cached until the data, adapter or size changes; the height of item 0 spaces the
 * rows and sets the view's height to five rows.
 */
package com.ixdetra.nursing.expview.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.ixdetra.nursing.expview.widget.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker wheel. It shows VISIBLE_ITEMS rows of its adapter's views with the current item
 * in the middle between two lines. Dragging and flinging scroll it; when it stops it settles on the
 * nearest item. Item changes, taps on items and the start and end of each scroll are reported to
 * the listeners.
 */
public class WheelView extends View {

    /**
     * Rows that fit the measured height; onDraw draws one extra row above and below for rows
     * sliding in.
     */
    private static final int VISIBLE_ITEMS = 5;
    private static final int SCROLL_DURATION = 300;

    private WheelViewAdapter viewAdapter;
    private int currentItem = 0;
    /**
     * Height of item 0, measured lazily by getItemHeight; it stays 0 without items, and then
     * scrolling, taps and drawing do nothing.
     */
    private int itemHeight = 0;
    /** Pixels scrolled past the current item, towards the next item when positive. */
    private int scrollingOffset = 0;
    private boolean isScrollingPerformed;
    /**
     * Marks a Scroller run that ends exactly on an item, so afterScroll finishes instead of
     * settling again.
     */
    private boolean justifying;
    /**
     * Last Scroller y read; every fling or startScroll begins at 0, so this is reset to 0 along
     * with it.
     */
    private int lastScrollY;

    private final Scroller scroller;
    private final GestureDetector gestureDetector;
    private final Paint linePaint = new Paint();
    private final SparseArray<View> itemViews = new SparseArray<View>();

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
    private final List<OnWheelClickedListener> clickingListeners = new ArrayList<OnWheelClickedListener>();

    /**
     * Clearing the cache makes the next draw ask the adapter for fresh views; itemHeight is kept.
     */
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            itemViews.clear();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            itemViews.clear();
            invalidate();
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        linePaint.setColor(Color.LTGRAY);
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A new touch halts any fling or settling in place; the following up calls justify
                // to settle.
                scroller.forceFinished(true);
                justifying = false;
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                startScrolling();
                // distanceY is positive when the finger moves up, which moves towards later items.
                doScroll((int) distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                startScrolling();
                lastScrollY = 0;
                // The fling starts from 0 with unbounded limits and leaves the clamping to
                // doScroll. The velocity is negated so that an upward flick, whose velocityY is
                // negative, scrolls to later items.
                scroller.fling(0, 0, 0, (int) -velocityY, 0, 0, -0x7FFFFFFF, 0x7FFFFFFF);
                invalidate();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (itemHeight > 0 && viewAdapter != null) {
                    // Distance of the tap from the centre of the current item: with height 200,
                    // itemHeight 40 and offset 0, a tap at y 150 gives 50, which rounds to 1 item
                    // below.
                    int distance = (int) e.getY() - getHeight() / 2 + scrollingOffset;
                    int items = Math.round(distance / (float) itemHeight);
                    int index = currentItem + items;
                    if (index >= 0 && index < viewAdapter.getItemsCount()) {
                        for (OnWheelClickedListener listener : clickingListeners) {
                            listener.onItemClicked(WheelView.this, index);
                        }
                    }
                }
                return true;
            }
        });
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        if (viewAdapter != null) {
            viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        viewAdapter = adapter;
        if (viewAdapter != null) {
            viewAdapter.registerDataSetObserver(dataObserver);
        }
        itemViews.clear();
        // Reset so the new adapter's item 0 sets the row height; requestLayout then re-measures
        // the five-row height.
        itemHeight = 0;
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /**
     * Moves to the item, either at once or by scrolling there.
     */
    public void setCurrentItem(int index, boolean animated) {
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return;
        }
        // Clamped into range: with 10 items, index 12 becomes 9 and -1 becomes 0.
        index = Math.max(0, Math.min(index, viewAdapter.getItemsCount() - 1));
        if (animated && itemHeight > 0) {
            startScrolling();
            justifying = true;
            lastScrollY = 0;
            // The distance takes off the current remainder and ends exactly on the item;
            // justifying makes afterScroll stop there rather than settle.
            scroller.startScroll(0, 0, 0, (index - currentItem) * itemHeight - scrollingOffset, SCROLL_DURATION);
            invalidate();
        } else if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            scrollingOffset = 0;
            notifyChanged(old, currentItem);
            invalidate();
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void addClickingListener(OnWheelClickedListener listener) {
        clickingListeners.add(listener);
    }

    private void notifyChanged(int oldValue, int newValue) {
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    private void startScrolling() {
        if (!isScrollingPerformed) {
            isScrollingPerformed = true;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingStarted(this);
            }
        }
    }

    private void finishScrolling() {
        if (isScrollingPerformed) {
            isScrollingPerformed = false;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingFinished(this);
            }
        }
    }

    /**
     * Scrolls by delta pixels, stepping the current item each time the offset passes a whole item.
     * At either end the wheel stops on the last item.
     */
    private void doScroll(int delta) {
        if (viewAdapter == null || itemHeight == 0) return;
        int count = viewAdapter.getItemsCount();
        scrollingOffset += delta;
        // Division truncates toward zero: with itemHeight 40, current item 3 and offset 85, items
        // is 2, the current item becomes 5 and 5 px remain; an offset of -50 gives items -1,
        // current item 2 and -10 left.
        int items = scrollingOffset / itemHeight;
        int pos = currentItem + items;
        // At either end the remainder is set to whole items, so the subtraction below zeroes it
        // and the wheel holds at the first or last item.
        if (pos < 0) {
            items = -currentItem;
            pos = 0;
            scrollingOffset = items * itemHeight;
        } else if (pos >= count) {
            items = count - 1 - currentItem;
            pos = count - 1;
            scrollingOffset = items * itemHeight;
        }
        scrollingOffset -= items * itemHeight;
        if (pos != currentItem) {
            int old = currentItem;
            currentItem = pos;
            notifyChanged(old, currentItem);
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || viewAdapter == null) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        gestureDetector.onTouchEvent(event);
        // Runs after the detector, so a fling started by this up is still running and justify
        // waits for it.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            justify();
        }
        return true;
    }

    /**
     * Settles on the nearest item once the wheel has stopped.
     */
    private void justify() {
        // A running fling or settling is left to finish; afterScroll settles it at its end.
        if (!scroller.isFinished()) {
            return;
        }
        if (scrollingOffset != 0) {
            // Past half an item the wheel moves on to the neighbour, otherwise back to the current
            // item.
            justifying = true;
            lastScrollY = 0;
            // With itemHeight 40: an offset of 25 scrolls 15 on to the next item, -25 scrolls -15
            // to the previous one, and 10 scrolls -10 back.
            int target = Math.abs(scrollingOffset) > itemHeight / 2
                    ? (scrollingOffset > 0 ? itemHeight - scrollingOffset : -itemHeight - scrollingOffset)
                    : -scrollingOffset;
            scroller.startScroll(0, 0, 0, target, SCROLL_DURATION);
            invalidate();
        } else {
            finishScrolling();
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int currY = scroller.getCurrY();
            // The Scroller gives absolute positions; the change since the last read is applied as
            // a pixel delta.
            int delta = currY - lastScrollY;
            lastScrollY = currY;
            if (delta != 0) {
                doScroll(delta);
            }
            if (scroller.isFinished()) {
                afterScroll();
            } else {
                invalidate();
            }
        }
    }

    private void afterScroll() {
        // A settling run, or any run that stopped right on an item, ends the scroll; otherwise
        // settling follows.
        if (justifying || scrollingOffset == 0) {
            justifying = false;
            scrollingOffset = 0;
            invalidate();
            finishScrolling();
        } else {
            justify();
        }
    }

    private View getItemView(int index) {
        View view = itemViews.get(index);
        if (view == null) {
            // A null view from the adapter is neither cached nor drawn.
            view = viewAdapter.getItem(index, null, null);
            if (view == null) {
                return null;
            }
            // Measured at the current width, which is why a size change clears the cache.
            view.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, getWidth(), view.getMeasuredHeight());
            itemViews.put(index, view);
        }
        return view;
    }

    private int getItemHeight() {
        if (itemHeight == 0 && viewAdapter != null && viewAdapter.getItemsCount() > 0) {
            View view = viewAdapter.getItem(0, null, null);
            view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            itemHeight = view.getMeasuredHeight();
        }
        return itemHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Five rows tall, or 0 before an item height exists; the default width is 80dp.
        int height = getItemHeight() * VISIBLE_ITEMS;
        int width = (int) (80 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        itemViews.clear();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewAdapter == null || getItemHeight() == 0) {
            return;
        }
        int centerTop = (getHeight() - itemHeight) / 2;
        // half is 3, so rows -3 to 3 around the current item are drawn; the outer two slide into
        // view while scrolling.
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (index < 0 || index >= viewAdapter.getItemsCount()) {
                continue;
            }
            View view = getItemView(index);
            if (view == null) {
                continue;
            }
            canvas.save();
            // Rows move up by the remainder, and a view of another height is centred in its
            // itemHeight slot.
            canvas.translate(0, centerTop + i * itemHeight - scrollingOffset
                    + (itemHeight - view.getHeight()) / 2);
            view.draw(canvas);
            canvas.restore();
        }
        canvas.drawLine(0, centerTop, getWidth(), centerTop, linePaint);
        canvas.drawLine(0, centerTop + itemHeight, getWidth(), centerTop + itemHeight, linePaint);
    }
}
