/*
 * Shows one GPS sport session: its time, pace, steps, calories, distance and start time as text,
 * and its route as a line with start and end markers on a map. loadIntentData reads the session
 * from the Intent in one of two forms. With an IntentIsSport extra, every value arrives as a
 * string, including the route as "lon,lat;lon,lat". Without it, the route arrives as a LatLng list
 * and the distance in metres; steps and calories are then derived, and the session is saved to
 * SportRecordStore on first creation. The share button merges a map screenshot with the stats view
 * and shares the image.
 */
package com.melrenia.yxdwatch.sport;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.melrenia.yxdwatch.R;
import com.melrenia.yxdwatch.bean.GpsSportRecord;

import dao.SportRecordStore;

import app.store.UserSettings;

import app.util.AppManager;
import app.util.BitmapMerger;
import app.util.DateUtils;
import app.util.EcgUtil;
import app.util.LocationPermission;
import util.PrefsUtil;
import app.util.WatchUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 轨迹
 */

public class LocusActivity extends Activity implements View.OnClickListener {
    private Context context;
    private AppManager appHelper;

    //抬头显示
    private TextView titleTV;
    private LinearLayout shareLL;

    private MapView mapView;
    private AMap aMap;
    /**
     * Route in drawing order; its first and last points get the start and end markers.
     */
    private ArrayList<LatLng> latLngList;
    private PolylineOptions polylineOptions;
    /**
     * Set only when the route has at least one point.
     */
    private Marker startMarker, endMarker;

    //列表数据
   private TextView timeTV; //时间
   private TextView peisuTV; //配速
   private TextView stepTV; //步数
   private TextView kalTV; //卡路里kcal
   private TextView perTV;
   private TextView distanceTV;  //运动公里
    private TextView dateTV;  //时间
    /**
     * Distance string from the Intent; in the IntentIsSport form it is shown as given, otherwise
     * it is divided by 1000 for display and storage.
     */
    private String distance; //距离
    private String sport_speed; //配速
    private String sport_time; //运动时间
    private String date; //全时间

