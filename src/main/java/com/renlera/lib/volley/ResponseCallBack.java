package com.renlera.lib.volley;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * The enveloped sibling of OtherResponseCallBack: the server answers
 * {"status","msg","data",...}; status "0" is success, anything else ("-9": the token is no longer
 * valid) a failure with msg. T is the type of data, or of the whole body when parseAll is true; a
 * raw (untyped) callback gets data as a plain Object.
 */
public abstract class ResponseCallBack<T> {

    /**
     * GsonRequest takes this in its constructor and calls it with the parsed body.
     */
    public Response.Listener<JsonElement> listener;

    public Response.ErrorListener errorListener;

    public ResponseCallBack(Context context) {
        this(context, false);
    }

    public ResponseCallBack(final Context context, final boolean parseAll) {
        listener = new Response.Listener<JsonElement>() {
            @Override
            public void onResponse(JsonElement response) {
                if (!response.isJsonObject()) {
                    // Code "V" marks failures with no server status: a body that is not an object
                    // here, or a network error with no response.
                    onFailResponse("V", "数据解析错误");
                    return;
                }
                JsonObject body = response.getAsJsonObject();
                String status = string(body, "status");
                String msg = string(body, "msg");
                // A missing status is null and counts as a failure.
                if (!"0".equals(status)) {
                    onFailResponse(status, msg);
                    return;
                }
                JsonElement data = body.get("data");
                // Parsed before the empty-list check, so the default onNodataResponse still gets a
                // typed value. Missing data gives null unless parseAll is set.
                T result = new Gson().fromJson(parseAll ? body : data, getGenericType());
                // Only an empty JSON array counts as no data. Null data or an empty object goes to
                // onSuccessResponse.
                if (data != null && data.isJsonArray() && data.getAsJsonArray().size() == 0) {
                    empty = result;
                    onNodataResponse(status, msg);
                } else {
                    onSuccessResponse(result, status, msg);
                }
            }
        };
        errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error.networkResponse != null) {
                    // The HTTP status as text, e.g. "500", whenever the server answered.
                    onFailResponse(error.networkResponse.statusCode + "", VolleyErrorHelper.getMessage(error, context));
                } else {
                    onFailResponse("V", VolleyErrorHelper.getMessage(error, context));
                }
            }
        };
    }

    /** The parsed payload of an empty list answer, for the default onNodataResponse. */
    private T empty;

    private static String string(JsonObject body, String name) {
        JsonElement e = body.get(name);
        // Absent or JSON null gives null. A number gives its text, so status 0 and "0" both match.
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private Type getGenericType() {
        // Reads T from the direct subclass's declared superclass, e.g.
        // ResponseCallBack<List<MessageCount>> gives List<MessageCount>.
        Type type = getClass().getGenericSuperclass();
        if (type instanceof ParameterizedType) {
            return ((ParameterizedType) type).getActualTypeArguments()[0];
        }
        return Object.class;
    }

    public abstract void onSuccessResponse(T data, String code, String msg);

    public abstract void onFailResponse(String code, String msg);

    /**
     * An empty list came back; by default the success path handles it (it clears its list).
     */
    public void onNodataResponse(String code, String msg) {
        onSuccessResponse(empty, code, msg);
    }
}
