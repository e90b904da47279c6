// Stand-in for the Baidu map SDK's Polyline: a line through points, drawn on the map view.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public final class Polyline extends Overlay {
    private final List<LatLng> points;
    private final int width, color;

    Polyline(List<LatLng> points, int width, int color) {
        this.points = points;
        this.width = width;
        this.color = color;
    }

    public List<LatLng> getPoints() { return points; }

    @Override
    void draw(Canvas c, BaiduMap m) {
        Path path = new Path();
        for (LatLng p : points) {
            // Null points can only get here because this stub's PolylineOptions accepts them;
            // Baidu's rejects them.
            if (p == null) continue;
            PointF s = m.toScreen(p);
            if (path.isEmpty()) path.moveTo(s.x, s.y);
            else path.lineTo(s.x, s.y);
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(width);
        paint.setColor(color);
        c.drawPath(path, paint);
    }
}
