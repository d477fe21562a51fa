package com.amap.api.maps;

/** Stand-in for the AMap 3D map's UiSettings (not served): the stand-in map has no gestures or buttons to set. */
public class UiSettings {
    public void setRotateGesturesEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }
}
