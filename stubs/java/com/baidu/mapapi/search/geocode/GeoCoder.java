// Stand-in for the Baidu search SDK's GeoCoder. Baidu's geocoding server can't be had: a reverse
// lookup answers later on the main thread, to the listener set at that time, with an address
// made from the coordinates ("lat,lng", 6 decimals); a point off the globe is RESULT_NOT_FOUND.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.Locale;

public class GeoCoder {
    private final Handler main = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;
    private boolean destroyed;

    public static GeoCoder newInstance() { return new GeoCoder(); }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        if (option == null || option.location == null) throw new IllegalArgumentException("option or its location is null");
        if (destroyed) return false;
        final LatLng p = option.location;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || listener == null) return;
                boolean valid = Math.abs(p.latitude) <= 90 && Math.abs(p.longitude) <= 180;
                listener.onGetReverseGeoCodeResult(new ReverseGeoCodeResult(valid
                        ? String.format(Locale.US, "%.6f,%.6f", p.latitude, p.longitude) : null));
            }
        });
        return true;
    }

    public void destroy() { destroyed = true; }
}
