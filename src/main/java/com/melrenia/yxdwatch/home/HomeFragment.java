/*
 * Home screen that shows today's steps, calories and distance as three progress rings, an hourly
 * step bar chart, total sleep time and a heart rate value. Data arrives two ways. One is a server
 * homepage request, sent from initData and sent again on pull-to-refresh when the band is not
 * connected. The other is a local broadcast from the bound BleService after a band sync, which
 * fills the views from SportDataHolder. The first successful homepage response runs an app version
 * check, which can lead to an update dialog and a download; later responses go straight to the
 * weather request on HomeActivity. The BLE service is bound in onResume and unbound in onDestroy,
 * while the sync receiver lives from createView to onDestroyView.
 */
package com.melrenia.yxdwatch.home;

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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.net.request.BaseRequest;
import app.net.request.RequestSender;
import app.store.AppPreferences;
import app.store.UserSettings;
import app.util.AppManager;
import app.util.DateUtils;
import app.util.FontUtil;
import app.util.LocationPermission;
import app.util.LogUtil;
import util.PrefsUtil;
import app.util.StepLimits;
import app.util.StringUtil;
import app.util.WatchUtils;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.melrenia.yxdwatch.HomeActivity;
import com.melrenia.yxdwatch.R;
import com.melrenia.yxdwatch.base.BaseFragment;
import com.melrenia.yxdwatch.home.exercise.ExerciseRecordActivity;
import com.melrenia.yxdwatch.home.heart.NewHeartRecoedActivity;
import com.melrenia.yxdwatch.home.heart.PoHeartRecoedActivity;
import com.melrenia.yxdwatch.home.sleep.SleepRecordActivity;
import com.melrenia.yxdwatch.mine.BraceletManagersActivity;
import com.melrenia.yxdwatch.service.BleService;
import com.melrenia.yxdwatch.view.TargetCircleBar;

import dialog.LoadingDialog;

import download.AppDownloader;

import com.android.volley.NetworkError;

import org.json.JSONException;
import org.json.JSONObject;

import records.SportDataHolder;

import java.util.ArrayList;

/**
 * Acts as the pull-to-refresh listener and as the click listener for the module layouts, the chart
 * and the root view; onClick dispatches on view id, so a view whose id has no case does nothing.
 */
