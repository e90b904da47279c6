package com.renlera.track.util;

import com.renlera.lib.utils.DateFormatUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date helpers under the names the app calls; the formatting itself is DateFormatUtil's.
 */
public class DateFct {

    /**
     * Time from start to now ("yyyy-MM-dd HH:mm:ss" both) as "X天Y时Z分"; the day part only when
     * there is one. Empty when either time is missing.
     */
    public static String getBlanceDays(String start, String now) {
        if (start == null || now == null) {
            return "";
        }
        // Difference in milliseconds; a now earlier than start gives a negative value. Example: 1
        // day 2 h 5 min is 93,900,000 ms, giving "1天" plus the time string for the remaining
        // 7,500,000 ms.
        long time = DateFormatUtil.getLongDate(now) - DateFormatUtil.getLongDate(start);
        // 86,400,000 ms fits in an int, so the product does not overflow before it is widened to
        // long.
        long day = 24 * 60 * 60 * 1000;
        return (time >= day ? time / day + "天" : "") + DateFormatUtil.getTimeString(time % day);
    }

    public static String getCurrentTimeFormat(String pattern) {
        return DateFormatUtil.getStringDateFormat(new Date(), pattern);
    }

    /**
     * Now as "yyyy-MM-dd HH:mm:ss".
     */
    public static String getCurrentTimeStamp() {
        return DateFormatUtil.getStringDateTimeFormat(new Date());
    }

    /**
     * Returns null when the text does not match the pattern.
     */
    public static Date getString2Date(String text, String pattern) {
        try {
            // A new format is made on each call because SimpleDateFormat is not thread-safe.
            return new SimpleDateFormat(pattern).parse(text);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getDate2Str(Date date, String pattern) {
        return DateFormatUtil.getStringDateFormat(date, pattern);
    }
}
