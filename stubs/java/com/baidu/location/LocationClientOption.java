// Stand-in for the Baidu location SDK's LocationClientOption.
package com.baidu.location;

public class LocationClientOption {
    String coorType = "gcj02";
    int scanSpan;

    /** "bd09ll" gives Baidu map coordinates; anything else (the default "gcj02") gives GCJ-02. */
    public void setCoorType(String coorType) { this.coorType = coorType; }

    /** Below 1000 ms one fix per start(); otherwise a fix every scanSpan ms until stop(). */
    public void setScanSpan(int scanSpan) { this.scanSpan = scanSpan; }
}
