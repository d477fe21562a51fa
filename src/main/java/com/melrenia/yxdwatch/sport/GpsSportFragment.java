/*
 * Shows the sport home screen: a map centred on the user's position, a pulsing start button, a
 * history entry and a weather panel. onCreateView builds the views, the location client and the
 * map in that order. It then pushes the client's cached fix to the map and, if location permission
 * is held, starts locating after 800 ms. The first successful fix moves the camera, stores city
 * and coordinates, asks the host HomeActivity for weather and stops the client. onResume restarts
 * the button pulse and redraws weather from the stored JSON, onPause stops the pulse, and
 * onDestroy releases the client and map and clears both handlers.
 */
package com.melrenia.yxdwatch.sport;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MyLocationStyle;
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

/**
 * Extends SupportMapFragment but draws into its own TextureMapView, which is added to
 * map_container; it registers itself as the map's LocationSource, so fixes from its own
 * AMapLocationClient, rather than the map's, drive the position marker.
 */
public class GpsSportFragment extends SupportMapFragment implements View.OnClickListener, AMap.OnCameraChangeListener, LocationSource {
    private View rootView;

    //抬头显示
    private TextView titleTV;
    //步行
    private LinearLayout startSportLL;
    /**
     * Wave animation that uiHandler replays on the start button every 2000 ms while the fragment
     * is resumed.
     */
    private Animation myAnimation;
    //记录
    private LinearLayout recordLL;

    private AMap aMap;
    private TextureMapView mapView;
    private LinearLayout.LayoutParams mapLayoutParams;
    private LinearLayout mapContainer;
    /**
     * Created in initLocation and released and set to null in destroyLocation; the cached-fix
     * lookup and startLocation both assume it is non-null.
     */
    private AMapLocationClient locationClient = null;
    //声明mLocationOption对象
    private AMapLocationClientOption locationOption = null;

    //天气
    private LinearLayout weatch_show_layout;
    private TextView nowTempTV;
    private TextView lowTempTV;
    private TextView highTempTV;
    private TextView apiTV;
    private TextView airTV;
    private LinearLayout weatch_air_API;
    private  UserSettings store;
    /**
     * Runs only the delayed location start that onCreateView posts.
     */
    private Handler handler = new Handler();
    /**
     * Map-side listener handed over in activate(); every successful fix from locationClient is
     * forwarded to it to draw the marker, and it stays null until the map activates this source.
     */
    private com.amap.api.maps.LocationSource.OnLocationChangedListener locationChangedListener;
    /**
     * Receives the city and coordinates on each successful fix and supplies the weather JSON that
     * updateWeather parses.
     */
    private AppPreferences weatchStore;

  public GpsSportFragment() {
        //必须要这个构造方法
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_gps_sport, container, false);
        weatchStore = new AppPreferences(getContext());
        /** 用户信息本地保存*/
        store = new UserSettings(getContext());
        // initViews must run first because it resolves mapContainer, which the new map view is
        // added to below.
        initViews();

        /**地图框布局参数*/
        mapLayoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
        /**初始化 地图  */
        mapView = new TextureMapView(getContext());
        /**  初始化定位 */
        initLocation();
        /**初始化地图点对象*/
        initMap();
        /** 变化监听 */
        mapView.getMap().setOnCameraChangeListener(this);

        //必须要写
        mapView.onCreate(null);
        /**地图添加*/
        mapContainer.addView(mapView, mapLayoutParams);

        /**上次定位*/
        AMapLocation location = locationClient.getLastKnownLocation();
        // Seeds the marker with the cached fix before any live fix arrives; this needs
        // locationChangedListener, which the map hands over through activate() once initMap has
        // enabled the location layer.
        locationChangedListener.onLocationChanged(location);

