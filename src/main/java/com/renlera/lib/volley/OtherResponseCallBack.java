/*
 * Adapts Volley's listeners to typed callbacks. On success, Gson turns the JsonElement into the
 * type argument T that the subclass declares. On failure, the error becomes a code string and a
 * message from VolleyErrorHelper. The subclass must directly parameterize this class, for example
 * new OtherResponseCallBack<User>(ctx){}, for T to be found at runtime.
 */
package com.renlera.lib.volley;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class OtherResponseCallBack<T> {

    public Response.Listener<JsonElement> listener = new Response.Listener<JsonElement>() {
        @Override
        public void onResponse(JsonElement response) {
            // A new Gson is created for each response, and the target type is looked up again on
            // each call.
            onSuccessResponse(new Gson().fromJson(response, getGenericType(0)));
        }
    };

    public Response.ErrorListener errorListener;

    public OtherResponseCallBack(final Context context) {
        errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // With a server response the code is the HTTP status, such as "404". Without one,
                // as on timeouts or no connection, the code is "V".
                if (error.networkResponse != null) {
                    onFailResponse(error.networkResponse.statusCode + "", VolleyErrorHelper.getMessage(error, context));
                } else {
                    onFailResponse("V", VolleyErrorHelper.getMessage(error, context));
                }
            }
        };
    }

    /**
     * Reads the direct superclass's generic arguments. For new OtherResponseCallBack<User>(ctx){}
     * and index 0 it returns User. If the superclass is not parameterized, it returns that raw
     * superclass type. An index outside the arguments throws.
     */
    private Type getGenericType(int index) {
        Type type = getClass().getGenericSuperclass();
        if (type instanceof ParameterizedType) {
            Type[] params = ((ParameterizedType) type).getActualTypeArguments();
            if (index >= params.length || index < 0) {
                throw new RuntimeException("Index outof bounds");
            }
            return params[index];
        }
        return type;
    }

    public abstract void onSuccessResponse(T result);

    public abstract void onFailResponse(String code, String msg);
}
