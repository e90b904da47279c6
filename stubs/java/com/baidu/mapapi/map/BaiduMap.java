// Stand-in for the Baidu map SDK's BaiduMap. The map renderer can't be had: this one keeps the
// overlays, the map status (centre, zoom, the box the view shows under a Web-Mercator projection)
// and the listeners the code sets; MapView draws the overlays on a plain background, a tap on a
// marker reaches the marker listener and a drag moves the centre. A status change set by code
// that moves the map is reported to onMapStatusChangeFinish later on the main thread, as the engine
// does when it is done.
// Test-facing: getOverlays() and clickMarker(Marker).
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1, MAP_TYPE_SATELLITE = 2;

    public interface OnMapStatusChangeListener {
        int REASON_GESTURE = 1;

        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    final MapView view;
    private final List<Overlay> overlays = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private LatLng target = new LatLng(39.915, 116.404);
    private float zoom = 12;
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private MyLocationData locationData;
    private InfoWindow infoWindow;
    private OnMapStatusChangeListener statusListener;
    private OnMarkerClickListener markerListener;
    boolean destroyed;
    private final Runnable finish = new Runnable() {
        @Override
        public void run() {
            if (statusListener != null && !destroyed) statusListener.onMapStatusChangeFinish(getMapStatus());
        }
    };

    BaiduMap(MapView view) { this.view = view; }

    public void setMapType(int type) {
        mapType = type;
        view.invalidate();
    }

    /**
     * This stub ignores the flag and draws no traffic layer, whereas BaiduMap shows live traffic
     * on the map when it is enabled.
     */
    public void setTrafficEnabled(boolean enabled) { }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        view.invalidate();
    }

    public void setMyLocationData(MyLocationData data) {
        locationData = data;
        view.invalidate();
    }

    public void setMapStatus(MapStatusUpdate update) {
        LatLng oldTarget = target;
        float oldZoom = zoom;
        move(update.target, update.zoom);
        if (target.latitude == oldTarget.latitude && target.longitude == oldTarget.longitude && zoom == oldZoom)
            return;   // the map did not move
        main.removeCallbacks(finish);
        main.post(finish);
    }

    public MapStatus getMapStatus() {
        return new MapStatus(target, zoom,
                new LatLngBounds(fromScreen(view.getWidth(), 0), fromScreen(0, view.getHeight())));
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) { markerListener = listener; }

    public final Overlay addOverlay(OverlayOptions options) {
        Overlay o = options.newOverlay();
        o.map = this;
        overlays.add(o);
        view.invalidate();
        return o;
    }

    public void clear() {
        for (Overlay o : overlays) o.map = null;
        overlays.clear();
        showInfoWindow(null);
        view.invalidate();
    }

    public void showInfoWindow(InfoWindow window) {
        if (infoWindow != null) view.removeView(infoWindow.view);
        infoWindow = window;
        if (window == null) return;
        View v = window.view;
        if (v.getParent() instanceof ViewGroup) ((ViewGroup) v.getParent()).removeView(v);
        view.addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** Test-facing: the overlays on the map, in the order they were added. */
    public List<Overlay> getOverlays() { return new ArrayList<>(overlays); }

    /** Test-facing: what a tap on the marker does. */
    public boolean clickMarker(Marker marker) {
        return markerListener != null && markerListener.onMarkerClick(marker);
    }

    void remove(Overlay o) {
        overlays.remove(o);
        o.map = null;
        view.invalidate();
    }

    private void move(LatLng newTarget, float newZoom) {
        if (newTarget != null) target = newTarget;
        if (!Float.isNaN(newZoom)) zoom = Math.max(3, Math.min(21, newZoom));
        view.requestLayout();
        view.invalidate();
    }

    void zoomBy(int delta) { setMapStatus(new MapStatusUpdate(null, zoom + delta)); }

    /** A finger drag: phase 0 starts, 1 moves the centre by (dx, dy) pixels, 2 ends. */
    void drag(int phase, float dx, float dy) {
        if (phase == 1) move(fromScreen(view.getWidth() / 2f + dx, view.getHeight() / 2f + dy), Float.NaN);
        if (statusListener == null) return;
        MapStatus s = getMapStatus();
        if (phase == 0) {
            statusListener.onMapStatusChangeStart(s);
            statusListener.onMapStatusChangeStart(s, OnMapStatusChangeListener.REASON_GESTURE);
        } else if (phase == 1) {
            statusListener.onMapStatusChange(s);
        } else {
            statusListener.onMapStatusChangeFinish(s);
        }
    }

    boolean tap(float x, float y) {
        for (int i = overlays.size() - 1; i >= 0; i--) {
            Overlay o = overlays.get(i);
            RectF r = o instanceof Marker ? ((Marker) o).bounds(this) : null;
            if (r != null && r.contains(x, y)) return clickMarker((Marker) o);
        }
        return false;
    }

    void draw(Canvas c) {
        c.drawColor(mapType == MAP_TYPE_SATELLITE ? 0xFF3E4A3B : 0xFFF2EFE9);
        for (Overlay o : overlays) o.draw(c, this);
        if (myLocationEnabled && locationData != null) {
            PointF p = toScreen(new LatLng(locationData.latitude, locationData.longitude));
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(0xFF2F80ED);
            c.drawCircle(p.x, p.y, 8 * view.getResources().getDisplayMetrics().density, paint);
        }
    }

    void layoutInfoWindow() {
        if (infoWindow == null || infoWindow.position == null) return;
        View v = infoWindow.view;
        PointF p = toScreen(infoWindow.position);
        int l = (int) (p.x - v.getMeasuredWidth() / 2f), t = (int) (p.y - v.getMeasuredHeight() + infoWindow.yOffset);
        v.layout(l, t, l + v.getMeasuredWidth(), t + v.getMeasuredHeight());
    }

    private double scale() { return 256 * Math.pow(2, zoom); }

    private static double mercX(double lng) { return (lng + 180) / 360; }

    private static double mercY(double lat) {
        double s = Math.sin(Math.toRadians(lat));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    PointF toScreen(LatLng p) {
        double s = scale();
        return new PointF((float) ((mercX(p.longitude) - mercX(target.longitude)) * s + view.getWidth() / 2.0),
                (float) ((mercY(p.latitude) - mercY(target.latitude)) * s + view.getHeight() / 2.0));
    }

    LatLng fromScreen(float x, float y) {
        double s = scale();
        double mx = mercX(target.longitude) + (x - view.getWidth() / 2.0) / s;
        double my = mercY(target.latitude) + (y - view.getHeight() / 2.0) / s;
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * my)))), mx * 360 - 180);
    }
}
