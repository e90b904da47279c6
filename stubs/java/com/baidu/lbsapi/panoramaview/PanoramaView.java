// Stand-in for the Baidu panorama (street view) SDK's PanoramaView. The street imagery and its
// renderer can't be had: this is a plain view that, for each setPanorama, reports on the main
// thread onLoadPanoramaBegin and then onLoadPanoramaEnd with the point as JSON, or
// onLoadPanoramaError for a point outside China, where Baidu has no street view.
package com.baidu.lbsapi.panoramaview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.Locale;

public class PanoramaView extends FrameLayout {
    public enum ImageDefinition { ImageDefinitionLow, ImageDefinitionMiddle, ImageDefinitionHigh }

    private final Handler main = new Handler(Looper.getMainLooper());
    private PanoramaViewListener listener;
    private ImageDefinition level = ImageDefinition.ImageDefinitionMiddle;
    private boolean destroyed;

    public PanoramaView(Context context) { this(context, null); }

    public PanoramaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFF5A6B7C);
    }

    public void setPanoramaImageLevel(ImageDefinition level) { this.level = level; }

    public void setPanoramaViewListener(PanoramaViewListener listener) { this.listener = listener; }

    /**
     * coordType is ignored here; the real view reads lon and lat in that coordinate type.
     */
    public void setPanorama(final double lon, final double lat, int coordType) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || listener == null) return;
                listener.onLoadPanoramaBegin();
                if (lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271)
                    listener.onLoadPanoramaError("no panorama at " + lat + "," + lon);
                else
                    listener.onLoadPanoramaEnd(String.format(Locale.US, "{\"X\":%.6f,\"Y\":%.6f,\"level\":\"%s\"}", lon, lat, level));
            }
        });
    }

    // Nothing is rendered, so pausing and resuming have nothing to do.
    public void onPause() {
    }

    public void onResume() {
    }

    public void destroy() { destroyed = true; }
}
