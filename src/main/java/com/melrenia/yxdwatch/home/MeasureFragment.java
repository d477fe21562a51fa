/*
 * Runs the home dashboard: it gets today's steps, calories, distance, sleep, heart rate and blood
 * pressure either from the server or from data the bound BleService has just synced, and shows
 * them in progress rings, an hourly bar chart and text views. Server replies pass through
 * loadHomepage and parseHomepage. Bluetooth syncs arrive as local broadcasts handled by
 * BleBroadcastReceiver. Both paths end in updateHomeData, updateSleepTime, updateHeartRate and
 * updateBloodPressure, which also write to configStore and the static HealthValues fields. Until
 * one app version check succeeds, each successful load or connected refresh runs that check in
 * place of a weather request, and the check may lead to an update dialog and download.
 */
package com.melrenia.yxdwatch.home;

import com.android.volley.NetworkError;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.BarChart;
import com.melrenia.yxdwatch.HomeActivity;
import com.melrenia.yxdwatch.R;
import com.melrenia.yxdwatch.base.BaseFragment;
import com.melrenia.yxdwatch.healthy.EcgJiaozhun;
import com.melrenia.yxdwatch.healthy.EcgMeasure;
import com.melrenia.yxdwatch.healthy.mesure.MesureHistoryActivity;
import com.melrenia.yxdwatch.home.exercise.ExerciseRecordActivity;
import com.melrenia.yxdwatch.home.heart.NewHeartRecoedActivity;
import com.melrenia.yxdwatch.home.heart.PoHeartRecoedActivity;
import com.melrenia.yxdwatch.home.sleep.SleepRecordActivity;
import com.melrenia.yxdwatch.mine.BraceletManagersActivity;
import com.melrenia.yxdwatch.service.BleService;
import com.melrenia.yxdwatch.view.TargetCircleBar;

import health.HealthValues;

import dialog.LoadingDialog;

import app.net.request.BaseRequest;
import app.net.request.RequestSender;

import app.store.AppPreferences;
import app.store.UserSettings;

import app.util.AppManager;
import app.util.DateUtils;
import app.util.EcgUtil;
import app.util.FontUtil;
import app.util.LocationPermission;
import app.util.LogUtil;
import util.PrefsUtil;
import app.util.StepLimits;
import app.util.StringUtil;
import app.util.WatchUtils;

import download.AppDownloader;

import records.SportDataHolder;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own swipe-refresh listener and click listener for the dashboard modules. The
 * views it reads are bound in createView, so every update method assumes createView has run first.
 */
