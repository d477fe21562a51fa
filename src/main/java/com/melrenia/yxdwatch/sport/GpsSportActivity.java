/*
 * Runs one GPS workout: a countdown of 3, 2, 1 and "Go", then a one-second timer, continuous fixes
 * from the AMap location client, and a red track drawn one segment at a time. Each successful
 * GPS-type fix is appended to pathPoints, adds its straight-line distance from the previous fix to
 * totalDistance, and refreshes the distance and pace labels, while the satellite count drives the
 * signal bars. Holding the pause button fills a circular bar; a full bar stops the timer and
 * location and shows the continue/stop row, and continue restarts both. Three Handlers share state
 * through flags and counters, and onDestroy clears their queued messages.
 */
package com.melrenia.yxdwatch.sport;

import android.animation.Animator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.PolylineOptions;
import com.melrenia.yxdwatch.R;
import com.melrenia.yxdwatch.ui.seekbar.CircularSeekBar;

import app.store.UserSettings;
import app.util.FontUtil;
import app.util.WatchUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Acts as the map's LocationSource, so the my-location icon is driven by this activity's own
 * location client rather than by the map itself.
 */
public class GpsSportActivity extends Activity implements View.OnClickListener, LocationSource {
    private MapView mapView;
    private TextView resultText;

    /**
     * Shown only while the pause button is held; its touches are consumed in initViews so the user
     * cannot drag it.
     */
    CircularSeekBar progressSeekBar;
    private TextView timeText;

    private TextView distanceText;

    private TextView unitText;

    private TextView velocityText;

    private Button stopButton, pauseButton;

    private AMapLocationClient locationClient;

    private AMapLocationClientOption locationOption;

    /**
     * Previous GPS fix, null until the first one arrives; it is the start of the next track
     * segment and the target of the recenter button.
     */
    private LatLng lastLatLng;

    private AMap aMap;

    /**
     * One options object is reused for every segment; drawSegment clears its points first, so each
     * polyline added holds just two points.
     */
    private PolylineOptions polylineOptions;

    /**
     * Every GPS fix in arrival order, the first one included; its size decides whether the summary
     * screen opens, and it is passed there as the track.
     */
    List<LatLng> pathPoints = new ArrayList<LatLng>();

    /**
     * Handed over by the map in activate; GPS fixes are forwarded to it so the location icon
     * follows the user.
     */
    private OnLocationChangedListener locationChangedListener;

    public boolean tracking = true;

    /**
     * Running sum of segment lengths in metres; only updateDistance changes it.
     */
    private float totalDistance = 0;
    private long lastTimeMillis = 0;

    private LinearLayout headBackLayout;
    private RelativeLayout mapLayout;
    private LinearLayout sportContainer;
    /**
     * Its left and bottom edges give the centre point of the circular map reveal.
     */
    private View revealAnchorView;
    /**
     * The pause row and the continue/stop row; pausing and continuing swap which one is visible.
     */
    private LinearLayout bottomLayout1, bottomLayout2;

    private ImageView mapToggleImage;

    private ImageView signalBar0, signalBar1, signalBar2, signalBar3;

    private LinearLayout countdownLayout;
    private TextView countdownText;

