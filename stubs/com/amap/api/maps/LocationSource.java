package com.amap.api.maps;

import android.location.Location;

/** Stand-in for the AMap 3D map's LocationSource (not served). */
public interface LocationSource {
    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }

    void activate(OnLocationChangedListener listener);

    void deactivate();
}
