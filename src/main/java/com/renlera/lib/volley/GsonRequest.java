package com.renlera.lib.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.Map;

/**
 * A GET (no params) or form POST (params) whose answer is parsed into a JsonElement and handed
 * to the callback's listener.
 */
public class GsonRequest extends Request<JsonElement> {

    private final Response.Listener<JsonElement> listener;
    private final Map<String, String> params;

    /**
     * GET: params stays null.
     */
    public GsonRequest(String url, OtherResponseCallBack callBack) {
        super(Method.GET, url, callBack.errorListener);
        listener = callBack.listener;
        params = null;
    }

    public GsonRequest(String url, ResponseCallBack callBack) {
        super(Method.GET, url, callBack.errorListener);
        listener = callBack.listener;
        params = null;
    }

    /**
     * POST: Volley form-encodes the map returned by getParams.
     */
    public GsonRequest(String url, Map<String, String> params, ResponseCallBack callBack) {
        super(Method.POST, url, callBack.errorListener);
        listener = callBack.listener;
        this.params = params;
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    @Override
    protected Response<JsonElement> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from Content-Type, with UTF-8 when none is named.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            return Response.success(JsonParser.parseString(json), HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JsonElement response) {
        // Volley delivers on the main thread by default, so the callback may touch views.
        listener.onResponse(response);
    }
}