    /**
     * The countdown chain trace: value 3 shows "3", then after a second "2", then "1", then at
     * value 0 "Go"; the next tick sees -1 and calls finishCountdown, so the session starts about
     * four seconds after the first message.
     */
    private boolean countdownFinished = false;
    private int countdownValue = 3;
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // Once the flag is set, a delivered message posts nothing new, so the chain ends.
                if (countdownFinished) {

                } else {
                    if (countdownValue > 0) {
                        countdownText.setText(String.valueOf(countdownValue));
                        // Re-posting message 1 is what keeps the one-second chain alive.
                        countdownHandler.sendEmptyMessageDelayed(1, 1000);
                    } else if (countdownValue == 0) {
                        countdownText.setText("Go");
                        countdownHandler.sendEmptyMessageDelayed(1, 1000);
                    } else {
                        // No message is posted in this branch, so this is the last tick of the
                        // chain.
                        finishCountdown();
                    }
                    // Runs after every branch, including the finishing one.
                    countdownValue--;
                }
            }
        }
    };

    /**
     * The timer chain: each message 1 adds one second and schedules the next; setting timerStopped
     * makes the next pending tick end the chain.
     */
    private boolean timerStopped = false;
    private int elapsedSeconds = 0;
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                if (timerStopped) {

                } else {
                    // elapsedSeconds is never reset by startTiming, so continuing after a pause
                    // keeps counting from where it stopped.
                    elapsedSeconds++;
                    timerHandler.sendEmptyMessageDelayed(1, 1000);
                    // formatTime expects milliseconds, hence the factor of 1000.
                    timeText.setText(formatTime(elapsedSeconds * 1000));
                }
            }
        }
    };

    private boolean progressStopped = false;
    private int progressValue = 0;
    /**
     * 50 steps at 20 ms each: the first step runs at once and 50 delayed steps follow, so the bar
     * is full after about 50 × 20 = 1000 ms of holding.
     */
    private int maxProgress = 50;
    private int progressIntervalMs = 20;
    // Fills the seek bar while the pause button is held; a full bar pauses the session.
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                if (progressStopped) {

                } else {
                    // Reaching the maximum hides the bar, stops timing and location, and swaps in
                    // the continue/stop row.
                    if (progressValue >= maxProgress) {
                        stopProgress();
                        stopTiming();

                        bottomLayout1.setVisibility(View.GONE);
                        bottomLayout2.setVisibility(View.VISIBLE);
                    } else {
                        progressSeekBar.setProgress(progressValue);
                        progressHandler.sendEmptyMessageDelayed(1, progressIntervalMs);
                    }
                    // Incremented after both branches, so the step after the one showing 49 is the
                    // one that pauses.
                    progressValue++;
                }
            }
        }
    };


    private UserSettings userSettings;

    /**
     * The order matters: views are bound first, the MapView must receive onCreate with the saved
     * state before getMap is used, and the location client and polyline options must exist before
     * the countdown ends, because finishCountdown starts location and later fixes draw segments.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gps_sport);

        userSettings = new UserSettings(this);

        initViews();

        mapView = (MapView) findViewById(R.id.yundong_map);
        mapView.onCreate(savedInstanceState);
        initMap();

        initLocationClient();
        initPolyline();

        startCountdown();
    }

    /**
     * Binds the widgets and wires their listeners; the unit label is chosen here from the user's
     * unit setting.
     */
    void initViews() {
        resultText = (TextView) findViewById(R.id.tvResult);
        timeText = (TextView) findViewById(R.id.yundong_time);
        distanceText = (TextView) findViewById(R.id.yundong_distance);
        unitText = (TextView) findViewById(R.id.yundong_unit);
        velocityText = (TextView) findViewById(R.id.yundong_velocity);
        pauseButton = (Button) findViewById(R.id.yundong_pause);
        pauseButton.setOnClickListener(this);
        stopButton = (Button) findViewById(R.id.yundong_stop);
        stopButton.setOnClickListener(this);

        countdownLayout = (LinearLayout) findViewById(R.id.measure_daojishi_line);
        countdownText = (TextView) findViewById(R.id.measure_daojishi_text);
        countdownText.setTypeface(FontUtil.getTypeface(this));

        sportContainer = (LinearLayout) findViewById(R.id.gps_sport_lin);
        mapToggleImage = (ImageView) findViewById(R.id.gps_sport_img);
        mapToggleImage.setOnClickListener(this);

        signalBar0 = (ImageView) findViewById(R.id.gps_sport_signa);
        signalBar1 = (ImageView) findViewById(R.id.gps_sport_signa1);
        signalBar2 = (ImageView) findViewById(R.id.gps_sport_signa2);
        signalBar3 = (ImageView) findViewById(R.id.gps_sport_signa3);

        headBackLayout = (LinearLayout) findViewById(R.id.public_head_back);
        headBackLayout.setOnClickListener(this);
        mapLayout = (RelativeLayout) findViewById(R.id.gps_sport_mapview);

        findViewById(R.id.gps_sport_lo).setOnClickListener(this);

        PauseTouchListener listener = new PauseTouchListener();
        // This replaces the activity listener set above, so pause taps go to PauseTouchListener's
        // empty onClick and only the hold duration acts.
        pauseButton.setOnClickListener(listener);
        pauseButton.setOnTouchListener(listener);

        progressSeekBar = (CircularSeekBar) findViewById(R.id.gps_sport_seekbar);
        progressSeekBar.setMax(maxProgress);
        progressSeekBar.setProgress(0);
        // Returning true consumes every touch, so the bar only reflects the hold timer.
        progressSeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                return true;
            }
        });

        revealAnchorView = findViewById(R.id.gps_sport_view1);
        bottomLayout1 = (LinearLayout) findViewById(R.id.gps_sport_bootom_lin1);
        bottomLayout2 = (LinearLayout) findViewById(R.id.gps_sport_bootom_lin2);

        findViewById(R.id.yundong_continue).setOnClickListener(this);

        // Unit type 1 uses the string resource for the sport distance unit, any other value miles;
        // updateDistance makes the same test when converting.
        if (userSettings.getUnitType() == 1) {
            unitText.setText(getString(R.string.sport_distance_unit));
        } else {
            unitText.setText(getString(R.string.unit_mi));
        }
    }

    // Back presses are ignored during a sport session.
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the view id; the pause button is absent because its click listener was
        // replaced in initViews.
        switch (v.getId()) {
            case R.id.public_head_back:
                finish();
                break;
            case R.id.yundong_stop:
                showQuitDialog();
                break;
            case R.id.yundong_continue:
                // Continue restarts location and the timer without resetting elapsed time or
                // distance, then brings back the pause row.
                startTiming();
                bottomLayout1.setVisibility(View.VISIBLE);
                bottomLayout2.setVisibility(View.GONE);
                break;
            case R.id.gps_sport_lo:
                // Recentering needs a recorded GPS fix; it animates to zoom 17 over 1000 ms.
                if (lastLatLng != null) {
                    aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lastLatLng.latitude, lastLatLng.longitude), 17), 1000, null);
                }
                break;
            case R.id.gps_sport_img:
                // The current visibility of the map layout decides whether this press shows or
                // hides it.
                if (mapLayout.getVisibility() == View.VISIBLE) {
                    toggleMap(false);
                } else {
                    toggleMap(true);
                }
                break;
            default:
                break;
        }
    }

    private void initMap() {
        // The null check means the map is fetched and configured only once.
        if (aMap == null) {
            aMap = mapView.getMap();
            UiSettings uiSettings = aMap.getUiSettings();
            uiSettings.setRotateGesturesEnabled(false);
            uiSettings.setRotateGesturesEnabled(true);
            aMap.moveCamera(CameraUpdateFactory.zoomTo(17));// 设置默认缩放级别
            setupLocationStyle();
        }
    }

    /**
     * Makes this activity the map's location source and draws the user with a custom icon, while
     * the zero-alpha stroke and fill with zero stroke width make the accuracy circle invisible.
     */
    private void setupLocationStyle() {
        aMap.setLocationSource(this);
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.getUiSettings().setZoomControlsEnabled(false);
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.my_img_map_stud));
        myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));
        myLocationStyle.strokeWidth(0);
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));
        aMap.setMyLocationStyle(myLocationStyle);

        aMap.setMyLocationEnabled(true);
        aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
    }

    private void initPolyline() {
        polylineOptions = new PolylineOptions();
        polylineOptions.width(10f);
        polylineOptions.color(Color.parseColor("#ff0000"));

    }

    /**
     * Clearing the shared options first keeps each addPolyline call to the two given points;
     * without it every new polyline would also contain all earlier points.
     */
    void drawSegment(LatLng start, LatLng end) {
        if (!polylineOptions.getPoints().isEmpty()) {
            polylineOptions.getPoints().clear();
        }
        aMap.addPolyline(polylineOptions.add(start, end));
    }

    private void initLocationClient() {
        locationClient = new AMapLocationClient(getApplicationContext());
        locationOption = buildLocationOption();
        locationClient.setLocationOption(locationOption);
        locationClient.setLocationListener(amapLocationListener);
    }

    /**
     * The option is applied again before each start, so a restart after a pause uses the same
     * settings.
     */
    void startLocation() {
        locationClient.setLocationOption(locationOption);
        locationClient.startLocation();
    }

    void stopLocation() {
        locationClient.stopLocation();
    }

    /**
     * Device-sensor mode with GPS first, a fix every 1000 ms and continuous updates, which matches
     * the listener counting only GPS-type fixes toward the track.
     */
    private AMapLocationClientOption buildLocationOption() {
        AMapLocationClientOption option = new AMapLocationClientOption();

        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Device_Sensors);
        option.setGpsFirst(true);
        option.setHttpTimeOut(30000);
        option.setInterval(1000);
        option.setNeedAddress(true);
        option.setOnceLocation(false);
        option.setOnceLocationLatest(false);
        // setLocationProtocol is a static call, so it applies to the client class as a whole, not
        // only to this option object.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);

        option.setSensorEnable(false);
        option.setWifiScan(true);
        option.setLocationCacheEnable(true);

        return option;
    }

    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        // Stored for the GPS fixes handled in the location listener.
        locationChangedListener = onLocationChangedListener;
    }

    @Override
    public void deactivate() {

    }

    /**
     * For each fix, builds a readable report into resultText; only successful fixes of GPS type
     * extend the track, distance and pace.
     */
    AMapLocationListener amapLocationListener = new AMapLocationListener() {

        @Override
        public void onLocationChanged(AMapLocation loc) {
            if (null != loc) {
                // Set only in the GPS branch; fixes of any other type are reported but never reach
                // the track or distance.
                boolean moved = false;
                StringBuffer sb = new StringBuffer();
                if (loc.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                    LatLng currentLatLng = new LatLng(loc.getLatitude(), loc.getLongitude());

                    sb.append("定位成功" + "\n");
                    if (loc.getLocationType() == 0) {
                        sb.append("定位类型: " + "定位失败" + "\n");
                    } else if (loc.getLocationType() == AMapLocation.LOCATION_TYPE_GPS) {
                        sb.append("定位类型: " + "GPS定位结果" + "\n");
                        moved = true;
                    } else if (loc.getLocationType() == 2) {
                        sb.append("定位类型: " + "前次定位结果" + "\n");
                    } else if (loc.getLocationType() == 4) {
                        sb.append("定位类型: " + "缓存定位结果" + "\n");
                    } else if (loc.getLocationType() == AMapLocation.LOCATION_TYPE_WIFI) {
                        sb.append("定位类型: " + "Wifi定位结果" + "\n");
                    } else if (loc.getLocationType() == 6) {
                        sb.append("定位类型: " + "基站定位结果" + "\n");
                    } else if (loc.getLocationType() == 8) {
                        sb.append("定位类型: " + "离线定位结果" + "\n");
                    } else {
                        sb.append("定位类型: " + loc.getLocationType() + "\n");
                    }

                    sb.append("经    度    : " + loc.getLongitude() + "\n");
                    sb.append("纬    度    : " + loc.getLatitude() + "\n");
                    sb.append("精    度    : " + loc.getAccuracy() + "米\n");
                    sb.append("速    度    : " + loc.getSpeed() + "米/秒\n");
                    sb.append("角    度    : " + loc.getBearing() + "\n");
                    sb.append("星    数    : " + loc.getSatellites() + "\n");
                    sb.append("地    址    : " + loc.getAddress() + "\n");

                    // Runs for every successful fix, whatever its type.
                    updateSignal(loc.getSatellites());

                    if (moved) {
                        long currentTimeMillis = System.currentTimeMillis();

                        // Added before the segment logic, so the first GPS fix is part of the
                        // track even though it draws nothing.
                        pathPoints.add(currentLatLng);

                        if (lastLatLng != currentLatLng) {
                            // Moves the map's location icon to this fix.
                            locationChangedListener.onLocationChanged(loc);

                            // The first fix has no start point yet: it only begins the track.
                            if (lastLatLng != null) {
                                updateDistance(lastLatLng, currentLatLng, lastTimeMillis, currentTimeMillis);

                                drawSegment(lastLatLng, currentLatLng);
                            }
                        }
                        // This fix becomes the start of the next segment.
                        lastLatLng = currentLatLng;
                        lastTimeMillis = currentTimeMillis;

                        sb.append("是否移动: " + "移动了位置" + "\n");
                    } else {
                        sb.append("是否移动: " + "没动" + "\n");
                    }
                } else {
                    sb.append("定位失败" + "\n");
                    sb.append("错误码:" + loc.getErrorCode() + "\n");
                    sb.append("错误信息:" + loc.getErrorInfo() + "\n");
                    sb.append("错误描述:" + loc.getLocationDetail() + "\n");
                    // Shown for every failed fix, so with a 1000 ms interval it can repeat each
                    // second.
                    Toast.makeText(GpsSportActivity.this,getString(R.string.sport_no_gps),Toast.LENGTH_SHORT).show();
                }
                resultText.setText(sb.toString());
            } else {
                resultText.setText("定位失败，loc is null");
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();


        // MapView needs the activity lifecycle calls forwarded to it; the same holds for pause,
        // save and destroy below.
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

    /**
     * Destroys the location client and removes every queued message so none of the three chains
     * run after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        mapView.onDestroy();
        if (locationClient != null) {
            locationClient.onDestroy();
        }

        countdownHandler.removeCallbacksAndMessages(null);
        timerHandler.removeCallbacksAndMessages(null);
        progressHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Formats elapsed milliseconds as hours:mm:ss. The mm:ss pattern wraps after 59:59, so hours
     * are computed separately: 3,725,000 ms gives hour 1, written "01", and "02:05", giving
     * "01:02:05".
     */
    private String formatTime(long timeMillis) {
        SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
        // An elapsed time, not a clock time: in UTC no zone offset shifts the minutes.
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = new Date(timeMillis);
        // Integer division by 3,600,000 ms per hour; one-digit hours get a leading zero below.
        String hourStr = String.valueOf((int) timeMillis / 60 / 60 / 1000);
        if (hourStr.length() < 2) {
            hourStr = "0" + hourStr;
        }
        return hourStr + ":" + sdf.format(date);
    }

    private void startCountdown() {
        countdownValue = 3;

        // Removing a pending message 1 prevents two countdown chains from running at once.
        countdownHandler.removeMessages(1);
        countdownHandler.sendEmptyMessage(1);
        countdownLayout.setVisibility(View.VISIBLE);

        // The message is delivered later on this thread's looper, so the flag is already false
        // when the first tick runs.
        countdownFinished = false;
    }

    /**
     * Message 0 is ignored by the countdown handler; the chain ends because no new message 1 is
     * posted and the flag is set. The pause button appears only from here on.
     */
    private void finishCountdown() {
        countdownHandler.sendEmptyMessage(0);
        countdownLayout.setVisibility(View.GONE);

        countdownFinished = true;

        pauseButton.setVisibility(View.VISIBLE);

        startTiming();
    }

    /**
     * Starts location and the timer; removing a pending tick first keeps a repeated call from
     * ticking twice a second. The back header is hidden from here on.
     */
    private void startTiming() {
        startLocation();

        mapToggleImage.setVisibility(View.VISIBLE);
        headBackLayout.setVisibility(View.GONE);

        timerHandler.removeMessages(1);
        timerHandler.sendEmptyMessage(1);
        timerStopped = false;
    }

    /**
     * Message 0 is ignored by the handler; it is the flag that makes the next pending tick end the
     * chain.
     */
    private void stopTiming() {
        stopLocation();

        timerHandler.sendEmptyMessage(0);
        timerStopped = true;
    }

    /**
     * Adds the straight-line length of one segment to the total in metres and shows it in the
     * chosen unit: 2500 m gives 2500 / 1000 = 2.5 kilometres, or 2500 / 1000 / 1.61 ≈ 1.553 miles,
     * before formatFloat is applied with 2.
     */
    void updateDistance(LatLng startPoint, LatLng endPoint, long startMillis, long endMillis) {
        float distance = AMapUtils.calculateLineDistance(startPoint, endPoint);
        totalDistance += distance;
        if (userSettings.getUnitType() == 1) {
            distanceText.setText(WatchUtils.formatFloat(2, totalDistance / 1000));
        } else {
            // kilometres to miles
            distanceText.setText(WatchUtils.formatFloat(2, totalDistance / (1000) / (1.61f)));
        }
        // A zero total would make formatPace divide by zero, so pace is left unchanged until some
        // distance exists.
        if (totalDistance != 0) {
            // Pace uses the whole session's elapsed seconds and total distance, not this segment's
            // timestamps.
            velocityText.setText(formatPace(elapsedSeconds, totalDistance));
        }
    }

    /**
     * Asks before leaving: yes opens the summary when at least two points were recorded and
     * otherwise just finishes; no only dismisses the dialog.
     */
    private void showQuitDialog() {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.dialog_quit_sport_title))
                .setMessage(getString(R.string.dialog_quit_sport_content))
                .setPositiveButton(getString(R.string.dialog_yes), new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (pathPoints != null && pathPoints.size() >= 2) {
                            Intent intent = summaryIntent();
                            // Whole metres, truncated by the int cast.
                            intent.putExtra("IntentSportDistance", String.valueOf((int) totalDistance));
                            // Time and pace are passed as the label texts currently shown.
                            intent.putExtra("IntentSportTime", timeText.getText().toString());
                            intent.putExtra("IntentSportSpeed", velocityText.getText().toString());
                            startActivity(intent);
                            finish();
                        } else {
                            finish();
                        }
                    }
                })
                .setNegativeButton(getString(R.string.dialog_no), new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }

    /** The summary screen with the track; the Google-map workout opens its own with Google's LatLng. */
    Intent summaryIntent() {
        // The cast holds because pathPoints was created as an ArrayList of parcelable LatLng
        // objects.
        return new Intent(this, LocusActivity.class)
                .putParcelableArrayListExtra("IntentSportlatLngList", (ArrayList<? extends Parcelable>) pathPoints);
    }

    /**
     * Press starts filling the pause bar, release stops and resets it; onTouch returns false so
     * the button still gets its normal press handling.
     */
    class PauseTouchListener implements View.OnClickListener, View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    System.out.println("定位测试 = 按下去");
                    startProgress();
                    break;
                case MotionEvent.ACTION_UP:
                    System.out.println("定位测试 = 抬起来");
                    stopProgress();
                    break;
            }
            return false;
        }

        @Override
        public void onClick(View v) {
        }

    }

    /**
     * Divides the time difference in seconds by the distance in kilometres and splits the result
     * into minutes and seconds in the same text form as formatPace.
     */
    String calculatePaceBetween(long startMillis, long endMillis, float distanceInMeters) {
        int differInSeconds = (int) (((startMillis - endMillis) / 1000f) / (distanceInMeters / 1000));
        int minute = differInSeconds / 60;
        int second = differInSeconds % 60;
        String minuteStr = String.valueOf(minute);
        String secondStr = String.valueOf(second);
        return minuteStr + "`" + secondStr + "``";
    }

    /**
     * Pace in seconds per kilometre: 600 s over 2000 m gives 600 / 2 = 300 s, shown as "5`0``";
     * seconds are not zero-padded, so 65 s/km shows "1`5``".
     */
    String formatPace(long elapsedTimeInSeconds, float distanceInMeters) {
        int differInSeconds = (int) (elapsedTimeInSeconds / (distanceInMeters / 1000));
        int minute = differInSeconds / 60;
        int second = differInSeconds % 60;
        String minuteStr = String.valueOf(minute);
        String secondStr = String.valueOf(second);
        return minuteStr + "`" + secondStr + "``";
    }

    /**
     * All four images are reset to the empty look first, then filled by count: 0 or fewer
     * satellites leave everything empty, 1 to 2 give level 1 with one dot, 3 to 5 give level 2
     * with two dots, and 6 or more give level 3 with three dots.
     */
    void updateSignal(int satellites) {
        signalBar0.setBackgroundResource(R.drawable.my_gps_signal_0);
        signalBar1.setBackgroundResource(R.drawable.my_gps_sport_two_yuan);
        signalBar2.setBackgroundResource(R.drawable.my_gps_sport_two_yuan);
        signalBar3.setBackgroundResource(R.drawable.my_gps_sport_two_yuan);

        if (satellites >= 1 && satellites < 3) {
            signalBar0.setBackgroundResource(R.drawable.my_gps_signal_1);
            signalBar1.setBackgroundResource(R.drawable.my_gps_sport_three_yuan);
        } else if (satellites >= 3 && satellites < 6) {
            signalBar0.setBackgroundResource(R.drawable.my_gps_signal_2);
            signalBar1.setBackgroundResource(R.drawable.my_gps_sport_three_yuan);
            signalBar2.setBackgroundResource(R.drawable.my_gps_sport_three_yuan);
        } else if (satellites >= 6) {
            signalBar0.setBackgroundResource(R.drawable.my_gps_signal_3);
            signalBar1.setBackgroundResource(R.drawable.my_gps_sport_three_yuan);
            signalBar2.setBackgroundResource(R.drawable.my_gps_sport_three_yuan);
            signalBar3.setBackgroundResource(R.drawable.my_gps_sport_three_yuan);
        }
    }

    private void startProgress() {
        progressSeekBar.setVisibility(View.VISIBLE);

        // Each press starts from zero, so releasing early throws the progress away.
        progressValue = 0;

        progressHandler.removeMessages(1);
        progressHandler.sendEmptyMessage(1);
        // Cleared after sending, which is fine because the message is only delivered after this
        // method returns.
        progressStopped = false;
    }

    private void stopProgress() {
        progressSeekBar.setVisibility(View.GONE);

        // Message 0 is ignored; the flag makes the pending step end the chain, and the bar is
        // reset for the next press.
        progressHandler.sendEmptyMessage(0);
        progressSeekBar.setProgress(0);
        progressStopped = true;
    }

    /**
     * Shows or hides the map with a circular reveal centred on the anchor's left/bottom corner;
     * before Lollipop it switches at once. A 1080×1500 container opens to a radius of hypot(1080,
     * 1500) ≈ 1848 and closes from max(1080, 1500) = 1500 down to 0.
     */
    void toggleMap(boolean toShow) {
        int x = revealAnchorView.getLeft();
        int y = revealAnchorView.getBottom();

        if (toShow) {
            int startRadius = 0;
            int endRadius = (int) Math.hypot(sportContainer.getWidth(), sportContainer.getHeight());

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Animator anim = ViewAnimationUtils.createCircularReveal(mapLayout, x, y, startRadius, endRadius);
                anim.setDuration(700);

                // The layout is made visible before the animation starts so the reveal has a
                // visible view to grow.
                mapLayout.setVisibility(View.VISIBLE);
                mapToggleImage.setBackgroundResource(R.drawable.my_img_map_close_normal);
                anim.start();
            } else {
                mapLayout.setVisibility(View.VISIBLE);
                mapToggleImage.setBackgroundResource(R.drawable.my_img_map_close_normal);
            }
        } else {
            int startRadius = Math.max(sportContainer.getWidth(), sportContainer.getHeight());
            int endRadius = 0;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Animator anim = ViewAnimationUtils.createCircularReveal(mapLayout, x, y, startRadius, endRadius);
                anim.setDuration(700);
                anim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // Hidden only when the shrink ends, so the closing animation stays visible
                        // until it is done.
                        mapLayout.setVisibility(View.GONE);
                        mapToggleImage.setBackgroundResource(R.drawable.my_btn_sport_map);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }

                });
                anim.start();
            } else {
                mapLayout.setVisibility(View.GONE);
                mapToggleImage.setBackgroundResource(R.drawable.my_btn_sport_map);
            }
        }
    }
}
