package com.renlera.lib.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;

/**
 * A GET StringRequest that reads the charset from the response headers, taking UTF-8 where
 * they name none (Volley's own default is ISO-8859-1).
 */
public class HeaderStringRequest extends StringRequest {

    public HeaderStringRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, listener, errorListener);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        try {
            // UTF-8 is the fallback only when Content-Type names no charset.
            String parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // A charset name the platform does not know falls back to StringRequest's own parse.
            return super.parseNetworkResponse(response);
        }
    }
}
