package com.google.android.gms.maps;

/** Stand-in for Google Maps' UiSettings (not served): the stand-in map has no buttons to set. */
public final class UiSettings {
    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