public class HomeFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    private static final String TAG = "HomeFragment";
    /**
     * Also passed as the request tag to RequestSender and as the caller tag to
     * HomeActivity.requestWeather.
     */
    protected static final String LOG_TAG = TAG;

    // 数据请求与解析相关
    private Handler postHandler;
    /**
     * Created and shown in initData; both callbacks of the homepage request dismiss it, whatever
     * the result.
     */
    private LoadingDialog loadingDialog;
    /**
     * Read from preferences in initData with an empty default, then reused by pull-to-refresh and
     * by the per-date heart rate query.
     */
    private String uid;
    private String username;
    /**
     * Holds the step target, today's step count and the time the update dialog was last declined.
     */
    private AppPreferences appPreferences;
    /**
     * Supplies the distance unit, the heart rate mode, the heart card visibility flag and the last
     * sync info string.
     */
    private UserSettings userSettings;
    /**
     * Captured once in createView so that registering and unregistering the sync receiver use the
     * same context.
     */
    private Context context;
    private SwipeRefreshLayout refreshLayout;

    // Header 布局元素
    private TextView titleText;

    @Override
    public View createView() {
        // Inflated with no parent; later lookups go through rootView.
        rootView = View.inflate(activity, R.layout.fragment_home, null);
        context = getActivity();
        // Created with no Looper argument, so it binds to the thread running createView, the main
        // thread, and the delayed sync-time runnables run there.
        postHandler = new Handler();
        userSettings = new UserSettings(context);
        appPreferences = new AppPreferences(context);
        // Used here only to exit the app when a forced update is refused.
        appUpdateManager = AppManager.getInstance();

        // 初始化成员
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_home);
        // Full width and wrap-content height, with setMargins taking pixel values, so each side
        // gets 12 px.
        chartLayoutParams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        chartLayoutParams.setMargins(12, 12, 12, 12);
        // Must run after context is set above, because the AlertDialog.Builder is created with
        // that context.
        buildFirmwareDialog();//固件升级

        refreshLayout.setColorSchemeColors(Color.GRAY, Color.GREEN); // 设置进度条的颜色变化
        refreshLayout.setOnRefreshListener(this);// 设置手动下拉刷新监听器

        //图形显示
        barChart = (BarChart) rootView.findViewById(R.id.exercise_barchart);

        // 运动模块
        stepCircle = (TargetCircleBar) rootView.findViewById(R.id.circle_bome_target1);
        calorieCircle = (TargetCircleBar) rootView.findViewById(R.id.circle_bome_target2);
        distanceCircle = (TargetCircleBar) rootView.findViewById(R.id.circle_bome_target3);
        stepText = (TextView) rootView.findViewById(R.id.tv_home_exercise_step);
        calorieText = (TextView) rootView.findViewById(R.id.tv_home_exercise_calory);
        distanceText = (TextView) rootView.findViewById(R.id.tv_home_exercise_distance);
        percentageText = (TextView) rootView.findViewById(R.id.tv_home_exercise_percentage);
        calorieText.setTypeface(FontUtil.getTypeface(activity));
        distanceText.setTypeface(FontUtil.getTypeface(activity));
        rootView.setOnClickListener(HomeFragment.this);
        barChart.setOnClickListener(HomeFragment.this);
        // A tap on the exercise, sleep or heart module layout opens the matching record screen
        // through onClick.
        rootView.findViewById(R.id.exercise_module_layout).setOnClickListener(HomeFragment.this);

        // 睡眠模块
        sleepHourText = (TextView) rootView.findViewById(R.id.tv_home_sleep_time_hour);
        distanceUnitText = (TextView) rootView.findViewById(R.id.tv_home_exercise_distance_unit);
        sleepMinText = (TextView) rootView.findViewById(R.id.tv_home_sleep_time_min);
        sleepHourText.setTypeface(FontUtil.getTypeface(activity));
        sleepMinText.setTypeface(FontUtil.getTypeface(activity));
        rootView.findViewById(R.id.sleep_module_layout).setOnClickListener(HomeFragment.this);


        //心率模块
        heartRateText = (TextView) rootView.findViewById(R.id.tv_home_heart);
        heartRateText.setTypeface(FontUtil.getTypeface(activity));
        rootView.findViewById(R.id.heart_module_layout).setOnClickListener(HomeFragment.this);

        // 广播接收
        syncReceiver = new SyncReceiver();
        // Of the six actions in the filter, only the data-sync and DFU actions lead to work in
        // SyncReceiver.
        LocalBroadcastManager.getInstance(context).registerReceiver(syncReceiver, buildSyncFilter());

        // 顶部栏
        titleText = (TextView) rootView.findViewById(R.id.public_main_head_title);
        titleText.setText(getString(R.string.title_sport));

        //心率显示与否
        heartCard = (CardView) rootView.findViewById(R.id.cardview_heart_view);


        return rootView;
    }

    // 绑定数据
    @Override
    public void initData() {
        // An empty uid is not rejected here; it is sent to the server as an empty c_uid.
        uid = PrefsUtil.getString(activity, "uid", "");

        username = PrefsUtil.getString(activity, "username", "");
        loadingDialog = new LoadingDialog(activity);
        // Shown before the request goes out; only the request callbacks dismiss it.
        loadingDialog.show(getString(R.string.loading0));
        requestHomepageInfo(uid, DateUtils.getCurrentDate());
    }

    @Override
    public void onClick(View view) {
        Intent intent ;
        switch (view.getId()) {
            case R.id.exercise_module_layout:
                intent=new Intent(activity, ExerciseRecordActivity.class);
                activity.startActivity(intent);
                break;
            case R.id.sleep_module_layout:
                intent=new Intent(activity, SleepRecordActivity.class);
                activity.startActivity(intent);
                break;
            case R.id.heart_module_layout:

                // Mode 1 opens the newer heart record screen and any other value opens the older
                // one; applyHomepageData uses the same mode to decide where the heart value comes
                // from.
                if (userSettings.getHeartRateMode() == 1) {
                    intent = new Intent(activity, NewHeartRecoedActivity.class);
                    activity.startActivity(intent);
                } else {
                    intent = new Intent(activity, PoHeartRecoedActivity.class);
                    activity.startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Rebuilt on every homepage request and kept only until the next one.
     */
    private JSONObject homepageJson;

    private void requestHomepageInfo(String uid, String date) {
        // org.json accepts the unquoted keys in this literal, so it parses into a body with c, m
        // and a data object holding c_uid and c_date.
        String homepageInfo = "{c:\"ctl000016\",m:\"getHomepageInfo\",data:{c_uid:\"" + uid + "\",c_date:\"" + date + "\"}}";
        try {
            homepageJson = new JSONObject(homepageInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("主页信息 上传= " + homepageJson.toString());
        // Sends the body to WatchUtils.baseUrl; the anonymous BaseRequest overrides both
        // callbacks, so the result is handled here rather than by the shared listeners.
        RequestSender.sendBody(activity, WatchUtils.baseUrl, LOG_TAG, homepageJson, new BaseRequest(activity, BaseRequest.successListener, BaseRequest.errorListener) {

            @Override
            public void onSuccessResponse(JSONObject response) {
                System.out.println("主页信息 下载= " + response.toString());
                loadingDialog.dismiss();
                // Stops the pull-to-refresh spinner even when the result is not "1", so a failed
                // reload does not leave it spinning.
                hideRefresh();
                LogUtil.log(LOG_TAG, response.toString());
                String result = response.optString("result");
                // Only result "1" updates the screen; any other value leaves the views as they
                // were.
                if ("1".equals(result)) {
                    // needVersionCheck stays true until a version response succeeds, so the
                    // version check keeps running on later homepage successes until then. Once it
                    // has succeeded, this branch asks for the weather directly.
                    if (needVersionCheck) {
                        checkAppVersion();
                    } else {
                        ((HomeActivity) getActivity()).requestWeather(LOG_TAG);
                    }
                    // Runs after the version or weather request has been sent; those replies come
                    // back later through their own callbacks.
                    applyHomepageData(response);
                }

            }

            @Override
            public void onErrorResponse(NetworkError e) {
                LogUtil.log(LOG_TAG, "error");
                loadingDialog.dismiss();
                hideRefresh();
            }
        });
    }


    /**
     * Reads every field through getString. If one key is missing, a JSONException is thrown and
     * caught below, so the fields after it and all view updates are skipped for that response.
     */
    private void applyHomepageData(JSONObject response) {
        try {
            todaySteps = response.getJSONObject("data").getJSONObject("homepage_data").getString("c_step");
            System.out.println("接收到的值 = todaySteps = " + todaySteps);
            todayCalorie = response.getJSONObject("data").getJSONObject("homepage_data").getString("c_calorie");
            todayDistance = response.getJSONObject("data").getJSONObject("homepage_data").getString("c_distance");
            sleepTotalTime = response.getJSONObject("data").getJSONObject("homepage_data").getString("c_sleep_total_time");
            heartRates = response.getJSONObject("data").getJSONObject("homepage_data").getString("c_totalscore");
            hourlySteps = response.getJSONObject("data").getJSONObject("homepage_data").getString("c_step_24hour");
            // c_link_band is read from the data object itself, not from homepage_data, and is
            // stored under the hasConnectBracelet preference.
            bandConnectStatus = response.getJSONObject("data").getString("c_link_band");
            PrefsUtil.putString(activity, "hasConnectBracelet", bandConnectStatus);

            // A missing or empty step target is written as 8000 before it is read back on the next
            // line.
            if (appPreferences.getStepTarget() == null || appPreferences.getStepTarget().equals("")) {  //第一次读取初始化运动目标
                appPreferences.setTargetSteps("8000");
            }
            exerciseTarget = appPreferences.getStepTarget();
            //运动信息
            showExerciseData(todaySteps, todayCalorie, todayDistance, exerciseTarget, hourlySteps);
            //睡眠时间
            showSleepTime(sleepTotalTime);
            //心率信息
            if (userSettings.getHeartRateMode() == 1) { //尝试下一代心率数据
                // In mode 1 the c_totalscore value is not shown; the heart value comes from the
                // separate getcontheart request and is applied when that request returns.
                queryHeartRateForDate(uid, DateUtils.getCurrentDate());
            } else {
                //心率信息
                showHeartRate(heartRates, bandConnectStatus);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only forwards to the superclass; this fragment starts no activity for a result.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * With the band connected, data comes back through the sync broadcast, which hides the
     * spinner. Otherwise the server homepage request is sent and its callbacks hide the spinner.
     */
    @Override
    public void onRefresh() {
        // 手环已连接
        if (bleService != null && BleService.getConnectionState() == BluetoothProfile.STATE_CONNECTED) {

            System.out.println("蓝牙数据解析 = 连接了");
            System.out.println("同步时间 A 运动 下拉");
            // Ends sleep mode first; the time sync follows 200 ms later through postHandler, so
            // both commands are not sent at once.
            bleService.sendEndSleepCommand();
            postHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // If sendSyncTime returns false, no sync broadcast will arrive to hide the
                    // spinner, so it is stopped here.
                    if (!bleService.sendSyncTime()) {
                        hideRefresh();
                    }
                }
            }, 200);
            // Mirrors the homepage success path: the version check while it is still pending,
            // otherwise the weather request.
            if (needVersionCheck) {
                checkAppVersion();
            } else {
                ((HomeActivity) getActivity()).requestWeather(LOG_TAG);
            }
        } else {
            System.out.println("蓝牙数据解析 = 没连接");
            // The homepage callbacks dismiss loadingDialog, which was created in initData.
            requestHomepageInfo(uid, DateUtils.getCurrentDate());
        }

    }

    // 下拉刷新，没有数据返回时，需要手动隐藏刷新动画
    private void hideRefresh() {
        // Guards against calls made before createView has set refreshLayout.
        if (refreshLayout != null) {
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
        }
    }

    // 版本检测相关
    private JSONObject versionJson;

    /**
     * Cleared only by a version response with result "1"; a failed or non-"1" reply leaves it set,
     * so the check runs again later.
     */
    private boolean needVersionCheck = true;
    // app新版本更新相关
    private String latestVersion, downloadLink, updateContentEn, updateContentZh, forceUpdate; // forceUpdate=1 强制升级
    private void checkAppVersion() {
        // Built from a fixed literal; only the model value is sent.
        String appInformation = "{c:\"ctl000001\",m:\"giosv\",data:{model:\"13\"}}";
        try {
            versionJson = new JSONObject(appInformation);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reuses the same sender and base URL as the homepage request.
        RequestSender.sendBody(activity, WatchUtils.baseUrl, LOG_TAG, versionJson, new BaseRequest(activity, BaseRequest.successListener, BaseRequest.errorListener) {

            @Override
            public void onSuccessResponse(JSONObject response) {
                LogUtil.log("请求服务器版本结果---------------", response.toString());
                String result = response.optString("result");
                if ("1".equals(result)) {
                    // Cleared before anything else so later refreshes skip the version check, and
                    // the weather request is sent from here instead.
                    needVersionCheck = false;
                    ((HomeActivity) getActivity()).requestWeather(LOG_TAG);
                    latestVersion = response.optString("and_ver");
                    downloadLink = response.optString("app_download_link");
                    updateContentEn = response.optString("update_content_en");
                    updateContentZh = response.optString("update_content_zh_cn");
                    forceUpdate = response.optString("force_update");
                    // 距上次检查的间隔满足要求，才检查APP新版
                    if (!DateUtils.isIntervalElapsed(appPreferences.getLastVersionCheckTime())) {
                        // 间隔时间不满足
                        System.out.println("请求APP新版本 小于规定时间 不满足");
                    } else {
                        // The last-check time compared above is written only when the update
                        // dialog's cancel button is pressed, so a fresh install or an accepted
                        // update never holds back the prompt.
                        System.out.println("请求APP新版本 大于规定时间 满足 ");
                        // 间隔时间到了，此处是检测是否需要版本升级，并不是升级
                        startPermissionCheck();
                    }
                }
            }

            // Empty on failure: the weather is not requested on this path, and needVersionCheck
            // stays true so the check is tried again.
            @Override
            public void onErrorResponse(NetworkError e) {
            }
        });
    }


    /**
     * 检测版本，先检测是否有SD卡读写权限
     */
    private void startPermissionCheck() {
        // Constructs AppDownloader on a background thread, then posts permissionMessageWhat so
        // that the version comparison and the dialog run on the main thread. If construction
        // throws, the exception is printed and no message is sent.
        new Thread() {

            @Override
            public void run() {
                try {
                    appDownloader = new AppDownloader(activity);
                    messageHandler.sendEmptyMessage(permissionMessageWhat);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    // 版本更新
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The same handler is passed to AppDownloader.download, so any message it sends with
            // these what values is handled here too.
            switch (msg.what) {
                // homeMessageWhat reloads the homepage data for today.
                case homeMessageWhat:
                    requestHomepageInfo(uid, DateUtils.getCurrentDate());
                    break;
                // These case labels compile because homeMessageWhat and permissionMessageWhat are
                // final int fields with constant initializers, which makes them constant
                // expressions.
                case permissionMessageWhat:
                    // 有新版本时，确认SD卡权限后显示更新对话框（页面已关闭则不显示）
                    if (isAdded() && appDownloader.isNewVersion(latestVersion)) {
                        // Without storage permission nothing is shown, and no permission request
                        // is made from here.
                        if (LocationPermission.hasStoragePermission(getActivity())) {
                            showUpdateDialog();
                            System.out.println("SD卡权限 已获取");
                            break;
                        }
                        System.out.println("SD卡权限 未获取");
                    }
                    break;
                default:
                    break;
            }
        }
    };
    private LinearLayout dialogBackground;
    private TextView updateTitleText, updateMsgText;
    private Button cancelButton, okButton;
    private Display display;
    private Dialog updateDialog;
    private ProgressDialog progressDialog;

    // 版本更新
    private AppManager appUpdateManager; // APP更新管理
    /**
     * Assigned on the background thread in startPermissionCheck and later read on the main thread,
     * both when comparing versions and when starting the download.
     */
    AppDownloader appDownloader;


    // 蓝牙服务
    private BleService bleService;

    /**
     * BIND_AUTO_CREATE starts the service if it is not running. bleService stays null until
     * onServiceConnected fires, so until then onRefresh and resumeBleSync treat the band as not
     * connected.
     */
    private void bindBleService() {
        if (bleService == null) {
            Intent intent = new Intent(activity, BleService.class);
            activity.bindService(intent, bleConnection, Context.BIND_AUTO_CREATE);
            LogUtil.log("开启首页蓝牙服务", "开启成功");
        }
    }

    // app退出后台再次回到前台之后再来读手环数据
    @Override
    public void onResume() {
        super.onResume();
        // Called on every resume; it binds only while bleService is still null.
        bindBleService(); // 确认服务启动
        // Read by the DFU branch of SyncReceiver, which acts only while this fragment is resumed.
        isResumed = true;
        // Rechecked on every resume, so a change to the setting made on another screen is
        // reflected when the user comes back.
        updateHeartCardVisibility();
        // When HomeActivity has set its static isResumed flag, this resume skips the band sync
        // once and clears the flag; otherwise the band is synced.
        if (!HomeActivity.isResumed) {
            resumeBleSync(); // APP只能是退出后台再次回到前台之后再来读手环数据
        } else {
            HomeActivity.isResumed = false;
        }
    }

    /**
     * Message codes for messageHandler: 1 reloads home data, 2 runs the update check after
     * AppDownloader is created.
     */
    public final int homeMessageWhat = 1, permissionMessageWhat = 2;
    private boolean isResumed = true; // 当前fragment是否处于Resume状态

    @Override
    public void onPause() {
        super.onPause();
        // Cleared so that DFU broadcasts arriving while the fragment is paused are ignored.
        isResumed = false;
        hideRefresh(); // 跳转其他界面后返回，关闭刷新动画
    }

    // The receiver is registered with the view in createView and goes with it.
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Uses the context saved in createView, matching the registration.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(syncReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isResumed = false;
        if (postHandler != null) {
            // Passing null removes every pending runnable, so a delayed sendSyncTime cannot run
            // after the fragment is destroyed.
            postHandler.removeCallbacksAndMessages(null);
        }
        if (bleService != null) {
            // Unbinds only when the connection has delivered a service; bleService itself is not
            // cleared here.
            activity.unbindService(bleConnection);
            LogUtil.log("销毁首页蓝牙服务", "销毁成功");
        }
    }

    // 蓝牙连接检测与绑定到服务的处理
    private final ServiceConnection bleConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            // The binder can be cast to BleService.LocalBinder because the service runs in the
            // same process and returns its local binder.
            bleService = ((BleService.LocalBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Clearing the reference makes onRefresh fall back to the server request and makes
            // resumeBleSync do nothing.
            bleService = null;
            LogUtil.log("主页 手环连接情况", "手环连接失败");
        }
    };

    /**
     * Does the same end-sleep and time-sync sequence as onRefresh's connected branch, but ignores
     * the sendSyncTime result and always asks for the weather instead of checking the version.
     */
    public void resumeBleSync() {
        // 手环已连接
        if (bleService != null && BleService.getConnectionState() == BluetoothProfile.STATE_CONNECTED) {
            System.out.println("同步时间 A = 运动 唤醒");
            bleService.sendEndSleepCommand();
            postHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    bleService.sendSyncTime();
                }
            }, 200);
            ((HomeActivity) getActivity()).requestWeather(LOG_TAG);
        }
    }

    //从后台获取的数据
    private String todaySteps, todayCalorie, todayDistance, exerciseTarget, sleepTotalTime, heartRates, bandConnectStatus, hourlySteps, heartStatus;
    LinearLayout.LayoutParams chartLayoutParams;

    /**
     * 显示APP更新的对话框
     */
    private void showUpdateDialog() {
        View view = LayoutInflater.from(activity).inflate(R.layout.update_dialog, null);
        // getDefaultDisplay is used only to size the dialog below.
        display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); // 获取屏幕分辨率
        dialogBackground = (LinearLayout) view.findViewById(R.id.update_dialog_bg);
        updateTitleText = (TextView) view.findViewById(R.id.tv_update_title);
        updateMsgText = (TextView) view.findViewById(R.id.tv_updata_msg);
        cancelButton = (Button) view.findViewById(R.id.btn_update_cancle);
        okButton = (Button) view.findViewById(R.id.btn_updata_ok);
        updateDialog = new Dialog(activity, R.style.AlertDialogStyle);
        updateDialog.setContentView(view);
        updateDialog.setCanceledOnTouchOutside(false); // 点击外部不让dialog消失
        // Width is 85 % of the display width, truncated to int; for a 1080 px wide display, 1080 ×
        // 0.85 = 918 px.
        dialogBackground.setLayoutParams(new FrameLayout.LayoutParams((int) (display.getWidth() * 0.85),
                FrameLayout.LayoutParams.WRAP_CONTENT));
        // Title is the localized version label followed by the server's version string.
        updateTitleText.setText(getString(R.string.version_title) + latestVersion);
        // Chooses the Chinese or English update notes from the fields filled in by
        // checkAppVersion.
        if (WatchUtils.isChineseLocale(activity)) {
            updateMsgText.setText(updateContentZh); // 更新内容
        } else {
            updateMsgText.setText(updateContentEn); // 更新内容
        }
        cancelButton.setText(R.string.dialog_no);
        okButton.setText(R.string.dialog_yes);
        cancelButton.setOnClickListener(new UpdateDialogListener());
        okButton.setOnClickListener(new UpdateDialogListener());
        updateDialog.show();
        // The key listener is attached after show, and it does not check the key action, so both
        // the down and the up event of Back reach it.
        updateDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // A forced update exits the app on Back; any other value of forceUpdate just
                // dismisses the dialog.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if ("1".equals(forceUpdate)) { // 1为强制升级
                        appUpdateManager.exitApp();
                    } else {
                        dialog.dismiss();
                    }
                }
                // Returning false leaves the event unconsumed, so the dialog's own Back handling
                // still runs after this listener.
                return false;
            }
        });
    }

    /**
     * 开始下载新版本
     */
    void startDownload(final String urlStr) {
        // Holo light horizontal progress dialog; setCancelable(false) keeps Back from closing it
        // while the download runs.
        progressDialog = new ProgressDialog(activity, ProgressDialog.THEME_HOLO_LIGHT);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_updatadialog));
        progressDialog.setTitle(getString(R.string.download_title));
        progressDialog.setMessage(getString(R.string.loading0));
        progressDialog.setCancelable(false);
        progressDialog.setProgress(0);
        progressDialog.show();
        // The downloader is given both the progress dialog and messageHandler; how it reports
        // progress and completion lives inside AppDownloader.
        appDownloader.download(urlStr, progressDialog, messageHandler);
    }

    /**
     * 版本更新对话框点击事件监听
     */
    class UpdateDialogListener implements View.OnClickListener {

        /**
         * Only the cancel and OK buttons get this listener in showUpdateDialog, so the default
         * branch runs only for a view with some other id.
         */
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_update_cancle: // 取消升级
                    // Records the time of the refusal; checkAppVersion compares against it and
                    // withholds the dialog until DateUtils reports that the interval has passed.
                    appPreferences.setLastVersionCheckTime(DateUtils.getCurrentTime());
                    // For a forced update, refusing exits the app; otherwise the dialog simply
                    // closes.
                    if ("1".equals(forceUpdate)) { // 1为强制升级
                        appUpdateManager.exitApp();
                    } else {
                        updateDialog.dismiss();
                    }
                    break;
                case R.id.btn_updata_ok:
                    updateDialog.dismiss();
                    // Below Android 10 the APK is downloaded in-app, provided external storage is
                    // mounted. From Android 10 on, the link is handed to whatever app handles
                    // ACTION_VIEW.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        // 判断是否有SD卡
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            // 显示下载对话框
                            startDownload(downloadLink);
                        } else {
                            // Shown when external storage is not mounted; no download is
                            // attempted.
                            Toast.makeText(activity, R.string.sd_card, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Uri uri = Uri.parse(downloadLink);
                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(it);
                    }
                    break;
                default:
                    appUpdateManager.exitApp();
                    break;
            }
        }

    }

    //图形显示
    BarChart barChart;
    /**
     * Rebuilt on every createBarData call.
     */
    private ArrayList<BarEntry> barEntries;

    /**
     * X labels run "1" to size. Value i is the i-th comma-separated number of chartSteps, parsed
     * as a float, so chartSteps needs at least size entries. For "120,0,35,…", the bar labelled
     * "1" is 120 and the bar labelled "3" is 35.
     */
    private BarData createBarData(int size) {
        ArrayList<String> xValues = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            xValues.add("" + (i + 1));
        }

        barEntries = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            float steps = Float.parseFloat(chartSteps.split(",")[i]);
            barEntries.add(new BarEntry(steps, i));
        }
        // y轴的数据集合
        BarDataSet barDataSet = new BarDataSet(barEntries, "");
        // Half of each bar slot is left as gap between bars.
        barDataSet.setBarSpacePercent(50f);
        // Bars are drawn white with no value labels, and highlighting on touch is turned off.
        barDataSet.setColor(Color.parseColor("#FFFFFF"));
        barDataSet.setDrawValues(false);
        barDataSet.setHighlightEnabled(false);
        barDataSet.setHighLightColor(Color.parseColor("#ffffff"));
        ArrayList<BarDataSet> barDataSets = new ArrayList<>();
        barDataSets.add(barDataSet);
        return new BarData(xValues, barDataSets);
    }
    /**
     * Configures chart behaviour and attaches barData; dragging stays enabled while every kind of
     * zoom is turned off.
     */
    private void styleBarChart(BarChart barChart, BarData barData) {
        barChart.setDrawBorders(false);  //是否添加边框
        barChart.setDescription("");// 数据描述
        barChart.setNoDataTextDescription("");  //没有数据时的文字提示
        barChart.setDrawGridBackground(true); //chart 绘图区后面的背景矩形将绘制
        barChart.setGridBackgroundColor(Color.TRANSPARENT);   //网格背景颜色
        barChart.setTouchEnabled(true); //可点击
        barChart.setDragEnabled(true);// 可拖拽
        barChart.setScaleEnabled(false);// 可缩放
        barChart.setScaleYEnabled(false); //y轴缩放
        barChart.setDoubleTapToZoomEnabled(false); //双击
        barChart.setPinchZoom(false);
        barChart.setBackgroundColor(Color.TRANSPARENT);// 设置背景 ，透明色
        barChart.setDrawBarShadow(false);
        barChart.setExtraOffsets(1f, 1f, 1f, 1f);

        // Data is attached before the axes and legend are configured; the settings below apply to
        // the chart that displays it.
        barChart.setData(barData);

        // x-axis label 位置
        XAxis xAxis = barChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setAxisLineColor(Color.TRANSPARENT);
        xAxis.setAxisLineWidth(1f);
        Legend legend = barChart.getLegend();
        //图例形状
        legend.setForm(Legend.LegendForm.SQUARE);
        legend.setTextSize(6f);
        legend.setTextColor(Color.BLACK);
        // The legend is styled but then disabled, so it is not drawn.
        legend.setEnabled(false);

        // 左右纵坐标与X轴坐标
        barChart.getAxisLeft().setDrawAxisLine(false);
        barChart.getAxisRight().setDrawAxisLine(false);
        barChart.getXAxis().setDrawAxisLine(false);
        barChart.getAxisLeft().setEnabled(false);
        // Both y-axes are disabled, so only the x-axis labels remain visible.
        barChart.getAxisRight().setEnabled(false);

        // Replays a 2.5-second vertical animation each time the chart is redrawn.
        barChart.animateY(2500);
    }

    /**
     * @param step                  步数
     * @param calorie               卡路里
     * @param distance              距离
     * @param exerciseTarget        目标
     * @param steps24Hour           24小时步数
     */
    private TargetCircleBar stepCircle, calorieCircle, distanceCircle;
    private TextView stepText, calorieText, distanceText, percentageText;
    /**
     * Comma-separated hourly step counts read by createBarData.
     */
    private String chartSteps;

    /**
     * Returns with no view change if step, calorie, distance or steps24Hour is null or empty. An
     * empty exerciseTarget is allowed and falls back to the default target.
     */
    public void showExerciseData(String step, String calorie, String distance, String exerciseTarget, String steps24Hour) {

        if ((step == null) || step.equals("")) {
            return;
        }
        if ((calorie == null) || calorie.equals("")) {
            return;
        }
        if ((distance == null) || distance.equals("")) {
            return;
        }
        if ((steps24Hour == null) || steps24Hour.equals("")) {
            return;
        }

        // Turns a comma decimal into a dot, for example "1,25" becomes "1.25", both before Float
        // parsing and before display.
        String distanceTxt = distance.replace(",", ".");
        // Unit 1 shows the server distance with the sport distance label. Any other unit shows
        // miles, recomputed from the step count by WatchUtils rather than taken from the distance
        // field.
        if (userSettings.getDistanceUnit() == 1) {
            distanceUnitText.setText(context.getString(R.string.sport_distance_unit));
        } else {
            //公里数转换英里数
            distanceUnitText.setText(context.getString(R.string.unit_mi));
            distanceTxt = WatchUtils.formatDistance(Float.valueOf(WatchUtils.calculateDistanceText(appPreferences, userSettings, step)));
        }
        distanceTxt = distanceTxt.replace(",", ".");
        // Reset to 24 zeros on every call, so the chart is redrawn only when steps24Hour differs
        // from the all-zero string; an all-zero day leaves whatever chart was drawn before.
        this.chartSteps = "0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0"; //24个0

        LogUtil.log("传递的值为：", steps24Hour);
        if (!StringUtil.isEmpty(steps24Hour)) {
            if (!this.chartSteps.equals(steps24Hour)) {
                this.chartSteps = steps24Hour;
                // Always builds 24 bars, one per hour, so steps24Hour must hold at least 24
                // numbers.
                BarData barData = createBarData(24);
                styleBarChart(barChart, barData);
            }
        }
        //运动总步数
        LogUtil.log("传递的值为：", step);



        String str_target;
        // Clamps the target to the StepLimits range; an in-range value is rounded down to a whole
        // thousand by integer division, for example 8500 → 8 → 8000.
        if (TextUtils.isEmpty(exerciseTarget)) {
            str_target = String.valueOf(StepLimits.DEFAULT_STEPS);
        } else if (Integer.parseInt(exerciseTarget) < StepLimits.MIN_STEPS) {
            str_target = String.valueOf(StepLimits.MIN_STEPS);
        } else if (Integer.parseInt(exerciseTarget) > StepLimits.MAX_STEPS) {
            str_target = String.valueOf(StepLimits.MAX_STEPS);
        } else {
            str_target = "" + (Integer.parseInt(exerciseTarget) / 1000 * 1000); // 转换数字，
        }
        stepCircle.setColorWheelPaintCentre(R.color.my_color_yuanhuan_bg);
        stepCircle.setColorWheelPaint(R.color.my_color_view_color3);
        // All three rings take the step count against the step target; the calorie and distance
        // rings differ only in colour, not in the value they track.
        stepCircle.setMaxstepnumber(Integer.parseInt(str_target));
        stepCircle.setProgressAnimated(Integer.parseInt(step), 1000);
        calorieCircle.setColorWheelPaintCentre(R.color.my_color_yuanhuan_bg);
        calorieCircle.setColorWheelPaint(R.color.my_color_view_color2);
        calorieCircle.setMaxstepnumber(Integer.parseInt(str_target));
        calorieCircle.setProgressAnimated(Integer.parseInt(step), 1000);
        distanceCircle.setColorWheelPaintCentre(R.color.my_color_yuanhuan_bg);
        distanceCircle.setColorWheelPaint(R.color.my_color_view_color1);
        distanceCircle.setMaxstepnumber(Integer.parseInt(str_target));
        distanceCircle.setProgressAnimated(Integer.parseInt(step), 1000);
        //保存到本地登录信息
        if ((step == null) || step.equals("") || step.equals("0")) {
            appPreferences.setTodaySteps(0);
        } else {
            appPreferences.setTodaySteps(Integer.valueOf(step));
        }

        stepText.setText(step);
        calorieText.setText(calorie);
        distanceText.setText(distanceTxt);
        int steps = Integer.parseInt(step);
        int target = Integer.parseInt(str_target);
        // Integer percentage of the clamped target. For 4321 steps against 8000, 432100 / 8000 =
        // 54. It can pass 100: 12000 steps gives 150.
        int percentage = steps * 100 / target;
        percentageText.setText(String.valueOf(percentage));
    }



    private TextView sleepMinText, sleepHourText, distanceUnitText;

    /**
     * A null or empty total is formatted as "0"; otherwise DateUtils splits the total into the
     * hour and minute texts.
     */
    public void showSleepTime(String sleepTotalTime) {
        if ((sleepTotalTime == null) || StringUtil.isEmpty(sleepTotalTime)) {
            sleepHourText.setText(DateUtils.getSleepHours("0"));
            sleepMinText.setText(DateUtils.getSleepMinutes("0"));
        } else {
            sleepHourText.setText(DateUtils.getSleepHours(sleepTotalTime));
            sleepMinText.setText(DateUtils.getSleepMinutes(sleepTotalTime));
        }
    }
    private TextView heartRateText;

    /**
     * Shows the last non-zero entry of a comma-separated list: for "72,0,80,0" it shows 80. If
     * every entry is "0", the text is left unchanged; a null or empty list shows "0".
     */
    public void showHeartRate(String heartRate, String bandConnectStatus) {
        System.out.println("刷新心率 = status = " + bandConnectStatus);
        if ((heartRate == null) || StringUtil.isEmpty(heartRate)) {
            heartRateText.setText("0");
        } else {
            // The connection status is stored only when heart data is present; the log line above
            // prints it either way.
            this.bandConnectStatus = bandConnectStatus;
            String[] heartRateDatas = heartRate.split(",");
            if (!StringUtil.isEmpty(heartRate)) {
                for (int i = heartRateDatas.length - 1; i >= 0; i--) {
                    if (!"0".equals(heartRateDatas[i])) {
                        heartRateText.setText(heartRateDatas[i]);
                        return;
                    }
                }
            }

        }
    }

    // 容器
    private CardView heartCard;

    /**
     * 根据设置信息判断心率模块是否显示
     */
    void updateHeartCardVisibility() {
        // heartCard is looked up in createView; a flag of 0 hides the card and any other value
        // shows it.
        if (heartCard != null) {
            if (userSettings.getHeartCardVisible() == 0) {
                heartCard.setVisibility(View.GONE);
            } else {
                heartCard.setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * Firmware update dialog.
     */
    AlertDialog firmwareDialog;
    /**
     * Built once in buildFirmwareDialog and kept alongside the dialog it creates.
     */
    AlertDialog.Builder firmwareDialogBuilder;


    /**
     * Build firmware update dialog.
     */
    void buildFirmwareDialog() {
        firmwareDialogBuilder = new AlertDialog.Builder(context);
        firmwareDialogBuilder
                .setTitle(getString(R.string.firmware_update_prompt))
                .setMessage(getString(R.string.firmware_message))
                .setPositiveButton(getString(R.string.go_upgrade),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // The positive button opens the bracelet management screen.
                                startActivity(new Intent(context,
                                        BraceletManagersActivity.class));
                            }
                        })
                .setNegativeButton(getString(R.string.dialog_no),
                        new DialogInterface.OnClickListener() {
                            // The negative button only lets AlertDialog dismiss itself.
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
        // Created once in createView and kept for reuse.
        firmwareDialog = firmwareDialogBuilder.create();
    }

    /*****************************************蓝牙相关****************************************/
    SyncReceiver syncReceiver;

    /**
     * Build GATT sync broadcast receive filter.
     *
     * @return Intent filter.
     */
    private IntentFilter buildSyncFilter() {
        // Six actions are listed, but SyncReceiver ignores the connect, disconnect and
        // services-discovered ones.
        final IntentFilter fi = new IntentFilter();
        fi.addAction("com.melrenia.myapp.ACTION_GATT_CONNECTED");
        fi.addAction("com.melrenia.myapp.ACTION_GATT_DISCONNECTED");
        fi.addAction("com.melrenia.myapp.ACTION_GATT_SERVICES_DISCOVERED");
        fi.addAction("com.melrenia.myapp.ACTION_DATA_AVAILABLE");
        fi.addAction("com.melrenia.myapp.ACTION_DATA_SYNC_UPDATE");
        fi.addAction("com.melrenia.myapp.ACTION_GATT_SERVICES_DFU");
        return fi;
    }

    /**
     * GATT sync broadcast receiver.
     */
    class SyncReceiver extends BroadcastReceiver {
        /**
         * Runs on the main thread through LocalBroadcastManager, so it can update views directly.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            // 连接、断开与发现服务的广播不做处理
            if (!"com.melrenia.myapp.ACTION_GATT_CONNECTED".equals(action)
                    && !"com.melrenia.myapp.ACTION_GATT_DISCONNECTED".equals(action)
                    && !"com.melrenia.myapp.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                // A finished band sync refreshes every module from SportDataHolder instead of the
                // server.
                if ("com.melrenia.myapp.ACTION_DATA_SYNC_UPDATE".equals(action)) {
                    // 运动数据
                    String lastSleepTime = SportDataHolder.getSleepTime();
                    // When the holder has no sleep time (null, empty or "0"), it falls back to the
                    // saved sync info "date;minutes". That value is used only if it has at least 8
                    // characters, splits into exactly two parts, and its date equals today.
                    if ((lastSleepTime == null) || lastSleepTime.equals("") || lastSleepTime.equals("0")) { // 从本地获取数据
                        if ((userSettings.getSyncInfo() != null) && !userSettings.getSyncInfo().equals("")
                                && !userSettings.getSyncInfo().equals("0") && userSettings.getSyncInfo().length() >= 8) {
                            String[] syncInfos = userSettings.getSyncInfo().split(";"); // 日期;睡眠时间（分钟）
                            if (syncInfos.length == 2) {
                                if (syncInfos[0].equals(DateUtils.getCurrentDate())) {
                                    lastSleepTime = syncInfos[1];
                                }
                            }
                        }
                    }

                    // The step target comes from local preferences here, not from the server.
                    showExerciseData(SportDataHolder.getSteps(), SportDataHolder.getCalories(), SportDataHolder.getDistance(),
                            appPreferences.getStepTarget(), SportDataHolder.getHourlySteps());
                    showSleepTime(lastSleepTime);
                    // The heart rate mode picks which holder series is shown; the status passed is
                    // "1" either way.
                    if (userSettings.getHeartRateMode() == 1) {
                        showHeartRate(SportDataHolder.getNewHeartRateData(), "1");
                    } else {
                        showHeartRate(SportDataHolder.getHeartRateData(), "1");
                    }

                    // 关闭刷新动画
                    hideRefresh();
                } else if ("com.melrenia.myapp.ACTION_GATT_SERVICES_DFU".equals(action)) {//对升级进行收的反馈
                    System.out.println("固件升级 08 收到 运动 =  device_type = " + BleService.deviceType);
                    System.out.println("固件升级 08 收到 运动 =  device_version = " + BleService.deviceVersion);
                    // Acts only while the fragment is resumed and the device type reported by
                    // BleService is at least 1.
                    if (isResumed && BleService.deviceType >= 1) {
                        int deviceVersion = BleService.deviceVersion;
                    }
                }
            }
        }
    }

    /*******************************************新增后台*******************************************************/
    private JSONObject heartJson;

    /**
     * Same request shape as the homepage request, with method getcontheart; it is used only when
     * the heart rate mode is 1.
     */
    private void queryHeartRateForDate(String uid, String date) {
        String heartInfo = "{c:\"ctl000016\",m:\"getcontheart\",data:{c_uid:\"" + uid + "\",c_date:\"" + date + "\"}}";
        try {
            heartJson = new JSONObject(heartInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // On success with result "1" the response goes to parseHeartData; other results are only
        // logged.
        RequestSender.sendBody(activity, WatchUtils.baseUrl, LOG_TAG, heartJson, new BaseRequest(activity, BaseRequest.successListener, BaseRequest.errorListener) {

            @Override
            public void onSuccessResponse(JSONObject response) {
                LogUtil.log(LOG_TAG, response.toString());
                String result = response.optString("result");
                if ("1".equals(result)) {
                    parseHeartData(response);
                }
            }

            @Override
            public void onErrorResponse(NetworkError e) {
                // A network failure is reported by a toast, and the heart value shown is left as
                // it was.
                WatchUtils.showToast(context, R.string.net_worse_try_again);
                LogUtil.log(LOG_TAG, "error");
            }
        });
    }

    /**
     * c_288rawdata is treated as absent when it is "no" or empty; otherwise showHeartRate displays
     * its last non-zero entry.
     */
    private void parseHeartData(JSONObject response) {
        System.out.println("后台下载下来的心率是完整 = " + response.toString());
        try {
            String heartData = response.getJSONObject("data").getString("c_288rawdata");
            System.out.println("后台下载下来的心率是完整 havedata = " + heartData);
            // A missing c_288rawdata key throws a JSONException, which is caught below, so the
            // displayed heart value stays unchanged.
            if (!"no".equals(heartData) && !heartData.equals("")) {
                showHeartRate(heartData, "1");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

}
