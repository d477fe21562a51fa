package com.google.android.gms.maps.model;

/** Stand-in for Google Maps' Polyline (not served): the map keeps what was added. */
public final class Polyline {
}
