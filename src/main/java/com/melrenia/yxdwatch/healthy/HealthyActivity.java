/*
 * Shows the user's latest heart, blood pressure, report text and hrv value, and opens the
 * calibration, measurement and history screens. onCreate reads the uid and asks the server for
 * "getHealthData". A response with result "1" is parsed into a HealthReport, copied into the
 * shared HealthValues and drawn by refreshView. onResume also calls refreshView, so values that
 * EcgMeasure stored in HealthValues appear when the user returns. The calibration and measurement
 * buttons open their screens only while the watch is connected and offline sync allows it.
 */
package com.melrenia.yxdwatch.healthy;

import com.android.volley.NetworkError;

import android.app.Activity;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melrenia.yxdwatch.R;
import com.melrenia.yxdwatch.healthy.blood.BloodHistoryActivity;
import com.melrenia.yxdwatch.healthy.heart.HeartHistoryActivity;
import com.melrenia.yxdwatch.service.BleService;

import health.HealthValues;

import dialog.LoadingDialog;

import records.HealthReport;

import app.net.request.BaseRequest;
import app.net.request.RequestSender;

import app.store.AppPreferences;

import app.util.EcgUtil;
import app.util.FontUtil;
import app.util.LogUtil;
import util.PrefsUtil;
import app.util.WatchUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HealthyActivity extends Activity implements View.OnClickListener {

    /**
     * Also passed to RequestSender as the name of the health data request.
     */
    private static final String TAG = "HealthyFragment";
    /**
     * Extra key under which the uid is handed to both history screens.
     */
    public static final String EXTRA_UID = "HealthyUID";
    private Context context;
    private TextView heartText;
    private TextView systolicText;
    private TextView diastoleText;
    private TextView presentationText;
    private TextView titleText;
    private LoadingDialog loadingDialog;
    private String uid;
    private String username;
    private JSONObject healthRequest;
    private Button jiaozhunButton;
    private Button measureButton;
    private AppPreferences dataStore;
    private TextView hrvText;
    private String weight;
    private String height;
    private int age;
    private ImageView thumbImage;
    private LinearLayout clocrviewLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_healthy);
        initViews();
        loadUserData();
    }

    void initViews() {
        // context is set first because dataStore, the fonts and later the LoadingDialog all use
        // it. The views must exist before onResume calls refreshView.
        context = this;
        dataStore = new AppPreferences(context);
        heartText = (TextView) findViewById(R.id.tv_healthy_heart);
        systolicText = (TextView) findViewById(R.id.tv_healthy_systolic);
        diastoleText = (TextView) findViewById(R.id.tv_healthy_diastole);
        presentationText = (TextView) findViewById(R.id.tv_healthy_presentation);
        hrvText = (TextView) findViewById(R.id.hrv_health_value);
        findViewById(R.id.healthy_heart_intent).setOnClickListener(this);
        findViewById(R.id.healthy_blood_intent).setOnClickListener(this);
        findViewById(R.id.healthy_presentation_intent).setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.public_main_head_title);
        titleText.setText(getString(R.string.healthdy_title));
        jiaozhunButton = (Button) findViewById(R.id.btn_healthy_jiaozhun);
        jiaozhunButton.setOnClickListener(this);
        measureButton = (Button) findViewById(R.id.btn_healthy_measure);
        measureButton.setOnClickListener(this);
        thumbImage = (ImageView) findViewById(R.id.clocrview_thumb);
        clocrviewLayout = (LinearLayout) findViewById(R.id.clocrview_lin);

        heartText.setTypeface(FontUtil.getTypeface(context));
        systolicText.setTypeface(FontUtil.getTypeface(context));
        diastoleText.setTypeface(FontUtil.getTypeface(context));
        hrvText.setTypeface(FontUtil.getTypeface(context));

        this.findViewById(R.id.lin_health_hrv_index).setOnClickListener(this);
        this.findViewById(R.id.lin_back).setOnClickListener(this);
    }

    public void loadUserData() {
        loadingDialog = new LoadingDialog(context);
        // An unset uid gives an empty string, and the request is still sent with it.
        uid = PrefsUtil.getString(context, "uid", "");
        username = PrefsUtil.getString(context, "username", "");
        requestHealthData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_healthy_jiaozhun:
                // The connection is checked before offline sync, so a disconnected watch always
                // gets the connection message, even while a sync is running.
                if (BleService.getConnectionState() == BluetoothProfile.STATE_CONNECTED) {
                    if (BleService.offLineSyncAllowed) {
                        startActivity(new Intent(context, EcgJiaozhun.class));
                    } else {
                        Toast.makeText(context, getString(R.string.synchronizing_offline_data), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, getString(R.string.no_connection_notification), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_healthy_measure:
                if (BleService.getConnectionState() == BluetoothProfile.STATE_CONNECTED) {
                    if (BleService.offLineSyncAllowed) {
                        Intent intent = new Intent();
                        intent.setClass(context, EcgMeasure.class);
                        // EcgMeasure treats any value other than "jiaozhun" as measurement mode,
                        // so "health" starts a normal measurement.
                        intent.putExtra("measure_type", "health");
                        startActivity(intent);
                    } else {
                        Toast.makeText(context, getString(R.string.synchronizing_offline_data), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, getString(R.string.no_connection_notification), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.healthy_heart_intent:
                Intent heartIntent = new Intent(context, HeartHistoryActivity.class);
                heartIntent.putExtra(EXTRA_UID, uid);
                startActivity(heartIntent);
                break;
            case R.id.healthy_blood_intent:
                Intent bloodIntent = new Intent(context, BloodHistoryActivity.class);
                bloodIntent.putExtra(EXTRA_UID, uid);
                startActivity(bloodIntent);
                break;
            case R.id.lin_back://finish本界面
                finish();
                break;
            default:
                break;
        }
    }

    void requestHealthData() {
        // The uid map is serialized and put into "data" as a string, for example
        // "{\"c_uid\":\"42\"}", not as a nested object.
        Map<String, String> map = new HashMap<>();
        map.put("c_uid", uid);
        JSONObject json = new JSONObject(map);
        healthRequest = new JSONObject();
        try {
            healthRequest.put("c", "ctl000016");
            healthRequest.put("m", "getHealthData");
            healthRequest.put("data", json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("测试数据数据  = " + healthRequest.toString());
        RequestSender.sendBody(context, WatchUtils.baseUrl, TAG, healthRequest, new BaseRequest(context, BaseRequest.successListener, BaseRequest.errorListener) {
            @Override
            public void onSuccessResponse(JSONObject response) {
                LogUtil.log(TAG, response.toString());
                String result = response.optString("result");
                // Any result other than "1" is ignored and a network error is only logged, so the
                // screen keeps whatever HealthValues already holds.
                if ("1".equals(result)) {
                    handleHealthData(response);
                }
            }

            @Override
            public void onErrorResponse(NetworkError error) {
                LogUtil.log(TAG, "error");
            }
        });
    }

    void refreshView() {
        heartText.setText(HealthValues.heart);
        systolicText.setText(HealthValues.systolic);
        diastoleText.setText(HealthValues.diastolic);
        presentationText.setText(EcgUtil.getReportText(context,HealthValues.ecgReport));

        weight = PrefsUtil.getString(context, "weight", "");
        height = PrefsUtil.getString(context, "height", "");
        age = dataStore.getAge();
        // HealthValues.heart has to parse as an integer. The hrv value is shown only when both
        // heart and the stored hrv are above zero; otherwise the text keeps its previous content.
        if (Integer.valueOf(HealthValues.heart) > 0) {
            int hrv = dataStore.getHrvValue();
            if (hrv > 0) {
                hrvText.setText(String.valueOf(hrv));
                EcgUtil.setIndicator(thumbImage, clocrviewLayout, hrv, 0, 70, 90, 100);
            }
        }
        // While the calibration flag is 0, the measurement button is disabled and drawn with its
        // disabled colour and background, so the user has to calibrate first.
        if (dataStore.getCalibrationFlag()==0) {
            measureButton.setEnabled(false);
            measureButton.setTextColor(getResources().getColor(R.color.my_button5_color3));
            measureButton.setBackgroundResource(R.drawable.my_button5_bg_no_enable);
        } else {
            measureButton.setEnabled(true);
            measureButton.setTextColor(getResources().getColor(R.color.my_button5_color1));
            measureButton.setBackgroundResource(R.drawable.my_button5_selector);
        }
    }

    private void handleHealthData(JSONObject response) {
        HealthReport report = HealthReport.fromJson(response);
        // A null report leaves both HealthValues and the display unchanged.
        if (report != null) {
            HealthValues.update(report);
            refreshView();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        System.out.println("触发001");
        // Runs on every return to this screen, including after EcgMeasure finishes, so the display
        // follows the shared HealthValues without a new request.
        refreshView();
        super.onResume();
    }

    /**
     * 解析后台返回的健康数据
     */
    private void parseHealthData(JSONObject response) {
        HealthReport report = HealthReport.fromJson(response);
    }
}
