package com.ixdetra.nursing.utils;

/**
 * Date text helpers.
 */
public class DateUtil {

    /**
     * Pads month and day of a "y-M-d" date to two digits: "2016-5-3" gives "2016-05-03".
     */
    public static String formatZeroMonthDate(String date) {
        String[] parts = date.split("-");
        if (parts.length != 3) {
            return date;
        }
        return parts[0] + "-" + (parts[1].length() == 1 ? "0" + parts[1] : parts[1])
                + "-" + (parts[2].length() == 1 ? "0" + parts[2] : parts[2]);
    }
}
