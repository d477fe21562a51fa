/*
 * Lets the user pick a nightly sleep target as hours (1 to 9) and minutes (0 to 59) on two
 * pickers, and copies each pick into a matching text view. Both click paths read those text views.
 * They convert the pair to total minutes, write that count to preferences and the AppPreferences
 * cache, then post it to the server. The screen registers with AppManager on create and removes
 * itself through it on back, on save, or when the server answers with result "1".
 */
package com.melrenia.yxdwatch.setting;

import com.android.volley.NetworkError;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melrenia.yxdwatch.R;
import com.melrenia.yxdwatch.view.PickerView;
import com.melrenia.yxdwatch.view.PickerViewTwo;

import app.net.request.BaseRequest;
import app.net.request.RequestSender;

import app.store.AppPreferences;

import app.util.AppManager;
import app.util.FontUtil;
import util.PrefsUtil;
import app.util.WatchUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 睡眠目标
 */
public class SleepTargetActivity extends Activity implements View.OnClickListener {
	protected static final String TAG = "SleepTargetActivity";
	private Context context;
	private PickerView hourPicker;
	private PickerViewTwo minutePicker;
	private TextView minuteText, titleText, hourText;
	private LinearLayout saveButton;
	private AppManager activityManager;
	/**
	 * sleepHour and sleepMinute hold the normalized starting values taken from the intent; the
	 * save click compares the text views against them to decide whether anything needs submitting.
	 */
	private String sleepHour, sleepMinute,sleepTargetMinutes ;
	private JSONObject requestJson;
	private String savedHour,savedMinute,userId;
	private AppPreferences dataCache;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sleep_target);
		context = this;
		dataCache = new AppPreferences(context);
		// Empty when no uid is stored, in which case submitTarget sends an empty c_uid.
		userId = PrefsUtil.getString(context, "uid", "");
		activityManager = AppManager.getInstance();
		activityManager.addActivity(this);
		savedHour = PrefsUtil.getString(context, "sleepTime_hour", "");
		savedMinute = PrefsUtil.getString(context, "sleepTime_min", "");
		initViews();
		initData();
	}

	private void initViews() {
		hourText = (TextView) findViewById(R.id.tv_sleep_target_hour);
		minuteText = (TextView) findViewById(R.id.tv_sleep_target_min);
		hourText.setTypeface(FontUtil.getTypeface(context));
		minuteText.setTypeface(FontUtil.getTypeface(context));
		hourPicker = (PickerView) findViewById(R.id.pv_target_sleep_hour);
		minutePicker = (PickerViewTwo) findViewById(R.id.pv_target_sleep_min);
		titleText = (TextView) findViewById(R.id.public_head_title);
		titleText.setText(getString(R.string.sleep_target));
		saveButton =(LinearLayout) findViewById(R.id.public_save);
		saveButton.setOnClickListener(this);
		findViewById(R.id.public_head_back).setOnClickListener(this);
		findViewById(R.id.bton_sleep_target_ok).setOnClickListener(this);
	}
	
	private void initData(){
		sleepHour = getIntent().getStringExtra("target_sleep_hour");
		sleepMinute = getIntent().getStringExtra("target_sleep_min");
		// An empty or zero hour falls back to 7 h 0 min. Any hour of 10 or more is capped at 9
		// because the hour picker only offers 1 to 9; in that capped case the minute keeps its
		// passed value.
		if (sleepHour.equals("")||sleepHour.equals("0")) {
			sleepHour = "7";
			sleepMinute = "0";
		}else if(Integer.valueOf(sleepHour)>=10){
			sleepHour = "9";
		}
		// Hour values run 1..9, so an hour maps to picker index hour - 1; minutes run 0..59, so a
		// minute maps to the index equal to itself.
		List<String> hours = new ArrayList<String>();
		for (int i = 1; i < 10; i++) {
			hours.add("" + i);
		}
		List<String> minutes = new ArrayList<String>();
		for (int i = 0; i < 60; i++) {
			minutes.add("" + i);
		}
		// After the defaults above the hour is never empty, so this branch runs only when the
		// minute extra is empty; it shows 8 h 0 min and selects index 7 of the hour list, which is
		// "8".
		if (TextUtils.isEmpty(sleepHour) || TextUtils.isEmpty(sleepMinute)) {
			hourText.setText("8");
			minuteText.setText("0");
			hourPicker.setData(hours, 7);
			minutePicker.setData(minutes, 0);
		} else {
			hourText.setText(sleepHour);
			minuteText.setText(sleepMinute);
			// For example, hour "7" and minute "30" select index 6 ("7") and index 30 ("30").
			int hourIndex = Integer.parseInt(sleepHour) - 1;
			int minuteIndex = Integer.parseInt(sleepMinute);
			hourPicker.setData(hours, hourIndex);
			minutePicker.setData(minutes, minuteIndex);
		}
		// The pickers only update the text views; nothing is saved until a click handler reads
		// those views.
		hourPicker.setOnSelectListener(new PickerView.OnSelectListener() {
			
			@Override
			public void onSelect(String text) {
				hourText.setText(text);
			}
		});
		
		minutePicker.setOnSelectListener(new PickerViewTwo.OnSelectListener() {
			
			@Override
			public void onSelect(String text) {
				minuteText.setText(text);
			}
		});
		if (!TextUtils.isEmpty(savedHour)) {
			if (!TextUtils.isEmpty(savedMinute)) {
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.public_head_back:
			activityManager.removeActivity(this);
			break;
		case R.id.public_save:
			// Submits only when the hour or minute text differs from the starting values; in
			// either case the screen is removed right after, without waiting for the server reply.
			if (!(sleepHour.equals(hourText.getText().toString())) || !(sleepMinute.equals(minuteText.getText().toString()))) {
				// Total minutes: 7 h 30 min gives 7*60 + 30 = 450.
				sleepTargetMinutes = ""+(Integer.parseInt(hourText.getText().toString())*60
						+Integer.parseInt(minuteText.getText().toString()));
				submitTarget(userId, sleepTargetMinutes);
				Intent intent = new Intent();
				intent.putExtra("target_sleep_hour", hourText.getText().toString());
				intent.putExtra("target_sleep_min", minuteText.getText().toString());
				PrefsUtil.putString(context, "todaySleepTarget", sleepTargetMinutes);
				// The result is set at once from the text views; if the server later accepts, the
				// success callback sets it again with the same values.
				setResult(Activity.RESULT_OK, intent);
			}  
			activityManager.removeActivity(this);
			break;
		// Unlike save, this submits even unchanged values and leaves the screen open unless the
		// server answers with result "1".
		case R.id.bton_sleep_target_ok: {
			sleepTargetMinutes = ""+(Integer.parseInt(hourText.getText().toString())*60
					+Integer.parseInt(minuteText.getText().toString()));
			PrefsUtil.putString(context, "todaySleepTarget", sleepTargetMinutes);
			submitTarget(userId, sleepTargetMinutes);
			break;
		}
		default:
			break;
		}
	}
	
	/**
	 * 提交目标
	 */
	private void submitTarget(String uid, final String target) {
		// uid and target are inserted without escaping, so the text parses only while neither
		// contains a quote.
		String info = "{c:\"ctl000001\",m:\"uU\",data:{c_uid:\"" + uid + "\",c_sleep_target:\"" + target + "\"}}";
		
		// The cache gets the target, or 480 minutes (8 * 60) when it is empty; this happens before
		// the request and regardless of its outcome.
		if(target!=null&&!target.equals("")){
			dataCache.setSleepTarget(target);
		}else{
			dataCache.setSleepTarget("480");
		}
		
		// If parsing fails, requestJson keeps its previous value (null on the first call), and
		// that value is what gets sent.
		try {
			requestJson = new JSONObject(info);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// 发送请求
		RequestSender.sendBody(context, WatchUtils.baseUrl, TAG, requestJson,
				new BaseRequest(context, BaseRequest.successListener, BaseRequest.errorListener) {

					@Override
					public void onErrorResponse(NetworkError ne) {
						Toast.makeText(context, R.string.change_defeat, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccessResponse(JSONObject response) {
						// Only a result field equal to "1" counts as success; any other or missing
						// value shows the failure toast and keeps the screen open.
						if ("1".equals(response.optString("result"))) {
							Toast.makeText(context, R.string.change_ok, Toast.LENGTH_SHORT).show();
							Intent intent = new Intent();
							intent.putExtra("target_sleep_hour", hourText.getText().toString());
							intent.putExtra("target_sleep_min", minuteText.getText().toString());
							
							setResult(Activity.RESULT_OK, intent);
							activityManager.removeActivity(SleepTargetActivity.this);
						} else {
							Toast.makeText(context, R.string.change_defeat, Toast.LENGTH_SHORT).show();
						}
					}
				});
	}
}
