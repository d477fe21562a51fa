/*
 * Shows one week of sleep records as a bar chart with summary figures, and lets the user step back
 * and forward one week at a time. initData reads the user id and registration date, then requests
 * the current week up to today. Each arrow click in onClick moves weekOffset and requests seven
 * days for that week. A successful response goes through parseWeekData, which fills three
 * seven-slot arrays by weekday. updateSummary then turns them into the chart and the sleep,
 * stay-up, heart-rate and qualified-day labels, while empty, failed or unparseable answers go to
 * showNoData instead.
 */
package com.melrenia.yxdwatch.home.sleep;

import com.android.volley.NetworkError;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.net.request.BaseRequest;
import app.net.request.RequestSender;
import app.store.AppPreferences;
import app.util.DateUtils;
import app.util.FontUtil;
import app.util.LogUtil;
import util.PrefsUtil;
import app.util.StringUtil;
import app.util.WatchUtils;

import com.github.mikephil.charting.charts.BarChart;
import com.melrenia.yxdwatch.R;
import com.melrenia.yxdwatch.base.BaseFragment;
import com.melrenia.yxdwatch.view.MarkerPopupView;

import dialog.LoadingDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SleepWeekRecordFragment extends BaseFragment implements View.OnClickListener {
	protected static final String TAG = "SleepWeekRecordFragment";
	private TextView tv_sleep_average;
	private TextView tvWeekDate;
	private TextView tvSleepHour;
	private TextView tvSleepMin;
	private TextView tvStayUpHour;
	private TextView tvStayUpMin;
	private ImageButton btnWeekLeft;
	private ImageButton btnWeekRight;
	private BarChart weekChart;
	private TextView tvNoData;
	private LinearLayout layoutNoData;
	private TextView tvAverageHeart;// 平均心率
	private TextView tvTargetCount;// 达标天数
	private String todayDate; // 今日的日期
	private String queryDate; // 要查询的日期
	/**
	 * 0 is the current week, -1 last week, and so on; it never rises above 0 because the right
	 * arrow returns early at 0.
	 */
	private int weekOffset = 0; // 周偏移量
	/**
	 * Filled from DateUtils.getDayOfWeek(today) and sent as the day count of the first request; it
	 * stays 0 if that call throws.
	 */
	private int dayCount = 0; // 一周内的天数 包括今天
	/**
	 * Reset and recounted for each parsed response, then shown as-is by updateSummary.
	 */
	private int qualifiedDays = 0; // 达标天数
	/**
	 * Index 0 is Monday and index 6 is Sunday, matching weekDays. The three arrays are zeroed at
	 * the start of each parse and accumulate during it.
	 */
	private float[] weekSleepTime = new float[] { 0, 0, 0, 0, 0, 0, 0 }; // 周数组
	private int[] weekHeartRate = new int[] { 0, 0, 0, 0, 0, 0, 0 }; // 周数组
	private float[] weekStayUpTime = new float[] { 0, 0, 0, 0, 0, 0, 0 }; // 醒来周数组
	private JSONArray weekData;
	private String[] weekDays; // 一周内的7天
	private String uid; // 用户id
	private DecimalFormat decimalFormat; // 转Float小数点方法
	/**
	 * Holds only the date part; the left arrow refuses to move to a week starting before it.
	 */
	private String registTime; // 注册时间
	private float totalSleep = 0;
	/**
	 * If building the body throws, this keeps the object from the previous request.
	 */
	private JSONObject requestJson;
	private LoadingDialog loadingDialog; // 对话框工具类

	/**
	 * A non-empty sleep target stored here replaces the target sent with each record when counting
	 * qualified days.
	 */
	private AppPreferences sleepSettings; // 睡眠设置信息

	@Override
	public View createView() {
		rootView = View.inflate(context, R.layout.view_sleep_week, null);
		sleepSettings = new AppPreferences(context);
		tv_sleep_average = (TextView) rootView.findViewById(R.id.view_sleep_text);
		tv_sleep_average.setText(getString(R.string.sleep_average_week));
		tvWeekDate = (TextView) rootView.findViewById(R.id.tv_sleep_week_date);
		tvSleepHour = (TextView) rootView.findViewById(R.id.tv_week_sleep_time_hour);
		tvSleepMin = (TextView) rootView.findViewById(R.id.tv_week_sleep_time_min);
		btnWeekLeft = (ImageButton) rootView.findViewById(R.id.btn_sleep_week_left);
		btnWeekRight = (ImageButton) rootView.findViewById(R.id.btn_sleep_week_right);
		weekChart = (BarChart) rootView.findViewById(R.id.week_sleep_chart);
		tvNoData = (TextView) rootView.findViewById(R.id.tv_week_sleep_nodata);
		layoutNoData = (LinearLayout) rootView.findViewById(R.id.lin_week_sleep_nodata);
		tvStayUpHour = (TextView) rootView.findViewById(R.id.tv_week_sleep_stayup_hour);
		tvStayUpMin = (TextView) rootView.findViewById(R.id.tv_week_sleep_stayup_min);
		tvAverageHeart = (TextView) rootView.findViewById(R.id.tv_week_sleep_average_heart);
		tvTargetCount = (TextView) rootView.findViewById(R.id.tv_week_sleep_target_count);
		// All six numeric labels use the same typeface from FontUtil.
		tvSleepHour.setTypeface(FontUtil.getTypeface(context));
		tvSleepMin.setTypeface(FontUtil.getTypeface(context));
		tvStayUpHour.setTypeface(FontUtil.getTypeface(context));
		tvStayUpMin.setTypeface(FontUtil.getTypeface(context));
		tvAverageHeart.setTypeface(FontUtil.getTypeface(context));
		tvTargetCount.setTypeface(FontUtil.getTypeface(context));
		btnWeekLeft.setOnClickListener(this);
		btnWeekRight.setOnClickListener(this);
		return rootView;
	}

	@Override
	public void initData() {
		// Falls back to an empty id when none is stored, and the request is still sent.
		uid = PrefsUtil.getString(context, "uid", "");
		todayDate = DateUtils.getToday(); // 今日日期
		decimalFormat = new DecimalFormat("0.0");
		registTime = PrefsUtil.getString(context, "registTime", "");
		// With no stored registration time a fixed early date is used, so the left arrow can go
		// back to it.
		if (StringUtil.isEmpty(registTime)) {
			registTime = "2016-05-01";
		} else {
			// Keeps the text before the first space, e.g. "2017-03-04 10:20:00" becomes
			// "2017-03-04".
			registTime = registTime.split(" ")[0]; // 注册日期
		}
		weekDays = new String[] { getString(R.string.monday), getString(R.string.tuesday),
				getString(R.string.wednesday), getString(R.string.thursday), getString(R.string.friday),
				getString(R.string.saturday), getString(R.string.sunday) };
		loadingDialog = new LoadingDialog(context);
		// The dialog is dismissed by whichever request callback runs.
		loadingDialog.showLoading(getString(R.string.loading0));
		tvWeekDate.setText(R.string.this_week);
		// If today is the third day of the week, getDayOfWeek gives 3 and the request below asks
		// for 3 days.
		try {
			dayCount = DateUtils.getDayOfWeek(DateUtils.getToday());
		} catch (Exception e) {
			e.printStackTrace();
		}

		LogUtil.log("请求的天数为:", dayCount + "");
		// 发送请求
		requestWeekData(uid, todayDate, dayCount + "");
	}

	private void requestWeekData(String c_uid, String c_date, String days) {
		// The body uses unquoted keys, which the org.json parser accepts; all three values go in
		// as strings.
		String requestBodyJson = "{c:\"ctl000016\",m:\"getWeekSleepData\",data:{c_uid:\"" + c_uid + "\",c_date:\""
				+ c_date + "\",days:\"" + days + "\"}}";
		try {
			requestJson = new JSONObject(requestBodyJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestSender.sendBody(context, WatchUtils.baseUrl, TAG, requestJson,
				new BaseRequest(context, BaseRequest.successListener, BaseRequest.errorListener) {
					@Override
					public void onSuccessResponse(JSONObject response) {
						loadingDialog.dismissLoading();
						// Only a result of "1" counts as success; optString gives "" for a missing
						// key, so that case also shows no data.
						if ("1".equals(response.optString("result"))) {
							parseWeekData(response);
						} else {
							showNoData();
						}
					}

					@Override
					public void onErrorResponse(NetworkError error) {
						// On a network error the user sees a toast, and every label is reset to
						// the dash.
						WatchUtils.showToast(context, R.string.net_worse_try_again);
						loadingDialog.dismissLoading();
						showNoData();
					}
				});
	}

	private void parseWeekData(JSONObject response) {
		try {
			// A missing "data" or "week_data" key throws JSONException, caught below and shown as
			// no data.
			weekData = response.getJSONObject("data").getJSONArray("week_data");
			if (weekData.length() == 0) {
				showNoData();
			} else {
				// 清空数据
				qualifiedDays = 0;
				// This clears the accumulators before each response's records, so neither the last
				// week shown nor one whose parse failed part way is added to this one.
				for (int i = 0; i < weekSleepTime.length; i++) {
					weekSleepTime[i] = 0;
					weekStayUpTime[i] = 0;
					weekHeartRate[i] = 0;
				}
				totalSleep = 0;
				// Each record goes to the slot of its c_date's weekday, so two records on the same
				// weekday leave only the later one.
				for (int i = 0; i < weekData.length(); i++) {
					LogUtil.log("睡眠周的每条数据为----------------", weekData.getJSONObject(i).getString("c_date"));
					LogUtil.log("睡眠周的每条数据所在的位置为----------------",
							DateUtils.getDayOfWeek(weekData.getJSONObject(i).getString("c_date")) + "");
					String sleepTotalTime = weekData.getJSONObject(i).getString("c_sleep_total_time");
					String c_sleep_target = weekData.getJSONObject(i).getString("c_sleep_target");
					// The stored target wins whenever it is non-empty, whatever the record says.
					if (!sleepSettings.getSleepTarget().equals("")) {
						c_sleep_target = sleepSettings.getSleepTarget();
					}
					// 进行累加达标天数
					if (!StringUtil.isEmptyOrZero(sleepTotalTime)
							&& Integer.parseInt(sleepTotalTime) >= Integer.parseInt(c_sleep_target)) {
						qualifiedDays += 1;
					}
					if (StringUtil.isEmptyOrZero(sleepTotalTime)) {
						// The slot is getDayOfWeek minus one; a value outside 1..7 throws an index
						// error, which is caught below.
						weekSleepTime[DateUtils.getDayOfWeek(weekData.getJSONObject(i).getString("c_date")) - 1] = 0;
					} else {
						weekSleepTime[DateUtils.getDayOfWeek(weekData.getJSONObject(i).getString("c_date")) - 1] = Integer
								.parseInt(weekData.getJSONObject(i).getString("c_sleep_total_time"));
					}
					// 平均心率初始值
					if (StringUtil.isEmptyOrZero(weekData.getJSONObject(i).getString("c_reserved_field_1"))) {
						weekHeartRate[DateUtils.getDayOfWeek(weekData.getJSONObject(i).getString("c_date")) - 1] = 0;
					} else {
						weekHeartRate[DateUtils.getDayOfWeek(weekData.getJSONObject(i).getString("c_date")) - 1] = Integer
								.parseInt(weekData.getJSONObject(i).getString("c_reserved_field_1"));
					}

					String c_stay_up_time = weekData.getJSONObject(i).getString("c_stay_up_time");
					// Only an empty string or "0" is treated as no stay-up time.
					if (TextUtils.isEmpty(c_stay_up_time) || "0".equals(c_stay_up_time)) {
						weekStayUpTime[DateUtils.getDayOfWeek(weekData.getJSONObject(i).getString("c_date")) - 1] = 0;
					} else {
						weekStayUpTime[DateUtils.getDayOfWeek(weekData.getJSONObject(i).getString("c_date")) - 1] = Integer
								.parseInt(weekData.getJSONObject(i).getString("c_stay_up_time"));
					}
				}
				LogUtil.log("柱状图的值为---------------", weekSleepTime[0] + "," + weekSleepTime[1] + "," + weekSleepTime[2]
						+ "," + weekSleepTime[3] + "," + weekSleepTime[4] + "," + weekSleepTime[5] + ","
						+ weekSleepTime[6]);
				// Runs only after every record parsed; an exception part way skips it and shows no
				// data, even though the arrays are partly filled.
				updateSummary();
			}
		} catch (Exception e) {
			e.printStackTrace();
			showNoData();
		}
	}

	// 更新睡眠总记录
	private void updateSummary() {
		// 柱状图
		for (int i = 0; i < weekSleepTime.length; i++) {
			// totalSleep is in minutes and is zeroed in parseWeekData before this sum.
			totalSleep += weekSleepTime[i];
		}
		LogUtil.log("睡眠的时间总和为:", totalSleep + "");
		// A week whose records all have zero sleep hides the chart but still fills the other
		// labels below.
		if (totalSleep == 0) {
			System.out.println("睡眠数据 某一周 sumSleep11 = " + totalSleep);
			weekChart.setVisibility(View.GONE);
			tvNoData.setVisibility(View.VISIBLE);
			layoutNoData.setVisibility(View.VISIBLE);
		} else {
			System.out.println("睡眠数据 某一周 sumSleep = " + totalSleep);
			weekChart.setVisibility(View.VISIBLE);
			tvNoData.setVisibility(View.GONE);
			layoutNoData.setVisibility(View.GONE);
			// Always seven bars, one per weekday, including days with no record.
			BarData barData = buildChartData(7); // 睡眠图表
			styleChart(weekChart, barData);
		}
		System.out.println("睡眠数据 某一周 weekSleepTime.length = " + weekSleepTime.length);
		float totalMinutes = 0;
		float sleepCount = 0;
		// The average is taken only over days with sleep, e.g. 420 and 480 minutes on two days
		// give 900 / 2 = 450.
		for (int i = 0; i < weekSleepTime.length; i++) {
			System.out.println("睡眠数据 某一周 weekSleepTime = " + weekSleepTime[i]);
			if (weekSleepTime[i] != 0 || weekSleepTime[i] != 0 || weekSleepTime[i] != 0) { // 有睡眠
				sleepCount += 1;
				totalMinutes += weekSleepTime[i];
			}
		}
		LogUtil.log("睡眠总时长为:", totalMinutes + "");
		LogUtil.log("有睡眠的天数:", sleepCount + "");

		if (sleepCount == 0) {
			System.out.println("睡眠数据 某一周11 sleepCount = " + sleepCount);
			tvSleepHour.setText(R.string.sleep_gang);
			tvSleepMin.setText(R.string.sleep_gang);
		} else {
			System.out.println("睡眠数据 某一周22 sleepCount = " + sleepCount);
			float averageSleepMin = totalMinutes / sleepCount; // 睡眠平均时长/分钟
			System.out.println("睡眠数据 某一周33 averaySleepMin = " + averageSleepMin);
			// The cast drops fractional minutes before the value is split into hour and minute
			// text.
			tvSleepHour.setText(DateUtils.formatHour((int) averageSleepMin));
			tvSleepMin.setText(DateUtils.formatMinute((int) averageSleepMin));
		}

		// 总醒时
		float stayupTotalTime = 0;
		// Stay-up time is shown as the week's total, not a per-day average.
		for (int i = 0; i < weekStayUpTime.length; i++) {
			stayupTotalTime += weekStayUpTime[i];
		}
		System.out.println("睡眠数据 某一周 stayupTotalTime = " + stayupTotalTime);

		if (stayupTotalTime != 0 || stayupTotalTime != 0 || stayupTotalTime != 0) {
			// The total is truncated to whole minutes and passed as a string to the DateUtils
			// splitters.
			tvStayUpHour.setText(DateUtils.getHourString((int) stayupTotalTime + ""));
			tvStayUpMin.setText(DateUtils.getMinuteString((int) stayupTotalTime + ""));
		} else {
			tvStayUpHour.setText(R.string.sleep_gang);
			tvStayUpMin.setText(R.string.sleep_gang);
		}

		// 平均心率
		int rateSum = 0;
		int heartDays = 0;
		// Days with no heart rate are left out, e.g. 70 and 71 give 141 / 2 = 70 after integer
		// division.
		for (int i = 0; i < weekHeartRate.length; i++) {
			if (weekHeartRate[i] != 0) {
				heartDays += 1;
				rateSum += weekHeartRate[i];
			}
		}
		// heartDays == 0 would divide by zero, so it maps to 0 and is shown as the dash.
		int averageHeart = heartDays == 0 ? 0 : rateSum / heartDays;
		if (averageHeart == 0) {
			tvAverageHeart.setText(R.string.sleep_gang);
		} else {
			tvAverageHeart.setText(averageHeart + "");
		}
		// 达标天数
		tvTargetCount.setText(qualifiedDays + "");
	}

	// 柱状图设置
	private BarData buildChartData(int count) {
		// count must not exceed 7, the length of weekDays and weekSleepTime.
		ArrayList<String> xVals = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			xVals.add(weekDays[i]);
		}
		ArrayList<BarEntry> yVals = new ArrayList<BarEntry>();
		for (int i = 0; i < count; i++) {
			// Minutes become hours, e.g. 450 gives 7.5.
			float val = weekSleepTime[i] / 60; // 转换为小时
			// The x index i matches the label at the same position in xVals.
			yVals.add(new BarEntry(val, i));
		}

		BarDataSet set1;
		set1 = new BarDataSet(yVals, "");
		set1.setColor(getResources().getColor(R.color.my_sleep_line_chart_color));// 设置柱状图的颜色
		set1.setBarSpacePercent(50f); // 设置柱状图的宽度
		set1.setDrawValues(false); // 不显示柱状图顶部数字
		set1.setHighlightEnabled(false); // 不显示点击后显示的数字
		ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
		dataSets.add(set1);
		return new BarData(xVals, dataSets);
	}

	private void styleChart(BarChart chart, BarData data) {
		chart.setDrawBorders(false);
		chart.setDescription("");
		chart.setNoDataTextDescription(""); // 设置没有数据的时候显示的内容
		chart.setDrawGridBackground(true); // 设置是否显示表格的背景,true为显示
		chart.setGridBackgroundColor(Color.TRANSPARENT); // 设置表格背景为透明
		chart.setTouchEnabled(true); // 设置是否可以触摸
		chart.setDragEnabled(true);// 能否拖拽
		// Zoom is off in every direction, so tapping a bar only opens the marker popup.
		chart.setScaleEnabled(false); // 能否缩放(false 为不允许)
		chart.setScaleYEnabled(false); // 能否进行Y方向放大
		chart.setDoubleTapToZoomEnabled(false); // 双击不放大
		chart.setPinchZoom(false); // 是否进行双方向放大

		chart.setBackgroundColor(Color.parseColor("#ffffff")); // 设置整体的背景色
		chart.setDrawBarShadow(false);// 不需要进行阴影的绘制
		chart.setExtraOffsets(1f, 1f, 1f, 1f); // 设置图表距离上下左右的距离
		chart.setData(data);

		XAxis xl = chart.getXAxis();
		xl.setPosition(XAxis.XAxisPosition.BOTTOM);
		xl.setDrawGridLines(true); // 显示X轴
		xl.setAxisLineColor(Color.parseColor("#ffffff")); // 设置X轴的颜色
		xl.setAxisLineWidth(1f);

		Legend l = chart.getLegend(); // 图形下面的label的样式
		l.setForm(Legend.LegendForm.SQUARE); // 设置标签的样式：这里是方形的
		l.setTextSize(6f); // 设置标签的大小
		l.setTextColor(Color.GRAY);
		l.setEnabled(false);
		// 弹出的label的布局
		MarkerPopupView heartMarkerView = new MarkerPopupView(context, R.layout.heart_markview_pop);
		chart.setMarkerView(heartMarkerView);
		chart.getAxisLeft().setDrawAxisLine(false); // 隐藏左侧的值
		chart.getAxisRight().setDrawAxisLine(false); // 隐藏右侧的值
		chart.getXAxis().setDrawAxisLine(false); // 隐藏X轴的线
		chart.getAxisLeft().setEnabled(false); // 隐藏Y左侧的线
		chart.getAxisRight().setEnabled(false); // 隐藏Y右侧的线
		// The bars grow from zero over 2.5 seconds each time a week loads.
		chart.animateY(2500); // 设置动画的时间
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_sleep_week_left: // 左箭头
			// The offset moves first so the date below is computed for the week being requested.
			weekOffset--; // 得到偏移量
			try {
				// E.g. on the third day of the week, offset -1 gives 3 + 0 * 7 = 3 and offset -2
				// gives 3 + 7 = 10.
				queryDate = DateUtils.getQueryStartDate(DateUtils.getDayOfWeek(DateUtils.getToday()) + (-weekOffset - 1) * 7); // 查询的日期
			} catch (Exception e1) {
				// If this throws, queryDate keeps the value from the previous click.
				e1.printStackTrace();
			}
			// When the check fails, the offset is moved back in the else branch, so the display
			// and weekOffset still match.
			if (DateUtils.isBefore(registTime, queryDate)) { // 比较，若注册时间在查询日期起始之前，则允许查询
				weekOffset++;
				weekOffset--;
				loadingDialog = new LoadingDialog(context);
				loadingDialog.showLoading(getString(R.string.loading0));
				if (weekOffset == -1) { // 上周数据
					tvWeekDate.setText(R.string.last_week);
				} else {
					try {
						// In Chinese the notice follows the week label; in other languages it
						// comes before it.
						if (WatchUtils.isChinese(context)) {
							tvWeekDate.setText(
									DateUtils.getWeekLabel(DateUtils.getDayOfWeek(DateUtils.getToday()) + (-weekOffset - 1) * 7)
											+ getString(R.string.day_week_notice));
						} else {
							tvWeekDate.setText(getString(R.string.day_week_notice) + DateUtils.getWeekLabel(
									DateUtils.getDayOfWeek(DateUtils.getToday()) + (-weekOffset - 1) * 7));
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				try {
					// Past weeks are always requested as a full 7 days, unlike the partial current
					// week sent from initData.
					String d = DateUtils.getRequestDate(DateUtils.getDayOfWeek(DateUtils.getToday()) + (-weekOffset - 1) * 7);// 查询一周日期

					// The same offset formula as the label gives the date, so the label and the
					// data refer to the same week.
					requestWeekData(uid, d, "7");
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				weekOffset++; // 不允许查询，偏移复原
				Toast.makeText(context, R.string.no_data_in_front, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_sleep_week_right: // 右箭头
			// The current week is the latest one; there is nothing to move forward to.
			if (weekOffset == 0) {
				Toast.makeText(context, R.string.next_week_is_coming, Toast.LENGTH_SHORT).show();
				return;
			}

			// The new offset is used for both the label and the request below.
			weekOffset++; // 得到偏移量
			loadingDialog = new LoadingDialog(context);
			loadingDialog.showLoading(getString(R.string.loading0));
			// Returning to offset 0 still requests 7 days from the computed date, not the dayCount
			// request made in initData.
			if (weekOffset == 0) {
				tvWeekDate.setText(R.string.this_week);
			} else if (weekOffset == -1) {
				tvWeekDate.setText(R.string.last_week);
			} else {
				try {
					if (WatchUtils.isChinese(context)) {
						// -(weekOffset + 1) * 7 equals the left arrow's (-weekOffset - 1) * 7, so
						// both arrows reach the same date for a given offset.
						tvWeekDate.setText(
								DateUtils.getWeekLabel(DateUtils.getDayOfWeek(DateUtils.getToday()) + -(weekOffset + 1) * 7)
										+ getString(R.string.day_week_notice));
					} else {
						tvWeekDate.setText(getString(R.string.day_week_notice) + DateUtils.getWeekLabel(
								DateUtils.getDayOfWeek(DateUtils.getToday()) + -(weekOffset + 1) * 7));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			try {
				// E.g. moving from offset -2 to -1 on the third day of the week gives 3 + 0 = 3,
				// the same value the left arrow used at -1.
				String d = DateUtils.getRequestDate(DateUtils.getDayOfWeek(DateUtils.getToday())
						+ (-(weekOffset + 1) * 7));

				requestWeekData(uid, d, "7");
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Resets every label and hides the chart but leaves the arrays as they are; the next
	 * successful parse zeroes them.
	 */
	private void showNoData() {
		tvSleepHour.setText(R.string.sleep_gang);
		tvSleepMin.setText(R.string.sleep_gang);
		weekChart.setVisibility(View.GONE);
		tvNoData.setVisibility(View.VISIBLE);
		layoutNoData.setVisibility(View.VISIBLE);
		tvStayUpHour.setText(R.string.sleep_gang);
		tvStayUpMin.setText(R.string.sleep_gang);
		tvAverageHeart.setText(R.string.sleep_gang);
		tvTargetCount.setText(R.string.sleep_gang);
	}
}