    //数据
    private int step = 0; //总步数
    private int kcal = 0; //卡路里
    private double sportDistance = 0; //运动的距离
    private String uid;
    /**
     * Empty means the Intent carries a LatLng list; any other value selects the string form in
     * loadIntentData.
     */
    private String sportFlag = "";
    /**
     * Route as "longitude,latitude" pairs joined by ';', read only in the IntentIsSport form.
     */
    private String point_data;
    private UserSettings userSettings;
    private RelativeLayout shareView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_locus);
        context = this;
        /** 用户信息本地保存*/
        userSettings = new UserSettings(context);

        appHelper = AppManager.getInstance();
        // Registered with AppManager, which the back button uses to finish this screen.
        appHelper.addActivity(this);

        //地图 定义
        mapView = (MapView) findViewById(R.id.loucs_map);

        //必须要写
        mapView.onCreate(savedInstanceState);
        // initViews, initPolyline and initMap must run before loadIntentData, which writes into
        // the text views and adds the line and markers to aMap.
        initViews();
        /**初始化地图点对象*/
        initPolyline();

        /**初始化地图对象*/
        initMap();
        // savedInstanceState is passed on so that a recreated screen does not save the session a
        // second time.
        loadIntentData(savedInstanceState);
    }



    /***
     * 初始化资源
     */
    void initViews() {
        findViewById(R.id.public_head_back).setOnClickListener(this);
        titleTV = (TextView) findViewById(R.id.public_head_title);
        titleTV.setText(getString(R.string.sport_locus));
        //分享
        shareLL = (LinearLayout) findViewById(R.id.public_share);
        shareLL.setOnClickListener(this);
        shareLL.setVisibility(View.VISIBLE);

        //屏幕截图
        shareView = (RelativeLayout) findViewById(R.id.locus_share_view);
        //时间
        timeTV = (TextView) findViewById(R.id.loucs_time);
        //peisuTV
        peisuTV = (TextView) findViewById(R.id.loucs_peisu);
        //stepTV
        stepTV = (TextView) findViewById(R.id.loucs_step);
        //kalTV
        kalTV = (TextView) findViewById(R.id.loucs_kal);

        //distanceTV
        distanceTV = (TextView) findViewById(R.id.loucs_distance);

        perTV = (TextView) findViewById(R.id.loucs_heat);

        //startdate
        dateTV = (TextView) findViewById(R.id.locus_date);
    }

    /**
     * 读取运动数据并绘制轨迹
     */
    private void loadIntentData(Bundle savedInstanceState) {

        // Owner id written into the saved record; it is empty when no uid is stored.
        uid = PrefsUtil.getString(context,"uid","");
        if(getIntent().hasExtra("IntentIsSport")){
            sportFlag = getIntent().getStringExtra("IntentIsSport");
        }else{
            sportFlag = "";
        }
        latLngList = new ArrayList<LatLng>();

        //读取数据之前的保存的数据
        if(!sportFlag.equals("")){
            // In this form the distance is displayed without the /1000 used in the other form, so
            // it is already in kilometres. The step and calorie extras must be integer strings, or
            // parseInt throws.
            distance = getIntent().getStringExtra("IntentSportDistance"); //运动距离
            step = Integer.parseInt(getIntent().getStringExtra("IntentSportStep")); // 运动步数
            kcal = Integer.parseInt(getIntent().getStringExtra("IntentSportCalory"));// 运动卡路里
            sport_speed = getIntent().getStringExtra("IntentSportSpeed"); //运动配速
            sport_time = getIntent().getStringExtra("IntentSportTime"); // 运动时间总时间
            date = getIntent().getStringExtra("IntentSportDate");  // 运动开始时间
            point_data = getIntent().getStringExtra("IntentSportPointDate"); //经纬度数据

            System.out.println("空指针1 = date = " + date);
            System.out.println("空指针1 = sport_time = " + sport_time);
            System.out.println("空指针1 = sport_speed = " + sport_speed);
            System.out.println("空指针1 = sport_distance = " + distance);

            //小数点统一为 .
            distance = distance.replace(",",".");
            //初始化数据
            timeTV.setText(String.valueOf(sport_time));
            //配速
            peisuTV.setText(String.valueOf(sport_speed));
            //步数
            stepTV.setText(String.valueOf(step));
            //卡路里
            kalTV.setText(String.valueOf(kcal));
            //公里
            if(userSettings.getDistanceUnit()==1){ //默认公里
                // Unit 1 shows kilometres; any other value divides by 1.61 to show miles, so 5 km
                // shows as about 3.1.
                distanceTV.setText(WatchUtils.formatDecimal(2,Float.valueOf(distance)));
             }else{
                distanceTV.setText(WatchUtils.formatDecimal(2,Float.valueOf(distance)/ 1.61f));
            }
            //开始时间
            dateTV.setText(date);
            //经纬度点操作
            latLngList = new ArrayList<LatLng>();
            // An empty or missing point string leaves the route empty, so nothing is drawn below.
            if (!TextUtils.isEmpty(point_data)) {
                String[] points = point_data.split(";");
                for (int i = 0; i < points.length; i++) {
                    // Each point is "longitude,latitude", the order saveSportRecord writes, so
                    // index 1 becomes latitude and index 0 longitude.
                    LatLng latLng = new LatLng(Float.parseFloat(points[i].split(",")[1]),
                            Float.parseFloat(points[i].split(",")[0]));
                    latLngList.add(latLng);
                }
            }
        }else{
            // The route arrives as a parcelable LatLng list in the order it was recorded.
            latLngList = getIntent().getParcelableArrayListExtra("IntentSportlatLngList"); //轨迹点
            distance = getIntent().getStringExtra("IntentSportDistance"); //运动距离
            sport_time = getIntent().getStringExtra("IntentSportTime"); // 运动时间
            sport_speed = getIntent().getStringExtra("IntentSportSpeed"); //运动配速

            System.out.println("空指针2 = date = " + date);
            System.out.println("空指针2 = sport_distance = " + distance);
            System.out.println("空指针2 = sport_time = " + sport_time);
            System.out.println("空指针2 = sport_speed = " + sport_speed);
            System.out.println("空指针2 = sport_distance = " + distance);

            // Here the distance is in metres. Steps assume 0.4 m per step, and calories use fixed
            // constants 65, 1.036, 170, 0.32 and 0.00001. Example: 1000 m gives 2500 steps, and 65
            // × 1.036 × 170 × 0.32 × 2500 × 0.00001 ≈ 91.58, truncated to 91 kcal.
            sportDistance = Float.parseFloat(distance); //距离
            System.out.println("空指针2 = sportDistance = " + sportDistance);
            //步数
            step = (int) (sportDistance / 0.4f);
            //卡路里
            kcal = (int) (Float.parseFloat("65") * 1.036 * Float.parseFloat("170") * 0.32 * step * 0.00001);

            DecimalFormat decimalFormat = new DecimalFormat("######0.00");

            //初始化数据
            timeTV.setText(String.valueOf(sport_time));
            //配速
            peisuTV.setText(String.valueOf(sport_speed));
            //步数
            stepTV.setText(String.valueOf(step));
            //卡路里
            kalTV.setText(String.valueOf(kcal));
            //公里
            if(userSettings.getDistanceUnit()==1){ //默认公里  单位KM
                // Metres are converted to kilometres, then divided by 1.61 for miles when the unit
                // is not 1.
                distanceTV.setText(WatchUtils.formatDecimal(2,Float.valueOf(distance)/ 1000.0f));
            }else{
                distanceTV.setText(WatchUtils.formatDecimal(2,Float.valueOf(distance)/ 1000.0f / 1.61f));
            }
            //开始时间
            date = DateUtils.getCurrentDateTime();
            // The time shown, and saved in the record, is the current time when this screen loads.
            dateTV.setText(date);

            // Saved on the first create only, so a recreated screen adds no second record.
            if (savedInstanceState == null) {
                saveSportRecord();
            }
        }

        // With no points the map keeps its initial camera and gets no line or markers.
        if (!latLngList.isEmpty()) {

            // 设置显示层级
            aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLngList.get(0)));
            // This centring and zoom 16 are overridden by the bounds fit below, which sets the
            // final view.
            aMap.moveCamera(CameraUpdateFactory.zoomTo(16));

            // 画线
            polylineOptions.addAll(latLngList);
            aMap.addPolyline(polylineOptions);

            // 自适应地图显示
            LatLngBounds.Builder builder = LatLngBounds.builder();
            for (LatLng latLng : latLngList) {
                builder.include(latLng);
            }
            LatLngBounds bounds = builder.build();
            // Fits every point with 50 dp padding on three sides and 130 dp on the last, converted
            // to pixels for the current density.
            aMap.moveCamera(CameraUpdateFactory.newLatLngBoundsRect(bounds, dpToPx(50), dpToPx(50), dpToPx(50), dpToPx(130)));

            // 设置起点图标
            startMarker = aMap.addMarker(new MarkerOptions().position(latLngList.get(0))
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.my_sport_start)));

            // 设置终点图标
            endMarker = aMap.addMarker(new MarkerOptions().position(latLngList.get(latLngList.size() - 1))
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.my_sport_end)));
        }
    }

    /**
     * 初始化定位地图
     */
    private void initMap() {
        // zoomBy(6) is relative to the fresh map's camera; drawing a route later moves the camera
        // again.
        if (aMap == null) {
            aMap = mapView.getMap();
            aMap.getUiSettings().setRotateGesturesEnabled(false);//旋转
            aMap.moveCamera(CameraUpdateFactory.zoomBy(6));
            aMap.getUiSettings().setZoomControlsEnabled(false);//标志
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }
    /**
     * 初始化轨迹线样式
     */
    private void initPolyline() {
        polylineOptions = new PolylineOptions();
        polylineOptions.width(10);
        polylineOptions.color(Color.parseColor("#7C7DF4"));
    }

    public int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: at density 2.75, 50 dp gives 137.5 + 0.5 = 138 px.
        return (int) (dp * density + 0.5);
    }
    /**
     * 保存轨迹
     */
    private void saveSportRecord() {
        GpsSportRecord sportRecord = new GpsSportRecord();

        sportRecord.setUid(uid);
        sportRecord.setStep_value(step);
        // The stored distance is kilometres with two decimals; for example, 1234 m is saved as
        // 1.23.
        sportRecord.setDistance(WatchUtils.formatDecimal(2,Float.valueOf(distance)/ 1000.0f));
        sportRecord.setCalories_value(kcal+"");
        sportRecord.setTime(date);
        sportRecord.setSport_time(sport_time);
        sportRecord.setWith_speed(sport_speed);

        StringBuffer stringBuffer = new StringBuffer();
        // Points are joined as "longitude,latitude" with ';' between them and none after the last,
        // so two points give "lon1,lat1;lon2,lat2" and an empty route gives an empty string.
        for (int i = 0; i < latLngList.size(); i++) {
            if (i < latLngList.size() - 1) {
                stringBuffer.append(latLngList.get(i).longitude + "," + latLngList.get(i).latitude + ";");
            } else {
                stringBuffer.append(latLngList.get(i).longitude + "," + latLngList.get(i).latitude);
            }
        }
        sportRecord.setPoint_data(stringBuffer.toString());
        System.out.println("保存运动数据-------------" + sportRecord.toString());

        //插入一条数据
        SportRecordStore recordDao = new SportRecordStore(context);
        recordDao.insert(sportRecord);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.public_head_back:
                /** 结束当前activity*/
                appHelper.finishActivity(this);
                break;
            case R.id.public_share:
                // The screenshot is delivered to the listener asynchronously, and only the
                // two-argument callback acts on it.
                aMap.getMapScreenShot(new AMap.OnMapScreenShotListener() {
                    @Override
                    public void onMapScreenShot(Bitmap bitmap) {

                    }

                    @Override
                    public void onMapScreenShot(Bitmap bitmap, int state) {
                        // A null screenshot ends sharing without any message.
                        if (null == bitmap) {
                            return;
                        }
                        /** 外部存储卡权限 */
                        if (LocationPermission.hasStoragePermission(LocusActivity.this)) {
                            System.out.println("SD卡权限 已获取");
                            Bitmap screenView = EcgUtil.captureView(shareView);
                            /**位图合并*/
                            Bitmap mergedBitmap = BitmapMerger.mergeBitmaps(context,bitmap, screenView, 0, 0);
                            /** 分享图片 */
                            EcgUtil.shareBitmap(mergedBitmap, LocusActivity.this);
                        } else {
                            System.out.println("SD卡权限 未获取");
                            showSettingsDialog(getString(R.string.setting_dialog_storage));
                        }
                    }
                });
                break;
        }
    }

    //--------------------------------------------------------权限申请回调 start------------------------------------------------
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Results for request codes 103 and 102 are only logged; any other code goes to the
        // default handling.
        switch (requestCode) {
            case 103:  //拍照权限回调
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    System.out.println("拍照权限 回调允许");

                } else {  //不同意权限
                    System.out.println("拍照权限 回调拒绝");
                }
                break;
            case 102:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    System.out.println("SD卡权限 回调允许");

                } else {  //不同意权限
                    System.out.println("SD卡权限 回调拒绝");
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * 去设置界面弹窗
     */
    void showSettingsDialog(String showMsg) {
        new AlertDialog.Builder(this).setTitle(getString(R.string.dialog_prompt))
                .setMessage(showMsg)
                .setPositiveButton(getString(R.string.setting_dialog_setting),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                /** 跳转到权限设置界面 */
                                Intent appIntent = new Intent();
                                // Opens this app's details page in system settings, where the
                                // permission can be granted by hand.
                                appIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                appIntent
                                        .setData(Uri.fromParts("package", getPackageName(), null));
                                startActivity(appIntent);
                            }
                        }).setNegativeButton(getString(R.string.setting_dialog_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).show();

    }

}
