// Stand-in for the Baidu map SDK's Overlay: something drawn on the map, with its extra info.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.os.Bundle;

public abstract class Overlay {
    BaiduMap map;
    private Bundle extraInfo;

    public void setExtraInfo(Bundle extraInfo) { this.extraInfo = extraInfo; }

    public Bundle getExtraInfo() { return extraInfo; }

    public void remove() { if (map != null) map.remove(this); }

    void changed() { if (map != null) map.view.invalidate(); }

    abstract void draw(Canvas canvas, BaiduMap map);
}