public class MeasureFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    private static final String TAG = "HomeFragment";
    protected static final String logTag = "HomeFragment";
    BarChart stepBarChart;
    LinearLayout.LayoutParams chartLayoutParams;
    private TextView titleText;
    private Context context;
    private TargetCircleBar stepRing, distanceRing, calorieRing;
    private String todaySteps;
    private TextView stepText, twoStepText, calorieText, distanceText, percentageText, sleepHourText;
    private String distanceValue,  sleepTotalTime;
    private String calorieValue, stepGoal;
    private JSONObject homepageRequest;
    private LoadingDialog loadingDialog;
    private String userId;
    private String userName;
    private AppPreferences configStore;
    private SwipeRefreshLayout refreshLayout;
    private CardView heartCardView;
    private Handler mainHandler;
    /**
     * This is true between onResume and onPause and false after onDestroy. The firmware-update
     * broadcast branch checks it, so that branch acts only while the page is visible.
     */
    private boolean isResumed = true;
    private UserSettings settingsStore;
    private TextView heartRateText;
    private TextView sleepMinuteText;
    private ArrayList<BarEntry> chartEntries;
    /**
     * Holds the comma-separated hourly step counts that buildChartData reads. updateHomeData
     * resets it to 24 zeros before each update.
     */
    private String hourlySteps;
    private String heartRates;
    private String linkedBand;
    BleBroadcastReceiver bleReceiver;
    private TextView systolicText, diastolicText, distanceUnitText, exerciseTimeText;
    private EditText testDataEdit;
    private ImageView clockThumb;
    private LinearLayout clockLayout;
    private String steps24Hour;
    /**
     * These start at "0". parseHomepage overwrites each one only when homepage_model has the
     * matching key, so a reply without a key keeps the last known value.
     */
    private String heartRate="0", systolic= "0", diastolic="0";
    private BleService bleService;
    private AppManager appExitHelper;

    @Override
    public View createView() {
        // The order here matters. The context must be set before buildUpgradeDialog, which builds
        // its AlertDialog from the context. The receiver registered further down is removed in
        // onDestroyView.
        rootView = View.inflate(activity, R.layout.fragment_measure, null);
        context = getActivity();
        mainHandler = new Handler();
        settingsStore = new UserSettings(context);
        configStore = new AppPreferences(context);
        appExitHelper = AppManager.getInstance();
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_home);
        chartLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // setMargins takes raw pixels, so these margins do not scale with screen density.
        chartLayoutParams.setMargins(12, 12, 12, 12);
        buildUpgradeDialog();
        refreshLayout.setColorSchemeColors(Color.GRAY, Color.GREEN);
        refreshLayout.setOnRefreshListener(this);
        stepBarChart = (BarChart) rootView.findViewById(R.id.exercise_barchart);
        stepRing = (TargetCircleBar) rootView.findViewById(R.id.circle_bome_target1);
        distanceRing = (TargetCircleBar) rootView.findViewById(R.id.circle_bome_target2);
        calorieRing = (TargetCircleBar) rootView.findViewById(R.id.circle_bome_target3);
        stepText = (TextView) rootView.findViewById(R.id.tv_home_exercise_step);
        twoStepText = (TextView) rootView.findViewById(R.id.tv_home_two_exercise_setp);
        calorieText = (TextView) rootView.findViewById(R.id.tv_home_exercise_calory);
        distanceText = (TextView) rootView.findViewById(R.id.tv_home_exercise_distance);
        percentageText = (TextView) rootView.findViewById(R.id.tv_home_exercise_percentage);
        twoStepText.setTypeface(FontUtil.getNumberTypeface(activity));
        calorieText.setTypeface(FontUtil.getNumberTypeface(activity));
        distanceText.setTypeface(FontUtil.getNumberTypeface(activity));
        rootView.setOnClickListener(this);
        stepBarChart.setOnClickListener(this);
        rootView.findViewById(R.id.exercise_module_layout).setOnClickListener(this);
        sleepHourText = (TextView) rootView.findViewById(R.id.tv_home_sleep_time_hour);
        distanceUnitText = (TextView) rootView.findViewById(R.id.tv_home_exercise_distance_unit);
        sleepMinuteText = (TextView) rootView.findViewById(R.id.tv_home_sleep_time_min);
        systolicText = (TextView) rootView.findViewById(R.id.tv_healthy_systolic);
        diastolicText = (TextView) rootView.findViewById(R.id.tv_healthy_diastole);
        systolicText.setTypeface(FontUtil.getNumberTypeface(activity));
        diastolicText.setTypeface(FontUtil.getNumberTypeface(activity));
        sleepHourText.setTypeface(FontUtil.getNumberTypeface(activity));
        sleepMinuteText.setTypeface(FontUtil.getNumberTypeface(activity));
        rootView.findViewById(R.id.sleep_module_layout).setOnClickListener(this);
        heartRateText = (TextView) rootView.findViewById(R.id.tv_home_heart);
        heartRateText.setTypeface(FontUtil.getNumberTypeface(activity));
        rootView.findViewById(R.id.heart_module_layout).setOnClickListener(this);
        bleReceiver = new BleBroadcastReceiver();
        // The receiver listens only through LocalBroadcastManager, so it gets only broadcasts sent
        // in-process with that manager, such as those BleService sends for sync updates.
        LocalBroadcastManager.getInstance(context).registerReceiver(bleReceiver, buildActionFilter());
        titleText = (TextView) rootView.findViewById(R.id.public_main_head_title);
        titleText.setText(getString(R.string.title_sport));
        heartCardView = (CardView) rootView.findViewById(R.id.cardview_heart_view);
        rootView.findViewById(R.id.test_send_data).setOnClickListener(this);
        testDataEdit = (EditText) rootView.findViewById(R.id.my_edit_data);
        rootView.findViewById(R.id.health_module_layout).setOnClickListener(this);
        rootView.findViewById(R.id.img_mesure).setOnClickListener(this);
        clockThumb = (ImageView) rootView.findViewById(R.id.clocrview_thumb);
        clockLayout = (LinearLayout) rootView.findViewById(R.id.clocrview_lin);
        return rootView;
    }

    @Override
    public void initData() {
        // An empty uid is not blocked here; it goes into the homepage request as it is.
        userId = PrefsUtil.getString(activity, "uid", "");
        userName = PrefsUtil.getString(activity, "username", "");
        loadingDialog = new LoadingDialog(activity);
        // The loading dialog stays up until loadHomepage gets a reply. Both its success and error
        // callbacks dismiss it.
        loadingDialog.showLoading(getString(R.string.loading0));
        loadHomepage(userId, DateUtils.getTodayDate());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.exercise_module_layout:
                Intent intent=new Intent(activity,ExerciseRecordActivity.class);
                activity.startActivity(intent);
                break;

            case R.id.sleep_module_layout:
                Intent sleepIntent = new Intent(activity,SleepRecordActivity.class);
                activity.startActivity(sleepIntent);
                break;

            case R.id.heart_module_layout:
                // Mode 1 opens the newer heart-rate record screen; any other value opens the older
                // one. parseHomepage and the broadcast receiver branch on the same setting.
                if (settingsStore.getHeartRateMode() == 1){// new
                    Intent heartIntent=new Intent(activity,NewHeartRecoedActivity.class);
                    activity.startActivity(heartIntent);
                }else {//old
                    Intent heartIntent=new Intent(activity,PoHeartRecoedActivity.class);
                    activity.startActivity(heartIntent);
                }
                break;

        case R.id.img_mesure:
            // Measuring needs three things in this order: a connected band, an offline sync that
            // is not running (offLineSyncAllowed), and a calibration. When the calibration flag is
            // 0, the calibration screen opens in place of the measurement.
            if (BleService.getConnectionState() == BluetoothProfile.STATE_CONNECTED) {
                if (BleService.offLineSyncAllowed) {
                    if (configStore.getCalibrationFlag() == 0) {
                        startActivity(new Intent(activity, EcgJiaozhun.class));
                    } else {
                        Intent measureIntent = new Intent();
                        measureIntent.setClass(activity, EcgMeasure.class);
                        // The measure screen reads the measure_type extra; "health" is the value
                        // sent from this dashboard.
                        measureIntent.putExtra("measure_type", "health");
                        startActivity(measureIntent);
                    }
                } else {
                    Toast.makeText(getContext(), getString(R.string.synchronizing_offline_data), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getContext(), getString(R.string.no_connection_notification), Toast.LENGTH_SHORT).show();
            }
            break;

            case R.id.health_module_layout:
                Intent historyIntent = new Intent(activity, MesureHistoryActivity.class);
                historyIntent.putExtra("HealthyUID", userId);
                startActivity(historyIntent);
                break;

            case R.id.test_send_data:
                // This copies the service's last sync result into the edit box so it can be seen
                // on screen.
                testDataEdit.setText(BleService.lastSyncResult);
                break;
        }
    }

    /**
     * This posts a getHomepageInfo request for one user and date. When the result is "1",
     * parseHomepage fills the dashboard. Either way, success and error both close the loading
     * dialog and the refresh spinner.
     */
    private void loadHomepage(String c_uid, String c_date) {
        String url = WatchUtils.baseUrl;
        // The body is built by string concatenation, and org.json accepts unquoted keys. A uid or
        // date that contains a double quote would break the JSON and throw JSONException below.
        String params_start = "{c:\"ctl000016\",m:\"getHomepageInfo\",data:{c_uid:\"" + c_uid + "\",c_date:\"" + c_date + "\"}}";
        try {
            homepageRequest = new JSONObject(params_start);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("主页信息 上传= "+ homepageRequest.toString());
        RequestSender.sendBody(activity, url, TAG, homepageRequest, new BaseRequest(activity,
                BaseRequest.successListener, BaseRequest.errorListener) {

            @Override
            public void onSuccessResponse(JSONObject response) {
                System.out.println("主页信息 下载= "+ response.toString());
                loadingDialog.dismissLoading();
                stopRefreshing();
                LogUtil.log(logTag, response.toString());
                // Only result "1" is treated as data. Any other result still closes the dialog and
                // spinner but leaves the views as they were.
                if ("1".equals(response.optString("result"))) {
                    // While needVersionCheck is true, the weather request is left to
                    // checkAppVersion's success callback, so only one of the two paths asks
                    // HomeActivity for weather.
                    if (needVersionCheck) checkAppVersion();
                    else ((HomeActivity) getActivity()).requestWeather("MeasureFragment");
                    parseHomepage(response);
                }
            }

            @Override
            public void onErrorResponse(NetworkError error) {
                LogUtil.log(logTag, "error");
                loadingDialog.dismissLoading();
                stopRefreshing();
            }
        });
    }

    /**
     * All six homepage_data fields and data.c_link_band are required. If any of them is missing, a
     * JSONException ends the method before any view is updated. The homepage_model fields are
     * optional.
     */
    private void parseHomepage(JSONObject response) {
        try {
            todaySteps = response.getJSONObject("data").getJSONObject("homepage_data").getString("c_step");
            System.out.println("接收到的值 = todaySteps = " + todaySteps);
            calorieValue = response.getJSONObject("data").getJSONObject("homepage_data").getString("c_calorie");
            distanceValue = response.getJSONObject("data").getJSONObject("homepage_data").getString("c_distance");
            sleepTotalTime = response.getJSONObject("data").getJSONObject("homepage_data").getString("c_sleep_total_time");
            heartRates = response.getJSONObject("data").getJSONObject("homepage_data").getString("c_totalscore");
            steps24Hour = response.getJSONObject("data").getJSONObject("homepage_data").getString("c_step_24hour");

            if (response.getJSONObject("data").getJSONObject("homepage_model").has("c_heart"))
                heartRate = response.getJSONObject("data").getJSONObject("homepage_model").getString("c_heart");
            if (response.getJSONObject("data").getJSONObject("homepage_model").has("c_systolic"))
                systolic = response.getJSONObject("data").getJSONObject("homepage_model").getString("c_systolic");
            if (response.getJSONObject("data").getJSONObject("homepage_model").has("c_diastolic"))
                diastolic = response.getJSONObject("data").getJSONObject("homepage_model").getString("c_diastolic");

            linkedBand = response.getJSONObject("data").getString("c_link_band");
            // The link-band value is stored under the preference key hasConnectBracelet for other
            // screens to read.
            PrefsUtil.putString(activity, "hasConnectBracelet", linkedBand);
            // When no step goal is saved, a target of "8000" is stored first, so that the goal
            // read on the next line is not empty.
            if (configStore.getStepGoal() == null || configStore.getStepGoal().equals("")) {
                configStore.setTargetSteps("8000");
            }
            stepGoal = configStore.getStepGoal();
            updateHomeData(todaySteps, calorieValue, distanceValue, stepGoal, steps24Hour);
            updateSleepTime(sleepTotalTime);
            updateBloodPressure(heartRate, systolic, diastolic);

            // In mode 1, the heart figure comes from a second request, loadHeartData. Otherwise,
            // c_totalscore is treated as a comma-separated heart-rate list and shown directly.
            if (settingsStore.getHeartRateMode() == 1){
                //网络请求心率数据
                loadHeartData(userId, DateUtils.getTodayDate());
            }else{
                updateHeartRate(heartRates, linkedBand);//old
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * There are two refresh paths. With the service bound and the band connected, it sends
     * end-sleep, then sync-time 200 ms later, and the spinner stops when the data sync broadcast
     * arrives or when sync-time returns false. Without a connection, it refetches the homepage,
     * and those callbacks stop the spinner.
     */
    @Override
    public void onRefresh() {
        if (bleService != null && BleService.getConnectionState() == BluetoothProfile.STATE_CONNECTED) {
            System.out.println("蓝牙数据解析 = 连接了");
            System.out.println("同步时间 A 运动 下拉");
            bleService.sendEndSleepCommand();
            // The 200 ms delay keeps the sync-time command from going out right behind end-sleep.
            // mainHandler callbacks are cleared in onDestroy.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!bleService.sendSyncTime()) {
                        stopRefreshing();
                    }
                }
            }, 200);
            if (needVersionCheck) checkAppVersion();
            else ((HomeActivity) getActivity()).requestWeather("MeasureFragment");
        } else {
            System.out.println("蓝牙数据解析 = 没连接");
            loadHomepage(userId, DateUtils.getTodayDate());
        }
    }

    /**
     * It is safe to call at any time. It only acts when the layout exists and is showing the
     * spinner, so the server callbacks, onPause and the receiver can all call it.
     */
    private void stopRefreshing() {
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    private JSONObject versionRequest;
    /**
     * This stays true until a version request returns result "1". After that, loads and refreshes
     * ask for weather directly.
     */
    private boolean needVersionCheck = true;
    private JSONObject pendingJson;
    private Dialog updateDialog;
    private LinearLayout updateDialogBg;
    private TextView updateTitleText;
    private TextView updateMsgText;
    private Button cancelButton;
    private Button okButton;
    private String latestVersion, downloadLink;
    private String updateContentEn;
    private String updateContentZh;
    /**
     * When this equals "1", both the cancel button and the back key exit the app instead of
     * closing the update dialog.
     */
    private String forceUpdate;

    /**
     * This asks the server for the latest version details. On result "1" it clears
     * needVersionCheck, requests weather, and stores the version fields. It offers an update only
     * when DateUtils.isOneDayPassed is true for the last time the user declined. Network errors
     * are ignored, so the next load tries again.
     */
    private void checkAppVersion() {
        String params_start = "{c:\"ctl000001\",m:\"giosv\",data:{model:\"13\"}}";
        try {
            versionRequest = new JSONObject(params_start);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestSender.sendBody(activity, WatchUtils.baseUrl, TAG, versionRequest, new BaseRequest(activity,
                BaseRequest.successListener, BaseRequest.errorListener) {

            @Override
            public void onSuccessResponse(JSONObject jsonObject) {
                LogUtil.log("请求服务器版本结果---------------", jsonObject.toString());
                if ("1".equals(jsonObject.optString("result"))) {
                    needVersionCheck = false;
                    ((HomeActivity) getActivity()).requestWeather("MeasureFragment");
                    latestVersion = jsonObject.optString("and_ver");
                    downloadLink = jsonObject.optString("app_download_link");
                    updateContentEn = jsonObject.optString("update_content_en");
                    updateContentZh = jsonObject.optString("update_content_zh_cn");
                    forceUpdate = jsonObject.optString("force_update");
                    // The saved check time is written only when the user taps cancel in the update
                    // dialog. That is what limits the prompt to once per the interval
                    // isOneDayPassed applies.
                    boolean isOneDayMore = DateUtils.isOneDayPassed(configStore.getLastVersionCheckTime());
                    if (!isOneDayMore) {
                        System.out.println("请求APP新版本 小于规定时间 不满足");
                    } else {
                        System.out.println("请求APP新版本 大于规定时间 满足 ");
                        downloadUpdateInThread();
                    }
                }
            }

            @Override
            public void onErrorResponse(NetworkError error) {

            }
        });
    }

    /**
     * The AppDownloader is built off the main thread, and the result reaches the UI through
     * message 2 on updateHandler. Any exception is only printed, and then no dialog appears.
     */
    private void downloadUpdateInThread() {
        new Thread() {
            @Override
            public void run() {
                try {
                    appDownloader = new AppDownloader(activity);
                    updateHandler.sendEmptyMessage(2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment, so
     * handleMessage runs there. Message 2 comes from downloadUpdateInThread, and DOWNLOAD_FINISHED
     * comes from appDownloader.download.
     */
    private Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case AppDownloader.DOWNLOAD_FINISHED:
                    // Once the download finishes, the homepage is reloaded. Because
                    // needVersionCheck is false by then, that load requests weather rather than
                    // another version check.
                    loadHomepage(userId, DateUtils.getTodayDate());
                    break;

                case 2:
                    // 页面已关闭则不显示更新对话框
                    if (isAdded() && appDownloader.isNewVersion(latestVersion)) {
                        // Without storage permission, no dialog is shown and nothing else happens.
                        // The check runs again only on a later successful version request.
                        if (LocationPermission.hasStoragePermission(getActivity())) {
                            showUpdateDialog();
                            System.out.println("SD卡权限 已获取");
                        } else {
                            System.out.println("SD卡权限 未获取");
                        }
                    }
                    break;
            }
        }
    };

    /**
     * bleService is set only while the binding is live. Every caller that sends commands checks it
     * for null first.
     */
    private ServiceConnection bleServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            bleService = ((BleService.LocalBinder) iBinder).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            bleService = null;
            LogUtil.log("主页 手环连接情况", "手环连接失败");
        }
    };

    /**
     * This binds only when no service is held, so repeated onResume calls do not stack bindings.
     * BIND_AUTO_CREATE starts the service if it is not running.
     */
    private void bindBleService() {
        if (bleService == null) {
            Intent bleIntent = new Intent(activity, BleService.class);
            activity.bindService(bleIntent, bleServiceConnection, Context.BIND_AUTO_CREATE);
            LogUtil.log("开启首页蓝牙服务", "开启成功");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        bindBleService();
        isResumed = true;
        // HomeActivity.isResumed is a static flag shared with the activity. When it is set, this
        // resume skips the band sync once and clears the flag; otherwise, the band is asked to
        // resync.
        if (!HomeActivity.isResumed) {
            syncBleOnResume();
        } else {
            HomeActivity.isResumed = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isResumed = false;
        // This clears the spinner when leaving the page, so a sync broadcast that never arrives
        // does not leave it spinning.
        stopRefreshing();
    }

    // The receiver is registered with the view in createView and goes with it.
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(bleReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isResumed = false;
        if (mainHandler != null) {
            // Passing null removes every pending Runnable and message, including a delayed
            // sync-time post from onRefresh or syncBleOnResume.
            mainHandler.removeCallbacksAndMessages(null);
        }
        // This unbinds only if the connection was established. It is the only place the binding
        // from bindBleService is released.
        if (bleService != null) {
            activity.unbindService(bleServiceConnection);
            LogUtil.log("销毁首页蓝牙服务", "销毁成功");
        }
    }

    /**
     * This is the resume version of the connected refresh path. It sends end-sleep, then sync-time
     * 200 ms later, and requests weather. It ignores the sync-time result and does not touch the
     * spinner.
     */
    public void syncBleOnResume() {
        if (bleService != null && BleService.getConnectionState() == BluetoothProfile.STATE_CONNECTED) {
            System.out.println("同步时间 A = 运动 唤醒");
            bleService.sendEndSleepCommand();
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    bleService.sendSyncTime();
                }
            }, 200);
            ((HomeActivity) getActivity()).requestWeather("MeasureFragment");
        }
    }

    /**
     * This builds and shows the update prompt from the fields checkAppVersion saved. The title
     * adds latestVersion, and the message uses the Chinese or English update text depending on
     * WatchUtils.isChineseLocale.
     */
    private void showUpdateDialog() {
        View updateView = LayoutInflater.from(activity).inflate(R.layout.update_dialog, null);
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
        updateDialogBg = (LinearLayout) updateView.findViewById(R.id.update_dialog_bg);
        updateTitleText = (TextView) updateView.findViewById(R.id.tv_update_title);
        updateMsgText = (TextView) updateView.findViewById(R.id.tv_updata_msg);
        cancelButton = (Button) updateView.findViewById(R.id.btn_update_cancle);
        okButton = (Button) updateView.findViewById(R.id.btn_updata_ok);
        updateDialog = new Dialog(activity, R.style.AlertDialogStyle);
        updateDialog.setContentView(updateView);
        // Touches outside the dialog do not close it, so it closes only through the buttons or the
        // back key.
        updateDialog.setCanceledOnTouchOutside(false);
        // The dialog body is 85% of the screen width; for example, a display 1080 px wide gives
        // (int)(1080 * 0.85) = 918 px.
        FrameLayout.LayoutParams linearParams = new FrameLayout.LayoutParams(
                (int) (display.getWidth() * 0.85), LinearLayout.LayoutParams.WRAP_CONTENT); // 控制dialog宽度
        updateDialogBg.setLayoutParams(linearParams);
        updateTitleText.setText(getString(R.string.version_title) + latestVersion);
        if (WatchUtils.isChineseLocale(activity)) {
            updateMsgText.setText(updateContentZh);
        } else {
            updateMsgText.setText(updateContentEn);
        }
        cancelButton.setText(R.string.dialog_no);
        okButton.setText(R.string.dialog_yes);
        cancelButton.setOnClickListener(new UpdateDialogClickListener());
        okButton.setOnClickListener(new UpdateDialogClickListener());
        updateDialog.show();
        updateDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if ("1".equals(forceUpdate)) {
                        appExitHelper.exitApp();
                    } else {
                        dialog.dismiss();
                    }
                }
                // Returning false leaves the event unconsumed, so the dialog's own back handling
                // still runs after the force-update check.
                return false;
            }
        });
    }
    /**
     * One instance is made per button. It tells the buttons apart by view id, and the default
     * branch exits the app.
     */
    class UpdateDialogClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_update_cancle:
                    // Saving the current time restarts the interval that checkAppVersion checks
                    // before offering the update again.
                    configStore.setLastVersionCheckTime(DateUtils.getCurrentTime());
                    if ("1".equals(forceUpdate)) {
                        appExitHelper.exitApp();
                    } else {
                        updateDialog.dismiss();
                    }
                    break;
                case R.id.btn_updata_ok:
                    updateDialog.dismiss();
                    // Below Android Q, the APK downloads in-app into mounted external storage with
                    // a progress dialog. From Q on, the download link opens in whatever app
                    // handles ACTION_VIEW for that URI.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        String sdState = Environment.getExternalStorageState();
                        if (sdState.equals(Environment.MEDIA_MOUNTED)) {
                            downloadApk(downloadLink);
                        } else {
                            Toast.makeText(activity, R.string.sd_card, Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        Uri uri = Uri.parse(downloadLink);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                    break;
                default:
                    appExitHelper.exitApp();
                    break;
            }
        }
    }

    private ProgressDialog progressDialog;
    AppDownloader appDownloader;
    /**
     * This relies on appDownloader having been created by downloadUpdateInThread. The dialog
     * cannot be cancelled, and AppDownloader gets it along with updateHandler so it can report
     * progress and finally send DOWNLOAD_FINISHED.
     */
    void downloadApk(String url) {
        progressDialog = new ProgressDialog(activity, ProgressDialog.THEME_HOLO_LIGHT);// 实例化
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL); // 设置风格为水平进度条
        progressDialog.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_updatadialog));
        progressDialog.setTitle(getString(R.string.download_title));
        progressDialog.setMessage(getString(R.string.loading0));
        progressDialog.setCancelable(false); // 设置是否可以通过点击Back键取消
        progressDialog.setProgress(0);
        progressDialog.show();
        appDownloader.download(url, progressDialog, updateHandler);
    }

    /**
     * This turns the first size comma-separated values of hourlySteps into bars, one per hour,
     * labelled 1 to size. hourlySteps must hold at least size numeric entries. For example, with
     * "0,120,…", bar index 1 has height 120 and label "2".
     */
    private BarData buildChartData(int size) {
        ArrayList<String> xValues = new ArrayList<String>();
        for (int i = 0; i < size; i++) {
            xValues.add((i + 1) + "");
        }
        chartEntries = new ArrayList<BarEntry>();
        for (int i = 0; i < size; i++) {
            float val = Float.parseFloat(hourlySteps.split(",")[i]);
            chartEntries.add(new BarEntry(val, i));
        }
        BarDataSet dataSet = new BarDataSet(chartEntries, "");
        // With a 50% bar space, each bar takes about half of its slot. The bars are white, with
        // values and highlighting turned off.
        dataSet.setBarSpacePercent(50f);
        dataSet.setColor(Color.parseColor("#FFFFFF"));
        dataSet.setDrawValues(false);
        dataSet.setHighlightEnabled(false);
        dataSet.setHighLightColor(Color.parseColor("#ffffff"));
        ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
        dataSets.add(dataSet);
        return new BarData(xValues, dataSets);
    }

    /**
     * This sets up the chart as a bare bar strip: touch and drag stay on, zoom is off, both Y axes
     * and the legend are hidden, and bars grow upward over 2500 ms.
     */
    private void setupBarChart(BarChart chart, BarData data) {
        chart.setDrawBorders(false); // 不绘制边框
        chart.setDescription(""); // 数据描述
        chart.setNoDataTextDescription(""); // 如果没有数据的时候，会显示这个，类似listview的emtpyview
        chart.setDrawGridBackground(true); // 是否显示表格颜色
        chart.setGridBackgroundColor(Color.TRANSPARENT); // 表格的的颜色
        chart.setTouchEnabled(true); // 设置是否可以触摸
        chart.setDragEnabled(true); // 是否可以拖拽
        chart.setScaleEnabled(false); // 是否可以缩放
        chart.setScaleYEnabled(false);
        chart.setDoubleTapToZoomEnabled(false);
        chart.setPinchZoom(false); // 是否双指缩放

        chart.setBackgroundColor(Color.TRANSPARENT);// 设置背景
        chart.setDrawBarShadow(false);
        chart.setExtraOffsets(1f, 1f, 1f, 1f);
        chart.setData(data);

        // 获取X轴
        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setAxisLineColor(Color.TRANSPARENT);
        xAxis.setAxisLineWidth(1f);

        // 获取图例
        Legend mLegend = chart.getLegend();
        mLegend.setForm(Legend.LegendForm.SQUARE);
        mLegend.setTextSize(6f);
        mLegend.setTextColor(Color.BLACK);
        mLegend.setEnabled(false);

        chart.getAxisLeft().setDrawAxisLine(false);
        chart.getAxisRight().setDrawAxisLine(false);
        chart.getXAxis().setDrawAxisLine(false);

        // 设置左侧坐标轴
        chart.getAxisLeft().setEnabled(false);
        // 设置右侧坐标轴
        chart.getAxisRight().setEnabled(false);
        // 设置动画
        chart.animateY(2500);
    }

    /**
     * This returns without changing anything if step, calorie, distance or hourly data is null or
     * empty. Otherwise it updates the distance unit, chart, rings, saved step count and texts.
     * step and the goal must parse as integers, or parseInt throws.
     */
    public void updateHomeData(String step, String calory, String distance, String stepGoal, String step_24hour) {
        if (step == null || step.equals("") || calory == null || calory.equals("")
                || distance == null || distance.equals("") ||  step_24hour == null || step_24hour.equals("")){
            return;
        }
        distance = distance.replace(",", ".");// 防止万一出现逗号
        String shownDistance;
        // Unit type 1 shows the distance from the caller as it is. Any other type recomputes the
        // distance from the step count through WatchUtils and labels it with unit_mi.
        if (settingsStore.getUnitType() == 1) {
            distanceUnitText.setText(context.getString(R.string.sport_distance_unit));
            shownDistance = distance;
        } else {
            distanceUnitText.setText(context.getString(R.string.unit_mi));
            float d = Float.valueOf(WatchUtils.calculateDistanceText(configStore, settingsStore, step));
            shownDistance = WatchUtils.formatDistance(d);
        }
        shownDistance = shownDistance.replace(",", ".");// 防止万一出现逗号
        hourlySteps = "0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0";
        LogUtil.log("传递的值为：", step_24hour);
        // The chart is rebuilt only when the hourly data is not all zeros. An all-zero day keeps
        // whatever chart was drawn before.
        if (!StringUtil.isEmpty(step_24hour) && !hourlySteps.equals(step_24hour)) {
            hourlySteps = step_24hour;
            BarData chartData = buildChartData(24);
            setupBarChart(stepBarChart, chartData);
        }

        LogUtil.log("传递的值为：", step);

        // The goal is clamped to the StepLimits range, and a value inside the range is rounded
        // down to a whole thousand. For example, 8500 gives 8500 / 1000 * 1000 = 8000.
        String maxSteps = "" + StepLimits.DEFAULT_GOAL;
        if (TextUtils.isEmpty(stepGoal)) {
            maxSteps = "" + StepLimits.DEFAULT_GOAL;
        } else {
            if (Integer.parseInt(stepGoal) < StepLimits.MIN_GOAL) {
                maxSteps = "" + StepLimits.MIN_GOAL;
            } else {
                if (Integer.parseInt(stepGoal) > StepLimits.MAX_GOAL) {
                    maxSteps = "" + StepLimits.MAX_GOAL;
                } else {
                    maxSteps = "" + Integer.parseInt(stepGoal) / 1000 * 1000;
                }
            }
        }

        // 步数
        stepRing.setColorWheelPaintCentre(R.color.my_color_yuanhuan_bg);
        stepRing.setColorWheelPaint(R.color.my_color_view_color3);
        // All three rings use the step count against the same step maximum; none of them uses the
        // calorie or distance values.
        stepRing.setMaxstepnumber(Integer.parseInt(maxSteps));
        stepRing.setProgressAnimated(Integer.parseInt(step), 1000);
        // 距离
        distanceRing.setColorWheelPaintCentre(R.color.my_color_yuanhuan_bg);
        distanceRing.setColorWheelPaint(R.color.my_color_view_color2);
        distanceRing.setMaxstepnumber(Integer.parseInt(maxSteps));
        distanceRing.setProgressAnimated(Integer.parseInt(step), 1000);
        // 卡路里
        calorieRing.setColorWheelPaintCentre(R.color.my_color_yuanhuan_bg);
        calorieRing.setColorWheelPaint(R.color.my_color_view_color1);
        calorieRing.setMaxstepnumber(Integer.parseInt(maxSteps));
        calorieRing.setProgressAnimated(Integer.parseInt(step), 1000);
        // 保存首页实时数据

        if (step != null && !step.equals("") && !step.equals("0")) {
            // A step value of "0" takes the else branch, which stores the same 0 directly.
            configStore.setTodaySteps(Integer.valueOf(step));
        } else {
            configStore.setTodaySteps(0);
        }
        stepText.setText(step);
        twoStepText.setText(step);
        calorieText.setText(calory);
        distanceText.setText(shownDistance);
        // This is integer division, so it rounds down: 4000 steps against 8000 gives 50, and 7999
        // gives 99. Steps over the goal give more than 100.
        int percentage = Integer.parseInt(step) * 100 / Integer.parseInt(maxSteps);
        percentageText.setText(String.valueOf(percentage));

    }

    /**
     * Hours and minutes are both worked out by DateUtils from the same sleep value. A null or
     * empty value is shown as DateUtils' result for "0".
     */
    public void updateSleepTime(String sleepTime) {
        if (sleepTime != null && !StringUtil.isEmpty(sleepTime)) {
            sleepHourText.setText(DateUtils.getHours(sleepTime));
            sleepMinuteText.setText(DateUtils.getMinutes(sleepTime));
        } else {
            sleepHourText.setText(DateUtils.getHours("0"));
            sleepMinuteText.setText(DateUtils.getMinutes("0"));
        }
    }

    public void updateBloodPressure(String heartRate, String systolic, String diastolic) {
        // Blank values become "0" before they are stored in the static HealthValues fields. The
        // broadcast receiver later passes those same fields back into this method.
        HealthValues.heart = (heartRate == null || StringUtil.isEmpty(heartRate)) ? "0" : heartRate;
        if (systolic != null && !StringUtil.isEmpty(systolic)) {
            systolicText.setText(systolic);
        } else {
            systolic = "0";
            systolicText.setText("0");
        }
        HealthValues.systolic = systolic;
        if (diastolic != null && !StringUtil.isEmpty(diastolic)) {
            diastolicText.setText(diastolic);
        } else {
            diastolic = "0";
            diastolicText.setText("0");
        }
        HealthValues.diastolic = diastolic;

        int hrv = configStore.getHrvValue();
        // The indicator moves only when a systolic reading exists and the stored HRV value is
        // above 0. The bands passed in are 0–70, 70–90 and 90–100.
        if (systolic.equals("0") || hrv <= 0)return;
        EcgUtil.moveHealthIndicator(clockThumb, clockLayout, hrv, 0, 70, 90, 100);
    }

    /**
     * This shows the most recent non-zero entry of a comma-separated heart-rate list; for example,
     * "72,0,75,0" shows 75. If every entry is "0", the text is left unchanged. An empty or null
     * list shows "0".
     */
    public void updateHeartRate(String heartRates, String status) {
        System.out.println("刷新心率 = status = " + status);
        if (heartRates != null && !StringUtil.isEmpty(heartRates)) {
            linkedBand = status;
            String[] arraysHeartRate = heartRates.split(",");
            if (!StringUtil.isEmpty(heartRates)) {
                // 显示最后一个非零的心率值
                for (int i = arraysHeartRate.length - 1; i >= 0; i--) {
                    if (!"0".equals(arraysHeartRate[i])) {
                        heartRateText.setText(arraysHeartRate[i]);
                        break;
                    }
                }
            }
        } else {
            heartRateText.setText("0");
        }
    }

    /**
     * This lists the BleService actions the receiver reacts to. ACTION_DATA_AVAILABLE is
     * registered, but the receiver has no branch for it, so it falls through with no effect.
     */
    private IntentFilter buildActionFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.melrenia.myapp.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.melrenia.myapp.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.melrenia.myapp.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.melrenia.myapp.ACTION_DATA_AVAILABLE");
        intentFilter.addAction("com.melrenia.myapp.ACTION_DATA_SYNC_UPDATE");// 更新UI
        intentFilter.addAction("com.melrenia.myapp.ACTION_GATT_SERVICES_DFU");
        return intentFilter;
    }

    class BleBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Connection-state and service-discovery broadcasts take no action in this fragment.
            if ("com.melrenia.myapp.ACTION_GATT_CONNECTED".equals(action)
                    || "com.melrenia.myapp.ACTION_GATT_DISCONNECTED".equals(action)
                    || "com.melrenia.myapp.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
            } else if ("com.melrenia.myapp.ACTION_DATA_SYNC_UPDATE".equals(action)) {

                String lastSleepTime = SportDataHolder.getSleepTime();

                // When the holder has no sleep time, the stored sync info is used instead. It must
                // look like two parts split by ';', and the first part must equal today's date
                // from DateUtils. The second part then becomes the sleep time.
                if (lastSleepTime == null || lastSleepTime.equals("") || lastSleepTime.equals("0")) {
                    if (settingsStore.getSyncInfo() != null && !settingsStore.getSyncInfo().equals("")
                            && !settingsStore.getSyncInfo().equals("0") && settingsStore.getSyncInfo().length() >= 8) {
                        String sleepStr = settingsStore.getSyncInfo();
                        String[] syncInfos = sleepStr.split(";");
                        if (syncInfos.length == 2) {
                            String date = DateUtils.getTodayDate();
                            if (syncInfos[0].equals(date)) {
                                lastSleepTime = syncInfos[1];
                            }
                        }
                    }
                }
                // After a band sync, the values come from SportDataHolder rather than the server,
                // but they go through the same update methods as a server load.
                updateHomeData(SportDataHolder.getSteps(), SportDataHolder.getCalories(), SportDataHolder.getDistance(), configStore.getStepGoal(),
                        SportDataHolder.getHourlySteps());
                updateSleepTime(lastSleepTime);

                // This uses the same mode rule as parseHomepage: mode 1 uses the new heart-rate
                // data, and any other value uses the older list.
                if (settingsStore.getHeartRateMode() == 1){
                    updateHeartRate(SportDataHolder.getNewHeartRateData(), "1");//new
                }else {
                    updateHeartRate(SportDataHolder.getHeartRateData(), "1");//old
                }

                updateBloodPressure(HealthValues.heart, HealthValues.systolic, HealthValues.diastolic);

                // This broadcast ends a connected pull-to-refresh, since onRefresh does not stop
                // the spinner when sync-time is sent.
                stopRefreshing();

            } else if ("com.melrenia.myapp.ACTION_GATT_SERVICES_DFU".equals(action)) {
                System.out.println("固件升级 08 收到 运动 =  " + "device_type = " + BleService.deviceType);
                System.out.println("固件升级 08 收到 运动 =  " + "device_version = " + BleService.deviceVersion);
                // This runs only while the page is resumed and the service reports a device type
                // of at least 1.
                if (isResumed && BleService.deviceType >= 1) {
                    int deviceVersion = BleService.deviceVersion;
                }
            }
        }
    };

    AlertDialog upgradeDialog;
    AlertDialog.Builder upgradeDialogBuilder;

    /**
     * This builds the firmware prompt once at view creation. Its positive button opens
     * BraceletManagersActivity, and its negative button has an empty handler, so it just closes
     * the dialog.
     */
    void buildUpgradeDialog() {
        upgradeDialogBuilder = new AlertDialog.Builder(context);
        upgradeDialogBuilder.setTitle(getString(R.string.firmware_update_prompt))
                .setMessage(getString(R.string.firmware_message))
                .setPositiveButton(getString(R.string.go_upgrade), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Intent intent = new Intent(context, BraceletManagersActivity.class);
                        startActivity(intent);
                    }
                })
                .setNegativeButton(getString(R.string.dialog_no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
        upgradeDialog = upgradeDialogBuilder.create();
    }

    private JSONObject heartRequest;
    private Display display;
    /**
     * This posts a getcontheart request for the user and date. It is used only in heart mode 1. On
     * result "1" the reply goes to parseHeartData; a network error shows a toast asking to retry.
     */
    private void loadHeartData(String c_uid, String c_date) {
        String url = WatchUtils.baseUrl;
        String params_start = "{c:\"ctl000016\",m:\"getcontheart\",data:{c_uid:\"" + c_uid + "\",c_date:\"" + c_date + "\"}}";
        try {
            heartRequest = new JSONObject(params_start);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestSender.sendBody(activity, url, TAG, heartRequest, new BaseRequest(activity,
                BaseRequest.successListener, BaseRequest.errorListener) {

            @Override
            public void onSuccessResponse(JSONObject response) {
                LogUtil.log(logTag, response.toString());
                if ("1".equals(response.optString("result"))) {
                    parseHeartData(response);
                }
            }

            @Override
            public void onErrorResponse(NetworkError error) {
                WatchUtils.showToast(context, R.string.net_worse_try_again);
                LogUtil.log(logTag, "error");
            }
        });
    }

    /**
     * c_288rawdata is read as a comma-separated list. The value "no" or an empty string leaves the
     * heart text unchanged, and a missing key throws JSONException, which is caught.
     */
    private void parseHeartData(JSONObject response) {
        System.out.println("后台下载下来的心率是完整 = " + response.toString());
        try {
            String c_288rawdata = response.getJSONObject("data").getString("c_288rawdata");
            System.out.println("后台下载下来的心率是完整 havedata = " + c_288rawdata);
            if (!"no".equals(c_288rawdata) && !c_288rawdata.equals("")) {
                updateHeartRate(c_288rawdata, "1");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * This splits the width of rootView into three equal bands and sets the left margin of imgView
     * to a point inside the band that healthValue falls in. For example, width 300 gives 100 px
     * per band: 35 → 50, 80 → 100·10/20 + 100 = 150, and 95 → 100·5/10 + 200 = 250.
     */
    public static void moveHealthIndicator(View imgView, View rootView, int healthValue, int lowLimit, int midV1, int midV2, int highLimit) {
        // getWidth is 0 before the view is laid out, and then every position comes out as 0.
        float bgWidth = rootView.getWidth();
        float bgOneWidth = bgWidth / 3;
        System.out.println("健康值 = bgWidth = " + bgWidth);
        System.out.println("健康值 = bgOneWidth = " + bgOneWidth);

        int moveX = 0;
        // Only the first band subtracts lowLimit from the denominator; the value itself is not
        // offset by lowLimit.
        if (healthValue < midV1) {
            // 0-70
            moveX = (int) (bgOneWidth * healthValue / (midV1 - lowLimit));
            System.out.println("健康值 = 0-70 = location = " + moveX);
        } else if (healthValue >= midV1 && healthValue < midV2) {
            // 70-90
            moveX = (int) (bgOneWidth * (healthValue - midV1) / (midV2 - midV1)) + (int) bgOneWidth;
            System.out.println("健康值 = 70-90 = location = " + moveX);
        } else {
            // 90-100
            moveX = (int) (bgOneWidth * (healthValue - midV2) / (highLimit - midV2)) + (int) bgOneWidth + (int) bgOneWidth;
            System.out.println("健康值 = 90-100 = location = " + moveX);
        }
        ViewGroup.LayoutParams lp = imgView.getLayoutParams();
        // The margin is applied only when the parent gives margin-capable layout params; otherwise
        // the view is left where it is.
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) lp).setMargins(moveX, 0, 0, 0);
            imgView.requestLayout();
        }
    }




}
