/*
 * An Android activity serving as a manual test panel for a Bluetooth watch. Each button or picker
 * builds a byte command with CommandBuilder and writes it through a bound BleService. App
 * notifications are the exception: they are broadcast as an intent. The date, time and seconds
 * labels hold fixed-width digit strings that syncTime joins into one clock payload, and several
 * tests rewrite those labels before syncing. The weather fields persist between picks, so each
 * weather change resends the whole current weather record. Nearly every command first passes
 * through ensureConnected, which requires the bound service and a connected Bluetooth state.
 */
package com.melrenia.yxdwatch.test;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.melrenia.yxdwatch.R;
import com.melrenia.yxdwatch.bean.AlarmClockItem;
import com.melrenia.yxdwatch.bean.WeatherBean;
import com.melrenia.yxdwatch.service.BleService;
import com.melrenia.yxdwatch.service.CommandBuilder;

import app.store.AppPreferences;
import app.store.UserSettings;

import app.util.DateUtils;
import app.util.EcgUtil;
import app.util.WatchUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Most buttons register this activity as their listener, so their clicks arrive in the single
 * onClick below and are told apart by view id; the goal-setting buttons get their own anonymous
 * listeners instead.
 */
public class TestActivity extends Activity implements OnClickListener {

	/**
	 * Holds this activity; it is passed to toasts, dialogs and the settings helpers.
	 */
	private Context context;
	/**
	 * Read nowhere else in the shown code; it is written only when the user presses Cancel in the
	 * share dialog.
	 */
	private AppPreferences preferences;
	/**
	 * Source of the device's reported capabilities, such as notify type, push type, blood pressure
	 * and weather support. These decide which options are shown and which commands are sent.
	 */
	UserSettings deviceState;

	/**
	 * Null until onServiceConnected runs and again after onServiceDisconnected, which is why
	 * ensureConnected checks it before any write.
	 */
	private BleService bleService;
	/**
	 * Text typed here becomes the body of every notification sent by sendNotifyContent.
	 */
	private EditText notifyInput;
	/**
	 * dateText holds yyyyMMdd (8 digits), timeText holds HHmm (4 digits) and secondText holds ss
	 * (2 digits); syncTime, showDatePicker and showTimePicker all rely on these widths.
	 */
	private TextView dateText, timeText, secondText;

	private EditText targetInput;
	private EditText stepInput;
	private EditText distanceInput;
	private EditText calorieInput;
	private EditText heartInput;
	private EditText sbpInput;
	private EditText dbpInput;
	private EditText sleepTimeInput;

