package com.renlera.lib.volley;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

/**
 * Turns a Volley error into the text shown to the user.
 */
public class VolleyErrorHelper {

    public static String getMessage(VolleyError error, Context context) {
        // None of the checked types extends another, so their order does not change the result.
        if (error instanceof TimeoutError) {
            return "网络请求超时，请稍后重试";
        }
        if (error instanceof NoConnectionError) {
            return "网络连接失败，请检查网络";
        }
        if (error instanceof AuthFailureError) {
            return "身份验证失败";
        }
        if (error instanceof ServerError) {
            return "服务器错误，请稍后重试";
        }
        if (error instanceof ParseError) {
            return "数据解析错误";
        }
        // Any other VolleyError gets this text, including a NetworkError that is not a
        // NoConnectionError.
        return "网络异常，请稍后重试";
    }
}
