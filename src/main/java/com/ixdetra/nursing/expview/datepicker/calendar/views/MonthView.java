/*
 * onDraw walks the grid from firstCell, one date per cell, reading shownMonth, selectedDate and
 * the three display flags. Below each day number it draws the mark from mCManager, or else a
 * festival name by MM-dd. onTouchEvent decides between a swipe and a tap from the first move past
 * touchSlop. A swipe claims the gesture from the parents and disables the refresh layout until
 * endSwipe. Subclasses can override rows, firstCell and isActive, and ScrollLayout writes
 * shownMonth and selectedDate and calls page directly.
 */
package com.ixdetra.nursing.expview.datepicker.calendar.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.ixdetra.nursing.expview.datepicker.calendar.cons.DPMode;

import org.joda.time.LocalDate;

import java.util.HashMap;
import java.util.Map;

/**
 * Month calendar drawn as six Sunday-first weeks (as the header row above it reads). A horizontal swipe pages to the next or previous
 * month; a tap picks a day of the shown month. Optionally it marks today, shows the names of fixed
 * festivals, and shows the user's classes per day once they are loaded into mCManager (the
 * deferred marks). Months are 1-based.
 */
public class MonthView extends View {

    /**
     * Keyed by month and day only, so each name appears on that date every year.
     */
    private static final Map<String, String> FESTIVALS = new HashMap<String, String>();

    static {
        FESTIVALS.put("01-01", "元旦");
        FESTIVALS.put("02-14", "情人节");
        FESTIVALS.put("03-08", "妇女节");
        FESTIVALS.put("03-12", "植树节");
        FESTIVALS.put("05-01", "劳动节");
        FESTIVALS.put("05-04", "青年节");
        FESTIVALS.put("05-12", "护士节");
        FESTIVALS.put("06-01", "儿童节");
        FESTIVALS.put("08-01", "建军节");
        FESTIVALS.put("09-10", "教师节");
        FESTIVALS.put("10-01", "国庆节");
        FESTIVALS.put("12-25", "圣诞节");
    }

    /**
     * Built with this view so loaded marks trigger a redraw of it; drawn only while
     * deferredDisplay is on.
     */
    public CalendarManager mCManager = new CalendarManager(this);

    /** First day of the shown month. */
    protected LocalDate shownMonth = LocalDate.now().withDayOfMonth(1);
    /**
     * Changed by pick, and by ScrollLayout when the week strip unfolds into the month.
     */
    protected LocalDate selectedDate = LocalDate.now();

    private DPMode mode = DPMode.SINGLE;
    private boolean festivalDisplay;
    private boolean todayDisplay;
    private boolean deferredDisplay;
    private OnDateChangeListener onDateChangeListener;
    private OnDatePickedListener onDatePickedListener;
    private SwipeRefreshLayout swipeRefreshLayout;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean swiping;
    /**
     * Enabled state of the refresh layout before a swipe, restored by endSwipe.
     */
    private boolean refreshWasEnabled;

    public MonthView(Context context) {
        this(context, null);
    }

    public MonthView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setDPMode(DPMode mode) {
        this.mode = mode;
    }

    public void setDate(int year, int month) {
        // Unlike page, this does not notify the date-change listener.
        shownMonth = new LocalDate(year, month, 1);
        invalidate();
    }

    public void setFestivalDisplay(boolean festivalDisplay) {
        this.festivalDisplay = festivalDisplay;
        invalidate();
    }

    public void setTodayDisplay(boolean todayDisplay) {
        this.todayDisplay = todayDisplay;
        invalidate();
    }

    public void setDeferredDisplay(boolean deferredDisplay) {
        this.deferredDisplay = deferredDisplay;
        invalidate();
    }

    public void setOnDateChangeListener(OnDateChangeListener onDateChangeListener) {
        this.onDateChangeListener = onDateChangeListener;
    }

    public void setOnDatePickedListener(OnDatePickedListener onDatePickedListener) {
        this.onDatePickedListener = onDatePickedListener;
    }

    /**
     * The refresh layout is kept from taking over while the calendar is swiped sideways.
     */
    public void setSwipeRefreshWiew(SwipeRefreshLayout swipeRefreshLayout) {
        this.swipeRefreshLayout = swipeRefreshLayout;
    }

    /** The date in the top-left cell. */
    protected LocalDate firstCell() {
        // getDayOfWeek runs Monday 1 to Sunday 7, so % 7 maps Sunday to 0: a month starting on
        // Wednesday (3) goes back 3 days to Sunday, and one starting on Sunday starts at day 1.
        return shownMonth.minusDays(shownMonth.getDayOfWeek() % 7);
    }

    protected int rows() {
        // Six weeks always fit: at most 6 leading days plus 31 days is 37 cells, more than five
        // rows of 7.
        return 6;
    }

    /** Whether the date can be picked and is drawn in full colour. */
    protected boolean isActive(LocalDate date) {
        // The year is compared too, so the same month of another year is not active.
        return date.getMonthOfYear() == shownMonth.getMonthOfYear() && date.getYear() == shownMonth.getYear();
    }

