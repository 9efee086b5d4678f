/*
 * Lets the rows of a ListView be reordered by dragging. A long press calls startDrag, which
 * snapshots the row into a bitmap and hides the row. While that bitmap exists, the touch handlers
 * capture every event: moves redraw the snapshot under the finger and scroll near the edges, and
 * release calls drop, which reorders the backing ArrayAdapter. Both drop and cancel end in
 * stopDrag, which restores the row and clears the drag state.
 */
package com.ixdetra.nursing.ui.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * List whose rows are reordered by drag and drop: a long press lifts a row, which then follows the
 * finger, and on release it moves to the row under the finger. The move is made in the
 * ArrayAdapter itself (remove, then insert), so the adapter's list holds the new order. Dragging
 * near the top or bottom edge scrolls the list.
 */
public class DragView extends ListView {

    /**
     * Non-null exactly while a drag is active, so the touch and draw methods use it as the drag
     * flag.
     */
    private Bitmap mDragBitmap;
    /**
     * A list position that still counts header views, or INVALID_POSITION when nothing is lifted.
     */
    private int mDragPosition = INVALID_POSITION;
    private View mDragView;
    /**
     * Finger Y in list coordinates, recorded on every down so that startDrag, which runs later
     * from the long press, knows where the finger grabbed.
     */
    private int mTouchY;
    /** Distance from the finger to the top of the lifted row. */
    private int mGrabOffset;
    private final Paint mPaint = new Paint();

    public DragView(Context context) {
        this(context, null);
    }

    public DragView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // An alpha of 200 out of 255 makes the lifted row slightly see-through.
        mPaint.setAlpha(200);
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                startDrag(view, position);
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mTouchY = (int) ev.getY();
        }
        // Once a drag has started, every later event is kept from the child rows so onTouchEvent
        // handles it.
        return mDragBitmap != null || super.onInterceptTouchEvent(ev);
    }

    private void startDrag(View view, int position) {
        view.setDrawingCacheEnabled(true);
        Bitmap cache = view.getDrawingCache();
        // With no drawing cache, such as for a row with zero size, no drag starts and the long
        // press is still consumed.
        if (cache == null) {
            view.setDrawingCacheEnabled(false);
            return;
        }
        // The cache is copied because disabling the drawing cache on the next line releases it.
        mDragBitmap = Bitmap.createBitmap(cache);
        view.setDrawingCacheEnabled(false);
        mDragPosition = position;
        // With the finger at y=130 and the row top at 100, the offset is 30, so the snapshot is
        // drawn 30 px above the finger, keeping the same spot under it.
        mGrabOffset = mTouchY - view.getTop();
        mDragView = view;
        // Only hidden, not removed, so the row still holds its place.
        view.setVisibility(View.INVISIBLE);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mDragBitmap == null) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                mTouchY = (int) ev.getY();
            }
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                mTouchY = (int) ev.getY();
                // With a height of 600 the edge band is 100 px, so a finger at y=40 scrolls up by
                // (100-40)/2 = 30 px on each move event, and scrolling speeds up nearer the edge.
                int edge = getHeight() / 6;
                if (mTouchY < edge) {
                    smoothScrollBy(-(edge - mTouchY) / 2, 0);
                } else if (mTouchY > getHeight() - edge) {
                    smoothScrollBy((mTouchY - getHeight() + edge) / 2, 0);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                drop((int) ev.getX(), (int) ev.getY());
                break;
            case MotionEvent.ACTION_CANCEL:
                stopDrag();
                break;
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    private void drop(int x, int y) {
        int target = pointToPosition(x, y);
        if (target == INVALID_POSITION) {
            // A release off any row maps to the first visible row when above the list and to the
            // last visible row otherwise, which also covers empty space below the last item.
            target = y < 0 ? getFirstVisiblePosition() : getLastVisiblePosition();
        }
        // Header views are subtracted to get indices in the wrapped adapter, and header positions
        // come out negative and are rejected below.
        int from = mDragPosition - getHeaderViewsCount();
        int to = target - getHeaderViewsCount();
        ListAdapter wrapped = getAdapter();
        if (wrapped instanceof HeaderViewListAdapter) {
            wrapped = ((HeaderViewListAdapter) wrapped).getWrappedAdapter();
        }
        // The adapter must be an ArrayAdapter, optionally wrapped for headers, or this cast
        // throws.
        ArrayAdapter<Object> adapter = (ArrayAdapter<Object>) wrapped;
        if (from >= 0 && to >= 0 && to < adapter.getCount() && from != to) {
            Object item = adapter.getItem(from);
            // Auto-notify is turned off so remove and insert do not each refresh the list. For
            // example, moving index 2 to 5 in a b c d e f leaves a b d e f c.
            adapter.setNotifyOnChange(false);
            adapter.remove(item);
            adapter.insert(item, to);
            adapter.setNotifyOnChange(true);
        }
        stopDrag();
        // The single refresh comes after stopDrag, so the list redraws with the hidden row visible
        // again.
        adapter.notifyDataSetChanged();
    }

    private void stopDrag() {
        View view = mDragView;
        mDragView = null;
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
        if (mDragBitmap != null) {
            // The bitmap was a copy owned here, so it is recycled at once.
            mDragBitmap.recycle();
            mDragBitmap = null;
        }
        mDragPosition = INVALID_POSITION;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mDragBitmap != null) {
            // Drawn after the children so the snapshot floats above them, always at the left edge.
            canvas.drawBitmap(mDragBitmap, 0, mTouchY - mGrabOffset, mPaint);
        }
    }
}
