/*
 * Offers step targets in 1000-step increments on a picker and copies the pick into a text view.
 * The picker starts from the value cached in AppPreferences after clamping it to StepLimits. The
 * OK button caches the new target, sends a broadcast, normalizes the value the same way and posts
 * it to the server. On a "1" result it stores the target, returns it to the caller and removes the
 * screen through AppManager.
 */
package com.melrenia.yxdwatch.setting;

import com.android.volley.NetworkError;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.melrenia.yxdwatch.R;
import com.melrenia.yxdwatch.application.BaseApplication;
import com.melrenia.yxdwatch.view.PickerView;

import app.net.request.BaseRequest;
import app.net.request.RequestSender;

import app.store.AppPreferences;

import app.util.AppManager;
import app.util.FontUtil;
import util.PrefsUtil;
import app.util.StepLimits;
import app.util.WatchUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 步数目标设置
 */
public class TargetStepActivity extends Activity implements View.OnClickListener {

	protected static final String TAG = "TargetStepActivity";
	private Context context;
	private Button okButton;
	private AppManager activityManager;
	private String userId,targetSteps;
	private PickerView stepPicker;
	private JSONObject requestJson;
	private TextView titleText,stepsText;
	private AppPreferences dataCache;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_target_step);
		dataCache = new AppPreferences(TargetStepActivity.this);
		context = this;
		activityManager = AppManager.getInstance();
		activityManager.addActivity(this);
		userId = PrefsUtil.getString(context, "uid", "");
		initViews();
		initPicker();
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {
		stepsText = (TextView) findViewById(R.id.tv_target_steps_seekbar);
		okButton = (Button) findViewById(R.id.bton_target_step_ok);
		stepPicker = (PickerView) findViewById(R.id.pv_target_steps);

		stepsText.setTypeface(FontUtil.getTypeface(context));
		okButton.setOnClickListener(this);
		titleText = (TextView) findViewById(R.id.public_head_title);
		titleText.setText(getString(R.string.target_steps));
		findViewById(R.id.public_head_back).setOnClickListener(this);
	}

	private void initPicker() {
		List<String> steps = new ArrayList<String>();
		// Builds COUNT entries: MIN, MIN + 1000, MIN + 2000 and so on, so a value v sits at index
		// (v - MIN) / 1000.
		for (int i=0; i < StepLimits.COUNT; i++) {
			steps.add("" + (StepLimits.MIN + (i)*1000));
		}
		targetSteps = getIntent().getStringExtra("target_steps");
		// With no cached target, the text shows DEFAULT while the picker starts at index 7, which
		// holds MIN + 7000.
		if (dataCache.getTargetSteps() == null || dataCache.getTargetSteps().equals("")) {
			stepsText.setText(String.valueOf(StepLimits.DEFAULT));
			stepPicker.setData(steps, 7);
		}else{
			targetSteps = dataCache.getTargetSteps();
			// Values outside MIN..MAX are clamped; values inside are rounded down to a thousand by
			// integer division, e.g. 8750/1000*1000 = 8000.
			if (Integer.parseInt(targetSteps)<StepLimits.MIN) {
					targetSteps = String.valueOf(StepLimits.MIN);
			}else if (Integer.parseInt(targetSteps)>StepLimits.MAX) {
				targetSteps = String.valueOf(StepLimits.MAX);
			}else{
				targetSteps = ""+Integer.parseInt(targetSteps)/1000*1000;
			}
			stepsText.setText(targetSteps);
			// For example, a target of MIN + 5000 gives index 5; the value is parsed as a float
			// and truncated to int.
			int stepIndex =((int) Float.parseFloat(targetSteps) - StepLimits.MIN)/1000;
			stepPicker.setData(steps, stepIndex);
		} 
		stepPicker.setOnSelectListener(new PickerView.OnSelectListener() {
			
			@Override
			public void onSelect(String text) {
				stepsText.setText(text);
			}
		});
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.public_head_back:
			activityManager.removeActivity(this);
			break;
		case R.id.bton_target_step_ok: {//提交选择的步数
			// Submits whatever the text view shows, which is either the last picked entry or the
			// starting value.
			submitSteps(userId, stepsText.getText().toString());
			break;
		}
		}
	}

	/**
	 * 提交步数目标
	 */
	private void submitSteps(String uid, final String stepText) {
		// The raw text is cached and the broadcast sent before normalization; the cache is
		// overwritten below with the normalized value.
		dataCache.setTargetSteps(stepText);
		notifySetTargetStep();
		String steps;
		// Same rules as initPicker: empty falls back to DEFAULT, out-of-range values clamp to MIN
		// or MAX, and others round down to a thousand. Non-numeric text makes parseInt throw
		// NumberFormatException.
		if (TextUtils.isEmpty(stepText)) {
			steps = String.valueOf(StepLimits.DEFAULT);
		}else if (Integer.parseInt(stepText)<StepLimits.MIN) {
			steps = String.valueOf(StepLimits.MIN);
		}else if (Integer.parseInt(stepText)>StepLimits.MAX) {
			steps = String.valueOf(StepLimits.MAX);
		}else {
			steps = ""+Integer.parseInt(stepText)/1000*1000;
		}
		dataCache.setTargetSteps(steps);
		System.out.println("同步数据 步数 = " + stepText);
		// uid and steps are inserted without escaping; on a JSONException, requestJson keeps its
		// previous value, which is null on first use.
		String info = "{c:\"ctl000001\",m:\"uU\",data:{c_uid:\"" + uid + "\",c_ydmb:\"" + steps + "\"}}";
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
						if ("1".equals(response.optString("result"))) {
							Toast.makeText(context, R.string.change_ok, Toast.LENGTH_SHORT).show();
							// Stores the raw submitted text under c_ydmb, not the normalized steps
							// value.
							PrefsUtil.putString(context, "c_ydmb", stepText);
							Intent intent = new Intent();
							// The returned stepTarget extra is read from the text view at reply
							// time.
							intent.putExtra("stepTarget", stepsText.getText().toString());
							// 设置返回数据
							setResult(Activity.RESULT_OK, intent);
							activityManager.removeActivity(TargetStepActivity.this);
						} else {
							Toast.makeText(context, R.string.change_defeat, Toast.LENGTH_SHORT).show();
						}
						
					}
				});
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Checks that the application instance exists before unregistering this screen's TAG.
		if (BaseApplication.getInstance() != null) {
			BaseApplication.getInstance().unregisterPage(TAG);
		}
	}
	
	/**
	 * Sends a broadcast that carries only an action and no extras; when it fires, the cache holds
	 * the raw, not yet normalized, text.
	 */
	void notifySetTargetStep() {
		Intent intent = new Intent();
		intent.setAction("com.melrenia.myapp.ACTION_NOTIFICATION_SEND_SET_TARGET_STEP");
		sendBroadcast(intent);
	}

}
