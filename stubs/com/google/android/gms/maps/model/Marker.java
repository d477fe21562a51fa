package com.google.android.gms.maps.model;

/** Stand-in for Google Maps' Marker (not served): the map keeps what was added. */
public final class Marker {

    /** Takes the marker off the map (GoogleGpsSportFragment's position marker). */
    public void remove() {
    }
}
