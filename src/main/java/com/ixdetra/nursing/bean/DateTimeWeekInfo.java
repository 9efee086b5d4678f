package com.ixdetra.nursing.bean;

import org.joda.time.DateTime;

/**
 * A week, given by its Monday; shown in the week picker as its first and last day.
 */
public class DateTimeWeekInfo {
    private DateTime dateTime;

    public DateTimeWeekInfo(DateTime dateTime) {
        this.dateTime = dateTime;
    }

    public DateTime getDateTime() {
        return dateTime;
    }

    @Override
    public String toString() {
        return dateTime.toString("yyyy.MM.dd") + "-" + dateTime.plusDays(6).toString("MM.dd");
    }
}
