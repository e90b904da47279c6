/*
 * Pairs a Baidu map LatLng with a time string that is cut off at its first dot.
 */
package com.renlera.track.model;

import com.baidu.mapapi.model.LatLng;

public class TrajectoryItem {
    public String at;
    public LatLng loc;

    public void setAt(String at) {
        // For example, "10:20:30.5" is kept as "10:20:30". A null argument throws
        // NullPointerException.
        if (at.contains(".")) {
            this.at = at.substring(0, at.indexOf("."));
        } else {
            this.at = at;
        }
    }
}
