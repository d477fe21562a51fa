package com.amap.api.maps;

import android.support.v4.app.Fragment;

/** Stand-in for the AMap 3D map's SupportMapFragment (not served): the sport tabs only extend it. */
public class SupportMapFragment extends Fragment {
}
