/*
 * Shows the user's latest health readings and is the entry point to ECG calibration, ECG
 * measurement and the heart and blood history screens. initData reads the stored uid and sends a
 * getHealthData request. A reply whose result is "1" is parsed into a HealthReport and copied into
 * the static HealthValues, and then refreshView writes those values into the views. onResume also
 * calls refreshView, so the screen shows whatever HealthValues and AppPreferences hold at that
 * moment, which may not be this fragment's last reply. The Measure button's enabled state follows
 * the stored calibration flag on every refresh.
 */
package com.melrenia.yxdwatch.healthy;

import com.android.volley.NetworkError;

import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.net.request.BaseRequest;
import app.net.request.RequestSender;
import app.store.AppPreferences;
import app.util.EcgUtil;
import app.util.FontUtil;
import app.util.LogUtil;
import util.PrefsUtil;
import app.util.WatchUtils;

import com.melrenia.yxdwatch.R;
import com.melrenia.yxdwatch.base.BaseFragment;
import com.melrenia.yxdwatch.healthy.blood.BloodHistoryActivity;
import com.melrenia.yxdwatch.healthy.heart.HeartHistoryActivity;
import com.melrenia.yxdwatch.service.BleService;

import health.HealthValues;

import dialog.LoadingDialog;

import records.HealthReport;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HealthyFragment extends BaseFragment implements View.OnClickListener{
	
	private static final String TAG = "HealthyFragment";
	private TextView titleView, tvHeart, tvSystolic, tvDiastole, tvPresentation, tvHrvValue;
    private Button btnCalibrate, btnMeasure;
    private String uid, username, height, weight;
    private JSONObject requestData;
    private JSONObject healthData = null;
    /**
     * Intent extra key that carries the uid whose history is shown. BloodHistoryActivity compares
     * it with the stored uid to decide whether records may be deleted.
     */
    public static final String EXTRA_HEALTHY_UID = "HealthyUID";
    private LoadingDialog loadingDialog;
    private int hrvIndex;
    private AppPreferences appPreferences;
    private ImageView clockThumb;
    private LinearLayout clockLayout;
    private  Context context;
	@Override
    public View createView() {
		// Views are looked up once here. refreshView writes into these fields, so it must not run
		// before createView has finished.
		rootView = View.inflate(activity,R.layout.fragment_healthy, null);
		context = getActivity();
		appPreferences  = new AppPreferences(getActivity());
		tvHeart = (TextView) rootView.findViewById(R.id.tv_healthy_heart);
		tvSystolic = (TextView) rootView.findViewById(R.id.tv_healthy_systolic);
		tvDiastole = (TextView) rootView.findViewById(R.id.tv_healthy_diastole);
		tvPresentation = (TextView) rootView.findViewById(R.id.tv_healthy_presentation);
		tvHrvValue = (TextView)rootView.findViewById(R.id.hrv_health_value);
		rootView.findViewById(R.id.healthy_heart_intent).setOnClickListener(this);
		rootView.findViewById(R.id.healthy_blood_intent).setOnClickListener(this);
		rootView.findViewById(R.id.healthy_presentation_intent).setOnClickListener(this);
		titleView = (TextView) rootView.findViewById(R.id.public_main_head_title);
		titleView.setText(getString(R.string.healthdy_title));
		btnCalibrate = (Button) rootView.findViewById(R.id.btn_healthy_jiaozhun);
	    btnCalibrate.setOnClickListener(this);
	    btnMeasure =  (Button) rootView.findViewById(R.id.btn_healthy_measure);
	    btnMeasure.setOnClickListener(this);
	    clockThumb = (ImageView) rootView.findViewById(R.id.clocrview_thumb);
        clockLayout = (LinearLayout) rootView.findViewById(R.id.clocrview_lin);
        tvHeart.setTypeface(FontUtil.getNumberTypeface(activity));
        tvSystolic.setTypeface(FontUtil.getNumberTypeface(activity));
        tvDiastole.setTypeface(FontUtil.getNumberTypeface(activity));
        tvHrvValue.setTypeface(FontUtil.getNumberTypeface(activity));

		rootView.findViewById(R.id.lin_health_hrv_index).setOnClickListener(this);
		
		return rootView;
	}
	
	@Override
	public void initData() {
		loadingDialog = new LoadingDialog(activity);
        // uid and username default to empty strings when nothing is stored, and the health request
        // is still sent with that empty c_uid.
        uid = PrefsUtil.getString(activity, "uid", "");
        username = PrefsUtil.getString(activity, "username", "");
        requestHealthData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Calibration and measurement both need a connected watch and offLineSyncAllowed set on
		// BleService. While either condition fails, the tap only shows a toast and no screen
		// opens.
		case R.id.btn_healthy_jiaozhun:
			// 已连接
			if (BleService.getConnectionState() == BluetoothProfile.STATE_CONNECTED) {
				//同步离线数据
				if (BleService.offLineSyncAllowed) {
					Intent intent = new Intent(activity, EcgJiaozhun.class);
					startActivity(intent);
				} else {
					Toast.makeText(getContext(), getString(R.string.synchronizing_offline_data), Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getContext(),getString(R.string.no_connection_notification),Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_healthy_measure:
			// 已连接
			if (BleService.getConnectionState() == BluetoothProfile.STATE_CONNECTED) {
				//同步离线数据
				if (BleService.offLineSyncAllowed) {
					Intent intent = new Intent();
		            intent.setClass(activity, EcgMeasure.class);
		            intent.putExtra("measure_type", "health");
		            startActivity(intent);
				} else {
					Toast.makeText(getContext(), getString(R.string.synchronizing_offline_data), Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getContext(),getString(R.string.no_connection_notification),Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.healthy_heart_intent:
			Intent intentHeart = new Intent(activity,HeartHistoryActivity.class);
			// The logged-in uid is passed on, so the history screens open on this user's own
			// records and allow deleting them.
			intentHeart.putExtra(EXTRA_HEALTHY_UID, uid);
			startActivity(intentHeart);
			break;
		case R.id.healthy_blood_intent:
			Intent intentBlood = new Intent(activity,BloodHistoryActivity.class);
			intentBlood.putExtra(EXTRA_HEALTHY_UID, uid);
			startActivity(intentBlood);
			break;
			default:
				break;
		}
	}

	// 向服务器请求健康数据
    void requestHealthData() {
        // The inner data object is serialised to a string and stored under "data" as text, not as
        // a nested object; the blood history requests in BloodHistoryActivity nest it instead.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("c_uid", uid);
        JSONObject data = new JSONObject(map);
        requestData = new JSONObject();
        try {
            requestData.put("c", "ctl000016");
            requestData.put("m", "getHealthData");
            requestData.put("data", data.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("获取健康数据  上传 = " + requestData.toString());
        RequestSender.sendBody(activity, WatchUtils.baseUrl,TAG, requestData, new BaseRequest(activity, BaseRequest.successListener, BaseRequest.errorListener) {
            @Override
            public void onSuccessResponse(JSONObject jsonObj) {
                LogUtil.log(TAG, jsonObj.toString());
                System.out.println("获取健康数据  下发 = " + jsonObj.toString());
                // Only a reply whose result field equals "1" is parsed; any other result leaves
                // HealthValues and the views as they were.
                if ("1".equals(jsonObj.optString("result"))) {
                	parseHealthData(jsonObj);
                }
            }
            @Override
            public void onErrorResponse(NetworkError volleyError) {
                // A network failure is only logged, so the previous readings stay on screen and
                // the user gets no notice.
                LogUtil.log(TAG, "error");
            }
        });
    }
    /**
     * Copies the static HealthValues and stored preferences into the views. It makes no request
     * and can run any number of times.
     */
    void refreshView(){
    	tvHeart.setText(HealthValues.heart);
    	tvSystolic.setText(HealthValues.systolic);
    	tvDiastole.setText(HealthValues.diastolic);
    	// EcgUtil turns the raw ECG report value into display text, using this fragment's
    	// activity.
    	tvPresentation.setText(EcgUtil.getReportText(getActivity(), HealthValues.ecgReport));
        weight = PrefsUtil.getString(context, "weight", "");
        height = PrefsUtil.getString(context, "height", "");
        hrvIndex = appPreferences.getHrvIndex();
        // The HRV text and index pointer are set only when the heart string parses to a number
        // above 0 and the stored HRV is above 0. For example, heart "0" or HRV 0 leaves tvHrvValue
        // and the pointer as they were.
        if (Integer.valueOf(HealthValues.heart)>0) {
        	int hrv = appPreferences.getHrvValue();
            if (hrv>0){
            	tvHrvValue.setText(String.valueOf(hrv));
            	EcgUtil.showIndexPointer(clockThumb,clockLayout,hrv,0,70,90,100);
            }
		}
        
        // A calibration flag of 0 disables Measure and gives it the disabled colour and
        // background. Any other value restores the enabled look, so each refresh brings the button
        // back in line with the stored flag.
        if (appPreferences.getCalibrationFlag()==0) { 
			btnMeasure.setEnabled(false);
			btnMeasure.setTextColor(getResources().getColor(R.color.my_button5_color3));
			btnMeasure.setBackgroundResource(R.drawable.my_button5_bg_no_enable);
		} else{
			btnMeasure.setEnabled(true);
			btnMeasure.setTextColor(getResources().getColor(R.color.my_button5_color1));
			btnMeasure.setBackgroundResource(R.drawable.my_button5_selector);
		}	
    }
    
    /**
     * HealthReport.parse may return null; HealthValues is then left alone and no refresh happens.
     */
    private void parseHealthData(JSONObject json) {
        HealthReport healthReport = HealthReport.parse(json);
        if (healthReport != null) {
        	HealthValues.update(healthReport);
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
		// refreshView runs before super.onResume, so returning to this screen shows the current
		// HealthValues even when no new reply has arrived.
		refreshView();
		super.onResume();
	}

    private void cacheHealthData(JSONObject json) {
        HealthReport.parse(json);
    }
}
