package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

import maps.MapPicture;

/** Stand-in for the AMap 3D map's CameraUpdate (not served): one camera move, applied to the map's picture. */
public class CameraUpdate {
    LatLng target;
    Float zoom;
    float zoomBy;
    LatLngBounds bounds;
    int[] padding;

    void applyTo(MapPicture picture) {
        if (target != null) {
            picture.moveTo(target.latitude, target.longitude);
        }
        if (zoom != null) {
            picture.zoom = zoom;
        }
        picture.zoom += zoomBy;
        if (bounds != null) {
            picture.bounds = new double[]{bounds.southwest.latitude, bounds.southwest.longitude,
                    bounds.northeast.latitude, bounds.northeast.longitude, padding[0], padding[1], padding[2], padding[3]};
        }
    }
}
