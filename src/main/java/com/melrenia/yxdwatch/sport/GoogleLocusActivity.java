/*
 * Shows the stats and route of a finished or stored workout on a Google map, and shares a picture
 * that joins a map snapshot with the stats view. The IntentIsSport extra picks the input form.
 * When it is present, a stored record arrives as strings with its route as a coordinate string.
 * When it is absent, a fresh workout arrives as a LatLng list with its distance in metres; steps
 * and calories are derived and a record is saved. The map arrives asynchronously, so the route is
 * drawn through pathHandler, triggered either by a 1 s delayed message or by onMapReady, and it
 * draws only once googleMap is set.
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
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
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

public class GoogleLocusActivity extends Activity implements View.OnClickListener, OnMapReadyCallback {
    MapFragment mapFragment;
    private Context context;
    private TextView titleView;
    private TextView timeView, paceView, stepView, calorieView, distanceView, heatView, dateView;
    private String uid;
    private UserSettings settings;
    private RelativeLayout shareView;
    private LinearLayout shareButton;
    /**
     * Registered in onCreate; the back button finishes this activity through it.
     */
    private AppManager appHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_locus);
        context = this;
        settings = new UserSettings(context);
        appHelper = AppManager.getInstance();
        appHelper.addActivity(this);

        // Must exist before setupPolyline styles it and before pathHandler adds points to it.
        polylineOptions = new PolylineOptions();
        mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        initViews();
        setupPolyline();
        setupMap();
        loadSportData(savedInstanceState);
    }

    void initViews() {
        findViewById(R.id.public_head_back).setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.public_head_title);
        titleView.setText(getString(R.string.sport_locus));
        shareButton = (LinearLayout) findViewById(R.id.public_share);
        shareButton.setOnClickListener(this);
        shareButton.setVisibility(View.VISIBLE);
        shareView = (RelativeLayout) findViewById(R.id.locus_share_view);
        timeView = (TextView) findViewById(R.id.loucs_time);
        paceView = (TextView) findViewById(R.id.loucs_peisu);
        stepView = (TextView) findViewById(R.id.loucs_step);
        calorieView = (TextView) findViewById(R.id.loucs_kal);
        distanceView = (TextView) findViewById(R.id.loucs_distance);
        heatView = (TextView) findViewById(R.id.loucs_heat);
        dateView = (TextView) findViewById(R.id.locus_date);
    }

    /**
     * Used only on the fresh-workout path, where the distance extra is in metres.
     */
    private double distanceMeters = 0d;
    private int stepCount = 0;
    private int calorieCount = 0;

    /**
     * Empty means the fresh-workout path; any non-empty value means a stored record.
     */
    private String sportFlag = "";
    private String distanceText;
    private String timeText;
    private String speedText;
    private String dateText;
    private String pointData;

    /**
     * Drawn by pathHandler and turned into a point string by saveSportRecord.
     */
    private ArrayList<LatLng> trackPoints;

    void loadSportData(Bundle savedInstanceState) {
        uid = PrefsUtil.getString(context, "uid", "");
        // The hasExtra check keeps sportFlag non-null, so the equals call below cannot throw.
        sportFlag = getIntent().hasExtra("IntentIsSport") ? getIntent().getStringExtra("IntentIsSport") : "";
        // 获取轨迹坐标LatLng
        // 获取距离
        trackPoints = new ArrayList<LatLng>();

        if (!sportFlag.equals("")) {

            distanceText = getIntent().getStringExtra("IntentSportDistance");
            // Step and calorie extras are strings here; a missing or non-numeric one makes
            // parseInt throw.
            stepCount = Integer.parseInt(getIntent().getStringExtra("IntentSportStep"));
            calorieCount = Integer.parseInt(getIntent().getStringExtra("IntentSportCalory"));
            speedText = getIntent().getStringExtra("IntentSportSpeed");
            timeText = getIntent().getStringExtra("IntentSportTime");
            dateText = getIntent().getStringExtra("IntentSportDate");
            pointData = getIntent().getStringExtra("IntentSportPointDate");
            System.out.println("空指针1 = date = " + dateText);
            System.out.println("空指针1 = sport_time = " + timeText);
            System.out.println("空指针1 = sport_speed = " + speedText);
            System.out.println("空指针1 = sport_distance = " + distanceText);
            // Changes a decimal comma to a dot so Float.valueOf accepts it, for example "3,25"
            // becomes "3.25". This distance is already divided by 1000, as saveSportRecord stores
            // it, so it is not scaled again.
            distanceText = distanceText.replace(",", ".");

            timeView.setText(String.valueOf(timeText));
            paceView.setText(String.valueOf(speedText));
            stepView.setText(String.valueOf(stepCount));
            calorieView.setText(String.valueOf(calorieCount));
            // Setting 1 shows the value as is; otherwise it is divided by 1.61, so 3.22 becomes
            // 2.0 before formatting.
            if (settings.getDistanceUnit() == 1) {
                distanceView.setText(WatchUtils.formatDecimal(2, Float.valueOf(distanceText)));
            } else {
                distanceView.setText(WatchUtils.formatDecimal(2, (Float.valueOf(distanceText)) / 1.61f));
            }
            dateView.setText(dateText);


            trackPoints = new ArrayList<LatLng>();
            if (!TextUtils.isEmpty(pointData)) {
                // The format is "lon,lat;lon,lat", so index 1 is latitude and index 0 is
                // longitude, the order saveSportRecord writes. For example,
                // "113.9,22.5;113.95,22.55" gives two points, the first being LatLng(22.5, 113.9).
                String[] point = pointData.split(";");
                for (int i = 0; i < point.length; i++) {
                    LatLng latLng = new LatLng(Float.parseFloat(point[i].split(",")[1]), Float.parseFloat(point[i].split(",")[0]));
                    trackPoints.add(latLng);
                }
            }
        } else {
            trackPoints = getIntent().getParcelableArrayListExtra("IntentSportlatLngList");
            distanceText = getIntent().getStringExtra("IntentSportDistance");
            timeText = getIntent().getStringExtra("IntentSportTime");
            speedText = getIntent().getStringExtra("IntentSportSpeed");

            System.out.println("空指针2 = date = " + dateText);
            System.out.println("空指针2 = sport_distance = " + distanceText);
            System.out.println("空指针2 = sport_time = " + timeText);
            System.out.println("空指针2 = sport_speed = " + speedText);
            System.out.println("空指针2 = sport_distance = " + distanceText);


            // 2.轨迹距离
            distanceMeters = Float.parseFloat(distanceText);
            System.out.println("空指针2 = sportDistance = " + distanceMeters);

            // One step per 0.4 m, so 2000 m gives 5000 steps.
            stepCount = (int) (distanceMeters / 0.4f);

            // 计算卡路里
            double calorieFactor = 1.036;
            // With 5000 steps: 1.036 × 65 × 170 × 0.32 × 5000 × 0.00001 ≈ 183.16, truncated to
            // 183.
            calorieCount = (int) (calorieFactor * (Float.parseFloat("65")) * (Float.parseFloat("170")) * 0.32 * stepCount
                    * 0.00001);

            DecimalFormat df = new DecimalFormat("######0.00");
            timeView.setText(String.valueOf(timeText));
            paceView.setText(String.valueOf(speedText));
            stepView.setText(String.valueOf(stepCount));
            calorieView.setText(String.valueOf(calorieCount));
            // 2500 m shows 2.5 under setting 1; otherwise it shows 2.5 / 1.61 ≈ 1.55 before
            // formatting.
            if (settings.getDistanceUnit() == 1) {
                distanceView.setText(WatchUtils.formatDecimal(2, Float.valueOf(distanceText) / 1000));
            } else {
                distanceView.setText(WatchUtils.formatDecimal(2, (Float.valueOf(distanceText) / 1000) / 1.61f));
            }
            // A fresh workout is dated now, because it has just finished.
            dateText = DateUtils.getCurrentTime();
            dateView.setText(dateText);

            // Only the fresh-workout path saves, and only on the first create, so neither reopening a
            // stored record nor recreating this screen creates a duplicate.
            if (savedInstanceState == null) {
                saveSportRecord();
            }
        }
        System.out.println("运动轨迹 = 长度 = " + trackPoints.size());
        // pathHandler reads get(0), so an empty track must never reach it; with no points nothing
        // is drawn.
        if (!trackPoints.isEmpty()) {
            // The 1 s delay gives getMapAsync time to deliver the map. If it has not arrived, the
            // draw waits and onMapReady sends it again.
            pathHandler.sendEmptyMessageDelayed(0, 1000);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Exceptions from the fragment's onResume are swallowed so the activity still resumes.
        if (mapFragment != null) {
            try {
                mapFragment.onResume();
            } catch (Exception e) {

            }
        }
    }


    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    private Polyline polyline;
    private PolylineOptions polylineOptions;
    GoogleMap googleMap;

    private void setupMap() {

    }

    /**
     * Any message triggers a draw, and it returns early while the map is missing. It draws at most
     * once: if the map came before the 1 s message, onMapReady saw the message pending and sent
     * nothing; if it came after, the early return added no points and onMapReady sends the only
     * draw.
     */
    private Handler pathHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (googleMap == null) {
                return;
            }

            for (LatLng point : trackPoints) {
                System.out.println("运动轨迹 = X = " + point.latitude + "  Y = " + point.longitude);
                polylineOptions.add(point);

            }

            // For a one-point track, start and end are the same point, so both markers overlap.
            LatLng start = trackPoints.get(0);
            LatLng end = trackPoints.get(trackPoints.size() - 1);

            MarkerOptions startMarker = new MarkerOptions();
            startMarker.position(start);
            startMarker.icon(BitmapDescriptorFactory.fromResource(R.drawable.my_sport_start));
            if (googleMap != null) {
                googleMap.addMarker(startMarker);
            }

            MarkerOptions endMarker = new MarkerOptions();
            endMarker.position(end);
            endMarker.icon(BitmapDescriptorFactory.fromResource(R.drawable.my_sport_end));
            if (googleMap != null) {
                googleMap.addMarker(endMarker);
            }


            if (googleMap != null) {
                polyline = googleMap.addPolyline(polylineOptions);
            }

            if (googleMap != null) {
                // Centres on the midpoint of start and end, not on the whole route. For example,
                // (22.50, 113.90) and (22.52, 113.94) give (22.51, 113.92) at zoom 16.
                LatLng latLng = new LatLng((start.latitude + end.latitude) / 2,
                        (start.longitude + end.longitude) / 2);

                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16f));
                System.out.println("运动轨迹 不等于空");
            } else {
                System.out.println("运动轨迹 等于空了");
            }
        }
    };


    /**
     * Sets width and colour on the shared options object before any points are added, so the line
     * drawn later keeps this style.
     */
    private void setupPolyline() {

        polylineOptions.width(10f)  // 设置线的宽度 px
                .color(Color.parseColor("#7C7DF4")); // 颜色
    }

    public int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5);
    }

    /**
     * The record stores the distance in km (metres / 1000) as formatted text, the current time as
     * its timestamp, and the route as a point string that loadSportData's stored-record branch can
     * parse back.
     */
    private void saveSportRecord() {
        GpsSportRecord record = new GpsSportRecord();
        record.setUid(uid);
        record.setStep_value(stepCount);
        record.setDistance(WatchUtils.formatDecimal(2, (Float.valueOf(distanceText) / 1000)));
        record.setCalories_value(calorieCount + "");
        record.setCalories_value(calorieCount + "");
        record.setTime(DateUtils.getCurrentTime());
        record.setSport_time(timeText);
        record.setWith_speed(speedText);
        StringBuffer sb = new StringBuffer();
        // Longitude comes first, and ";" goes only between points, never after the last. Two
        // points give "113.9,22.5;113.95,22.55", one gives "113.9,22.5", and none gives an empty
        // string.
        for (int i = 0; i < trackPoints.size(); i++) {
            if (i < trackPoints.size() - 1) {
                sb.append(trackPoints.get(i).longitude + "," + trackPoints.get(i).latitude + ";");
            } else {
                sb.append(trackPoints.get(i).longitude + "," + trackPoints.get(i).latitude);
            }
        }
        record.setPoint_data(sb.toString());
        System.out.println("保存运动数据-------------" + record.toString());

        SportRecordStore sportStore = new SportRecordStore(context);
        sportStore.insert(record);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.public_head_back:

                appHelper.finishActivity(this);

                break;

            case R.id.public_share:

                // googleMap is set only in onMapReady; a tap before the map is ready does nothing.
                if (googleMap == null) {
                    break;
                }
                // The snapshot is taken asynchronously; the bitmap is delivered to the callback
                // below.
                googleMap.snapshot(new GoogleMap.SnapshotReadyCallback() {
                    @Override
                    public void onSnapshotReady(Bitmap bitmap) {
                        // Without storage permission, this path only shows a dialog leading to the
                        // app's settings page; it does not ask for the permission at runtime.
                        if(LocationPermission.hasStoragePermission(GoogleLocusActivity.this)){
                            System.out.println("SD卡权限 已获取");
                            // 获取需要截取图
                            Bitmap shareBit = EcgUtil.captureView(shareView);

                            // Joins the map snapshot with the captured stats view and hands the
                            // result to the share helper.
                            Bitmap mergedBitmap = BitmapMerger.mergeBitmaps(context, bitmap, shareBit, 0, 0);
                            EcgUtil.shareBitmap(mergedBitmap, GoogleLocusActivity.this);
                        }else{
                            System.out.println("SD卡权限 未获取");
                            showPermissionDialog(getString(R.string.setting_dialog_storage));
                        }

                    }
                });

                break;
        }
    }

    @Override
    public void onMapReady(@NonNull GoogleMap googleMap) {
        System.out.println("运动轨迹 onMapReady()");
        this.googleMap = googleMap;
        // A map that comes after the delayed draw has passed gets the track now.
        if (!trackPoints.isEmpty() && !pathHandler.hasMessages(0)) {
            pathHandler.sendEmptyMessage(0);
        }
    }


    /**
     * Results for codes 102 and 103 are only logged; any other code goes to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {

            case 102:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    System.out.println("SD卡权限 回调允许");
                } else {
                    System.out.println("SD卡权限 回调拒绝");
                }
                break;
            case 103:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    System.out.println("拍照权限 回调允许");
                } else {
                    System.out.println("拍照权限 回调拒绝");
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        }

    }

    /**
     * The positive button opens this app's details page in system settings through a package URI,
     * and the negative one only closes the dialog.
     */
    void showPermissionDialog(String message) {
        new AlertDialog.Builder(this).setTitle(getString(R.string.dialog_prompt)).setMessage(message)
                .setPositiveButton(getString(R.string.setting_dialog_setting), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    }
                }).setNegativeButton(getString(R.string.setting_dialog_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
    }


}
