package com.ixdetra.nursing.expview.datepicker.calendar.views;

import android.content.Context;
import android.util.AttributeSet;

import org.joda.time.LocalDate;

/**
 * One-week strip of the calendar, Sunday to Saturday. A horizontal swipe pages by a week; every
 * day of the strip can be picked.
 */
public class WeekView extends MonthView {

    /** A day of the shown week. */
    private LocalDate shownWeek = LocalDate.now();

    public WeekView(Context context) {
        super(context);
    }

    public WeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the week of today when today is in that month, else the week of the month's 1st.
     */
    @Override
    public void setDate(int year, int month) {
        super.setDate(year, month);
        LocalDate today = LocalDate.now();
        shownWeek = today.getYear() == year && today.getMonthOfYear() == month ? today : new LocalDate(year, month, 1);
        invalidate();
    }

    /** Shows the week of the date, with the date picked. */
    void showWeekOf(LocalDate date) {
        shownWeek = date;
        selectedDate = date;
        invalidate();
    }

    @Override
    protected LocalDate firstCell() {
        return shownWeek.minusDays(shownWeek.getDayOfWeek() % 7);
    }

    @Override
    protected int rows() {
        return 1;
    }

    @Override
    protected boolean isActive(LocalDate date) {
        return true;
    }

    @Override
    protected void page(int direction) {
        shownWeek = shownWeek.plusWeeks(direction);
    }
}
