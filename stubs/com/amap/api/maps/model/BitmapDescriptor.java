package com.amap.api.maps.model;

/** Stand-in for the AMap 3D map's BitmapDescriptor (not served): the drawable it was made from. */
public final class BitmapDescriptor {
    public final int resId;

    BitmapDescriptor(int resId) {
        this.resId = resId;
    }
}
