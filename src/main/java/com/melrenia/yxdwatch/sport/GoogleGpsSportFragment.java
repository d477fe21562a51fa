/*
 * Shows the sport tab: a Google map the fragment builds and drives by hand, today's weather read
 * from stored JSON, a pulsing start button, and buttons for workout history and a new workout.
 * Location runs as a chain. requestLocation asks the MapView for its map, and onMapReady builds
 * and connects a fresh GoogleApiClient. onConnected then centres the camera and subscribes to
 * fused updates, which arrive in onLocationChanged. The needCityLookup flag is reset on every
 * resume, so only the first fix after a resume saves coordinates and asks HomeActivity to look up
 * the city.
 */
package com.melrenia.yxdwatch.sport;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.SupportMapFragment;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.melrenia.yxdwatch.HomeActivity;
import com.melrenia.yxdwatch.R;
import com.melrenia.yxdwatch.bean.WeatherBean;

import app.store.AppPreferences;
import app.store.UserSettings;
import app.util.DateUtils;
import app.util.EcgUtil;
import app.util.LocationPermission;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleGpsSportFragment extends SupportMapFragment implements View.OnClickListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        com.google.android.gms.location.LocationListener, GoogleMap.OnCameraMoveListener, OnMapReadyCallback {
    private View rootView;
    private LinearLayout startButton;
    private LinearLayout historyButton;
    /**
     * Holds the saved latitude and longitude and the weather JSON string that updateWeatherUi
     * reads.
     */
    private AppPreferences sportStore;
    private UserSettings appConfig;
    private TextView titleView;
    private Animation waveAnimation;
    private MapView mapView;
    private GoogleMap googleMap;
    private LinearLayout mapContainer;
    private LinearLayout.LayoutParams mapLayoutParams;
    LocationRequest locationRequest;
    /**
     * Replaced with a new client each time onMapReady runs; onDestroy unsubscribes and disconnects
     * whichever one is current.
     */
    GoogleApiClient apiClient;
    private TextView nowTempView, lowTempView, highTempView;
    private TextView apiView;
    private TextView airView;
    Location lastLocation;
    private LinearLayout apiLayout;
    private LinearLayout weatherLayout;
    /**
     * Used only for the delayed first location request, kept apart from uiHandler so each can be
     * cleared on its own.
     */
    private Handler handler = new Handler();
    /**
     * True after each onResume, and cleared once a fix has been saved and a city query requested;
     * while it is false, fixes are only logged.
     */
    private boolean needCityLookup = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_google_gps_sport, container, false);
        sportStore = new AppPreferences(getActivity());
        appConfig = new UserSettings(getContext());
        initViews();

        mapLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // The MapView is created in code with a null bundle, so no saved camera or map state is
        // restored; it needs onCreate and onResume before it draws.
        mapView = new MapView(getActivity());
        mapView.onCreate(null);

        mapView.onResume();
        mapContainer.addView(mapView, mapLayoutParams);

        // The 800 ms wait comes before the first request. If permission is missing, only a log
        // line is written and nothing else is retried; the testdignwei view can start a request
        // later.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (LocationPermission.hasLocationPermission(getActivity())) {
                    requestLocation();
                } else {
                    System.out.println("获取定位权限 未授权");
                }
            }
        }, 800);

        return rootView;
    }

    /**
     * Must run after rootView is inflated, because every lookup goes through it.
     */
    void initViews() {
        titleView = (TextView) rootView.findViewById(R.id.public_main_head_title);
        titleView.setText(getString(R.string.title_sport));
        startButton = (LinearLayout) rootView.findViewById(R.id.gps_sport_start);
        waveAnimation = AnimationUtils.loadAnimation(getContext(),R.anim.my_anim_waves);
        startButton.setOnClickListener(this);
        historyButton = (LinearLayout) rootView.findViewById(R.id.public_main_sport_history);
        historyButton.setVisibility(View.VISIBLE);
        historyButton.setOnClickListener(this);

        mapContainer = (LinearLayout) rootView.findViewById(R.id.map_container);
        rootView.findViewById(R.id.testdignwei).setOnClickListener(this);

        nowTempView = (TextView) rootView.findViewById(R.id.weatch_now);
        lowTempView = (TextView) rootView.findViewById(R.id.weatch_low);
        highTempView = (TextView) rootView.findViewById(R.id.weatch_high);

        apiView = (TextView) rootView.findViewById(R.id.weatch_api);
        airView = (TextView) rootView.findViewById(R.id.weatch_air);
        apiLayout = (LinearLayout) rootView.findViewById(R.id.weatch_lin_api);

        weatherLayout = (LinearLayout) rootView.findViewById(R.id.lin_sport_weatch);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Map lifecycle exceptions are swallowed, so a failing MapView does not stop the rest of
        // onResume.
        if (mapView != null) {
            try {
                mapView.onResume();
            } catch (Exception e) {

            }
        }
        needCityLookup = true;
        // The pulse loop restarts, and the weather is redrawn from storage because it may have
        // changed while the fragment was paused.
        startUiUpdates();
        updateWeatherUi();

    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) {
            try {
                mapView.onPause();
            } catch (Exception e) {

            }
        }
        stopUiUpdates();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (apiClient != null) {
            // Updates can be removed only from a connected client; disconnecting also ends a
            // connection still under way.
            if (apiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
            }
            apiClient.disconnect();
        }
        if (mapView != null) {
            try {
                mapView.onDestroy();
            } catch (Exception e) {

            }
        }
        // Clears pending wave-animation messages so the handler does not touch startButton after
        // the view is gone, and the delayed location request, which needs the activity.
        uiHandler.removeCallbacksAndMessages(null);
        handler.removeCallbacksAndMessages(null);
    }

    private int pollCount = 3;
    // 未暂停时每2秒重复一次开始按钮的波纹动画
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 re-posts itself every 2000 ms while not paused, so the animation runs as a
            // self-sustaining loop. Message 0 from stopUiUpdates matches no branch; the loop
            // ends only because paused is set.
            if (msg.what == 1) {
                if (paused) {
                } else {
                    uiHandler.sendEmptyMessageDelayed(1, 2000);
                    startButton.startAnimation(waveAnimation);
                    System.out.println("定位测试 = UI变化");
                }
            }
        }
    };

    /**
     * Removing pending message 1 first means two resumes in a row still leave a single loop. The
     * new message is handled later on this same thread, after paused is already false, so its
     * first run does animate.
     */
    private void startUiUpdates() {

        pollCount = 3;
        uiHandler.removeMessages(1);
        uiHandler.sendEmptyMessage(1);
        paused = false;
    }

    private boolean paused = false;

    /**
     * The pending message 1 finds paused set and does not re-post, so the loop ends within 2000 ms
     * without another pulse.
     */
    private void stopUiUpdates() {

        uiHandler.sendEmptyMessage(0);
        paused = true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.public_main_sport_history:
                startActivity(new Intent(getContext(), RecordActivity.class));
                break;
            case R.id.gps_sport_start:
                // 先判断GPS是否打开，否-》弹窗，是-》直接进入
                if (EcgUtil.isGpsEnabled(getContext())) {
                    startActivity(new Intent(getContext(), GoogleGpsSportActivity.class));
                } else {
                    showLocationDialog();
                }

                break;
            case R.id.testdignwei:
                requestLocation();
                break;
        }
    }


    /**
     * The positive button opens the system location-source settings and the negative one only
     * closes the dialog. Nothing rechecks GPS when the user returns; they must tap start again.
     */
    private void showLocationDialog() {
        new AlertDialog.Builder(getContext())
                .setTitle(getString(R.string.dialog_prompt))
                .setMessage(getString(R.string.open_gps))
                .setPositiveButton(getString(R.string.dialog_yes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                // 转到手机设置界面，用户设置GPS
                                Intent intent = new Intent(
                                        Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivity(intent);
                            }
                        })
                .setNegativeButton(getString(R.string.dialog_no),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
    }


    // 地图相关

    private void requestLocation() {
        // Each call reaches onMapReady, which rebuilds and reconnects the API client.
        mapView.getMapAsync(this);

    }


    @Override
    public void onMapReady(GoogleMap map) {
        System.out.println("地图测试 = onMapReady()");
        googleMap = map;
        if (googleMap != null) {
            googleMap.setOnCameraMoveListener(this);
            // Turns on the device-location layer and its button, which recentres the map when
            // tapped.
            googleMap.setMyLocationEnabled(true);
            googleMap.getUiSettings().setMyLocationButtonEnabled(true);
            // A Locate tap after the delayed request lets go of the earlier client first.
            if (apiClient != null) {
                apiClient.disconnect();
            }
            // The connect result arrives asynchronously in onConnected or onConnectionFailed.
            initApiClient();
            apiClient.connect();
        }
    }


    Marker locationMarker;


    @Override
    public void onCameraMove() {
        System.out.println("测试定位 移动了222");

    }


    /**
     * Receives fused updates requested in onConnected: at most every 3 s and only after 5 m of
     * movement.
     */
    @Override
    public void onLocationChanged(Location location) {

        if (locationMarker != null) {
            locationMarker.remove();
        }

        // 进行天气请求
        System.out.println("GPS运动 = 位置............ = " + location);
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());

        System.out.println("获取城市名 GPS运动 = 位 lat = " + location.getLatitude() + " loc = " + location.getLongitude());

        if (needCityLookup) {
            System.out.println("获取城市名 前台运行");
            // When weather is unsupported, the method returns with needCityLookup still true, so
            // every later fix checks again.
            if (!appConfig.isWeatherSupported()) {
                System.out.println("请求天气 天气 不支持");
                return;
            }
            if (location == null || location.equals("")) {
                return;
            }
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();

            // Coordinates are stored as strings, for example 22.5 becomes "22.5", before the city
            // query is requested.
            sportStore.saveLatitude(latitude + "");
            sportStore.saveLongitude(longitude + "");
            ((HomeActivity) getActivity()).queryCityByLocation();
            needCityLookup = false;
        } else {
            System.out.println("获取城市名 后台运行");
        }

    }


    @Override
    public void onConnected(@Nullable Bundle bundle) {

        System.out.println("GPS运动 = onConnected ");

        // With neither fine nor coarse permission, the method returns before centring the camera
        // or requesting updates, so no fixes ever arrive.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        System.out.println("GPS运动 = 位置111 = " + LocationServices.FusedLocationApi.getLocationAvailability(apiClient));
        // getLastLocation can return null when no fix is cached, and then the camera is not moved.
        lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
        System.out.println("GPS运动 = 位置222 = " + lastLocation + "1111111");


        if (lastLocation != null) {
            // Everything drawn on the map is removed before the camera jumps to zoom 15 on the
            // last fix.
            googleMap.clear();
            googleMap.moveCamera(CameraUpdateFactory
                    .newLatLngZoom(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()), 15f));
        }

        locationRequest = LocationRequest.create();
