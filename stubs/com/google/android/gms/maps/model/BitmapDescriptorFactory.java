package com.google.android.gms.maps.model;

/** Stand-in for Google Maps' BitmapDescriptorFactory (not served). */
public final class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resId) {
        return new BitmapDescriptor(resId);
    }
}
