/*
 * Sizes come from the adapter into widths and heights, where index 0 is the fixed first column or
 * header row and index k + 1 is body column or row k. setAdapter and data changes only set
 * dataChanged and request a layout. The next onMeasure runs buildCells, which hands the old cells
 * back as convertViews, fetches and measures every new cell, and adds them to the group. onLayout
 * places cells by hand, moving the header row and body by scrollX and scrollY. Drags and flings
 * change those offsets through scrollTo, always clamped to the content size.
 */
package com.ixdetra.nursing.expview.classtableview;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.ixdetra.nursing.expview.CBSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Table whose first row and first column stay in place while the body scrolls both ways beneath
 * them. All cells are built from the BaseTableAdapter at once (the week table is small), in row
 * order: the corner, the header row, then each row's first cell followed by its body cells. As in
 * a ListView, they are built at the next layout after setAdapter or a data change, not at once.
 * Views are handed back to the adapter as convertView by view type when the data changes.
 */
public class TableFixHeaders extends ViewGroup {

    private BaseTableAdapter adapter;
    /**
     * Body offset in pixels, kept by clampScroll between 0 and the content size minus the view
     * size.
     */
    private int scrollX;
    private int scrollY;
    /**
     * Length is columns + 1: widths[0] is the first column, widths[j + 1] is body column j;
     * heights follows the same layout for rows.
     */
    private int[] widths = new int[0];
    private int[] heights = new int[0];

    private View corner;
    private View[] headerRow = new View[0];
    private View[] firstColumn = new View[0];
    private View[][] body = new View[0][0];
    /**
     * One pool per adapter view type, indexed by getItemViewType; it is filled and drained only
     * inside buildCells and cleared at its end.
     */
    private final List<List<View>> recycled = new ArrayList<List<View>>();

