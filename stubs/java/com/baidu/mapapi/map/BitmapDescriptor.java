// Stand-in for the Baidu map SDK's BitmapDescriptor: keeps the bitmap or the resource it was made from.
package com.baidu.mapapi.map;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapDescriptor {
    private Bitmap bitmap;
    /** The drawable resource it was made from (0 for a bitmap). */
    private final int resourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
    }

    public Bitmap getBitmap() { return bitmap; }

    /** The bitmap, decoded from the resource on first use. */
    Bitmap bitmap(Resources res) {
        if (bitmap == null && resourceId != 0) bitmap = BitmapFactory.decodeResource(res, resourceId);
        return bitmap;
    }
}
