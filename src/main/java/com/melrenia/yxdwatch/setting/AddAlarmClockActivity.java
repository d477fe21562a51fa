/*
 * Lets the user pick an alarm time and weekly repeat days, then returns them to the caller as an
 * activity result. A new alarm returns result code 300, and an edited alarm returns 400 with its
 * position and id. The days are tracked three ways: the checkboxes, a bit mask (bit 0 Monday
 * through bit 6 Sunday) and one "0"/"1" flag string per box. onCheckedChanged keeps these in step,
 * and onClick joins the flags into an 8-character weekDay string with the never flag first. When
 * an alarm is being edited, initViews fills the picker and boxes from the incoming extras.
 */
package com.melrenia.yxdwatch.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.melrenia.yxdwatch.R;

import app.util.AppManager;
import app.util.LogUtil;

public class AddAlarmClockActivity extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private TextView titleView;
	private AppManager appManager;
	private Button okButton;
	private TimePicker timePicker;
	private CheckBox neverCheckBox, mondayCheckBox, tuesdayCheckBox, wednesdayCheckBox, thursdayCheckBox,
			fridayCheckBox, saturdayCheckBox, sundayCheckBox;
	/**
	 * An empty value means a new alarm is being added, and it also decides whether onClick returns
	 * 300 or 400.
	 */
	private String clockTime = "";
	private String position = "";
	private String weekDay = "";
	private String neverFlag = "1", mondayFlag = "0", tuesdayFlag = "0", wednesdayFlag = "0", thursdayFlag = "0", fridayFlag = "0", saturdayFlag = "0", sundayFlag = "0";

	private ImageView headerImage;

	private Context activityContext;
	private String hourText;
	private String minuteText;
	private String repeatFlag, clockId = "";
	/**
	 * Weekdays as bits, Monday 0x01 through Sunday 0x40; for example, Monday plus Wednesday gives
	 * 1 | 4 = 5.
	 */
	private int repeatMask = 0;

	private String clockTag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_alarm_clock);
		initViews();
	}

	private void initViews() {
		activityContext = this;
		appManager = AppManager.getInstance();
		appManager.register(this);

		// 确认
		okButton = (Button) findViewById(R.id.bton_addclock_ok);
		timePicker = (TimePicker) findViewById(R.id.timepicker);

		clockTime = getIntent().hasExtra("clock_time") ? getIntent().getStringExtra("clock_time") : "";
		position = getIntent().hasExtra("position") ? getIntent().getStringExtra("position") : "";
		// The caller's key is "colock_id", and the id defaults to "0" when it is absent.
		clockId = getIntent().hasExtra("colock_id") ? getIntent().getStringExtra("colock_id") : "0";
		repeatFlag = getIntent().hasExtra("repeat") ? getIntent().getStringExtra("repeat") : "0";
		weekDay = getIntent().hasExtra("week_day") ? getIntent().getStringExtra("week_day") : "0";
		LogUtil.log("妈的比------------", clockTime + "==" + position);

		System.out.println("闹钟问题 测试001" + " = isTime = " + clockTime +"   isPositon = " + position + "  isRepeat = " + repeatFlag + "  weekDay = " + weekDay + "   clockId = " + clockId);

		timePicker.setIs24HourView(true);
		// blockDescendantsをセットすることで，timepickerの項目はフォーカスが外れない
		timePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);

		// 默认系统时间/已经设置的时间
		if (TextUtils.isEmpty(clockTime)) {
			// Pads to two digits by prefixing "0" and keeping the last two characters: hour 7
			// gives "07" and hour 15 gives "015", which becomes "15".
			hourText = "0" + timePicker.getCurrentHour();
			hourText = hourText.substring(hourText.length() - 2, hourText.length());
			minuteText = "0" + timePicker.getCurrentMinute();
			minuteText = minuteText.substring(minuteText.length() - 2, minuteText.length());
		} else {
			// Expects clock_time as hour and minute separated by a colon; "07:30" keeps "07" and
			// "30" as text and sets the picker to 7 and 30.
			hourText = clockTime.split(":")[0];
			minuteText = clockTime.split(":")[1];
			timePicker.setCurrentHour(Integer.parseInt(clockTime.split(":")[0]));
			timePicker.setCurrentMinute(Integer.parseInt(clockTime.split(":")[1]));
		}

		// Keeps hourText and minuteText two digits wide on every change, because onClick sends
		// them joined as "HH:mm".
		timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				hourText = "0" + hourOfDay;
				minuteText = "0" + minute;
				hourText = hourText.substring(hourText.length() - 2, hourText.length());
				minuteText = minuteText.substring(minuteText.length() - 2, minuteText.length());
			}
		});

		// 重复
		neverCheckBox = (CheckBox) findViewById(R.id.clock_never);
		mondayCheckBox = (CheckBox) findViewById(R.id.clock_monday);
		tuesdayCheckBox = (CheckBox) findViewById(R.id.clock_tuesday);
		wednesdayCheckBox = (CheckBox) findViewById(R.id.clock_wednesday);
		thursdayCheckBox = (CheckBox) findViewById(R.id.clock_thursday);
		fridayCheckBox = (CheckBox) findViewById(R.id.clock_friday);
		saturdayCheckBox = (CheckBox) findViewById(R.id.clock_saturday);
		sundayCheckBox = (CheckBox) findViewById(R.id.clock_sunday);

		neverCheckBox.setOnCheckedChangeListener(this);
		mondayCheckBox.setOnCheckedChangeListener(this);
		tuesdayCheckBox.setOnCheckedChangeListener(this);
		wednesdayCheckBox.setOnCheckedChangeListener(this);
		thursdayCheckBox.setOnCheckedChangeListener(this);
		fridayCheckBox.setOnCheckedChangeListener(this);
		saturdayCheckBox.setOnCheckedChangeListener(this);
		sundayCheckBox.setOnCheckedChangeListener(this);
		okButton.setOnClickListener(this);

		titleView = ((TextView) findViewById(R.id.public_head_title));
		titleView.setText(getString(R.string.add_clock));
		findViewById(R.id.public_head_back).setOnClickListener(this);

		// Only an 8-character weekDay is applied, so the default "0" skips this block; index 0 is
		// the never flag, and indices 1 to 7 are Monday to Sunday.
		if (weekDay.length() == 8) {
			// With the never flag set, no day box is checked and repeatMask stays 0.
			if (weekDay.charAt(0) == '1') {
				System.out.println("测试001 - 0");
			} else {

				if (weekDay.charAt(1) == '1') {
					// The listener is already attached, so checking a box here also runs
					// onCheckedChanged, which sets the same bit and flag and unchecks never.
					mondayCheckBox.setChecked(true);
					repeatMask |= (0x01);
					mondayFlag = "1";
					System.out.println("测试001 - 1 - 1");
				} else {
					mondayCheckBox.setChecked(false);
					System.out.println("测试001 - 1 - 0");
					repeatMask &= ~(0x01);
					mondayFlag = "0";
				}

				if (weekDay.charAt(2) == '1') {
					tuesdayCheckBox.setChecked(true);
					repeatMask |= (0x01 << 1);
					tuesdayFlag = "1";
					System.out.println("测试001 - 2 - 1");
				} else {
					System.out.println("测试001 - 2 - 0");
					tuesdayCheckBox.setChecked(false);
					repeatMask &= ~(0x01 << 1);
					tuesdayFlag = "0";
				}

				if (weekDay.charAt(3) == '1') {
					wednesdayCheckBox.setChecked(true);
					repeatMask |= (0x01 << 2);
					wednesdayFlag = "1";
					System.out.println("测试001 - 3 - 1");
				} else {
					wednesdayCheckBox.setChecked(false);
					repeatMask &= ~(0x01 << 2);
					wednesdayFlag = "0";
					System.out.println("测试001 - 3 - 0");
				}

				if (weekDay.charAt(4) == '1') {
					thursdayCheckBox.setChecked(true);
					repeatMask |= (0x01 << 3);
					thursdayFlag = "1";
					System.out.println("测试001 - 4 - 1");
				} else {
					thursdayCheckBox.setChecked(false);
					repeatMask &= ~(0x01 << 3);
					thursdayFlag = "0";
					System.out.println("测试001 - 4 - 0");
				}

				if (weekDay.charAt(5) == '1') {
					repeatMask |= (0x01 << 4);
					fridayFlag = "1";
					fridayCheckBox.setChecked(true);
					System.out.println("测试001 - 5 - 1");
				} else {
					fridayCheckBox.setChecked(false);
					repeatMask &= ~(0x01 << 4);
					fridayFlag = "0";
					System.out.println("测试001 - 5 - 0");
				}

				if (weekDay.charAt(6) == '1') {
					saturdayCheckBox.setChecked(true);
					repeatMask |= (0x01 << 5);
					saturdayFlag = "1";
					System.out.println("测试001 - 6 - 1");
				} else {
					saturdayCheckBox.setChecked(false);
					repeatMask &= ~(0x01 << 5);
					saturdayFlag = "0";
					System.out.println("测试001 - 6 - 0");
				}

				if (weekDay.charAt(7) == '1') {
					sundayCheckBox.setChecked(true);
					repeatMask |= (0x01 << 6);
					sundayFlag = "1";
					System.out.println("测试001 - 7 - 1");
				} else {
					sundayCheckBox.setChecked(false);
					repeatMask &= ~(0x01 << 6);
					sundayFlag = "0";
					System.out.println("测试001 - 7 - 0");
				}

			}
		}
	}

	/**
	 * 复数選択意外の場合は，neverにチェックを入れる複数の要素が選択されていたら，neverはチェックしないただし，リスナー内でsetCheckしていると，setCheckも呼び出されてループするので，チェック状態か否かで判断する
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The never box ends up checked exactly when no day box is checked. Nested setChecked
		// calls fire this listener again only when a box's state really changes, so the recursion
		// stops.
		if (!(mondayCheckBox.isChecked()) && !(tuesdayCheckBox.isChecked()) && !(wednesdayCheckBox.isChecked()) &&
				!(thursdayCheckBox.isChecked()) && !(fridayCheckBox.isChecked()) && !(saturdayCheckBox.isChecked()) && !(sundayCheckBox.isChecked())) {
			neverCheckBox.setChecked(true);
		} else {
			neverCheckBox.setChecked(false);
		}

		switch (buttonView.getId()) {
			case R.id.clock_never:
				// Checking never clears every day box, and each of those changes clears its own
				// bit and flag through this same listener.
				if (isChecked) {
					neverFlag = "1";
					mondayCheckBox.setChecked(false);
					tuesdayCheckBox.setChecked(false);
					wednesdayCheckBox.setChecked(false);
					thursdayCheckBox.setChecked(false);
					fridayCheckBox.setChecked(false);
					saturdayCheckBox.setChecked(false);
					sundayCheckBox.setChecked(false);
				} else {
					neverFlag = "0";
				}
				break;

			case R.id.clock_monday:
				if (isChecked) {
					repeatMask |= (0x01);
					mondayFlag = "1";
				} else {
					repeatMask &= ~(0x01);
					mondayFlag = "0";
				}
				break;

			case R.id.clock_tuesday:
				if (isChecked) {
					repeatMask |= (0x01 << 1);
					tuesdayFlag = "1";
				} else {
					repeatMask &= ~(0x01 << 1);
					tuesdayFlag = "0";
				}
				break;

			case R.id.clock_wednesday:
				if (isChecked) {
					repeatMask |= (0x01 << 2);
					wednesdayFlag = "1";
				} else {
					repeatMask &= ~(0x01 << 2);
					wednesdayFlag = "0";
				}
				break;
			case R.id.clock_thursday:
				if (isChecked) {
					repeatMask |= (0x01 << 3);
					thursdayFlag = "1";
				} else {
					repeatMask &= ~(0x01 << 3);
					thursdayFlag = "0";
				}
				break;

			case R.id.clock_friday:
				if (isChecked) {
					repeatMask |= (0x01 << 4);
					fridayFlag = "1";
				} else {
					repeatMask &= ~(0x01 << 4);
					fridayFlag = "0";
				}
				break;

			case R.id.clock_saturday:
				if (isChecked) {
					repeatMask |= (0x01 << 5);
					saturdayFlag = "1";
				} else {
					repeatMask &= ~(0x01 << 5);
					saturdayFlag = "0";
				}
				break;
			case R.id.clock_sunday:
				if (isChecked) {
					repeatMask |= (0x01 << 6);
					sundayFlag = "1";
				} else {
					repeatMask &= ~(0x01 << 6);
					sundayFlag = "0";
				}
				break;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bton_addclock_ok: // 確認
			// Builds the 8-character string in the same order initViews reads it; for example,
			// Monday and Wednesday give "01010000".
			weekDay = neverFlag + mondayFlag + tuesdayFlag + wednesdayFlag + thursdayFlag + fridayFlag + saturdayFlag + sundayFlag;
			System.out.println("测试001 设置闹钟 mRepeat1 = " + repeatMask);
			System.out.println("测试001 设置闹钟 weekDay = " + weekDay);

			// A mask of 0 means no weekday is chosen, so an alarm set to "never" alone is refused
			// and no result is returned.
			if (repeatMask == 0) {
				Toast.makeText(this, getString(R.string.add_alarm_error), Toast.LENGTH_SHORT).show();
				return;
			}

			// 添加
			if (TextUtils.isEmpty(clockTime)) {
				Intent intent = new Intent();
				intent.setClass(activityContext, AlarmClockActivity.class);
				intent.putExtra("time", hourText + ":" + minuteText);
				intent.putExtra("repeat", repeatMask);
				intent.putExtra("weekDay", weekDay);
				// Result code 300 marks a new alarm, and the caller receives the time, the int
				// mask and the weekDay string.
				setResult(300, intent);
				appManager.finishActivity(this);
			}
			// 修改
			else {
				Intent intent = new Intent();
				intent.setClass(activityContext, AlarmClockActivity.class);
				intent.putExtra("time", hourText + ":" + minuteText);
				intent.putExtra("repeat", repeatMask);
				intent.putExtra("position", position);
				intent.putExtra("clock_id", clockId);
				intent.putExtra("weekDay", weekDay);
				// Result code 400 marks an edit and also carries back the position and clock_id
				// extras the caller sent in.
				setResult(400, intent);
				appManager.finishActivity(this);
			}
			break;

		case R.id.public_head_back: // 页面关闭
			appManager.finishActivity(this);
			break;

		default:
			break;
		}
	}

}
