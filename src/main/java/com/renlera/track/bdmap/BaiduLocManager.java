/*
 * Gets a single position fix from the Baidu location client. The constructor sets bd09ll
 * coordinates and a zero scan span. startLocation registers a listener that, on the first fix,
 * unregisters itself, stops the client, stores the fix as JSON and posts it to the caller on the
 * main thread. getInstance builds a fresh manager on each call, so separate calls do not share a
 * client.
 */
package com.renlera.track.bdmap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.renlera.track.comm.Constants;
import com.renlera.track.util.SharedPref;

/**
 * One-shot positioning in Baidu coordinates (bd09ll, placed on the map as is). Each fix is saved as
 * the "location" setting and handed to the caller on the main thread.
 */
public class BaiduLocManager {

    private final Context mContext;
    private final LocationClient client;
    /**
     * This handler moves the result to the main thread, whatever thread the listener runs on.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private BaiduLocManager(Context context) {
        // The application context is kept, so the manager holds no reference to an activity.
        mContext = context.getApplicationContext();
        client = new LocationClient(mContext);
        LocationClientOption option = new LocationClientOption();
        option.setCoorType("bd09ll");
        // A scan span of 0 asks for one fix rather than periodic updates.
        option.setScanSpan(0);
        client.setLocOption(option);
    }

    public static BaiduLocManager getInstance(Context context) {
        return new BaiduLocManager(context);
    }

    public void startLocation(final OnLocationComplete complete) {
        client.registerLocationListener(new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(final BDLocation location) {
                // The listener removes itself and stops the client on the first fix, so the
                // callback fires once per startLocation.
                client.unRegisterLocationListener(this);
                client.stop();
                // The fix is saved before the callback runs, so the caller can already read it
                // from the settings.
                new SharedPref(mContext).setJsonInfo(Constants.LOCATION, location);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        complete.onLocationComplete(location);
                    }
                });
            }
        });
        client.start();
    }

    public interface OnLocationComplete {
        void onLocationComplete(BDLocation location);
    }
}
