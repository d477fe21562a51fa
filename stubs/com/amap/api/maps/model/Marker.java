package com.amap.api.maps.model;

/** Stand-in for the AMap 3D map's Marker (not served): the map keeps what was added. */
public final class Marker {
}
