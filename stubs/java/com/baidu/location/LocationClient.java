// Stand-in for the Baidu location SDK's LocationClient. The location device (GPS, cell and Wi-Fi
// positioning through Baidu's server) can't be had: the position comes from a setting, the System
// property "stub.location" = "lat,lng" in BD-09 (default central Shanghai, where the seed devices are, 31.2362,121.4803). start() reports
// it to the registered listeners on the main thread, in the
// option's coordinate type (BD-09 as set, or turned into GCJ-02 with the public BD-09 formula).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    private final Runnable fix = new Runnable() {
        @Override
        public void run() {
            if (!started) return;
            BDLocation location = read();
            for (BDAbstractLocationListener l : new ArrayList<>(listeners)) l.onReceiveLocation(location);
            if (started && option.scanSpan >= 1000) main.postDelayed(this, option.scanSpan);
        }
    };

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) { this.option = option; }

    public void registerLocationListener(BDAbstractLocationListener listener) { listeners.add(listener); }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        if (started) return;
        started = true;
        main.post(fix);
    }

    public void stop() {
        started = false;
        main.removeCallbacks(fix);
    }

    private BDLocation read() {
        String[] v = System.getProperty("stub.location", "31.2362,121.4803").split(",");
        double lat = Double.parseDouble(v[0].trim()), lng = Double.parseDouble(v[1].trim());
        BDLocation l = new BDLocation();
        // Only "bd09ll" is kept; every other type gets GCJ-02 here, while the real client also
        // gives Baidu Mercator for "bd09".
        if (!"bd09ll".equals(option.coorType)) {
            double x = lng - 0.0065, y = lat - 0.006, xPi = Math.PI * 3000.0 / 180.0;
            double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * xPi);
            double t = Math.atan2(y, x) - 0.000003 * Math.cos(x * xPi);
            lat = z * Math.sin(t);
            lng = z * Math.cos(t);
        }
        l.setLatitude(lat);
        l.setLongitude(lng);
        return l;
    }
}
