package com.amap.api.maps.model;

/** Stand-in for the AMap 3D map's BitmapDescriptorFactory (not served). */
public final class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resId) {
        return new BitmapDescriptor(resId);
    }
}
