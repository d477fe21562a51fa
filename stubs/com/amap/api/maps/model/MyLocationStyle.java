package com.amap.api.maps.model;

/** Stand-in for the AMap 3D map's MyLocationStyle (not served): the stand-in map draws the position as a plain dot. */
public class MyLocationStyle {
    public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
        return this;
    }

    public MyLocationStyle strokeColor(int color) {
        return this;
    }

    public MyLocationStyle strokeWidth(float width) {
        return this;
    }

    public MyLocationStyle radiusFillColor(int color) {
        return this;
    }
}
