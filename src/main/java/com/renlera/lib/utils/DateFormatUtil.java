/*
 * Formats Dates with three fixed patterns or a caller-given one, parses a date-time string back to
 * epoch milliseconds, and renders a millisecond duration as hours and minutes. Each call builds
 * its own SimpleDateFormat, which uses the device's default locale and time zone.
 */
package com.renlera.lib.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatUtil {
    public static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    public static final String DATE_FORMAT = "yyyy-MM-dd";
    public static final String TIME_FORMAT = "HH:mm:ss";

    public static String getStringDateFormat(Date date, String dateFormat) {
        return new SimpleDateFormat(dateFormat).format(date);
    }

    public static String getStringDateTimeFormat(Date date) {
        return new SimpleDateFormat(DATE_TIME_FORMAT).format(date);
    }

    public static String getStringDateFormat(Date date) {
        return new SimpleDateFormat(DATE_FORMAT).format(date);
    }

    public static String getStringTimeFormat(Date date) {
        return new SimpleDateFormat(TIME_FORMAT).format(date);
    }

    /**
     * Expects the DATE_TIME_FORMAT pattern and returns 0 when parsing fails.
     */
    public static long getLongDate(String date) {
        long millis = 0;
        try {
            millis = new SimpleDateFormat(DATE_TIME_FORMAT).parse(date).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return millis;
    }

    /**
     * Whole hours and minutes are kept and seconds are dropped. For example, 5400000 ms gives hour
     * 1 and min 30, so the result is "1时30分". 90000 ms gives "1分", because a zero hour part is
     * omitted.
     */
    public static String getTimeString(long time) {
        int hour = (int) (time / (60 * 60 * 1000));
        int min = (int) (time % (60 * 60 * 1000) / (60 * 1000));
        StringBuilder builder = new StringBuilder();
        if (hour > 0) {
            builder.append(hour).append("时");
        }
        builder.append(min).append("分");
        return builder.toString();
    }

}
