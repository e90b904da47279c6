/*
 * Base for the app's activities. initCreate sets up the stored settings and registers the activity
 * with the application, and initView binds ButterKnife views. Requests are tagged with the
 * activity and go on the application's queue; onDestroy cancels them unless cancelAble is false,
 * closes the loading dialog and unregisters the activity.
 */
package com.renlera.track.base;

import android.content.Context;

import com.android.volley.Request;
import com.renlera.lib.base.EshowActivity;
import com.renlera.track.TrackApplication;
import com.renlera.track.util.SharedPref;
import com.renlera.track.widget.LoadingDialog;

import butterknife.ButterKnife;

/**
 * The app's activities: stored settings, ButterKnife binding, the loading dialog, and requests on
 * the app-wide queue, cancelled with the activity unless setCancelAble(false).
 */
public class BaseActivity extends EshowActivity {

    protected SharedPref sharedPref;
    protected Context mContext;
    private LoadingDialog loadingDialog;

    @Override
    protected void initCreate() {
        mContext = this;
        sharedPref = new SharedPref(this);
        // Registration here is paired with removeActivity in onDestroy.
        TrackApplication.getInstance().addActivity(this);
    }

    @Override
    protected void setLayoutView() {
    }

    @Override
    protected void initView() {
        ButterKnife.bind(this);
    }

    @Override
    protected void requestData() {
    }

    @Override
    protected void addViewListener() {
    }

    @Override
    protected <T> void addToRequestQueue(Request<T> req) {
        // The tag is the activity itself, which is what cancelAll(this) in onDestroy matches.
        req.setTag(this);
        TrackApplication.getInstance().getRequestQueue().add(req);
    }

    protected void setLoggable(boolean loggable) {
        this.loggable = loggable;
    }

    protected void setCancelAble(boolean cancelAble) {
        this.cancelAble = cancelAble;
    }

    protected void showLoading() {
        // The dialog is made lazily on first use and reused on later calls.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.show();
    }

    protected void dismissLoading() {
        // The guard covers activities that never showed the dialog.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the window goes away, so no dialog is left attached to a
        // destroyed activity.
        dismissLoading();
        // When cancelAble is false, queued requests keep running after the activity is gone.
        if (cancelAble) {
            TrackApplication.getInstance().getRequestQueue().cancelAll(this);
        }
        TrackApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }
}
