/*
 * Static wrappers around Android's Log that forward a message at info, error, debug or verbose
 * level, either under the fixed tag "LOG" or under a tag the caller passes. One constant flag
 * gates every call.
 */
package com.renlera.download.utils;

import android.util.Log;

public final class LogUtil {
    private static final String TAG = "LOG";
    /**
     * A boxed Boolean fixed at true, so every wrapper logs. Each check unboxes it.
     */
    private static final Boolean IS_SHOW = true;

    /**
     * The private constructor keeps this static-only class from being instantiated.
     */
    private LogUtil() {
    }

    public static void i(String value) {
        if (IS_SHOW)
            Log.i(TAG, value);
    }

    public static void e(String value) {
        if (IS_SHOW)
            Log.e(TAG, value);
    }

    public static void d(String value) {
        if (IS_SHOW)
            Log.d(TAG, value);
    }

    public static void v(String value) {
        if (IS_SHOW)
            Log.v(TAG, value);
    }

    public static void i(String tag, String value) {
        if (IS_SHOW)
            Log.i(tag, value);
    }

    public static void e(String tag, String value) {
        if (IS_SHOW)
            Log.e(tag, value);
    }

    public static void d(String tag, String value) {
        if (IS_SHOW)
            Log.d(tag, value);
    }

    public static void v(String tag, String value) {
        if (IS_SHOW)
            Log.v(tag, value);
    }
}
