/*
 * Runs the GPS workout screen on Google Maps, while the parent class keeps the timing, distance
 * and pace handling. onCreate swaps the parent's map view for a MapView and starts connecting a
 * GoogleApiClient. The startLocation and stopLocation hooks request and remove fused location
 * updates through that client. Each fused fix is wrapped as an AMapLocation marked as GPS and
 * passed to the parent's AMap listener. drawSegment is overridden to draw on the Google map, and
 * the finished track is converted to Google coordinates for the summary screen.
 */
package com.melrenia.yxdwatch.sport;

import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.location.AMapLocation;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.melrenia.yxdwatch.R;

import java.util.ArrayList;

/**
 * 谷歌地图版 GPS 运动：倒计时、计时、暂停、距离、配速、信号和结束都沿用 GpsSportActivity，
 * 这里换成谷歌地图画轨迹、融合定位提供位置，结束时打开 GoogleLocusActivity。
 */
public class GoogleGpsSportActivity extends GpsSportActivity implements OnMapReadyCallback,
        GoogleApiClient.ConnectionCallbacks, LocationListener {
    private MapView googleMapView;
    private GoogleMap googleMap;
    private GoogleApiClient apiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 谷歌地图放在高德地图的位置上
        View amapView = findViewById(R.id.yundong_map);
        // The index is read before removal so the new MapView takes the old view's slot and layout
        // params. The AMap view is removed only after that.
        ViewGroup parent = (ViewGroup) amapView.getParent();
        googleMapView = new MapView(this);
        parent.addView(googleMapView, parent.indexOfChild(amapView), amapView.getLayoutParams());
        parent.removeView(amapView);
        // MapView needs its lifecycle calls forwarded; onResume, onPause and onDestroy below do
        // the same.
        googleMapView.onCreate(savedInstanceState);
        googleMapView.getMapAsync(this);

        apiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this).addApi(LocationServices.API).build();
        // The connection completes asynchronously, and requestLocationUpdates in startLocation
        // needs the client to be connected by the time it runs.
        apiClient.connect();
    }

    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        // The my-location layer needs location permission already granted, otherwise the call
        // throws SecurityException.
        googleMap.setMyLocationEnabled(true);
    }

    @Override
    public void onConnected(Bundle bundle) {
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    void startLocation() {
        // Asks for high-accuracy fixes about once per second.
        LocationRequest request = LocationRequest.create().setInterval(1000).setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, request, this);
    }

    @Override
    void stopLocation() {
        LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
    }

    /** 融合定位的位置当作 GPS 结果交给父类计距离、配速和画线 */
    @Override
    public void onLocationChanged(Location location) {
        AMapLocation fix = new AMapLocation(location);
        // The type is set to GPS because the fix is handed on as if it came from the AMap GPS
        // provider.
        fix.setLocationType(AMapLocation.LOCATION_TYPE_GPS);
        amapLocationListener.onLocationChanged(fix);
        // Centres the camera at zoom 17 only when the track holds exactly one point, that is on
        // the first recorded position, and only if the map is ready by then.
        if (googleMap != null && pathPoints.size() == 1) {
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(toGoogle(pathPoints.get(0)), 17));
        }
    }

    @Override
    void drawSegment(com.amap.api.maps.model.LatLng start, com.amap.api.maps.model.LatLng end) {
        if (googleMap != null) {
            // Each segment is its own 10 px red polyline. Segments arriving before onMapReady are
            // dropped, not queued.
            googleMap.addPolyline(new PolylineOptions().add(toGoogle(start), toGoogle(end)).width(10f).color(Color.parseColor("#ff0000")));
        }
    }

    @Override
    public void onClick(View v) {
        // The locate button recentres on the latest track point; all other clicks go to the
        // parent.
        if (v.getId() == R.id.gps_sport_lo) {
            if (googleMap != null && !pathPoints.isEmpty()) {
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(toGoogle(pathPoints.get(pathPoints.size() - 1)), 17));
            }
        } else {
            super.onClick(v);
        }
    }

    @Override
    Intent summaryIntent() {
        // Every AMap point is converted to a Google LatLng so the list can go into the intent as
        // Parcelables.
        ArrayList<LatLng> track = new ArrayList<LatLng>();
        for (com.amap.api.maps.model.LatLng point : pathPoints) {
            track.add(toGoogle(point));
        }
        return new Intent(this, GoogleLocusActivity.class).putParcelableArrayListExtra("IntentSportlatLngList", track);
    }

    /**
     * Latitude and longitude are copied unchanged, with no coordinate conversion between the two
     * map SDKs.
     */
    private static LatLng toGoogle(com.amap.api.maps.model.LatLng point) {
        return new LatLng(point.latitude, point.longitude);
    }

    @Override
    protected void onResume() {
        super.onResume();
        googleMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        googleMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        googleMapView.onDestroy();
        // 只有已连接的客户端能移除位置更新（倒计时中就关闭时可能还在连接）
        if (apiClient.isConnected()) {
            stopLocation();
        }
        apiClient.disconnect();
    }
}
