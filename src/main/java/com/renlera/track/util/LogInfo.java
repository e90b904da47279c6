package com.renlera.track.util;

import android.util.Log;

import com.renlera.download.utils.LogUtil;

/**
 * The app's log calls, passed on to LogUtil (its "LOG" tag and on/off switch). A null message is
 * logged as "null" instead of failing in Log.
 */
public class LogInfo {

    public static void e(String value) {
        LogUtil.e(String.valueOf(value));
    }

    public static void e(Throwable e) {
        // The whole stack trace goes out as one message.
        LogUtil.e(Log.getStackTraceString(e));
    }
}
