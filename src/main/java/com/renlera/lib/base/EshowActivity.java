/*
 * A base activity that fixes the order of the setup steps in onCreate and gives subclasses helpers
 * for navigation, toasts and runtime permissions. It also builds Volley GET, POST and file-upload
 * requests. Each request helper builds a GsonRequest or FileRequest, sets caching or retry, and
 * hands it to the subclass through addToRequestQueue, so the subclass owns the queue. GET helpers
 * put their parameters in the URL through getParamsToUrl, and POST helpers pass the map to the
 * request.
 */
package com.renlera.lib.base;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.renlera.lib.utils.AppUtils;
import com.renlera.lib.volley.FileParams;
import com.renlera.lib.volley.FileRequest;
import com.renlera.lib.volley.GsonRequest;
import com.renlera.lib.volley.OtherResponseCallBack;
import com.renlera.lib.volley.ResponseCallBack;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public abstract class EshowActivity extends AppCompatActivity {

    /**
     * Within this class, only the two getData overloads without a shouldCache flag read this flag,
     * and they log the full URL.
     */
    protected boolean loggable = false;
    protected boolean cancelAble = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initCreate();
        setLayoutView();
        initView();
        requestData();
        addViewListener();
    }

    abstract protected void initCreate();

    abstract protected void setLayoutView();

    abstract protected void initView();

    abstract protected void requestData();

    abstract protected void addViewListener();

    /**
     * Every request helper below ends here, so requests go only to the queue the subclass
     * provides.
     */
    abstract protected <T> void addToRequestQueue(Request<T> req);

    protected void goToActivity(Class activity) {
        startActivity(new Intent(this, activity));
    }

    protected void goToActivity(Class activity, Bundle bundle) {
        Intent intent = new Intent(this, activity);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    protected void goToActivityForResult(Class activity, int requestCode) {
        startActivityForResult(new Intent(this, activity), requestCode);
    }

    protected void goToActivityForResult(Class activity, Bundle bundle, int requestCode) {
        Intent intent = new Intent(this, activity);
        intent.putExtras(bundle);
        startActivityForResult(intent, requestCode);
    }

    protected String getData(String uri, HashMap<String, String> data, OtherResponseCallBack responseCallBack) {
        if (data != null) {
            uri += "?" + getParamsToUrl(data);
        }
        if (loggable) {
            Log.e("GetUrl", uri);
        }
        GsonRequest gsonRequest = new GsonRequest(uri, responseCallBack);
        gsonRequest.setShouldCache(false);
        addToRequestQueue(gsonRequest);
        return gsonRequest.getCacheKey();
    }

    /**
     * This overload matches the one above, but the callback type selects a different GsonRequest
     * constructor.
     */
    protected String getData(String uri, HashMap<String, String> data, ResponseCallBack responseCallBack) {
        if (data != null) {
            uri += "?" + getParamsToUrl(data);
        }
        if (loggable) {
            Log.e("GetUrl", uri);
        }
        GsonRequest gsonRequest = new GsonRequest(uri, responseCallBack);
        gsonRequest.setShouldCache(false);
        addToRequestQueue(gsonRequest);
        return gsonRequest.getCacheKey();
    }

    /**
     * Unlike the overloads above, this one never logs the URL and lets the caller choose whether
     * Volley caches the response.
     */
    protected String getData(String uri, HashMap<String, String> data, boolean shouldCache, ResponseCallBack responseCallBack) {
        if (data != null) {
            uri += "?" + getParamsToUrl(data);
        }
        GsonRequest gsonRequest = new GsonRequest(uri, responseCallBack);
        gsonRequest.setShouldCache(shouldCache);
        addToRequestQueue(gsonRequest);
        return gsonRequest.getCacheKey();
    }

    /**
     * A null map becomes an empty one, so the three-argument GsonRequest constructor always gets a
     * body map. This overload returns getUrl() rather than the cache key.
     */
    protected String postData(String url, HashMap<String, String> data, ResponseCallBack responseCallBack) {
        if (data == null) data = new HashMap<>();
        GsonRequest gsonRequest = new GsonRequest(url, data, responseCallBack);
        gsonRequest.setShouldCache(false);
        addToRequestQueue(gsonRequest);
        return gsonRequest.getUrl();
    }

    protected String postData(String url, HashMap<String, String> data, boolean shouldCache, ResponseCallBack responseCallBack) {
        if (data == null) data = new HashMap<>();
        GsonRequest gsonRequest = new GsonRequest(url, data, responseCallBack);
        gsonRequest.setShouldCache(shouldCache);
        addToRequestQueue(gsonRequest);
        return gsonRequest.getCacheKey();
    }

    protected void postFileData(String url, FileParams data, ResponseCallBack responseCallBack) {
        FileRequest request = new FileRequest(url, data, responseCallBack);
        // The first attempt gets 3*60*1000 = 180000 ms with one retry. In Volley's policy a
        // backoff multiplier of 1 doubles the timeout to 360000 ms for that retry.
        request.setRetryPolicy(new DefaultRetryPolicy(3 * 60 * 1000, 1, 1f));
        addToRequestQueue(request);
    }

    /**
     * Joins the entries as key=value pairs separated by "&", with values URL-encoded as UTF-8, and
     * returns "" for a null map. The order of pairs follows the map's iteration order, so a
     * HashMap gives no fixed order.
     */
    public static String getParamsToUrl(final Map<String, String> params) {
        final StringBuilder buf = new StringBuilder();
        if (params == null) {
            return "";
        }
        for (final Map.Entry<String, String> param : params.entrySet()) {
            if (buf.length() > 0) {
                buf.append("&");
            }
            // TextUtils.isEmpty is true for both null and "", so such an entry contributes no
            // key=value pair.
            if (!TextUtils.isEmpty(param.getValue())) {
                buf.append(param.getKey());
                buf.append("=");
                try {
                    buf.append(URLEncoder.encode(param.getValue(), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    // If UTF-8 is reported unsupported, the raw, unencoded value is appended
                    // instead.
                    buf.append(param.getValue());
                }
            }
        }
        return buf.toString();
    }

    /**
     * Posting to the main looper lets network callbacks or other background threads call this. A
     * new Handler is made on each call.
     */
    protected void showToast(final String msg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(EshowActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * This overload takes a string resource id and uses makeText's int overload.
     */
    protected void showToast(final int msgId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(EshowActivity.this, msgId, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Below API 23 this returns true at once, because permissions are granted at install.
     * Otherwise a missing permission triggers a request and returns false, and the outcome arrives
     * later in onRequestPermissionsResult with the same requestCode.
     */
    protected boolean checkPermission(String permission, int requestCode) {
        boolean granted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            granted = false;
            requestPermissions(new String[]{permission}, requestCode);
        }
        return granted;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super, so the keyboard is hidden for whatever view still has focus.
        AppUtils.hideSoftInput(this, getCurrentFocus());
    }

}
