/*
 * Builds one query string holding both points and names, then sends it as a view intent to the
 * baidumap: scheme, or, when no installed app can handle that, as an http page request for a
 * browser. getInstance makes a new object on every call, holding only the context; nothing is
 * shared between calls.
 */
package com.renlera.track.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.baidu.mapapi.model.LatLng;

import java.util.Locale;

/**
 * Driving navigation in Baidu Map: the app when installed, else Baidu's web page in a browser.
 */
public class MapNaviUtil {

    private Context mContext;

    private MapNaviUtil(Context context) {
        mContext = context;
    }

    public static MapNaviUtil getInstance(Context context) {
        return new MapNaviUtil(context);
    }

    /**
     * Both points in BD-09.
     */
    public void openBaiduMap(LatLng origin, LatLng destination, String name) {
        // Locale.US keeps the decimal point a '.', and %f gives six decimals (39.9 becomes
        // 39.900000); the names are URI-encoded so a '|' or '&' in them can't split the query, and
        // a null name becomes empty.
        String points = String.format(Locale.US, "origin=latlng:%f,%f|name:%s&destination=latlng:%f,%f|name:%s",
                origin.latitude, origin.longitude, Uri.encode("我的位置"),
                destination.latitude, destination.longitude, Uri.encode(name == null ? "" : name));
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("baidumap://map/direction?" + points
                + "&coord_type=bd09ll&mode=driving&src=" + mContext.getPackageName()));
        // A null result means no activity resolves the baidumap: intent, so the same points go to
        // the web form instead.
        if (intent.resolveActivity(mContext.getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://api.map.baidu.com/direction?" + points
                    + "&coord_type=bd09ll&mode=driving&output=html&src=" + mContext.getPackageName()));
        }
        mContext.startActivity(intent);
    }
}
