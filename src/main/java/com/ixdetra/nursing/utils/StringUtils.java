package com.ixdetra.nursing.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * String checks and the date texts the screens show.
 */
public class StringUtils {
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    // With or without "http://" (URLs.saveServerAdd adds it), a host or IP, an optional port and path.
    private static final Pattern URL = Pattern.compile("^(https?://)?[\\w-]+(\\.[\\w-]+)*(:\\d{1,5})?(/\\S*)?$");
    private static final String[] WEEK_DAYS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    public static boolean isEmpty(String input) {
        return input == null || input.trim().length() == 0;
    }

    public static boolean isEmail(String email) {
        return email != null && EMAIL.matcher(email.trim()).matches();
    }

    public static boolean IsCheckUrl(String url) {
        return url != null && URL.matcher(url).matches();
    }

    /**
     * Drops trailing zeros of a decimal number and then a trailing dot: "8.0" gives "8", "7.50"
     * gives "7.5".
     */
    public static String subZeroAndDot(String s) {
        if (s != null && s.indexOf('.') > 0) {
            s = s.replaceAll("0+$", "");
            s = s.replaceAll("\\.$", "");
        }
        return s;
    }

    /**
     * Parses a "yyyy-MM-dd" date (months and days may lack the leading zero; anything after the
     * date is ignored); null when it is not one.
     */
    public static Date toShortDate(String date) {
        if (date == null) {
            return null;
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    public static Date toshorDate(String date) {
        return toShortDate(date);
    }

    public static String getStringDateShort(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    public static String getNowToday() {
        return getStringDateShort(new Date());
    }

    public static String getTime(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }

    public static String getLongDate(Long time) {
        return time == null ? "" : getTime(new Date(time));
    }

    public static String getShortDate(Long time) {
        return time == null ? "" : getStringDateShort(new Date(time));
    }

    /**
     * The weekday of a "yyyy-MM-dd" date, "星期一" to "星期日"; "" when it is not a date.
     */
    public static String getWeekOfDate(String date) {
        Date d = toShortDate(date);
        if (d == null) {
            return "";
        }
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        return WEEK_DAYS[c.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * Whether the second "yyyy-MM-dd" date is later than the first.
     */
    public static boolean compareBigdate(String first, String second) {
        Date d1 = toShortDate(first);
        Date d2 = toShortDate(second);
        return d1 != null && d2 != null && d2.after(d1);
    }

    /**
     * How long ago a time (epoch ms) was: "刚刚", "5分钟前", "3小时前", "昨天", "前天", "4天前", and
     * the date for anything older than ten days.
     */
    public static String friendly_time(Long time) {
        if (time == null) {
            return "";
        }
        Calendar now = Calendar.getInstance();
        long diff = now.getTimeInMillis() - time;
        if (diff < 60 * 1000L) {
            return "刚刚";
        }
        if (diff < 60 * 60 * 1000L) {
            return diff / (60 * 1000L) + "分钟前";
        }
        String today = getStringDateShort(now.getTime());
        String day = getShortDate(time);
        if (today.equals(day)) {
            return diff / (60 * 60 * 1000L) + "小时前";
        }
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        now.set(Calendar.HOUR_OF_DAY, 0);
        now.set(Calendar.MINUTE, 0);
        now.set(Calendar.SECOND, 0);
        now.set(Calendar.MILLISECOND, 0);
        long days = Math.round((now.getTimeInMillis() - c.getTimeInMillis()) / (24 * 60 * 60 * 1000.0));
        if (days == 1) {
            return "昨天";
        }
        if (days == 2) {
            return "前天";
        }
        if (days > 2 && days <= 10) {
            return days + "天前";
        }
        return day;
    }
}
