// Stand-in for the Baidu location SDK's BDLocation: a plain bean (Gson-serialisable) for a fix.
package com.baidu.location;

public class BDLocation {
    public static final int TypeGpsLocation = 61, TypeOffLineLocation = 66, TypeNetWorkLocation = 161;

    private double latitude, longitude;
    private float radius;
    private int locType;
    private String coorType;

    public double getLatitude() { return latitude; }

    public void setLatitude(double latitude) { this.latitude = latitude; }

    public double getLongitude() { return longitude; }

    public void setLongitude(double longitude) { this.longitude = longitude; }

    public float getRadius() { return radius; }

    public void setRadius(float radius) { this.radius = radius; }

    public int getLocType() { return locType; }

    public void setLocType(int locType) { this.locType = locType; }

    public String getCoorType() { return coorType; }

    public void setCoorType(String coorType) { this.coorType = coorType; }
}
