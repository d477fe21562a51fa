package com.amap.api.maps;

import android.content.Context;

/** Stand-in for the AMap 3D map's TextureMapView (not served): the same as its MapView stand-in. */
public class TextureMapView extends MapView {
    public TextureMapView(Context context) {
        super(context);
    }
}
