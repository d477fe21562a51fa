/*
 * Runs a 30-second heart measurement against the connected watch and turns the per-second readings
 * into a result. onCreate builds the views, registers heartReceiver (which keeps the latest
 * broadcast heart value in deviceHeart) and picks calibration or measurement mode from the
 * "measure_type" extra. onResume binds BleService and takes a screen wake lock. The start button
 * calls startMeasure, which starts ECG on the service and posts message 1 to timerHandler; each
 * tick samples deviceHeart, shows pressures estimated from the stored calibration values and
 * counts down. At zero the samples become a HealthReport: calibration mode stores, posts and sends
 * a clamped heart value, while measurement mode updates HealthValues, a health value, the watch
 * and the server.
 */
package com.melrenia.yxdwatch.healthy;

import com.android.volley.NetworkError;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melrenia.yxdwatch.R;
import com.melrenia.yxdwatch.service.BleService;

import health.HealthValues;

import records.HealthReport;

import app.net.request.BaseRequest;
import app.net.request.RequestSender;

import app.store.AppPreferences;

import app.util.DateUtils;
import app.util.EcgUtil;
import app.util.LogUtil;
import util.PrefsUtil;
import app.util.WatchUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EcgMeasure extends Activity implements View.OnClickListener {

    private static final String TAG = "EcgMeasure";
    public static final int EXTRA_DEFAULT_VALUE = 18;

    private TextView heartText;
    private Button startButton;
    private BleService bleService;
    /**
     * 当前实时心率值（来自设备广播）
     */
    private int deviceHeart = 0;
    /**
     * 进入心率测量页面前，本地保存的校准心率值
     */
    private int calibrationHeart = 70;
    /**
     * 进入心率测量页面前，本地保存的校准高压
     */
    private int calibrationSystolic = 120;
    /**
     * 进入心率测量页面前，本地保存的校准低压
     */
    private int calibrationDiastolic = 70;
    /**
     * Created and acquired anew in every onResume and released in every onPause, so one lock is
     * held only while the screen is in front; null only before the first resume.
     */
    PowerManager.WakeLock wakeLock = null;
    /**
     * True only when the "measure_type" extra equals "jiaozhun". It chooses the error text, the
     * branch taken when the countdown ends, and whether finishCalibration closes the screen. It
     * stays false when the extra is missing.
     */
    boolean calibrating = false;
    /**
     * Zero means no click has been accepted yet; otherwise it holds the time in milliseconds of
     * the last click that debounceClick let through.
     */
    long lastClickTime = 0;
    private TextView countDownText;
    private TextView titleText;
    private TextView systolicText;
    private TextView diastolicText;
    private LinearLayout measureLayout;
    private LinearLayout promptLayout;
    private AppPreferences dataStore;
    private Animation heartAnimation;
    private ImageView heartImage;
    private CardView headCard;
    private JSONObject healthRequest;
    private JSONObject calibrationRequest;
    /**
     * Read from preferences with an empty default; it goes into the report built at the end of a
     * run and into the calibration request.
     */
    private String uid;
    private Handler handler;
    /**
     * Kept as the raw preference strings; an empty height or weight skips the health value
     * calculation after a measurement.
     */
    private String weight;
    private String height;
    private int age;

    /**
     * The binder is cast to BleService.LocalBinder, so the service must return that binder type.
     * bleService stays null until the connection completes, which is why clicks and the timer
     * check it.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            bleService = ((BleService.LocalBinder) iBinder).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            bleService = null;
        }
    };

    /**
     * Binds only while bleService is null; BIND_AUTO_CREATE creates the service if it is not
     * running, and the reference arrives later through serviceConnection.
     */
    private void bindBleService() {
        if (bleService == null) {
            Intent bindIntent = new Intent(this, BleService.class);
            bindService(bindIntent, serviceConnection, BIND_AUTO_CREATE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        // ON_AFTER_RELEASE lets the screen stay lit a little longer after onPause releases the
        // lock.
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "EcgMeasure");
        wakeLock.acquire();
        bindBleService();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (wakeLock != null) {
            wakeLock.release();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BleService.rawDataMode = false;
        stopMeasure();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (timerHandler != null) {
            timerHandler.removeCallbacksAndMessages(null);
        }
        if (bleService != null) {
            bleService.stopEcg();
            unbindService(serviceConnection);
        }
        unregisterReceiver(heartReceiver);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // dataStore has to exist before initViews, which reads the calibration values from it, and
        // initViews has to run before initMeasureType, which changes measureLayout and titleText.
        // heartSamples is created here so that it exists before the first tick.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ecg_measure);
        // The window flag keeps the screen on independently of the wake lock taken in onResume.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        handler = new Handler();
        dataStore = new AppPreferences(this);
        heartSamples = new ArrayList<>();
        initViews();
        registerHeartReceiver();
        initMeasureType();
        weight = PrefsUtil.getString(EcgMeasure.this, "weight", "");
       height = PrefsUtil.getString(EcgMeasure.this, "height", "");
        age = dataStore.getAge();
    }

    void initMeasureType() {
        // If the intent has no extras, getExtras() returns null and the catch swallows the
        // exception, which leaves calibrating false and the layout as it was inflated.
        uid = PrefsUtil.getString(this, "uid", "");
        showDefaultValues();
        try {
            Intent intent = getIntent();
            if (null != intent.getExtras().getString("measure_type")) {
                if (intent.getExtras().getString("measure_type").equals("jiaozhun")) {
                    calibrating = true;
                    measureLayout.setVisibility(View.GONE);
                    titleText.setText(getString(R.string.jiaozhun_title));
                } else {
                    calibrating = false;
                    measureLayout.setVisibility(View.VISIBLE);
                    titleText.setText(getString(R.string.measure_title));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void showDefaultValues() {
        // Shows the last values stored in HealthValues; it runs again after a finished
        // measurement, so the screen then shows the values just saved from the report.
        heartText.setText(HealthValues.heart);
        systolicText.setText(HealthValues.systolic);
        diastolicText.setText(HealthValues.diastolic);
    }

    private void initViews() {
        heartImage = (ImageView) findViewById(R.id.my_hear_img);
        measureLayout = (LinearLayout) findViewById(R.id.measure_xueya_lin);
        systolicText = (TextView) findViewById(R.id.heart_par1);
        diastolicText = (TextView) findViewById(R.id.heart_par2);
        startButton = (Button) findViewById(R.id.start_ecg);
        startButton.setOnClickListener(this);
        this.findViewById(R.id.start_ecg).setOnClickListener(this);
        heartText = (TextView) findViewById(R.id.heart_test);
        countDownText = (TextView) findViewById(R.id.measure_count_down_number);
        this.findViewById(R.id.public_head_back).setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.public_head_title);
        // These values are read only once, here; every per-second estimate in timerHandler uses
        // them, even after a calibration run stores new ones.
        calibrationHeart = dataStore.getCalibrationHeart();
        calibrationSystolic = dataStore.getCalibrationSystolic();
        calibrationDiastolic = dataStore.getCalibrationDiastolic();
        promptLayout = (LinearLayout) findViewById(R.id.public_tishi);
        promptLayout.setOnClickListener(this);
        heartAnimation = AnimationUtils.loadAnimation(EcgMeasure.this, R.anim.my_a);
        headCard = (CardView) findViewById(R.id.include_head);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            headCard.setElevation(0f);//去除灰色阴影
        }
    }

    /**
     * 记录点击时间，一秒内的重复点击不更新，返回 true 表示应忽略这次点击
     */
    boolean debounceClick() {
        // Example: a first click at time t stores t and is accepted; a click at t+400 returns true
        // and leaves t in place; a click at t+1200 is accepted and stores t+1200. Because ignored
        // clicks never move the stamp, the one-second window is measured from the last accepted
        // click.
        if (lastClickTime == 0) {
            lastClickTime = new Date().getTime();
        } else {
            long now = new Date().getTime();
            if (now - lastClickTime > 1000) {
                lastClickTime = now;
            } else {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.start_ecg:
                if (debounceClick()) {
                    return;
                }
                if (startButton.getText().toString().trim().equals(getString(R.string.measure_start))) {
                    if ((bleService == null) || (BleService.getConnectionState() != BluetoothProfile.STATE_CONNECTED)) {
                        Toast.makeText(this, getString(R.string.no_connection_notification), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    startMeasure();
                    return;
                }
                // Stopping resets the countdown and the UI even when the service is not bound;
                // only the device side is skipped then.
                stopMeasure();
                if (bleService != null) {
                    bleService.stopEcg();
                    BleService.rawDataMode = false;
                    return;
                } else {
                    System.out.println("心电测试002");
                    return;
                }
            case R.id.public_head_back:
                finish();
                break;
            case R.id.public_tishi:
                showHealthyPrompt();
                break;
            default:
                break;
        }
    }

    private BroadcastReceiver heartReceiver = new BroadcastReceiver() {
        // deviceHeart keeps the last value until the next broadcast, so every tick without a new
        // broadcast samples the previous reading again. Values of zero or below are stored as 0.
        @SuppressLint("NewApi")
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "TAG_SEND_HEART_ACTION":
                    int h = intent.getExtras().getInt("ecg_heart");
                    System.out.println("测试心率值 这里接到值了 =  device_heart = " + h);
                    if (h <= 0) {
                        deviceHeart = 0;
                    } else {
                        deviceHeart = h;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void registerHeartReceiver() {
        // Registered in onCreate and removed in onDestroy, so readings are received for the whole
        // life of the screen and not only while it is resumed.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("TAG_SEND_HEART_ACTION");
        intentFilter.setPriority(1000);
        registerReceiver(heartReceiver, intentFilter);
    }

    /**
     * Checked first in each tick, so a tick message that is already queued after stopMeasure does
     * nothing.
     */
    private boolean stopped = false;
    /**
     * Seconds left in the run: it starts at 30, each tick subtracts one, and stopMeasure puts it
     * back to 30.
     */
    private int countDown = 30;
    /**
     * One entry per tick, cleared at each start, so a full run holds 30 samples.
     */
    private ArrayList<Integer> heartSamples;

    private void startMeasure() {
        // deviceHeart is zeroed, so the first ticks show and record 0 until the device broadcasts
        // a value. The first tick is posted with no delay and runs only after this method returns
        // on the same thread, so setting stopped afterwards is still in time.
        startButton.setText(getString(R.string.measure_stop));
        if (bleService != null) {
            bleService.startEcg();
        }
        deviceHeart = 0;
        heartSamples.clear();
        timerHandler.sendEmptyMessage(1);
        stopped = false;
    }

    /**
     * Sends message 0, which handleMessage ignores. The loop ends because the pending tick is
     * removed, so a run started at once has only its own. countDown is reset to 30 for the next run.
     */
    private void stopMeasure() {
        startButton.setText(getString(R.string.measure_start));
        timerHandler.sendEmptyMessage(0);
        timerHandler.removeMessages(1);
        stopped = true;
        countDown = 30;
        countDownText.setText(String.valueOf(countDown));
    }

    /**
     * 核心计时器：每秒执行一次，更新心率显示、累积样本并倒计时。
     * 倒计时结束后计算结果并上报后台。
     */
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                System.out.println("倒计时log=====");
                if (stopped) {
                    return;
                }
                // 每秒刷新：当前心率 + 估算值，并记录心率样本
                heartText.setText(String.valueOf(deviceHeart));
                systolicText.setText(String.valueOf(EcgUtil.estimateSystolic(deviceHeart, calibrationHeart, calibrationSystolic)));
                diastolicText.setText(String.valueOf(EcgUtil.estimateDiastolic(deviceHeart, calibrationHeart, calibrationSystolic)));
                heartSamples.add(deviceHeart);
                // The next tick is queued before the end check, so at zero the removeMessages call
                // in stopMeasure is what cancels it.
                timerHandler.sendEmptyMessageDelayed(1, 1000);
                countDown -= 1;
                countDownText.setText(String.valueOf(countDown));
                if (countDown <= 0) {//从30开始倒计时
                    bleService.stopEcg();
                    BleService.rawDataMode = false;
                    stopMeasure();
                    // 倒计时结束后计算结果，失败或无效直接返回
                    // Built from every per-second sample, including zeros recorded before the
                    // device reported a heart value.
                    HealthReport report = EcgUtil.buildReport(heartSamples, uid, calibrationHeart, calibrationSystolic);
                    // A null report shows the error dialog in either mode and leaves the screen
                    // open for another try.
                    if (report == null) {
                        if (calibrating) {
                            showMessageDialog(getString(R.string.jioazhun_error));
                        } else {
                            showMessageDialog(getString(R.string.measure_error));
                        }
                        return;
                    }
                    // 结果校验：心率 0 / >280 / <40 均视为失败
                    if (report.getHeart().equals("0")
                            || Integer.valueOf(report.getHeart()) > 280
                            || Integer.valueOf(report.getHeart()) < 40) {
                        if (calibrating) {
                            showMessageDialog(getString(R.string.jioazhun_error));
                        } else {
                            showMessageDialog(getString(R.string.measure_error));
                        }
                        return;
                    }
                    if (calibrating) {
                            // The stored calibration heart comes from the last device reading, not
                            // from the report, clamped to 50..110.
                            if (deviceHeart < 50) {
                                dataStore.setCalibrationHeart(50);
                            } else if(deviceHeart>110){
                                dataStore.setCalibrationHeart(110);
                            } else {
                                dataStore.setCalibrationHeart(deviceHeart);
                            }
                        // Only the heart value changes; systolic and diastolic are sent as they
                        // are stored. The callbacks of postCalibration call finishCalibration on
                        // success and on error, so a calibration run always ends by closing the
                        // screen.
                        postCalibration(uid, dataStore.getCalibrationHeart(), dataStore.getCalibrationSystolic(), dataStore.getCalibrationDiastolic());
                        if (bleService != null) {
                            bleService.sendCalibration(dataStore.getCalibrationSystolic(), dataStore.getCalibrationHeart());
                        }
                    } else {
                        // HealthValues has to be updated first, because the health value below is
                        // computed from HealthValues.heart. Only a result from 1 to 100 is stored;
                        // anything else is saved as 0.
                        HealthValues.update(report);
                        if (height != null && !height.equals("")) {
                            if (weight != null && !weight.equals("")) {
                                int h = EcgUtil.calcHealthValue(Integer.valueOf(height), Integer.valueOf(weight), age, Integer.valueOf(HealthValues.heart));
                                System.out.println("健康值 = " + h);
                                if (0 < h && h <= 100) {
                                    dataStore.setHealthValue(h);
                                } else {
                                    dataStore.setHealthValue(0);
                                }
                            }
                        }
                        if (bleService != null) {
                            bleService.sendHealthReport(report);
                        }
                        // The dialog opens, the upload starts, and then showDefaultValues redraws
                        // from the HealthValues that were just updated.
                        showResultDialog(report);
                        postHealthData(report);
                        showDefaultValues();
                    }
                } else {
                    heartImage.startAnimation(heartAnimation);
                }
            }
        }
    };

    private void postHealthData(HealthReport healthReport) {
        // Nothing is uploaded for a heart value of "0". The "data" field holds the string form of
        // a one-item list, for example "[{...}]", not a nested JSON array, and the raw-data fields
        // go out empty.
        if (healthReport.getHeart().equals("0")) {
            return;
        }
        healthRequest = new JSONObject();
        Map<String, String> map = new HashMap<>();
        map.put("c_uid", healthReport.getUid());
        map.put("c_heart", healthReport.getHeart());
        map.put("c_diastolic", healthReport.getDiastolic());
        map.put("c_systolic", healthReport.getSystolic());
        map.put("c_ecg_report", healthReport.getEcgReport());
        map.put("c_date", DateUtils.getDateTime());
        map.put("c_ecg_raw_data", "");
        map.put("c_ppg_raw_data", "");
        JSONObject json = new JSONObject(map);
        System.out.println("测试数据数据  = " + json.toString());
        List<String> dataList = new ArrayList<>();
        dataList.add(json.toString());
        try {
            healthRequest.put("c", "ctl000016");
            healthRequest.put("m", "postHealthData");
            healthRequest.put("data", dataList.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("测试数据数据  = " + healthRequest.toString());
        String controller = null, method = null, data = null, str4 = null, str5 = null;
        try {
            controller = healthRequest.getString("c");
            method = healthRequest.getString("m");
            data = healthRequest.getString("data");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("str1  = " + controller);
        System.out.println("str2  = " + method);
        System.out.println("str3  = " + data);
        System.out.println("str4  = " + str4);
        System.out.println("str5  = " + str5);
        RequestSender.sendBody(EcgMeasure.this, WatchUtils.baseUrl, "EcgMeasure", healthRequest,
                new BaseRequest(EcgMeasure.this, BaseRequest.successListener, BaseRequest.errorListener) {
                    @Override
                    public void onSuccessResponse(JSONObject response) {
                        LogUtil.log(TAG, response.toString());
                        String result = response.optString("result");
                        // On result "1" the stored calibration values are posted as well; that
                        // path reaches finishCalibration, which does nothing in measurement mode.
                        if ("1".equals(result)) {
                            System.out.println("健康 = 后台返回成功！");
                            postCalibration(uid, dataStore.getCalibrationHeart(), dataStore.getCalibrationSystolic(), dataStore.getCalibrationDiastolic());
                        } else {
                            System.out.println("健康 = 后台返回失败");
                        }
                    }

                    @Override
                    public void onErrorResponse(NetworkError error) {
                        LogUtil.log(TAG, "error");
                        System.out.println("健康 = 后台错误");
                    }
                });
    }

    private void postCalibration(String uid, int calibrationHeart, int calibrationSystolic, int calibrationDiastolic) {
        // The body is built by string concatenation with unquoted keys, which org.json's lenient
        // parser accepts. The same string is passed to the sender together with the parsed object.
        String body = "{c:\"ctl000001\",m:\"uU\",data:{c_uid:\"" + uid + "\",c_calibration_heart:\"" + String.valueOf(calibrationHeart) + "\",c_calibration_systolic:\""
                + String.valueOf(calibrationSystolic) + "\",c_calibration_diastolic:\"" + String.valueOf(calibrationDiastolic) + "\"}}";
        try {
            calibrationRequest = new JSONObject(body);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestSender.sendBody(EcgMeasure.this, WatchUtils.baseUrl, body, calibrationRequest, new BaseRequest(EcgMeasure.this, BaseRequest.successListener, BaseRequest.errorListener) {
            @Override
            public void onSuccessResponse(JSONObject response) {
                // Runs whatever the result field says, so the calibration flag is set even when
                // the server does not return "1".
                finishCalibration();
                String result = response.optString("result");
                if ("1".equals(result)) {

                }
            }

            @Override
            public void onErrorResponse(NetworkError error) {
                finishCalibration();
            }
        });
    }

    /**
     * 校准完成（成功或失败）后统一处理：保存校准状态并关闭 Activity
     */
    void finishCalibration() {
        // Acts only in calibration mode; in measurement mode it is reached through postHealthData
        // and leaves the screen open.
        if (calibrating) {
            dataStore.setCalibrated(1);
            Toast.makeText(this, getString(R.string.jiaozhun_toast), Toast.LENGTH_LONG).show();
            finish();
        }
    }

    void showHealthyPrompt() {
        String message = getString(R.string.healthy_prompt);
        // The positive button only closes the dialog, while the negative one stores false for the
        // healthy prompt setting.
        new AlertDialog.Builder(this).setTitle(getString(R.string.healthy_prompt_title))
                .setMessage(message)
                .setPositiveButton(getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).setNegativeButton(getString(R.string.healthy_prompt_no_appera), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dataStore.setShowHealthyPrompt(false);
            }
        }).show();
    }

    void showResultDialog(HealthReport report) {
        // Shows the report's heart value and its pressures as systolic/diastolic; both buttons
        // only close the dialog.
        String resilt = getString(R.string.heart) + " : " + report.getHeart()
                + "\n" + getString(R.string.blood_pressure) + " : " + report.getSystolic()
                + "/" + report.getDiastolic();
        new AlertDialog.Builder(this).setTitle(getString(R.string.dialog_measurement_result))
                .setMessage(resilt)
                .setPositiveButton(getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).setNegativeButton(getString(R.string.dialog_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
    }

    void showMessageDialog(String message) {
        // A single-button dialog, used for failed measurement and failed calibration results.
        new AlertDialog.Builder(this).setTitle(getString(R.string.dialog_measurement_result)).setMessage(message)
                .setPositiveButton(getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }

}