//      设置位置更新的时间间隔
        locationRequest.setInterval(5000L);
//        指定要在我们的应用再接收到更新所需的最短时间间隔
        locationRequest.setFastestInterval(3000L);
//      设置优先级请求。
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

        // Suppresses updates until the device has moved at least 5 metres.
        locationRequest.setSmallestDisplacement(5f);

        // This fragment is the listener, so fixes go to onLocationChanged until onDestroy removes
        // it.
        LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);


    }


    @Override
    public void onConnectionSuspended(int i) {
    }

    /**
     * Failures are ignored: no updates are requested and nothing retries until requestLocation
     * runs again.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }


    /**
     * Both connection callbacks point back to this fragment; the client is not connected here.
     */
    protected synchronized void initApiClient() {

        apiClient = new GoogleApiClient.Builder(getContext())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }


    /**
     * Sets the visibility of the weather block from the setting, then fills the temperatures from
     * the stored JSON. It returns early, keeping the old text, when the string is empty, the
     * parsed bean is null, or the bean's date is not today, so stale forecasts are never shown.
     * Each temperature is set only when its value is non-empty, and a JSONException is only
     * printed.
     */
    public void updateWeatherUi() {

        if (appConfig.isWeatherSupported()) {
            weatherLayout.setVisibility(View.VISIBLE);
        } else {
            weatherLayout.setVisibility(View.GONE);
        }

        System.out.println("天气 UI更新1");

        String weatherString = sportStore.getWeatherData();
        if (weatherString.equals("")) {
            return;
        }
        System.out.println("天气 UI更新2");

        try {
            System.out.println("天气 UI更新3");

            JSONObject jsonObject = new JSONObject(weatherString);
            WeatherBean bean = WeatherBean.proNowData(jsonObject);
            if (bean == null) {
                return;
            }

            if (bean.get_c_date() == null || bean.get_c_date().equals("") || !bean.get_c_date().equals(DateUtils.getToday())) {
                return;
            }

            if (bean.get_c_now_temp() != null && !bean.get_c_now_temp().equals("")) {
                nowTempView.setText(bean.get_c_now_temp());
            }

            if (bean.get_c_low_temp() != null && !bean.get_c_low_temp().equals("")) {
                lowTempView.setText(bean.get_c_low_temp());
            }

            if (bean.get_c_high_temp() != null && !bean.get_c_high_temp().equals("")) {
                highTempView.setText(bean.get_c_high_temp());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
