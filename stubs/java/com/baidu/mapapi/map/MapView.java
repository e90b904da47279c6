// Stand-in for the Baidu map SDK's MapView. Map tiles need Baidu's renderer, which can't be had:
// this is a plain FrameLayout that draws its BaiduMap's overlays on a plain background, shows
// the info window and +/- zoom controls, passes a tap on a marker to the marker listener and
// moves the map centre with a finger drag.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap(this);
    private final LinearLayout zoomControls;
    private float downX, downY, lastX, lastY;
    private boolean dragging;

    public MapView(Context context) { this(context, null); }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        zoomControls = new LinearLayout(context);
        zoomControls.setOrientation(LinearLayout.VERTICAL);
        for (final int delta : new int[]{1, -1}) {
            Button b = new Button(context);
            b.setText(delta > 0 ? "+" : "-");
            b.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    map.zoomBy(delta);
                }
            });
            zoomControls.addView(b);
        }
        addView(zoomControls, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
    }

    public BaiduMap getMap() { return map; }

    public void showZoomControls(boolean show) { zoomControls.setVisibility(show ? VISIBLE : GONE); }

    // Nothing runs in the background, so pausing and resuming have nothing to do.
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.clear();
        map.destroyed = true;
    }

    @Override
    protected void onDraw(Canvas canvas) { map.draw(canvas); }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        map.layoutInfoWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        float x = e.getX(), y = e.getY();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.hypot(x - downX, y - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    dragging = true;
                    map.drag(0, 0, 0);
                }
                if (dragging) map.drag(1, lastX - x, lastY - y);
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) map.drag(2, 0, 0);
                else map.tap(x, y);
                return true;
            default:
                return super.onTouchEvent(e);
        }
    }
}
