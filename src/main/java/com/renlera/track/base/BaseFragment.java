/*
 * Base for the app's fragments. onAttach loads the stored settings. GET and POST helpers build
 * GsonRequests, which are uncached and tagged with the fragment, on the application's request
 * queue. onDestroyView releases the ButterKnife binding, and onDestroy cancels every request
 * tagged with the fragment. Toasts are posted to the main thread, so callbacks on any thread can
 * use them.
 */
package com.renlera.track.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Request;
import com.renlera.lib.base.EshowActivity;
import com.renlera.lib.volley.GsonRequest;
import com.renlera.lib.volley.OtherResponseCallBack;
import com.renlera.lib.volley.ResponseCallBack;
import com.renlera.track.TrackApplication;
import com.renlera.track.util.SharedPref;

import java.util.HashMap;

import butterknife.Unbinder;

/**
 * The app's fragments: stored settings and the same GET/POST helpers as the activities, on the
 * app-wide queue, cancelled when the fragment is destroyed.
 */
public class BaseFragment extends Fragment {

    protected View rootView;
    protected Unbinder unbinder;
    protected SharedPref sharedPref;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Settings are available from attach onward, before onCreateView.
        sharedPref = new SharedPref(context);
    }

    protected void getData(String uri, HashMap<String, String> data, ResponseCallBack responseCallBack) {
        // With data, the parameters are appended as a query: "uri" becomes "uri?" plus the text
        // from getParamsToUrl. With null data, the bare uri is sent.
        addToRequestQueue(new GsonRequest(data == null ? uri : uri + "?" + EshowActivity.getParamsToUrl(data), responseCallBack));
    }

    protected void getData(String uri, HashMap<String, String> data, OtherResponseCallBack responseCallBack) {
        addToRequestQueue(new GsonRequest(data == null ? uri : uri + "?" + EshowActivity.getParamsToUrl(data), responseCallBack));
    }

    protected void postData(String url, HashMap<String, String> data, ResponseCallBack responseCallBack) {
        // A null map is replaced by an empty one, so the POST request always gets a map.
        addToRequestQueue(new GsonRequest(url, data == null ? new HashMap<String, String>() : data, responseCallBack));
    }

    private void addToRequestQueue(Request<?> request) {
        // Caching is off, so each call goes to the server. The fragment tag lets onDestroy cancel
        // just this fragment's requests.
        request.setShouldCache(false);
        request.setTag(this);
        TrackApplication.getInstance().getRequestQueue().add(request);
    }

    protected void showToast(final String msg) {
        // Posting to the main looper lets the toast be shown from a network callback thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The application context keeps the toast working even after the fragment is
                // detached.
                Toast.makeText(TrackApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    protected void showToast(final int msgId) {
        showToast(TrackApplication.getInstance().getString(msgId));
    }

    protected void goToActivity(Class activity) {
        startActivity(new Intent(getActivity(), activity));
    }

    protected void goToActivity(Class activity, Bundle bundle) {
        startActivity(new Intent(getActivity(), activity).putExtras(bundle));
    }

    @Override
    public void onDestroyView() {
        // The unbinder is set to null after unbinding, so a second onDestroyView does not unbind
        // again.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Requests are cancelled here rather than in onDestroyView, so they survive while only the
        // view is torn down.
        TrackApplication.getInstance().getRequestQueue().cancelAll(this);
        super.onDestroy();
    }
}
