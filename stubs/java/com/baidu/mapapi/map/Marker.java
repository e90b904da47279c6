// Stand-in for the Baidu map SDK's Marker: an icon at a position; a tap on it reaches
// BaiduMap's OnMarkerClickListener.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {
    private LatLng position;
    private final BitmapDescriptor icon;
    private final float anchorX, anchorY, rotate;

    Marker(LatLng position, BitmapDescriptor icon, float anchorX, float anchorY, float rotate) {
        this.position = position;
        this.icon = icon;
        this.anchorX = anchorX;
        this.anchorY = anchorY;
        this.rotate = rotate;
    }

    public LatLng getPosition() { return position; }

    public void setPosition(LatLng position) {
        this.position = position;
        changed();
    }

    public BitmapDescriptor getIcon() { return icon; }

    /** Where the icon sits on the map view, or null when it can't be placed. */
    RectF bounds(BaiduMap m) {
        Bitmap b = icon == null ? null : icon.bitmap(m.view.getResources());
        if (b == null || position == null) return null;
        PointF p = m.toScreen(position);
        float l = p.x - anchorX * b.getWidth(), t = p.y - anchorY * b.getHeight();
        return new RectF(l, t, l + b.getWidth(), t + b.getHeight());
    }

    @Override
    void draw(Canvas c, BaiduMap m) {
        RectF r = bounds(m);
        if (r == null) return;
        PointF p = m.toScreen(position);
        c.save();
        c.rotate(-rotate, p.x, p.y);
        c.drawBitmap(icon.bitmap(m.view.getResources()), r.left, r.top, null);
        c.restore();
    }
}
