package com.google.android.gms.maps.model;

/** Stand-in for Google Maps' BitmapDescriptor (not served): the drawable it was made from. */
public final class BitmapDescriptor {
    public final int resId;

    BitmapDescriptor(int resId) {
        this.resId = resId;
    }
}