        /** 定位权限 */
        if(LocationPermission.hasLocationPermission(getActivity())){
            //延时定位
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Live locating then runs until the first successful fix, where the listener
                    // stops the client.
                    startLocation();
                }
            }, 800);
        }else{
            // Without permission no live locating starts, so only the cached fix above is shown.
            System.out.println("获取定位权限 未授权");
        }

        return rootView;
    }

    /***
     * 初始化资源
     */
    void initViews() {
        titleTV = (TextView) rootView.findViewById(R.id.public_main_head_title);
        titleTV.setText(getString(R.string.title_sport));
        //开始运动
        startSportLL = (LinearLayout) rootView.findViewById(R.id.gps_sport_start);
        //动画
        myAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.my_anim_waves);
        startSportLL.setOnClickListener(this);
        //记录
        recordLL = (LinearLayout) rootView.findViewById(R.id.public_main_sport_history);
        recordLL.setVisibility(View.VISIBLE);
        recordLL.setOnClickListener(this);
        //地图
        mapContainer = (LinearLayout) rootView.findViewById(R.id.map_container);

        //天气
        nowTempTV = (TextView) rootView.findViewById(R.id.weatch_now);
        lowTempTV = (TextView) rootView.findViewById(R.id.weatch_low);
        highTempTV = (TextView) rootView.findViewById(R.id.weatch_high);
        apiTV = (TextView) rootView.findViewById(R.id.weatch_api);
        airTV = (TextView) rootView.findViewById(R.id.weatch_air);
        weatch_air_API = (LinearLayout) rootView.findViewById(R.id.weatch_lin_api);
        weatch_show_layout = (LinearLayout) rootView.findViewById(R.id.lin_sport_weatch);
    }

    /**
     * 初始化定位地图
     */
    private void initMap() {
        // On the first call aMap is taken from the new mapView. When the fragment's view is
        // recreated, aMap still refers to the old view's map, so that map is cleared before aMap
        // switches to the new one.
        if (aMap == null) {
            aMap = mapView.getMap();
            setupMap();

        } else {
            aMap.clear();
            aMap.setLocationSource(this);// 设置定位监听
            aMap.setMyLocationEnabled(true);// 可触发定位并显示当前位置
            aMap = mapView.getMap();
            setupMap();

        }
    }


    /**
     * Configures gestures, a fixed zoom, this fragment as location source and a custom marker;
     * enabling the location layer at the end lets the map activate this source and hand over its
     * listener.
     */
    private void setupMap() {// 设置放大级别
        UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setRotateGesturesEnabled(false);
        // The second call wins, so rotation gestures end up enabled.
        uiSettings.setRotateGesturesEnabled(true);

        // Zoom 17 is also the level the camera uses when it follows a fix in locationListener.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(17f));

        // 设置定位监听
        aMap.setLocationSource(this);
        //控件控制地图位置
        aMap.getUiSettings().setMyLocationButtonEnabled(true);
        // 自定义系统定位蓝点

        //定位icon
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory
                .fromResource(R.drawable.my_img_map_stud));// 设置小蓝点的图标
        // Alpha 0 for the border and the fill, plus a zero stroke width, hides the accuracy circle
        // so only the icon shows.
        myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));// 设置圆形的边框颜色
        myLocationStyle.strokeWidth(0.0f);
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));// 设置圆形的填充颜色

        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        // 设置定位的类型为定位模式，有定位、跟随或地图根据面向方向旋转几种
        aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
    }

    /**
     * 初始化定位 （高德地图）
     */
    private void initLocation() {
        // 初始化定位
        locationClient = new AMapLocationClient(getActivity().getApplicationContext());
        // 初始化定位参数
        // 设置定位参数
        locationOption = createLocationOption();
        // The same option object is set again in startLocation before each start.
        locationClient.setLocationOption(locationOption);
        // 设置定位回调监听
        locationClient.setLocationListener(locationListener);

    }

    /**
     * 启动定位 （高德地图）
     */
    private void startLocation() {
        // 设置定位参数
        locationClient.setLocationOption(locationOption);
        // 启动定位
        locationClient.startLocation();
    }

    /**
     * 停止定位 （高德地图）
     */
    private void stopLocation() {
        // 停止定位
        locationClient.stopLocation();
    }


    /**
     * 默认的定位参数
     */
    private AMapLocationClientOption createLocationOption() {
        AMapLocationClientOption locationClientOption = new AMapLocationClientOption();
        locationClientOption
                .setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        locationClientOption.setGpsFirst(true);
        // The network timeout is 30000 ms and updates are requested every 1000 ms in continuous
        // mode, but the listener stops the client after its first success.
        locationClientOption.setHttpTimeOut(30000);
        locationClientOption.setInterval(1000);
        // Address data is required because getCity() on each fix decides whether weather is
        // requested.
        locationClientOption.setNeedAddress(true);
        locationClientOption.setOnceLocation(false);
        locationClientOption.setOnceLocationLatest(false);
        // A static setting on the class, not a field of this option object.
        AMapLocationClientOption
                .setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);
        locationClientOption.setSensorEnable(false);
        locationClientOption.setWifiScan(true);
        locationClientOption.setLocationCacheEnable(true);
        return locationClientOption;
    }

    /***
     * 定位监听
     */
    AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            // 定位回调
            if (null != aMapLocation) {
                StringBuffer sb = new StringBuffer();
                // Null results are ignored, and failed fixes only log while the client keeps
                // running, so the next interval retries.
                if (aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                    System.out.println("定位测试  = 定位成功！");
                    System.out.println("定位测试  城市 = " + aMapLocation.getCity());
                    System.out.println("定位测试  location = " + aMapLocation.toString());
                    System.out.println("定位测试  经度 = " + aMapLocation.getLatitude());
                    System.out.println("定位测试  纬度 = " + aMapLocation.getLongitude());
                    // 显示定位点
                    locationChangedListener.onLocationChanged(aMapLocation);
                    // 获取纬经度
                    LatLng latLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());

                    //调用相机  导航到当前位置
                    aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17), 500, null);

                    /** 请求天气*/
                    if(aMapLocation.getCity() != null && !aMapLocation.getCity().equals("")){
                        // Runs only when a city name is present; save_data is built just for the
                        // log line.
                        String city = aMapLocation.getCity();
                        String latitude = String.valueOf(aMapLocation.getLatitude());  //纬度
                        String longitude = String.valueOf(aMapLocation.getLongitude());  //经度
                        String save_data = city + "|" + latitude + "," + longitude;
                        System.out.println("请求天气 高德 城市 = save_data = " + save_data);
                        // The city, latitude and longitude are saved first, and then HomeActivity
                        // is asked for weather, tagged with this fragment's name; the cast
                        // requires the host activity to be HomeActivity.
                        weatchStore.saveCity(city);
                        weatchStore.saveLatitude(latitude);
                        weatchStore.saveLongitude(longitude);
                        /** 请求天气*/
                        ((HomeActivity) getActivity()).requestWeather("GpsSportFragment");
                    }
                    // Stops after the first successful fix whether or not a city was found, so
                    // each start yields one live update despite the 1000 ms interval.
                    stopLocation();
                } else {
                    //定位失败
                    System.out.println("定位测试  = 定位失败！");
                }
            }
        }

    };

    /**
     * mapView is assigned in onCreateView; the null checks here and in the other lifecycle
     * callbacks cover calls that arrive without a view.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
        startUiUpdates();
        // Redraws the panel from the stored JSON on every resume, so weather saved while the
        // fragment was paused appears on return.
        updateWeather();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
        stopUiUpdates();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
    }

    /**
     * 销毁定位
     */
    private void destroyLocation() {
        if (null != locationClient) {
            /**
             * 如果AMapLocationClient是在当前Activity实例化的，
             * 在Activity的onDestroy中一定要执行AMapLocationClient的onDestroy
             */
            locationClient.onDestroy();
            // Nulling the field lets a repeated destroy skip the release.
            locationClient = null;

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        /**关闭定位*/
        destroyLocation();
        if (mapView != null) {
            mapView.onDestroy();
        }
        // Drops any queued pulse message so the handler does not run against the destroyed view,
        // and a delayed location start, which would find the client already released.
        uiHandler.removeCallbacksAndMessages(null);
        handler.removeCallbacksAndMessages(null);
    }

    /***
     * 激活定位
     */
    @Override
    public void activate(LocationSource.OnLocationChangedListener onLocationChangedListener) {
        // Kept for locationListener and the cached-fix call in onCreateView; deactivate leaves it
        // in place.
        locationChangedListener = onLocationChangedListener;
    }

    @Override
    public void deactivate() {

    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {

    }

    //--------------------------------------------------------刷新UI start------------------------------------------------
    private boolean paused = false;

    // UI刷新
    private int activityCount = 3;
    /**
     * Self-rescheduling loop: each message 1 replays the wave animation and queues the next
     * message 1 2000 ms later, until paused is true. Message 0 matches no case and only wakes the
     * handler.
     */
    private Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1 && !paused) {   //判断是否暂停才进行动画
                uiHandler.sendEmptyMessageDelayed(1, 2000);
                //UI显示
                startSportLL.startAnimation(myAnimation);
                System.out.println("定位测试 = UI变化");
            }
        }
    };


    // 开始刷新ui
    private void startUiUpdates() {
        activityCount = 3;
        // Removing pending messages 1 first means a second resume cannot start a second parallel
        // loop.
        uiHandler.removeMessages(1);
        uiHandler.sendEmptyMessage(1);
        // Clearing paused after the send still works: both steps run on the main thread, so the
        // message is handled only after this method returns, and it sees false.
        paused = false;
    }

    // 停止刷新ui
    private void stopUiUpdates() {
        uiHandler.sendEmptyMessage(0);
        // A message 1 that is already queued is still delivered but, seeing paused, neither
        // animates nor reschedules.
        paused = true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            /**运动*/
            case R.id.gps_sport_start:
                // When GPS is off, the sport screen is not opened; the dialog offers the system
                // location settings instead.
                if(EcgUtil.isGpsEnabled(getContext())){
                     startActivity(new Intent(getContext(), GpsSportActivity.class));
                }else{
                     showGpsDialog();
                }
                break;
            /**历史记录*/
            case R.id.public_main_sport_history:
                startActivity(new Intent(getContext(), RecordActivity.class));
                break;

        }
    }

    // 提示开启GPS
    private void showGpsDialog() {

        new AlertDialog.Builder(getContext()).setTitle(getString(R.string.dialog_prompt))
                .setMessage(getString(R.string.open_gps))
                .setPositiveButton(getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // This is the action string of Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                        // the system location-source settings screen.
                        Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
                        startActivity(intent);
                    }
                }).setNegativeButton(getString(R.string.dialog_no),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        }).show();
    }

    /**
     * 更新UI  天气
     */
    public void updateWeather() {
        //判断 天气 是否支持
        if (store.isWeatherSupported()) {
            // The panel is shown or hidden by the user setting, but its text is refreshed below in
            // either case.
            System.out.println("UI更新 天气 支持");
            weatch_show_layout.setVisibility(View.VISIBLE);

        } else {   //不支持
            System.out.println("UI更新 天气 不支持");
            weatch_show_layout.setVisibility(View.GONE);
        }
        System.out.println("天气 UI更新1");
        /**获取天气 数据 并且解析*/
        String weatch_str = weatchStore.getWeatherData();
        // An empty stored string leaves the previous text in place.
        if(weatch_str.equals("")){
            return;
        }

        System.out.println("天气 UI更新2");
        try {
            System.out.println("天气 UI更新3");
            JSONObject jsonObject = new JSONObject(weatch_str);
            // A null bean draws nothing.
            WeatherBean weatchData = WeatherBean.proNowData(jsonObject);

            if (weatchData != null) {  //处理 时间
                if (weatchData.get_c_date() != null && !weatchData.get_c_date().equals("")) {
                    // Text is written only when the bean's date equals today's date from
                    // DateUtils, so an earlier day's saved weather is not shown. Each of the three
                    // values is also skipped when empty, which keeps its old text.
                    if (weatchData.get_c_date().equals(DateUtils.getCurrentDate())) { //时间相同代表本次的天气最新的

                        if (weatchData.get_c_now_temp() != null && !weatchData.get_c_now_temp().equals("")) {
                            nowTempTV.setText(weatchData.get_c_now_temp());
                        }
                        if (weatchData.get_c_low_temp() != null && !weatchData.get_c_low_temp().equals("")) {
                            lowTempTV.setText(weatchData.get_c_low_temp());
                        }
                        if (weatchData.get_c_high_temp() != null && !weatchData.get_c_high_temp().equals("")) {
                            highTempTV.setText(weatchData.get_c_high_temp());
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // Malformed JSON is logged, and the panel keeps its previous values.
            e.printStackTrace();
        }
    }

}