	/**
	 * Each macLabel shows the chosen hex digit, and the matching macDataLabel holds the same digit
	 * as a decimal number (0 to 15); only the data labels are read when sending.
	 */
	private TextView macLabel1, macLabel2, macLabel3, macLabel4;
	private TextView macDataLabel1, macDataLabel2, macDataLabel3, macDataLabel4;
	private EditText themeInput;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test);
		System.out.println("App通知 测试主页 onCreate");
		context = this;
		preferences = new AppPreferences(context);
		deviceState = new UserSettings(context);
		// deviceState must be created before this call, because initViews reads isWeatherSupported
		// to decide which weather buttons to enable.
		initViews();
	}

	/**
	 * Bound with BIND_AUTO_CREATE in bindBleService and unbound in onDestroy; its callbacks are
	 * the only place bleService is assigned.
	 */
	private final ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder rawBinder) {
			// The cast works because BleService returns its LocalBinder to clients in the same
			// process; the binder hands back the service object itself.
			bleService = ((BleService.LocalBinder) rawBinder).getService();
		}
		@Override
		public void onServiceDisconnected(ComponentName classname) {
			bleService = null;
		}
	};

	/**
	 * The guard only checks bleService, which is filled in asynchronously, so it skips binding
	 * only once onServiceConnected has already run.
	 */
	void bindBleService() {
		if (bleService == null) {
			Intent bindIntent = new Intent(this, BleService.class);
			bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Binding happens on every resume rather than in onCreate, so a returning activity whose
		// service reference is still null tries again.
		bindBleService();
	}
	
	@Override
	protected void onDestroy() {
		System.out.println("App通知 测试主页 onDestroy");
		// Release and unbind only happen when the connection callback has delivered a service; if
		// it never arrived, neither is attempted.
		if(bleService != null){
			bleService.release();
			unbindService(serviceConnection);
		}
		super.onDestroy();
	}

	/**
	 * Looks up every view, wires clicks, fills the clock labels with the current time, and enables
	 * or disables the weather controls according to the device's reported support.
	 */
	void initViews(){
		notifyInput = (EditText)findViewById(R.id.edit_notiface);
		findViewById(R.id.button_notiface).setOnClickListener(this);

		findViewById(R.id.button_device_sync).setOnClickListener(this);
		findViewById(R.id.button_lan).setOnClickListener(this);
		findViewById(R.id.button_device_info).setOnClickListener(this);
		findViewById(R.id.button_device_clock).setOnClickListener(this);
		findViewById(R.id.button_device_sit).setOnClickListener(this);
		findViewById(R.id.button_device_water).setOnClickListener(this);
		findViewById(R.id.button_device_chiyao).setOnClickListener(this);
		findViewById(R.id.button_device_huiyi).setOnClickListener(this);
		findViewById(R.id.button_device_am).setOnClickListener(this);
		findViewById(R.id.button_device_pm).setOnClickListener(this);

		findViewById(R.id.button_device_month).setOnClickListener(this);
		findViewById(R.id.button_device_week).setOnClickListener(this);
		findViewById(R.id.button_device_gong).setOnClickListener(this);
		findViewById(R.id.button_device_ying).setOnClickListener(this);
		findViewById(R.id.button_device_find).setOnClickListener(this);
		findViewById(R.id.button_device_yao).setOnClickListener(this);

		findViewById(R.id.button_device_start).setOnClickListener(this);
		findViewById(R.id.button_device_stop).setOnClickListener(this);

		findViewById(R.id.button_device_dot_open).setOnClickListener(this);
		findViewById(R.id.button_device_dot_close).setOnClickListener(this);
		findViewById(R.id.button_device_up_open).setOnClickListener(this);
		findViewById(R.id.button_device_up_cloase).setOnClickListener(this);
		findViewById(R.id.button_device_set_time1).setOnClickListener(this);
		findViewById(R.id.button_device_set_time2).setOnClickListener(this);
		findViewById(R.id.button_device_time_1).setOnClickListener(this);
		findViewById(R.id.button_device_time_2).setOnClickListener(this);


		// These three labels are both displays and buttons: tapping them opens the date,
		// hour-minute and seconds pickers through onClick.
		dateText = (TextView)findViewById(R.id.textView1);
		dateText.setOnClickListener(this);
		timeText = (TextView)findViewById(R.id.textView2);
		timeText.setOnClickListener(this);
		secondText = (TextView)findViewById(R.id.textView3);
		secondText.setOnClickListener(this);

		// Seeds the labels from DateUtils so a sync right after launch sends the phone's current
		// time. This assumes DateUtils returns the same 8/4/2 digit widths that syncTime
		// concatenates.
		dateText.setText(DateUtils.getDateString());
		timeText.setText(DateUtils.getTimeString());
		secondText.setText(DateUtils.getSecondString());

		findViewById(R.id.button_weather_date).setOnClickListener(this);
		findViewById(R.id.button_weather_low_temp).setOnClickListener(this);
		findViewById(R.id.button_weather_now_temp).setOnClickListener(this);
		findViewById(R.id.button_weather_height_temp).setOnClickListener(this);
		findViewById(R.id.button_weather_type).setOnClickListener(this);
		findViewById(R.id.button_device_set_reset).setOnClickListener(this);
		weatherInfoText = (TextView)findViewById(R.id.text_weather_info);
		// Overwrites the field's placeholder date before sendWeather(true) runs, so the first
		// weather summary shows today's date.
		weatherDate = DateUtils.getDateString();

		targetInput = (EditText)findViewById(R.id.edit_text_target);
		stepInput = (EditText)findViewById(R.id.edit_text_set_step);
		distanceInput = (EditText)findViewById(R.id.edit_text_set_distance);
		calorieInput = (EditText)findViewById(R.id.edit_text_set_calorie);
		calorieInput = (EditText)findViewById(R.id.edit_text_set_calorie);
		heartInput = (EditText)findViewById(R.id.edit_text_set_heart);
		sbpInput = (EditText)findViewById(R.id.edit_text_set_sbp);
		dbpInput = (EditText)findViewById(R.id.edit_text_set_dbp);
		sleepTimeInput = (EditText)findViewById(R.id.edit_text_set_sleep_time);
		macLabel1 = (TextView)findViewById(R.id.tv_text_set_mac1);
		macLabel2 = (TextView)findViewById(R.id.tv_text_set_mac2);
		macLabel3 = (TextView)findViewById(R.id.tv_text_set_mac3);
		macLabel4 = (TextView)findViewById(R.id.tv_text_set_mac4);
		macDataLabel1 = (TextView)findViewById(R.id.tv_text_set_mac_data_1);
		macDataLabel2 = (TextView)findViewById(R.id.tv_text_set_mac_data_2);
		macDataLabel3 = (TextView)findViewById(R.id.tv_text_set_mac_data_3);
		macDataLabel4 = (TextView)findViewById(R.id.tv_text_set_mac_data_4);
		themeInput = (EditText)findViewById(R.id.edit_text_set_thmem);
		// If the device reports no weather support, all five weather buttons are disabled and only
		// a notice is shown, so none of the weather pickers can be opened.
		if(!deviceState.isWeatherSupported()){
			weatherInfoText.setText("天气不支持");
			findViewById(R.id.button_weather_date).setEnabled(false);
			findViewById(R.id.button_weather_low_temp).setEnabled(false);
			findViewById(R.id.button_weather_now_temp).setEnabled(false);
			findViewById(R.id.button_weather_height_temp).setEnabled(false);
			findViewById(R.id.button_weather_type).setEnabled(false);
		}else{
			// With isDefault true, sendWeather only refreshes the summary text and does not touch
			// bleService, which is still unbound at this point in onCreate.
			sendWeather(true);
			findViewById(R.id.button_weather_date).setEnabled(true);
			findViewById(R.id.button_weather_low_temp).setEnabled(true);
			findViewById(R.id.button_weather_now_temp).setEnabled(true);
			findViewById(R.id.button_weather_height_temp).setEnabled(true);
			findViewById(R.id.button_weather_type).setEnabled(true);
		}



		// The goal and setting buttons below share one pattern: parse the field with typedNumber,
		// then write only if the value parsed and the watch is connected. The parse comes first,
		// so an invalid field sends nothing and shows no toast.
		findViewById(R.id.button_device_set_target).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty or non-numeric input, or no connection, sends nothing.
				Integer value = typedNumber(targetInput);
				if (value != null && ensureConnected()) {
					bleService.writeData(CommandBuilder.setTargetStep(value));
				}
			}
		});
		findViewById(R.id.button_device_set_all_bright).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ensureConnected()) {
					bleService.writeData(CommandBuilder.setBrightnessAll());
				}
			}
		});
		findViewById(R.id.button_device_set_step).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Integer value = typedNumber(stepInput);
				if (value != null && ensureConnected()) {
					bleService.writeData(CommandBuilder.setStepGoal(value));
				}
			}
		});
		findViewById(R.id.button_device_set_calorie).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Integer value = typedNumber(calorieInput);
				if (value != null && ensureConnected()) {
					bleService.writeData(CommandBuilder.setCalorieGoal(value));
				}
			}
		});
		findViewById(R.id.button_device_set_distance).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Integer value = typedNumber(distanceInput);
				if (value != null && ensureConnected()) {
					bleService.writeData(CommandBuilder.setDistanceGoal(value));
				}
			}
		});
		findViewById(R.id.button_device_set_heart).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Integer value = typedNumber(heartInput);
				if (value != null && ensureConnected()) {
					bleService.writeData(CommandBuilder.setHeartAlarm(value));
				}
			}
		});
		findViewById(R.id.button_device_set_bp).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both pressures are parsed before anything is sent; if either field is empty or
				// not a number, no command goes out.
				Integer value1 = typedNumber(sbpInput), value2 = typedNumber(dbpInput);
				if (value1 != null && value2 != null && ensureConnected()) {
					bleService.writeData(CommandBuilder.setBloodPressure(value1, value2));
				}
			}
		});
		findViewById(R.id.button_device_set_sleep_time).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Integer value = typedNumber(sleepTimeInput);
				if (value != null && ensureConnected()) {
					bleService.writeData(CommandBuilder.setSleepTime(value));
				}
			}
		});
		findViewById(R.id.tv_text_set_mac1).setOnClickListener(this);
		findViewById(R.id.tv_text_set_mac2).setOnClickListener(this);
		findViewById(R.id.tv_text_set_mac3).setOnClickListener(this);
		findViewById(R.id.tv_text_set_mac4).setOnClickListener(this);
		// The four MAC digit labels route to showHexPicker through onClick, which fills the labels
		// this button reads.
		findViewById(R.id.button_device_set_mac).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The values are parsed before the connection check. Each data label is expected
				// to hold the decimal 0 to 15 written by showHexPicker; Integer.valueOf throws
				// NumberFormatException on anything else.
				int value1 = Integer.valueOf(macDataLabel1.getText().toString().trim());
				int value2 = Integer.valueOf(macDataLabel2.getText().toString().trim());
				int value3 = Integer.valueOf(macDataLabel3.getText().toString().trim());
				int value4 = Integer.valueOf(macDataLabel4.getText().toString().trim());
				if (ensureConnected()) {
					bleService.writeData(CommandBuilder.setMacData(value1, value2, value3, value4));
				}
			}
		});
		findViewById(R.id.button_device_set_thmem).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Integer value = typedNumber(themeInput);
				if (value != null && ensureConnected()) {
					bleService.writeData(CommandBuilder.setThemeId(value));
				}
			}
		});
	}

	@Override
	public void onClick(View view) {
		// Dispatches every click registered with this activity by view id. Ids not listed fall to
		// default and do nothing.
		switch (view.getId()) {
		case R.id.button_notiface:
			showNotifyAppPicker();
			break;
		case R.id.button_device_info:
			showDeviceInfo();
			break;
		case R.id.button_device_sync://同步时间
			syncTime();
			break;
		case R.id.button_device_clock://闹钟
			setAlarmClock();
			break;
		case R.id.button_device_sit://久坐
			setSitReminder();
			break;
		case R.id.button_device_water://喝水提醒
			setWaterReminder();
			break;
		case R.id.button_device_huiyi://会议提醒
			setMeetingReminder();
			break;
		case R.id.button_device_chiyao://吃药提醒
			setMedicineReminder();
			break;
		// The AM and PM buttons overwrite both time and seconds, so the synced clock is exactly
		// 08:00:00 or 18:00:00 on whatever date the date label holds.
		case R.id.button_device_am:
			timeText.setText("0800");
			secondText.setText("00");
			syncTime();
			break;
		case R.id.button_device_pm:
			timeText.setText("1800");
			secondText.setText("00");
			syncTime();
			break;
		case R.id.button_device_week:
			showWeekPicker();
			break;
		case R.id.button_device_month:
			showMonthPicker();
			break;
		// Metric sends 1 and imperial sends 0. The time-format, lift-to-wake and dot switches
		// below follow the same pattern: one CommandBuilder call with a 0 or 1 argument after the
		// connection check.
		case R.id.button_device_gong://公制
			if(!ensureConnected()){
				return;
			}
			bleService.writeData(CommandBuilder.setGongState(1));
			break;
		case R.id.button_device_ying://英制
			if(!ensureConnected()){
				return;
			}
			bleService.writeData(CommandBuilder.setGongState(0));
			break;

		case R.id.button_device_time_1:
			if(!ensureConnected()){
				return;
			}
			bleService.writeData(CommandBuilder.setTimeSwitch(0));
			break;
		case R.id.button_device_time_2:
			if(!ensureConnected()){
				return;
			}
			bleService.writeData(CommandBuilder.setTimeSwitch(1));
			break;
			
		case R.id.button_device_up_open://抬手亮屏 打开
			if(!ensureConnected()){
				return;
			}
			bleService.writeData(CommandBuilder.setLiftSwitch(1));
			break;
		case R.id.button_device_up_cloase://抬手亮屏 关闭
			if(!ensureConnected()){
				return;
			}
			bleService.writeData(CommandBuilder.setLiftSwitch(0));
			break;
			
		case R.id.button_device_dot_open:
			if(!ensureConnected()){
				return;
			}
			bleService.writeData(CommandBuilder.setDotSwitch(1));
			break;
		case R.id.button_device_dot_close:
			if(!ensureConnected()){
				return;
			}
			bleService.writeData(CommandBuilder.setDotSwitch(0));
			break;
			
		// Unlike the AM and PM buttons, these change only the hour and minute, so the seconds
		// label keeps its current value in the sync.
		case R.id.button_device_set_time1:
			timeText.setText("0830");
			syncTime();
			break;
		case R.id.button_device_set_time2:
			timeText.setText("2330");
			syncTime();
			break;
			
		case R.id.button_device_find://震动查找设备
			if(!ensureConnected()){
				return;
			}
			bleService.writeData(CommandBuilder.findDeviceCommand());
			break;
		case R.id.button_device_yao://摇一摇拍照
			if(!ensureConnected()){
				return;
			}
			bleService.writeData(CommandBuilder.shakeDevice());
			break;
			
			
			
		case R.id.button_lan:
			showLanguagePicker();
			break;
//			恢复出厂设置
		case R.id.button_device_set_reset:
			// The connection is checked before the confirmation dialog opens, so a disconnected
			// watch gets a toast instead of the dialog.
			if (ensureConnected()) {
				confirmReset();
			}
			break;
			
		case R.id.button_device_start://测量血压-开始
			if(!ensureConnected()){
				return;
			}
			//蓝牙手环支持，并且 血压功能可用
			if(deviceState.getBloodPressureFlag() == 0){//判断 是否支持 血压检测
				bleService.writeData(CommandBuilder.startBloodPressure());//开始测量血压
			}else{
				Toast.makeText(this, "血压检测 不支持", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.button_device_stop://测量血压-结束
			if(!ensureConnected()){
				return;
			}
			//蓝牙手环支持，并且 血压功能可用
			if(deviceState.getBloodPressureFlag() == 0){//判断 是否支持 血压检测
				bleService.writeData(CommandBuilder.stopBloodPressure());//结束测量血压
			}else{
				Toast.makeText(this, "血压检测 不支持", Toast.LENGTH_SHORT).show();
			}
			break;
		// The three clock labels open pickers that only edit the label text; nothing is sent until
		// a later syncTime call reads them.
		case R.id.textView1://日期
			showDatePicker();
			break;
		case R.id.textView2://时间 点击弹出时分
			showTimePicker();
			break;
		case R.id.textView3://时间 点击弹出秒
			showSecondPicker();
			break;
		case R.id.button_weather_date://天气日期
			showWeatherDatePicker();
			break;
		case R.id.button_weather_type://天气类型
			showWeatherTypePicker();
			break;
		case R.id.button_weather_low_temp://今日最低温度
			showWeatherValuePicker(1);
			break;
		case R.id.button_weather_now_temp://今日当前温度
			showWeatherValuePicker(2);
			break;
		case R.id.button_weather_height_temp://今日最高温度
			showWeatherValuePicker(3);
			break;

		// Each MAC label passes its own data and hex label pair, so one picker serves all four
		// positions.
		case R.id.tv_text_set_mac1://mac 点击事件 开始
			showHexPicker(macDataLabel1, macLabel1);
			break;
		case R.id.tv_text_set_mac2:
			showHexPicker(macDataLabel2, macLabel2);
			break;
		case R.id.tv_text_set_mac3:
			showHexPicker(macDataLabel3, macLabel3);
			break;
		case R.id.tv_text_set_mac4:
			showHexPicker(macDataLabel4, macLabel4);
			break;

		default:
			break;
		}
	}
	/*----------------------------------- 各模块功能实现 开始 -----------------------------------------*/
	void setSitReminder() {
		// The reminder tests below share a pattern: write the reminder command, set the clock
		// labels to one second before the reminder's start minute, then syncTime so the watch's
		// clock lands just short of it.
		if(!ensureConnected()){
			return;
		}
		// Sitting reminder: start 10:39 and end 10:39, with the clock set to 10:38:59.
		timeText.setText("1038");
		secondText.setText("59");
		int typeMonday = 0, repetitionMode = 1;
		bleService.writeData(CommandBuilder.buildSitCommand(10, 39, 10, 39, typeMonday, repetitionMode));
		syncTime();
	}

	void setWaterReminder() {
		if(!ensureConnected()){
			return;
		}
		// Drinking reminder: start 11:40 and end 12:40, with the clock set to 12:39:59, one second
		// before the end minute.
		timeText.setText("1239");
		secondText.setText("59");
		int typeMonday = 0, repetitionMode = 1;
		bleService.writeData(CommandBuilder.buildDrinkingCommand(11, 40, 12, 40, typeMonday, repetitionMode));
		syncTime();
	}

	void setMedicineReminder() {
		if(!ensureConnected()){
			return;
		}
		// Medicine reminder: start 09:41 and end 13:41 with an interval of 4, and the clock set to
		// 13:40:59.
		timeText.setText("1340");
		secondText.setText("59");
		int interval = 4, repetitionMode = 1;
		bleService.writeData(CommandBuilder.buildMedicalCommand(9, 41, 13, 41, interval, repetitionMode));
		syncTime();
	}


	void setMeetingReminder() {
		if(!ensureConnected()){
			return;
		}
		// The meeting test also rewrites the date label. The command takes a two-digit year (18)
		// while the label needs all eight digits, and the clock is synced to 19:41:59 against a
		// meeting at 19:42.
		dateText.setText("20181010");
		timeText.setText("1941");
		secondText.setText("59");
		int year = 18, month = 10, day = 10, hour = 19, minute = 42, repetitionMode = 1;
		bleService.writeData(CommandBuilder.buildMeetingCommand(year, month, day, hour, minute, repetitionMode));
		syncTime();
	}


	void setAlarmClock() {
		if(!ensureConnected()){
			return;
		}
		// Builds a one-item alarm list with id 0 at 19:38. The clock is set to 19:37:59 before the
		// sync, so the alarm time is reached one second after syncing.
		List<AlarmClockItem> list = new ArrayList<>();
		AlarmClockItem item;
		item = new AlarmClockItem();
		item.setId(0);
		item.setRepeat(0xFF);
		item.setWeekDay("01111111");
		item.setTimeAlarm("19:38");
		list.add(item);
		timeText.setText("1937");
		secondText.setText("59");
		bleService.writeData(CommandBuilder.buildAlarmCommand(list));
		syncTime();
	}

	void syncTime() {
		if(!ensureConnected()){
			return;
		}
		// syncTime trusts the labels' current text: whatever the pickers or the test buttons last
		// wrote is what gets sent.
		String sec = secondText.getText().toString().trim();
		// A one-digit seconds value is zero-padded so the payload is always date(8) + time(4) +
		// seconds(2). For example "5" becomes "05" and the payload is 20181010194105.
		if(sec.length() < 2){
			sec = "0" + sec;
		}
		System.out.println("测试同步时间 = time = " + dateText.getText().toString().trim()
				+"-" + timeText.getText().toString().trim() + "-" + sec);
		// The concatenated string is passed to sendSyncTime with no separators, so every label must
		// hold exactly its fixed width of digits.
		bleService.sendSyncTime(
				dateText.getText().toString().trim()
				+ timeText.getText().toString().trim() + sec);
	}

	void showDeviceInfo() {
		// Nothing is shown while BleService.deviceName is null or empty, so the info button does
		// nothing until a device name is known.
		if (BleService.deviceName != null && !BleService.deviceName.equals("")) {
			String noticeStr = "";
			noticeStr += "设备名称 = " + BleService.deviceName + "\n";
			noticeStr += "设备地址 = " + deviceState.getBraceletMac() + "\n";
			noticeStr += "设备版本 = " + deviceState.getDeviceVersion() + "\n";
			noticeStr += "版本全称 = " + deviceState.getFullVersionName() + "\n";
			// Each pair of flags maps to a fixed label. An ECG flag of 0 shows 125, any other
			// value shows 250; a PPG flag of 0 shows 25, any other shows unknown.
			if (deviceState.getEcgFrequencyFlag() == 0) {
				noticeStr += "ECG频率 = 125\n";
			} else {
				noticeStr += "ECG频率 = 250\n";
			}
			if (deviceState.getPpgFrequencyFlag() == 0) {
				noticeStr += "PPG频率 = 25\n";
			} else {
				noticeStr += "PPG频率 = 未知\n";
			}

			if (deviceState.getEcgEnabled() == 0) {
				noticeStr += "心电检测 = NO\n";
			} else {
				noticeStr += "心电检测 = YES\n";
			}
			if (deviceState.getBloodPressureFlag() == 0) {//0为支持血压检测
				noticeStr += "血压检测 = YES\n";
			} else {
				noticeStr += "血压检测 = NO\n";
			}
			// The heart-rate mode line is added only when heart rate is supported: mode 1 reads as
			// continuous, any other value as on the hour.
			if (deviceState.getHeartRateFlag() == 1) {
				noticeStr += "心率检测 = YES\n";
				if (deviceState.getHeartRateMode() == 1) {
					noticeStr += "心率检测 = 连续心率\n";
				} else {
					noticeStr += "心率检测 = 整点心率\n";
				}
			} else {
				noticeStr += "心率检测 = NO\n";
			}
			if (deviceState.getAlgorithmType() == 0) {
				noticeStr += "计步类型 = 0(算法一)\n";
			} else {
				noticeStr += "计步类型 = 1(算法二)\n";
			}
			if (deviceState.getPushType() == 0) {
				noticeStr += "推送类型 = 0(长度100)\n";
			} else {
				noticeStr += "推送类型 = 1(长度200)\n";
			}

			noticeStr += "===微信运动===\n";
			// This section prints the version and flag separately, then a combined result that is
			// YES only when the version is at least 23 and getFlagBit returns true. A true flag is
			// displayed as 0.
			if (deviceState.getDeviceVersion() >= 23) {
				noticeStr += "版本号>=23\n";
			} else {
				noticeStr += "版本号<23\n";
			}
			if (deviceState.getFlagBit()) {
				noticeStr += "标志位=0(true)\n";
			} else {
				noticeStr += "标志位=1(false)\n";
			}
			if (deviceState.getDeviceVersion() >= 23) {
				if (deviceState.getFlagBit()) {
					noticeStr += "YES(版本号>=23且标志位=0)\n";
				} else {
					noticeStr += " NO(版本号>=23且标志位=1)\n";
				}
			} else {
				noticeStr += "NO(版本号<23)\n";
			}
			noticeStr += "===微信运动===\n";
			// A theme count of 0 or below is reported as unsupported; otherwise the count itself
			// is shown.
			if (deviceState.getThemeCount() > 0) {
				noticeStr += "主题设置 = YES 主题个数 = " + deviceState.getThemeCount() + "\n";
			} else {
				noticeStr += "主题设置 = NO\n";
			}
			if (deviceState.hasBrightnessSetting()) {
				noticeStr += "屏幕亮度和屏幕亮屏时间 = YES\n";
			} else {
				noticeStr += "屏幕亮度和屏幕亮屏时间 = NO\n";
			}
			if (deviceState.isWeatherSupported()) {
				noticeStr += "天气推送 = YES\n";
			} else {
				noticeStr += "天气推送 = NO\n";
			}
			// Screen saver details are shown only when the flag is 1 and the full version name
			// matches neither of the two names returned by EcgUtil.getExcludedName; a match is
			// reported as an excluded device.
			if (deviceState.getScreenSaverFlag() == 1) {
				if (!deviceState.getFullVersionName().equals(EcgUtil.getExcludedName(87,32)) && !deviceState.getFullVersionName().equals(EcgUtil.getExcludedName(87,3))) {
					noticeStr += "屏保功能 = YES\n";
					if (deviceState.getScreenSaverFontFlag() == 1) {
						noticeStr += "屏保字库 = 可用\n";
					} else {
						noticeStr += "屏保字库 = 不可用\n";
					}
					noticeStr += "屏幕宽度 = " + deviceState.getScreenWidth() + "\n";
					noticeStr += "屏幕高度 = " + deviceState.getScreenHeight() + "\n";
					noticeStr += "时间宽度 = " + deviceState.getTimeWidth() + "\n";
					noticeStr += "时间高度 = " + deviceState.getTimeHeight() + "\n";
					// Screen type 0 is square, 1 is racket-shaped and 2 is round; any other value
					// reads as unknown.
					if (deviceState.getScreenType() == 0) {
						noticeStr += "屏幕类型 = 方形\n";
					} else if (deviceState.getScreenType() == 1) {
						noticeStr += "屏幕类型 = 球拍\n";
					} else if (deviceState.getScreenType() == 2) {
						noticeStr += "屏幕类型 = 圆形\n";
					} else {
						noticeStr += "屏幕类型 = 未知\n";
					}
				} else {
					noticeStr += "屏保功能 = NO(排除设备)\n";
				}
			} else {
				noticeStr += "屏保功能 = NO\n";
			}
			if (deviceState.isVerticalScan()) {
				noticeStr += "扫描方式 = 竖向(新的)\n";
			} else {
				noticeStr += "扫描方式 = 横向(老的)\n";
			}
			if (deviceState.hasPeriodReminder()) {
				noticeStr += "生理周期 = YES\n";
			} else {
				noticeStr += "生理周期 = NO\n";
			}
			if (deviceState.hasOfflineData()) {
				noticeStr += "离线运动数据 = YES\n";
				noticeStr += "离线运动数据(数据类型 = " + deviceState.getOfflineDataType() + ") \n";
			} else {
				noticeStr += "离线运动数据 = NO\n";
			}
			if (deviceState.hasSleepInterval()) {
				noticeStr += "睡眠时间段 = YES\n";
			} else {
				noticeStr += "睡眠时间段 = NO\n";
			}
			if (deviceState.hasDndInterval()) {
				noticeStr += "勿扰时间段 = YES\n";
			} else {
				noticeStr += "勿扰时间段 = NO\n";
			}
			if (deviceState.hasHeartInterval()) {
				noticeStr += "心率间隔 = YES\n";
			} else {
				noticeStr += "心率间隔 = NO\n";
			}
			if (deviceState.hasPpgCalibration()) {
				noticeStr += "PPG校准 = YES\n";
			} else {
				noticeStr += "PPG校准 = NO\n";
			}
			// Each notify type lists a superset of the previous one: type 0 lists 11 apps, type 1
			// adds 5 more, type 2 adds 2 beyond that, and type 3 adds 7 beyond type 2.
			noticeStr += "\n===APP通知类型===\n";
			noticeStr += "类型 = " + deviceState.getNotifyType() + "\n";
			if (deviceState.getNotifyType() == 0) {
				noticeStr += "包括以下通知\n" +
						"(0x01=来电)\n" +
						"(0x02=QQ)\n" +
						"(0x03=微信)\n" +
						"(0x04=短信)\n" +
						"(0x05=Skype)\n" +
						"(0x06=WhatsApp)\n" +
						"(0x07=FaceBook)\n" +
						"(0x08=Link)\n" +
						"(0x09=Twitter)\n" +
						"(0x0a=Viber)\n" +
						"(0x0b=Line)\n";
			} else if (deviceState.getNotifyType() == 1) {
				noticeStr += "包括以下通知\n" +
						"(0x01=来电)\n" +
						"(0x02=QQ)\n" +
						"(0x03=微信)\n" +
						"(0x04=短信)\n" +
						"(0x05=Skype)\n" +
						"(0x06=WhatsApp)\n" +
						"(0x07=FaceBook)\n" +
						"(0x08=Link)\n" +
						"(0x09=Twitter)\n" +
						"(0x0a=Viber)\n" +
						"(0x0b=Line)\n" +
						"(0x0e=GMail)\n" +
						"(0x0f=OutLook)\n" +
						"(0x10=Inapchat)\n" +
						"(0x11=Snapchat)\n" +
						"(0x12=IosMail)\n";
			} else if (deviceState.getNotifyType() == 2) {
				noticeStr += "包括以下通知\n" +
						"(0x01=来电)\n" +
						"(0x02=QQ)\n" +
						"(0x03=微信)\n" +
						"(0x04=短信)\n" +
						"(0x05=Skype)\n" +
						"(0x06=WhatsApp)\n" +
						"(0x07=FaceBook)\n" +
						"(0x08=Link)\n" +
						"(0x09=Twitter)\n" +
						"(0x0a=Viber)\n" +
						"(0x0b=Line)\n" +
						"(0x0e=GMail)\n" +
						"(0x0f=OutLook)\n" +
						"(0x10=Inapchat)\n" +
						"(0x11=Snapchat)\n" +
						"(0x12=IosMail)\n" +
						"(0x13=facebook)\n" +
						"(0x14=other message)\n" ;

			} else if (deviceState.getNotifyType() == 3) {
				noticeStr += "包括以下通知\n" +
						"(0x01=来电)\n" +
						"(0x02=QQ)\n" +
						"(0x03=微信)\n" +
						"(0x04=短信)\n" +
						"(0x05=Skype)\n" +
						"(0x06=WhatsApp)\n" +
						"(0x07=FaceBook)\n" +
						"(0x08=Link)\n" +
						"(0x09=Twitter)\n" +
						"(0x0a=Viber)\n" +
						"(0x0b=Line)\n" +
						"(0x0e=GMail)\n" +
						"(0x0f=OutLook)\n" +
						"(0x10=Inapchat)\n" +
						"(0x11=Snapchat)\n" +
						"(0x12=IosMail)\n" +
						"(0x13=facebook)\n" +
						"(0x14=other message)\n" +
						"(0x15=Zalo)\n" +
						"(0x16=Telegram)\n" +
						"(0x17=YouTube)\n" +
						"(0x18=KakaoTalk)\n" +
						"(0x19=VK)\n" +
						"(0x1a=OK)\n" +
						"(0x1b=ICQ)\n";

			} else {
				// Notify types outside 0 to 3 get a placeholder line instead of an app list.
				noticeStr += "APP类型1 = 其他？？？" + "\n";
			}
			noticeStr += "===APP通知类型===";
			noticeStr += "\n";
			if (deviceState.hasTargetDistance()) {
				noticeStr += "是否支持目标距离 = YES\n";
			} else {
				noticeStr += "是否支持目标距离 = NO\n";
			}
			if (deviceState.hasCalories()) {
				noticeStr += "是否支持卡路里 = YES\n";
			} else {
				noticeStr += "是否支持卡路里 = NO\n";
			}
			if (deviceState.hasTempUnitSetting()) {
				noticeStr += "是否温度单位设置 = YES\n";
			} else {
				noticeStr += "是否温度单位设置 = NO\n";
			}
			if (deviceState.isAlarmValid()) {
				noticeStr += "闹钟是否有效(开启免打扰) = YES\n";
			} else {
				noticeStr += "闹钟是否有效(开启免打扰) = NO\n";
			}
			if (deviceState.hasDialSync()) {
				noticeStr += "是否支持表盘传输 = YES\n";
				noticeStr += "表盘传输版本号 = " + deviceState.getDialSyncVersion() + "\n";
			} else {
				noticeStr += "是否支持表盘传输 = NO\n";
			}
			if (deviceState.hasMusicControl()) {
				noticeStr += "是否支持音乐控制 = YES\n";
			} else {
				noticeStr += "是否支持音乐控制 = NO\n";
			}
			// Board values 0, 1 and 2 name the three listed Bluetooth platforms; any other value
			// is shown as other.
			if (deviceState.getBleBoard() == 0) {
				noticeStr += "蓝牙平台 = nordic\n";
			} else if (deviceState.getBleBoard() == 1) {
				noticeStr += "蓝牙平台 = Realtek\n";
			} else if (deviceState.getBleBoard() == 2) {
				noticeStr += "蓝牙平台 = dialog\n";
			} else {
				noticeStr += "蓝牙平台 = 其他？\n";
			}
			if (deviceState.hasAudioTransfer()) {
				noticeStr += "是否支持音频传输 = YES\n";
				noticeStr += "音频传输版本号 = " + deviceState.getAudioVersion() + "\n";
			} else {
				noticeStr += "是否支持音频传输 = NO\n";
			}
			// The whole report goes to the share dialog, so it can be read on screen or sent as
			// plain text.
			showShareDialog("设备信息", noticeStr);
		}
	}
	/*----------------------------------- 各模块功能实现 结束 -----------------------------------------*/
	void sendLanguageCommand(int item) {
		// The picker's row index is passed through unchanged as the language code.
		if(!ensureConnected()){
			return;
		}
		bleService.writeData(CommandBuilder.buildLanCommand(item));
	}
	void sendNotifyContent(int item) {
		String content = notifyInput.getText().toString();
		// Dialog rows are 0-based while the list labels and cases are 1-based, so row 0 ("01-来电")
		// lands on case 1. Picking row 13 in the 16-item list reaches case 14, which builds the
		// Instagram notification to match "14-Instagram".
		switch (item + 1) {
		case 1:
			try {
				// An incoming call is the only case written directly through bleService and built
				// without the push type; every other case goes out through sendNotifyData's
				// broadcast.
				bleService.writeData(CommandBuilder.buildCallNotify(content));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			break;
		case 2:
			try {
				// getPushType selects the payload length: 0 is shown in device info as length 100
				// and 1 as length 200. An UnsupportedEncodingException from the builder is
				// printed, and nothing is sent for that pick.
				sendNotifyData(CommandBuilder.buildQqNotify(notifyInput.getText().toString(), deviceState.getPushType()));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			break;
		case 3:
			try {
				sendNotifyData(CommandBuilder.buildWechatNotify(notifyInput.getText().toString(), deviceState.getPushType()));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			break;
		case 4:
			try {
				sendNotifyData(CommandBuilder.buildSmsNotify(content, deviceState.getPushType()));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			break;
		case 5:
			try {
				sendNotifyData(CommandBuilder.buildSkypeNotify(notifyInput.getText().toString(), deviceState.getPushType()));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			break;
		case 6:
			try {
				sendNotifyData(CommandBuilder.buildWhatsappNotify(notifyInput.getText().toString(), deviceState.getPushType()));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			break;
		case 7:
			try {
				sendNotifyData(CommandBuilder.buildFacebookNotify(notifyInput.getText().toString(), deviceState.getPushType()));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			break;
		case 8:
			try {
				sendNotifyData(CommandBuilder.buildLinkNotify(notifyInput.getText().toString(), deviceState.getPushType()));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			break;
		case 9:
			try {
				sendNotifyData(CommandBuilder.buildTwitterNotify(notifyInput.getText().toString(), deviceState.getPushType()));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			break;
		case 10:
			try {
				sendNotifyData(CommandBuilder.buildViberNotify(notifyInput.getText().toString(), deviceState.getPushType()));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			break;
		case 11:
			try {
				sendNotifyData(CommandBuilder.buildLineNotify(notifyInput.getText().toString(), deviceState.getPushType()));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			break;
		case 12:
			try {
				sendNotifyData(CommandBuilder.buildGmailNotify(notifyInput.getText().toString(), deviceState.getPushType()));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			break;
		case 13:
			try {
				sendNotifyData(CommandBuilder.buildOutlookNotify(notifyInput.getText().toString(), deviceState.getPushType()));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			break;
		case 14:
			try {
				sendNotifyData(CommandBuilder.buildInstagramNotify(notifyInput.getText().toString(), deviceState.getPushType()));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			break;
		case 15:
			try {
				sendNotifyData(CommandBuilder.buildSnapchatNotify(notifyInput.getText().toString(), deviceState.getPushType()));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			break;
		case 16:
			try {
				sendNotifyData(CommandBuilder.buildIosMailNotify(notifyInput.getText().toString(), deviceState.getPushType()));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			break;
		case 17:
			try {
				sendNotifyData(CommandBuilder.buildZaloNotify(notifyInput.getText().toString(), deviceState.getPushType()));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			break;
		case 18:
			try {
				sendNotifyData(CommandBuilder.buildTelegramNotify(notifyInput.getText().toString(), deviceState.getPushType()));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			break;
		case 19:
			try {
				sendNotifyData(CommandBuilder.buildYoutubeNotify(notifyInput.getText().toString(), deviceState.getPushType()));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			break;
		case 20:
			try {
				sendNotifyData(CommandBuilder.buildKakaoNotify(notifyInput.getText().toString(), deviceState.getPushType()));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			break;
		case 21:
			try {
				sendNotifyData(CommandBuilder.buildVkNotify(notifyInput.getText().toString(), deviceState.getPushType()));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			break;
		case 22:
			try {
				sendNotifyData(CommandBuilder.buildOkNotify(notifyInput.getText().toString(), deviceState.getPushType()));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			break;
		case 23:
			try {
				sendNotifyData(CommandBuilder.buildIcqNotify(notifyInput.getText().toString(), deviceState.getPushType()));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			break;

		}
	}
	public void sendNotifyData(byte[] data) {
		// 发送通知
		System.out.println("App通知   Notific 发送的内容 = " + data);
		// The bytes are not written here. They travel in a broadcast with this action and the
		// extra key "count0", and whichever receiver handles that action must forward them to the
		// watch.
		Intent intent = new Intent();
		intent.setAction("com.melrenia.myapp.ACTION_NOTIFICATION_SEND_DATA");
		intent.putExtra("count0", data);
		sendBroadcast(intent);
	}
	// 语言 初始设置 弹框
	private void showLanguagePicker() {
		// 25 languages, with each label's number prefix equal to its row index, which
		// sendLanguageCommand sends as the code.
		final String[] items = new String[] { "00-英文", "01-中文简体", "02-中文繁体", "03-日语", "04-法语", "05-德语",
				"06-意大利语", "07-西班牙语", "08-俄语", "09-葡萄牙", "10-马来语", "11-韩语", "12-波兰语", "13-泰语",
				"14-罗马尼亚语", "15-保加利亚语", "16-匈牙利语", "17-土耳其语", "18-捷克语", "19-斯洛伐克语","20-丹麦","21-挪威","22-瑞典","23-菲律宾","24-乌克兰"};
		AlertDialog.Builder builder = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle("列表");
		builder.setIcon(R.mipmap.ic_launcher);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				dialog.dismiss();
				// The row index goes straight to sendLanguageCommand, so row 0 is "00-英文" and row 24 is
				// "24-乌克兰", matching the number prefixes.
				sendLanguageCommand(item);
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	// 通知 设置 app 通知 选择
	private void showNotifyAppPicker() {
		// Three app lists matching the device info report: 11 entries for notify type 0, 16 for
		// type 1 and 23 for type 3.
		final String[] items = new String[] {
				"01-来电",
				"02-QQ",
				"03-微信",
				"04-短信",
				"05-Skype",
				"06-Whatsapp",
				"07-Facebook",
				"08-Link",
				"09-Twitter",
				"10-Viber",
				"11-Line" };

		final String[] items2 = new String[] {
				"01-来电",
				"02-QQ",
				"03-微信",
				"04-短信",
				"05-Skype",
				"06-Whatsapp",
				"07-Facebook",
				"08-Link",
				"09-Twitter",
				"10-Viber",
				"11-Line",
				"12-Gmail",
				"13-OutLook",
				"14-Instagram",
				"15-Snapchat",
				"16-Ios mail" };

		final String[] items3 = new String[] {
				"01-来电",
				"02-QQ",
				"03-微信",
				"04-短信",
				"05-Skype",
				"06-Whatsapp",
				"07-Facebook",
				"08-Link",
				"09-Twitter",
				"10-Viber",
				"11-Line",
				"12-Gmail",
				"13-OutLook",
				"14-Instagram",
				"15-Snapchat",
				"16-Ios mail",
				"17-Zalo",
				"18-Telegram",
				"19-YouTube",
				"20-KakaoTalk",
				"21-VK" ,
				"22-OK",
				"23-ICQ"};
		AlertDialog.Builder builder = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle("列表");
		builder.setIcon(R.mipmap.ic_launcher);
		// The list is chosen from the device's notify type. Types 0, 1 and 3 each attach a list
		// whose row indexes feed sendNotifyContent, and each list's order must match the case
		// numbers there.
		if (deviceState.getNotifyType() == 0) {
			builder.setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int item) {
					dialog.dismiss();
					sendNotifyContent(item);
				}
			});
		} else if (deviceState.getNotifyType() == 1) {
			builder.setItems(items2, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int item) {
					dialog.dismiss();
					sendNotifyContent(item);
				}
			});
		} else if (deviceState.getNotifyType() == 3) {
			builder.setItems(items3, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int item) {
					dialog.dismiss();
					sendNotifyContent(item);
				}
			});
		}


		AlertDialog alert = builder.create();
		alert.show();
	}
	//月
	private void showMonthPicker() {
		final String[] items = new String[] {"一月", "二月", "三月", "四月", "五月", "六月", "七月", "八月", "九月", "十月", "十一月", "十二月" };
		AlertDialog.Builder builder = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle("列表");
		builder.setIcon(R.mipmap.ic_launcher);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				dialog.dismiss();
				String month = "";
				// Row 0 becomes month "01" and row 11 becomes "12"; the padding keeps the date
				// label at eight digits.
				if(item+1 < 10){
					month = "0" + (item+1);
				}else{
					month = "" + (item+1);
				}
					// The day is always 01 and the time 08:00; the seconds label is left as it is,
					// and the sync happens right away.
					dateText.setText("2018" + month + "01");
					timeText.setText("0800");
					syncTime();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	//周
	private void showWeekPicker() {
		final String[] items = new String[] {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
		AlertDialog.Builder builder = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle("列表");
		builder.setIcon(R.mipmap.ic_launcher);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				dialog.dismiss();
				String day = "";
				// The day is the row index plus 3: the first row gives 03 and the last (row 6)
				// gives 09, always within the ninth month of the year in the string below.
				if(item + 3 < 10){
					day = "0" + (item + 3);
				}else{
					day = (item + 3)+"";
				}

				dateText.setText("201809" + day);
				timeText.setText("0800");
				syncTime();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	void showShareDialog(final String title, final String content) {
		// Share sends the title and report through a system chooser as plain text. Cancel only
		// records a disabled flag in preferences and does not send anything.
		new AlertDialog.Builder(this)
				.setTitle(title)
				.setMessage(content)
				.setPositiveButton("分享", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Intent.ACTION_SEND);
						intent.setType("text/plain");
						intent.putExtra(Intent.EXTRA_SUBJECT, title);
						intent.putExtra(Intent.EXTRA_TEXT, content);
						// The flag is set on the intent that is shared, not on the chooser wrapper
						// created below.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(Intent.createChooser(intent, "分享到"));
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						preferences.setEnabled(false);
					}
				})
				.show();
	}

	void showDatePicker() {
		// The label is assumed to hold exactly yyyyMMdd. For "20181010" this gives year 2018,
		// month 9 and day 10, because the picker counts months from 0.
		String date = dateText.getText().toString();
		int year = Integer.valueOf(date.substring(0, 4));
		int month = Integer.valueOf(date.substring(4, 6)) - 1;
		int day = Integer.valueOf(date.substring(6, 8));
		DatePickerDialog pickerDialog = new DatePickerDialog(this, new OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
				String yearStr = String.valueOf(year);
				// The month is shifted back to 1-based and both month and day are zero-padded, so
				// the label stays eight digits, e.g. month 2 and day 7 become "0307".
				String monthStr = String.valueOf(month + 1);
				if ((month + 1) < 10) {
					monthStr = "0" + monthStr;
				}
				String dayStr = String.valueOf(dayOfMonth);
				if (dayOfMonth < 10) {
					dayStr = "0" + dayStr;
				}
				dateText.setText(yearStr + monthStr + dayStr);
			}
		}, year, month, day);
		// The picker only edits the label; the new date is sent at the next syncTime call.
		pickerDialog.setTitle(null);
		pickerDialog.show();
	}

	void showTimePicker() {
		// The label is assumed to hold HHmm, so "0830" opens the 24-hour picker at hour 8, minute
		// 30.
		String time = timeText.getText().toString();
		int hour = Integer.valueOf(time.substring(0, 2));
		int minute = Integer.valueOf(time.substring(2, 4));
		TimePickerDialog dialog = new TimePickerDialog(this, new OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				// Both parts are zero-padded so the label keeps four digits, e.g. 9:05 becomes
				// "0905".
				String hourStr = String.valueOf(hourOfDay);
				if (hourOfDay < 10) {
					hourStr = "0" + hourStr;
				}
				String minuteStr = String.valueOf(minute);
				if (minute < 10) {
					minuteStr = "0" + minuteStr;
				}
				timeText.setText(hourStr + minuteStr);
			}
		}, hour, minute, true);
		dialog.show();
	}
	void showSecondPicker() {
		// Builds 60 two-digit labels "00" to "59", so row index and seconds value are the same
		// number.
		final String[] items = new String[60];
		for(int i = 0; i < 60; i++){
			if(i < 10){
				items[i] = "0" + i;
			}else{
				items[i] = "" + i;
			}
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle("秒");
		builder.setIcon(R.mipmap.ic_launcher);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				dialog.dismiss();
				// Only the seconds label changes; the value is used by the next syncTime, which
				// would also pad a single digit.
				secondText.setText(items[item]);
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}


	void confirmReset() {
			// The dialog's context is the activity, kept in context.
			new AlertDialog.Builder(context).setTitle(getString(R.string.dialog_prompt))
				.setMessage(getString(R.string.restore_factory_tip))
				.setPositiveButton(getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The service is checked again because it may have been disconnected,
						// setting bleService to null, while the dialog was open.
						if (bleService != null) {
							bleService.sendFactoryResetCommand();
						}
					}
				})
				.setNegativeButton(getString(R.string.dialog_no), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {}
				})
				.show();
	}
	/*----------------------------------- 天气控制 开始 -----------------------------------------*/
	// 天气弹窗 控制 开始
	private TextView weatherInfoText;
	/**
	 * 14 entries whose row index, stored as a string in weatherTypeIndex, is also the type code
	 * placed in the weather record.
	 */
	String[] weatherTypes = new String[] {
			"0-晴天", "1-多云", "2-太阳/云", "3-太阳/云/雨", "4-雷阵雨", "5-小雨", "6-中雨", "7-大雨", "8-小雪",
			"9-中雪", "10-大雪", "11-未知", "12-未同步", "13-其他" };
	/**
	 * Placeholder only; initViews replaces it with the current date before the first display.
	 */
	String weatherDate = "20180505";
	String lowTemp = "0";
	String nowTemp = "0";
	String highTemp = "0";
	String weatherTypeIndex = "0";
	/**
	 * Redraws the summary from the stored fields on every call. When isDefault is false, it also
	 * packs those fields into one weather record and writes it to the watch.
	 */
	void sendWeather(boolean isDefault) {
		// weatherTypeIndex is parsed back to an int to pick the label, so it must stay a string
		// holding 0 to 13.
		weatherInfoText.setText("日期：" + weatherDate + "\n" +
				"最低温度：" + lowTemp + "\n" +
				"当前温度：" + nowTemp + "\n" +
				"最高温度：" + highTemp + "\n" +
				"天气类型：" + weatherTypes[Integer.valueOf(weatherTypeIndex)]);
		if (!isDefault) {
			// Each part goes through Integer.valueOf, which drops leading zeros: "20180505"
			// becomes "2018-5-5".
			String weatherDateNewStr = Integer.valueOf(weatherDate.substring(0, 4)) + "-" + Integer.valueOf(weatherDate.substring(4, 6)) + "-" + Integer.valueOf(weatherDate.substring(6, 8));

			List<WeatherBean> weatherBeanList = new ArrayList<>();
			// The record is built with a fixed quality text and "0" in the third slot; the
			// remaining arguments are type, current, low and high temperature, in that order, all
			// as strings.
			WeatherBean weatherBean = new WeatherBean(weatherDateNewStr, "优秀", "0", weatherTypeIndex, nowTemp, lowTemp, highTemp);
			weatherBeanList.add(weatherBean);
			for(int i = 0; i < weatherBeanList.size(); i++){
				System.out.println("天气协议 i= " + i + "  aa = " + weatherBeanList.get(i).toString());
			}
			byte[] weatherData = WeatherBean.getWaeatherListData(weatherBeanList);

			System.out.println("天气协议  t2 = " + BleService.bytesToUpperHex(weatherData));
			// The serialized weather list is wrapped into a packet by CommandBuilder before the
			// write, and the hex dumps before and after the wrap go to standard output.
			byte[] sendData = CommandBuilder.wrapWeatherPacket(weatherData);
			System.out.println("天气协议  t3 = " + BleService.bytesToUpperHex(sendData));
			boolean is_success = bleService.writeData(sendData);
			System.out.println("天气协议  is_success = " + is_success);
		}
	}
	void showWeatherDatePicker() {
		// The picker starts from the stored weather date rather than the clock label, and on Set
		// it stores the padded eight-digit date and sends the weather at once.
		String date = weatherDate;
		int year = Integer.valueOf(date.substring(0, 4));
		int month = Integer.valueOf(date.substring(4, 6)) - 1;
		int day = Integer.valueOf(date.substring(6, 8));
		DatePickerDialog pickerDialog = new DatePickerDialog(this, new OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
				String yearStr = String.valueOf(year);
				String monthStr = String.valueOf(month + 1);
				if ((month + 1) < 10) {
					monthStr = "0" + monthStr;
				}
				String dayStr = String.valueOf(dayOfMonth);
				if (dayOfMonth < 10) {
					dayStr = "0" + dayStr;
				}
				weatherDate = yearStr + monthStr + dayStr;
				sendWeather(false);
			}
		}, year, month, day);
		pickerDialog.setTitle(null);
		pickerDialog.show();
	}
	//温度设置
	private void showWeatherValuePicker(final int which) {
		// Row i shows i - 127, so the 256 rows run from -127 (row 0) through 0 (row 127) to 128
		// (row 255).
		final String[] items = new String[256];
		for(int i = 0; i < 256; i++){
			items[i] = (i - 127) + "";
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle("列表");
		builder.setIcon(R.mipmap.ic_launcher);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				dialog.dismiss();
				// which selects the field: 1 is the low, 2 the current and 3 the high temperature.
				// The shown rows' text is stored as is, and the full record is sent straight away.
				if (which == 1) {
					lowTemp = items[item];
				} else if (which == 2) {
					nowTemp = items[item];
				} else if (which == 3) {
					highTemp = items[item];
				}
				sendWeather(false);
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	//天气类型设置
	private void showWeatherTypePicker() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle("列表");
		builder.setIcon(R.mipmap.ic_launcher);
		builder.setItems(weatherTypes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				dialog.dismiss();
				// Only the row index is kept, as text; sendWeather turns it back into the type
				// label and the record's type code.
				weatherTypeIndex = String.valueOf(item);
				sendWeather(false);
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	// 天气弹窗 控制 结束
	/*----------------------------------- 天气控制 结束 -----------------------------------------*/
	/*----------------------------------- mac 控制 开始 -----------------------------------------*/
	private void showHexPicker(final TextView dataLabel,final TextView hexLabel) {
		// Sixteen hex digits in order, so the row index equals the digit's value.
		final String[] items = new String[] {"0","1", "2", "3", "4", "5", "6", "7", "8", "9","A","B","C","D","E","F"};
		AlertDialog.Builder builder = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle("列表");
		builder.setIcon(R.mipmap.ic_launcher);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				dialog.dismiss();
				// The data label gets the decimal value and the hex label the digit, e.g. row 11
				// gives "11" and "B".
				dataLabel.setText(item+"");
				hexLabel.setText(items[item]);
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	/*----------------------------------- mac 控制 结束 -----------------------------------------*/
	/** The whole number typed in a field, or null when it is empty or not a number. */
	Integer typedNumber(EditText input) {
		try {
			// Trimming lets " 42 " parse as 42. Values beyond the int range, such as 3000000000,
			// also throw NumberFormatException and yield null.
			return Integer.valueOf(input.getText().toString().trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	boolean ensureConnected() {
		// The service must be bound, and the static connection state must be STATE_CONNECTED, before a
		// command is treated as sendable.
		if (bleService == null || BleService.getConnectionState() != BluetoothProfile.STATE_CONNECTED) {
			// The toast appears on every refused attempt, so each callers that returns false has
			// already told the user why nothing was sent.
			WatchUtils.showToast(context, R.string.no_connection_notification);
			return false;
		}
		return true;
	}

}