    private final Scroller scroller;
    private VelocityTracker velocityTracker;
    private final int touchSlop;
    private final int minimumVelocity;
    private final int maximumVelocity;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private boolean dragging;
    /**
     * Set by setAdapter and the observer, and cleared by the next onMeasure, so the cells are
     * rebuilt during layout rather than at the call.
     */
    private boolean dataChanged;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged = true;
            requestLayout();
        }
    };

    public TableFixHeaders(Context context) {
        this(context, null);
    }

    public TableFixHeaders(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minimumVelocity = configuration.getScaledMinimumFlingVelocity();
        maximumVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public void setAdapter(BaseTableAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        // Pools and cell arrays are reset so no view of the old adapter is offered as convertView
        // to the new one; a null corner also makes buildCells skip recycling.
        recycled.clear();
        removeAllViewsInLayout();
        corner = null;
        headerRow = new View[0];
        firstColumn = new View[0];
        body = new View[0][0];
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        dataChanged = true;
        requestLayout();
    }

    /**
     * Lets the pull-to-refresh start only while the table is scrolled to its top.
     */
    public void setSwipeRefreshWiew(CBSwipeRefreshLayout swipeRefreshLayout) {
        swipeRefreshLayout.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp(SwipeRefreshLayout parent, @Nullable View child) {
                // Reporting that the table can still scroll up while its body is scrolled keeps
                // the refresh gesture from starting.
                return scrollY > 0;
            }
        });
    }

    /**
     * Null cells are skipped. The pool is chosen by the type the adapter gives the old position,
     * so that type must be below getViewTypeCount or the list lookup throws.
     */
    private void recycle(View view, int row, int column) {
        if (view != null) {
            recycled.get(adapter.getItemViewType(row, column)).add(view);
        }
    }

    /**
     * Takes the last pooled view of the same type, if any, then measures the adapter's result
     * exactly to its cell. Row or column -1 means the header row or first column, hence the + 1
     * into widths and heights, which must already match the current counts.
     */
    private View obtain(int row, int column) {
        List<View> pool = recycled.get(adapter.getItemViewType(row, column));
        View convertView = pool.isEmpty() ? null : pool.remove(pool.size() - 1);
        View view = adapter.getView(row, column, convertView, this);
        view.measure(MeasureSpec.makeMeasureSpec(widths[column + 1], MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(heights[row + 1], MeasureSpec.EXACTLY));
        return view;
    }

    /**
     * Asks the adapter for every cell, reusing the previous cells, and lays the table out again.
     */
    private void buildCells() {
        if (adapter == null) {
            return;
        }
        // Pools only grow, one per view type, so any type the adapter reports has a list.
        while (recycled.size() < adapter.getViewTypeCount()) {
            recycled.add(new ArrayList<View>());
        }
        int rows = adapter.getRowCount();
        int columns = adapter.getColumnCount();
        // A non-null corner means an earlier build exists whose cells can be reused.
        if (corner != null) {
            // The old cells keep the types they had at their old positions.
            recycle(corner, -1, -1);
            for (int j = 0; j < headerRow.length; j++) recycle(headerRow[j], -1, j);
            for (int i = 0; i < firstColumn.length; i++) {
                recycle(firstColumn[i], i, -1);
                for (int j = 0; j < body[i].length; j++) recycle(body[i][j], i, j);
            }
        }
        removeAllViewsInLayout();

        // With 3 columns, widths gets 4 entries: getWidth(-1) for the first column, then
        // getWidth(0) to getWidth(2).
        widths = new int[columns + 1];
        for (int j = -1; j < columns; j++) widths[j + 1] = adapter.getWidth(j);
        heights = new int[rows + 1];
        for (int i = -1; i < rows; i++) heights[i + 1] = adapter.getHeight(i);

        corner = obtain(-1, -1);
        headerRow = new View[columns];
        for (int j = 0; j < columns; j++) headerRow[j] = obtain(-1, j);
        firstColumn = new View[rows];
        body = new View[rows][columns];
        for (int i = 0; i < rows; i++) {
            firstColumn[i] = obtain(i, -1);
            for (int j = 0; j < columns; j++) body[i][j] = obtain(i, j);
        }
        // Added from back to front: the body scrolls under the fixed column and row, and the
        // corner covers both.
        for (int i = 0; i < rows; i++) {
            // addViewInLayout with preventRequestLayout true adds children without asking for
            // another layout pass, since this runs inside onMeasure.
            for (int j = 0; j < columns; j++) addViewInLayout(body[i][j], -1, generateDefaultLayoutParams(), true);
        }
        for (int i = 0; i < rows; i++) addViewInLayout(firstColumn[i], -1, generateDefaultLayoutParams(), true);
        for (int j = 0; j < columns; j++) addViewInLayout(headerRow[j], -1, generateDefaultLayoutParams(), true);
        addViewInLayout(corner, -1, generateDefaultLayoutParams(), true);
        // Pooled views that were not reused are dropped here.
        recycled.clear();
        // The content may have shrunk, so the old offset is pulled back into range.
        clampScroll();
        invalidate();
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    private static int sum(int[] sizes) {
        int total = 0;
        for (int size : sizes) total += size;
        return total;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (dataChanged) {
            dataChanged = false;
            buildCells();
        }
        // resolveSize keeps the content size unless the spec limits it: content 900 wide under
        // AT_MOST 720 measures 720, and under EXACTLY the spec size wins.
        setMeasuredDimension(resolveSize(sum(widths), widthMeasureSpec), resolveSize(sum(heights), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Nothing is placed until the first build has run.
        if (corner == null) return;
        clampScroll();
        corner.layout(0, 0, widths[0], heights[0]);
        // Header cells start after the first column, shifted left by scrollX. With widths {80,
        // 100, 100} and scrollX 50, they span 30 to 130 and 130 to 230; the part under the corner
        // is hidden because the corner is added last.
        int x = widths[0] - scrollX;
        for (int j = 0; j < headerRow.length; j++) {
            headerRow[j].layout(x, 0, x + widths[j + 1], heights[0]);
            x += widths[j + 1];
        }
        // Rows start below the header row, shifted up by scrollY; each body row restarts x from
        // the same left edge as the header row so the columns line up.
        int y = heights[0] - scrollY;
        for (int i = 0; i < firstColumn.length; i++) {
            int h = heights[i + 1];
            firstColumn[i].layout(0, y, widths[0], y + h);
            x = widths[0] - scrollX;
            for (int j = 0; j < body[i].length; j++) {
                body[i][j].layout(x, y, x + widths[j + 1], y + h);
                x += widths[j + 1];
            }
            y += h;
        }
    }

    /**
     * With sum(widths) 900 and width 720, maxX is 180: scrollX 250 becomes 180 and -10 becomes 0.
     * Content smaller than the view gives a limit of 0.
     */
    private void clampScroll() {
        int maxX = Math.max(0, sum(widths) - getWidth());
        int maxY = Math.max(0, sum(heights) - getHeight());
        scrollX = Math.max(0, Math.min(scrollX, maxX));
        scrollY = Math.max(0, Math.min(scrollY, maxY));
    }

    /**
     * Scrolls the body to the given offset from its top-left corner.
     */
    @Override
    public void scrollTo(int x, int y) {
        // The View scroll offset is not used; cells are moved by the layout that requestLayout
        // triggers, which reads scrollX and scrollY.
        scrollX = x;
        scrollY = y;
        clampScroll();
        requestLayout();
    }

    @Override
    public void scrollBy(int x, int y) {
        scrollTo(scrollX + x, scrollY + y);
    }

    @Override
    public void computeScroll() {
        // Runs on each frame while a fling is active, feeding the scroller's position through the
        // same clamped scrollTo.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops any running fling.
                scroller.forceFinished(true);
                downX = lastX = ev.getX();
                downY = lastY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // A move past touchSlop on either axis claims the gesture from the cells; lastX
                // and lastY restart there, so the slop distance is not added as a jump.
                if (Math.abs(ev.getX() - downX) > touchSlop || Math.abs(ev.getY() - downY) > touchSlop) {
                    dragging = true;
                    lastX = ev.getX();
                    lastY = ev.getY();
                }
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The tracker is made on the first event of a gesture and released on up or cancel.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Offset moves opposite to the finger: a finger going 30 px left gives +30 to
                // scrollX. The cast drops fractions of a pixel.
                scrollBy((int) (lastX - event.getX()), (int) (lastY - event.getY()));
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                // Units of 1000 give pixels per second, capped at the system maximum.
                velocityTracker.computeCurrentVelocity(1000, maximumVelocity);
                int vx = (int) velocityTracker.getXVelocity();
                int vy = (int) velocityTracker.getYVelocity();
                if (Math.abs(vx) > minimumVelocity || Math.abs(vy) > minimumVelocity) {
                    // Velocities are negated because content follows the finger; the bounds are
                    // the same limits clampScroll uses.
                    scroller.fling(scrollX, scrollY, -vx, -vy, 0, Math.max(0, sum(widths) - getWidth()),
                            0, Math.max(0, sum(heights) - getHeight()));
                    postInvalidate();
                }
                // fall through
            case MotionEvent.ACTION_CANCEL:
                // Reached on up and on cancel, so the tracker and drag state are reset after every
                // gesture.
                velocityTracker.recycle();
                velocityTracker = null;
                dragging = false;
                break;
        }
        return true;
    }
}