    /**
     * Moves one month on (1) or back (-1) and tells the date-change listener.
     */
    protected void page(int direction) {
        // plusMonths rolls over years, so December plus one is January of the next year.
        // ScrollLayout may pass more than one month; any positive count fires onCommingNext once.
        shownMonth = shownMonth.plusMonths(direction);
        int year = shownMonth.getYear();
        int month = shownMonth.getMonthOfYear();
        if (onDateChangeListener != null) {
            onDateChangeListener.onDateChange(year, month);
            if (direction > 0) {
                onDateChangeListener.onCommingNext(year, month);
            } else {
                onDateChangeListener.onCommingPrev(year, month);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The width is split into 7 columns, and each row is 85% of a column width: width 700
        // gives 100 per column and rows of 85, so it asks for 510 unless the spec limits it.
        int cell = (int) (width / 7 * 0.85f);
        setMeasuredDimension(width, resolveSize(cell * rows(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellW = getWidth() / 7f;
        float cellH = getHeight() / (float) rows();
        LocalDate today = LocalDate.now();
        LocalDate date = firstCell();
        paint.setTextAlign(Paint.Align.CENTER);
        for (int r = 0; r < rows(); r++) {
            // The date moves with each column, so the grid continues into the next row and into
            // neighbouring months.
            for (int c = 0; c < 7; c++, date = date.plusDays(1)) {
                float cx = c * cellW + cellW / 2;
                float top = r * cellH;
                boolean active = isActive(date);
                // The selected date is highlighted only while its month is shown.
                boolean selected = active && date.equals(selectedDate);
                float radius = Math.min(cellW, cellH) * 0.42f;
                if (selected) {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(Color.parseColor("#3bbd79"));
                    canvas.drawCircle(cx, top + cellH / 2, radius, paint);
                } else if (todayDisplay && date.equals(today)) {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(density);
                    paint.setColor(Color.parseColor("#3bbd79"));
                    canvas.drawCircle(cx, top + cellH / 2, radius, paint);
                }
                paint.setStyle(Paint.Style.FILL);
                paint.setTextSize(15 * density);
                // White on the selection fill, black for days of the shown month, light grey for
                // neighbouring months.
                paint.setColor(selected ? Color.WHITE : active ? Color.BLACK : Color.LTGRAY);
                canvas.drawText(String.valueOf(date.getDayOfMonth()), cx, top + cellH * 0.45f, paint);

                String sub = null;
                int subColor = Color.parseColor("#3bbd79");
                // A class mark, when shown and present, takes the place of a festival name, which
                // is drawn in a different colour.
                if (deferredDisplay) {
                    sub = mCManager.getMark(date);
                }
                if (sub == null && festivalDisplay) {
                    sub = FESTIVALS.get(date.toString("MM-dd"));
                    subColor = Color.parseColor("#f05a4a");
                }
                // Days of neighbouring months never get a line below the number.
                if (sub != null && active) {
                    paint.setTextSize(10 * density);
                    paint.setColor(selected ? Color.WHITE : subColor);
                    canvas.drawText(sub, cx, top + cellH * 0.75f, paint);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                swiping = false;
                // Taking the down event is what lets the later moves and the up reach this view.
                return true;
            case MotionEvent.ACTION_MOVE:
                // A swipe needs horizontal travel past the slop that also exceeds vertical travel.
                // It is decided once per gesture.
                if (!swiping && Math.abs(event.getX() - downX) > touchSlop
                        && Math.abs(event.getX() - downX) > Math.abs(event.getY() - downY)) {
                    swiping = true;
                    // Stops the parents, such as ScrollLayout, from taking over the rest of the
                    // gesture.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    if (swipeRefreshLayout != null) {
                        refreshWasEnabled = swipeRefreshLayout.isEnabled();
                        swipeRefreshLayout.setEnabled(false);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (swiping) {
                    float dx = event.getX() - downX;
                    // The swipe must cover more than a fifth of the width, such as 200 px on a
                    // 1000 px view. A leftward swipe (dx < 0) shows the next month.
                    if (Math.abs(dx) > getWidth() / 5f) {
                        page(dx < 0 ? 1 : -1);
                        invalidate();
                    }
                } else if (Math.abs(event.getY() - downY) < touchSlop) {
                    pick(event.getX(), event.getY());
                }
                endSwipe();
                return true;
            case MotionEvent.ACTION_CANCEL:
                endSwipe();
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void endSwipe() {
        if (swiping && swipeRefreshLayout != null) {
            // Only restores the state when this swipe disabled it.
            swipeRefreshLayout.setEnabled(refreshWasEnabled);
        }
        swiping = false;
    }

    private void pick(float x, float y) {
        // With width 700 each column is 100 px, so x 250 gives column 2; rows are found the same
        // way from the height.
        int c = (int) (x / (getWidth() / 7f));
        int r = (int) (y / (getHeight() / (float) rows()));
        // Guards against a finger lifted outside the view.
        if (c < 0 || c > 6 || r < 0 || r >= rows()) return;
        LocalDate date = firstCell().plusDays(r * 7 + c);
        // Only SINGLE mode picks, and only days of the shown month can be picked.
        if (mode != DPMode.SINGLE || !isActive(date)) return;
        selectedDate = date;
        invalidate();
        if (onDatePickedListener != null) {
            // The listener receives the date as text in yyyy.MM.dd form.
            onDatePickedListener.onDatePicked(date.toString("yyyy.MM.dd"));
        }
    }

    /**
     * After each page, onDateChange is called first, then onCommingNext or onCommingPrev with the
     * same year and month.
     */
    public interface OnDateChangeListener {
        void onDateChange(int year, int month);

        void onCommingNext(int year, int month);

        void onCommingPrev(int year, int month);
    }

    public interface OnDatePickedListener {
        void onDatePicked(String date);
    }
}
