/*
 * Builds a 42-entry string array for the shown month once, in the constructor, then serves those
 * entries to a 7-column grid as TextViews. The shown month is the current date plus a month
 * offset, and the weekday of its first day decides startPosition. Cells before that count up to
 * the previous month's last day, and cells after the month's end restart at 1. Shift names are
 * looked up in the map only while building, so a later change to result does not reach the cells.
 * setCurrentClick only moves the highlight, which appears on the next getView call.
 */
package com.ixdetra.nursing.expview.calendarview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixdetra.nursing.bean.NurseDayScheduleDetailModel;

import java.util.Map;

/**
 * Month grid of six Sunday-first weeks (as the grid headers read) (42 cells) for a 7-column GridView. Cells from
 * getStartPositon to getEndPosition are the days of the shown month; the others belong to the
 * neighbouring months and are greyed. Each cell reads "day.shift": the day number, then the shift
 * of that day from the result map (keyed "yyyy-MM-dd"), which is shown under the number. Today and
 * the clicked cell are highlighted.
 */
public class CalendarAdapter extends BaseAdapter {

    private static final int CELLS = 42;

    private final Context context;
    private final Resources res;
    private final SpecialCalendar sc = new SpecialCalendar();
    private final String[] dayNumber = new String[CELLS];
    private final int showYear;
    private final int showMonth;
    private final int startPosition;
    private final int endPosition;
    /**
     * Stays -1 unless the shown month is the current month.
     */
    private int todayPosition = -1;
    private int clickPosition = -1;

    public Map<String, NurseDayScheduleDetailModel> result;

    /**
     * The shown month is month_c + jumpMonth, folded into 1..12 with the years carried, the same
     * way the month screen titles it; jumpYear is not added on top.
     */
    public CalendarAdapter(Context context, Resources rs, int jumpMonth, int jumpYear, int year_c,
                           int month_c, int day_c, Map<String, NurseDayScheduleDetailModel> map) {
        this.context = context;
        this.res = rs;
        this.result = map;
        // Folding examples: month_c 11 plus an offset of 3 gives 14, which becomes month 2 of
        // year_c + 1. A sum of 12 gives month 12 of year_c, 0 gives December of year_c - 1, and
        // -11 gives January of year_c - 1.
        int month_num = month_c + jumpMonth;
        int year_num;
        if (month_num > 0) {
            if (month_num % 12 == 0) {
                year_num = year_c + month_num / 12 - 1;
                month_num = 12;
            } else {
                year_num = year_c + month_num / 12;
                month_num = month_num % 12;
            }
        } else {
            year_num = (year_c - 1) + month_num / 12;
            month_num = 12 + month_num % 12;
        }
        showYear = year_num;
        showMonth = month_num;

        int daysOfMonth = sc.getDaysOfMonth(sc.isLeapYear(showYear), showMonth);
        int prevMonth = showMonth == 1 ? 12 : showMonth - 1;
        int prevYear = showMonth == 1 ? showYear - 1 : showYear;
        int daysOfPrevMonth = sc.getDaysOfMonth(sc.isLeapYear(prevYear), prevMonth);
        // This is the Sunday-first column of the 1st, so a month starting on a Wednesday has
        // startPosition 3, and a 30-day month then ends at position 32.
        startPosition = sc.getWeekdayOfMonth(showYear, showMonth);
        endPosition = startPosition + daysOfMonth - 1;
        for (int i = 0; i < CELLS; i++) {
            if (i < startPosition) {
                // With startPosition 3 and a 30-day previous month, cells 0 to 2 read "28.", "29."
                // and "30.". Neighbouring months' days never get shift text.
                dayNumber[i] = (daysOfPrevMonth - startPosition + 1 + i) + ".";
            } else if (i <= endPosition) {
                int day = i - startPosition + 1;
                dayNumber[i] = day + "." + shiftOf(day);
                if (showYear == year_c && showMonth == month_c && day == day_c) {
                    todayPosition = i;
                }
            } else {
                dayNumber[i] = (i - endPosition) + ".";
            }
        }
    }

    /**
     * The day's current shift, or its expected shift marked with "期望", or "".
     */
    private String shiftOf(int day) {
        if (result == null) return "";
        // Keys are zero-padded, so month 3 and day 5 look up a key ending in -03-05.
        String key = String.format("%04d-%02d-%02d", showYear, showMonth, day);
        NurseDayScheduleDetailModel model = result.get(key);
        if (model == null) return "";
        // A current shift wins over an expected one, which is shown with the 期望 prefix. A model
        // with neither gives an empty shift.
        if (!TextUtils.isEmpty(model.getCurrentShiftName())) return model.getCurrentShiftName();
        if (!TextUtils.isEmpty(model.getExceptShiftName())) return "期望" + model.getExceptShiftName();
        return "";
    }

    @Override
    public int getCount() {
        return CELLS;
    }

    @Override
    public Object getItem(int position) {
        return dayNumber[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv = (TextView) convertView;
        if (tv == null) {
            tv = new TextView(context);
            tv.setGravity(Gravity.CENTER);
            int height = (int) (52 * res.getDisplayMetrics().density);
            tv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        }
        // Splitting at the first dot only keeps any dot inside a shift name. An entry like "28."
        // yields an empty second part, so neighbouring days and days without a shift show the
        // number alone.
        String[] parts = dayNumber[position].split("\\.", 2);
        String text = parts[0];
        if (parts.length > 1 && parts[1].length() > 0) {
            text = text + "\n" + parts[1];
        }
        tv.setText(text);
        boolean inMonth = startPosition <= position && position <= endPosition;
        tv.setTextColor(inMonth ? Color.BLACK : Color.LTGRAY);
        tv.setTypeface(null, position == todayPosition ? Typeface.BOLD : Typeface.NORMAL);
        // The clicked cell's colour wins over today's, and today stays bold either way.
        if (position == clickPosition) {
            tv.setBackgroundColor(Color.parseColor("#a5d6a7"));
        } else if (position == todayPosition) {
            tv.setBackgroundColor(Color.parseColor("#e0f2f1"));
        } else {
            tv.setBackgroundColor(Color.WHITE);
        }
        return tv;
    }

    public int getStartPositon() {
        return startPosition;
    }

    public int getEndPosition() {
        return endPosition;
    }

    /**
     * Returns the raw day.shift entry, not a date. The year and month come from getShowYear and
     * getShowMonth.
     */
    public String getDateByClickItem(int position) {
        return dayNumber[position];
    }

    public String getShowYear() {
        return String.valueOf(showYear);
    }

    public String getShowMonth() {
        return String.valueOf(showMonth);
    }

    public void setCurrentClick(int position) {
        clickPosition = position;
    }

    /**
     * Returns the adapter's own array, so writes to it change what the grid shows.
     */
    public String[] getDayNumber() {
        return dayNumber;
    }
}
