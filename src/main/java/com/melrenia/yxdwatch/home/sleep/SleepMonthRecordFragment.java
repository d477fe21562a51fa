/*
 * Shows one month of sleep records. initData requests the current month from the server.
 * parseMonthData resets and refills the per-day sleep slots, the stay-up and heart-rate lists and
 * the count of days that met the target. updateViews then sums those lists, draws a bar chart of
 * hours per day and fills the summary numbers. The left and right buttons move monthOffset back or
 * forward, relabel the date and request that month again. initData writes to views that createView
 * looks up, so it relies on createView having run first.
 */
package com.melrenia.yxdwatch.home.sleep;

import com.android.volley.NetworkError;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import android.graphics.Color;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment of Sleep Monthly Record
 */
public class SleepMonthRecordFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Passed to RequestSender.sendBody as the request tag.
	 */
	protected static final String TAG = "SleepMonthRecordFragment";
	/** The Bar chart. */
	private BarChart chart;
	/** The Date text view. */
	private TextView dateText;
	/** The Btn left button. */
	private ImageButton leftButton;
	/** The Btn right button. */
	private ImageButton rightButton;
	/** The Tv sleep time hour text view. */
	private TextView sleepHourText;
	/** The Tv sleep time min text view. */
	private TextView sleepMinText;
	/** The TextView to show stay up time hour. */
	private TextView stayUpHourText;
	/** The TextView to show stay up time min. */
	private TextView stayUpMinText;
	/** The TextView to show average heart rate. */
	private TextView averageHeartText;
	/** The TextView to display target count. */
	private TextView targetCountText;
	/** The TextView to display no data. */
	private TextView noDataText;
	/** The TextView to display average label. */
	private TextView averageLabel;
	private LinearLayout noDataLayout;

	private LoadingDialog loadingDialog;
	/** net data request params */
	private JSONObject requestBody;
	private String userId;
	/**
	 * Used only for the first request; later requests take their month from
	 * DateUtils.getMonthByOffset(monthOffset).
	 */
	private String currentMonth;
	/** specify the month of data we interest in */
	private int monthOffset = 0;
	/** to record how many days have met the target sleep time */
	private int targetReachedCount = 0;
	/** the registerDate, previous month of which is not allowed to go */
	private String registerDate;
	private String lastDate;
	private DecimalFormat decimalFormat;
	/**
	 * The month_data array from the latest response whose result was "1".
	 */
	private JSONArray monthData;

	/**
	 * A non-empty sleep target stored here replaces each record's own c_sleep_target when target
	 * days are counted.
	 */
	private AppPreferences sleepTargetStore;
	/** The lists that stores sleep data */
	private List<Float> dailySleepTimes = new ArrayList<>();
	/**
	 * Holds one entry per record with a non-zero stay-up value, in record order and not indexed by
	 * day, so it can only be summed.
	 */
	private List<Float> dailyStayUpTimes = new ArrayList<>();
	/**
	 * Holds one entry per record with a non-zero heart-rate field, in record order.
	 */
	private List<Integer> dailyHeartRates = new ArrayList<>();

	/**
	 * parseMonthData sets this to zero and updateViews adds to it; a sum of zero hides the chart.
	 */
	private float totalSleepSum = 0.0f;

	@Override
	public View createView() {
		// The weekly layout and its view ids are reused, so the average label is switched to the
		// month text below.
		rootView = View.inflate(context, R.layout.view_sleep_week, null);
		sleepTargetStore = new AppPreferences(context);
		averageLabel = (TextView) rootView.findViewById(R.id.view_sleep_text);
		averageLabel.setText(getString(R.string.sleep_average_month));
		dateText = (TextView) rootView.findViewById(R.id.tv_sleep_week_date);
		sleepHourText = (TextView) rootView.findViewById(R.id.tv_week_sleep_time_hour);
		sleepMinText = (TextView) rootView.findViewById(R.id.tv_week_sleep_time_min);
		leftButton = (ImageButton) rootView.findViewById(R.id.btn_sleep_week_left);
		rightButton = (ImageButton) rootView.findViewById(R.id.btn_sleep_week_right);
		chart = (BarChart) rootView.findViewById(R.id.week_sleep_chart);
		noDataText = (TextView) rootView.findViewById(R.id.tv_week_sleep_nodata);
		noDataLayout = (LinearLayout) rootView.findViewById(R.id.lin_week_sleep_nodata);
		stayUpHourText = (TextView) rootView.findViewById(R.id.tv_week_sleep_stayup_hour);
		stayUpMinText = (TextView) rootView.findViewById(R.id.tv_week_sleep_stayup_min);
		averageHeartText = (TextView) rootView.findViewById(R.id.tv_week_sleep_average_heart);
		targetCountText = (TextView) rootView.findViewById(R.id.tv_week_sleep_target_count);
		sleepHourText.setTypeface(FontUtil.getNumberTypeface(context));
		sleepMinText.setTypeface(FontUtil.getNumberTypeface(context));
		stayUpHourText.setTypeface(FontUtil.getNumberTypeface(context));
		stayUpMinText.setTypeface(FontUtil.getNumberTypeface(context));
		averageHeartText.setTypeface(FontUtil.getNumberTypeface(context));
		targetCountText.setTypeface(FontUtil.getNumberTypeface(context));
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);

		return rootView;
	}

	@Override
	public void initData() {
		// Becomes an empty string when no uid is stored.
		userId = PrefsUtil.getString(context, "uid", "");
		currentMonth = DateUtils.getCurrentMonth();
		decimalFormat = new DecimalFormat("0.0");
		registerDate = PrefsUtil.getString(context, "registTime", "");
		// A missing register time falls back to a fixed date; otherwise only the part before the
		// first space is kept, so a stored date and time becomes just the date.
		if (StringUtil.isEmpty(registerDate)){
			registerDate = "2016-05-01";
		}else{
			registerDate = registerDate.split(" ")[0];
		}
		loadingDialog = new LoadingDialog(context);
		// Both request callbacks dismiss this dialog.
		loadingDialog.show(getString(R.string.loading0));
		dateText.setText(DateUtils.getCurrentMonth() + getString(R.string.month));
		requestMonthData(userId, currentMonth);
	}

	/**
	 * To request data from net, based on specified date, uid
	 *
	 * @param uid
	 * 		 uid
	 * @param date
	 * 		 specified month
	 */
	private void requestMonthData(String uid, String date) {
		// The body carries the user id as c_uid and the month string as c_date.
		String mData = "{c:\"ctl000016\",m:\"getMonthSleepData\",data:{c_uid:\"" + uid + "\",c_date:\""
				+ date + "\"}}";
		try {
			requestBody = new JSONObject(mData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestSender.sendBody(context, WatchUtils.baseUrl, TAG, requestBody,
				new BaseRequest(context, BaseRequest.successListener, BaseRequest.errorListener) {

					@Override
					public void onSuccessResponse(JSONObject jsonObject) {
						loadingDialog.dismiss();
						// Any result other than "1", including a missing one, shows the no-data
						// state.
						if ("1".equals(jsonObject.optString("result"))) {
							parseMonthData(jsonObject);
						} else {
							showNoData();
						}
					}

					@Override
					public void onErrorResponse(NetworkError volleyError) {
						// On a network error the user gets a toast and every summary value is
						// reset to the placeholder.
						WatchUtils.showToast(context, R.string.net_worse_try_again);
						loadingDialog.dismiss();
						showNoData();
					}
				});
	}

	/**
	 * To parse data and call method to update the UI when we got the data
	 *
	 * @param jsonObject
	 * 		 return from Request
	 */
	private void parseMonthData(JSONObject jsonObject) {
		try {
			// getJSONObject and getJSONArray throw when a key is missing; the catch below then
			// shows the no-data state.
			monthData = jsonObject.getJSONObject("data").getJSONArray("month_data");
			if (monthData.length() == 0) {
				showNoData();
			} else {
				// reset data, so neither the last month shown nor one whose parse failed part way
				// is added to this one
				targetReachedCount = 0;
				totalSleepSum = 0;
				dailySleepTimes.clear();
				dailyStayUpTimes.clear();
				dailyHeartRates.clear();
				// one zero entry per day of the month
				for (int i = 0; i < DateUtils.getDaysOfMonth(DateUtils.getMonthByOffset(monthOffset)); i++) {
					// The month comes from monthOffset, so a 30-day month gets 30 slots and index
					// dayOfMonth - 1 runs from 0 to 29.
					dailySleepTimes.add(0.0f);
				}
				// Each key is read with getString, so one record without a key ends the whole
				// parse in the catch.
				for (int i = 0; i < monthData.length(); i++) {
					String c_sleep_total_time = monthData.getJSONObject(i).getString("c_sleep_total_time");
					String c_date = monthData.getJSONObject(i).getString("c_date");
					String stayUpTime = monthData.getJSONObject(i).getString("c_stay_up_time");
					String avgHeartRate = monthData.getJSONObject(i).getString("c_reserved_field_1");
					String targetSleepTime = monthData.getJSONObject(i).getString("c_sleep_target");
					// The day is the third dash-separated part of c_date, so a date ending in
					// "-07" fills slot 6.
					int dayOfMonth = Integer.parseInt(c_date.split("-")[2]);
					// A null or zero total leaves the day's slot at 0; a later record for the same
					// day overwrites the earlier one.
					if (!StringUtil.isNullOrZero(c_sleep_total_time)) {
						//将有数据的集合位置进行存值，没有值的依然为零
						dailySleepTimes.set(dayOfMonth - 1, Float.parseFloat
								(c_sleep_total_time));
					}
					if (!StringUtil.isNullOrZero(stayUpTime)) {
						dailyStayUpTimes.add(Float.parseFloat(stayUpTime));
					}
					if (!StringUtil.isNullOrZero(avgHeartRate)) {
						dailyHeartRates.add(Integer.parseInt(avgHeartRate));
					}
					if (!sleepTargetStore.getSleepTarget().equals("")) {
						targetSleepTime = sleepTargetStore.getSleepTarget();
					}
					// Both values are parsed as int, so a total of 480 against a target of 450
					// counts the day. A non-integer string throws NumberFormatException and the
					// month is shown as no data.
					if (!StringUtil.isNullOrZero(c_sleep_total_time) && !StringUtil.isNullOrZero(targetSleepTime)
							&& Integer.parseInt(c_sleep_total_time) >=
							Integer.parseInt(targetSleepTime)) {
						targetReachedCount++;
					}
				}
				// Runs only after every record has been read, because the view totals come from
				// the complete lists.
				updateViews();
			}
		} catch (Exception e) {
			// This catches parse errors as well as JSON errors; partly filled lists are cleared at
			// the start of the next successful parse.
			e.printStackTrace();
			showNoData();
		}
	}

	/**
	 * To update the views
	 */
	private void updateViews() {
		//睡眠数据集合的总和
		for (int i = 0; i < dailySleepTimes.size(); i++) {
			// totalSleepSum decides only whether the chart or the no-data layout is visible; the
			// summary numbers below are still computed either way.
			totalSleepSum = totalSleepSum + dailySleepTimes.get(i);
		}
		///判断用户在该月中有没有睡眠数据
		if (totalSleepSum == 0) {
			chart.setVisibility(View.GONE);
			noDataText.setVisibility(View.VISIBLE);
			noDataLayout.setVisibility(View.VISIBLE);
		} else {
			chart.setVisibility(View.VISIBLE);
			noDataText.setVisibility(View.GONE);
			noDataLayout.setVisibility(View.GONE);
			//获得实体数据
			LogUtil.log("睡眠时间的集合长度:", dailySleepTimes.size() + "");
			// The list size equals the number of days in the month, so the chart gets one bar per
			// day.
			int daysInMonth = dailySleepTimes.size();
			BarData barData = buildChartData(daysInMonth);
			setupChart(chart, barData);
		}

		//计算有多少天睡眠不为零
		float sleepTime = 0f;
		float days = 0;
		// Only days with a non-zero slot count toward the average. Empty days are left out and do
		// not pull the average down.
		for (int i = 0; i < dailySleepTimes.size(); i++) {
			if (dailySleepTimes.get(i) != 0 || dailySleepTimes.get(i) != 0.0 ||
					dailySleepTimes.get(i) != 0) {
				days++;
				sleepTime = sleepTime + dailySleepTimes.get(i);
			}
		}

		LogUtil.log("睡眠总时长为:", "" + sleepTime);
		LogUtil.log("有睡眠的天数:", "" + days);

		// calculate average sleep time
		if (days == 0f) {
			sleepHourText.setText(R.string.sleep_gang);
			sleepMinText.setText(R.string.sleep_gang);
		} else {
			// The average is truncated to whole minutes. For example, 900 minutes over 2 days
			// gives 450, which DateUtils splits into an hour part and a minute part.
			sleepHourText.setText(DateUtils.getHoursOfMinutes((int)(sleepTime / days)));
			sleepMinText.setText(DateUtils.getRemainingMinutes((int)(sleepTime / days)));
		}

		// calculate total stay up time
		float stayUpTime = 0;
		// Stay-up time is shown as a month total, not as an average.
		for (int i = 0; i < dailyStayUpTimes.size(); i++) {
			stayUpTime = stayUpTime + dailyStayUpTimes.get(i);
		}
		if (stayUpTime == 0f || stayUpTime == 0.0 || stayUpTime == 0) {
			stayUpHourText.setText(R.string.sleep_gang);
			stayUpMinText.setText(R.string.sleep_gang);
		} else {
			stayUpHourText.setText(DateUtils.getHourText((int) stayUpTime + ""));
			stayUpMinText.setText(DateUtils.getMinutePart((int) stayUpTime + ""));
		}

		// calculate average heart rate
		int heartDays = 0;
		int rateSum = 0;
		// Integer division truncates the average, so 70 and 75 give 145 / 2 = 72.
		for (int i = 0; i < dailyHeartRates.size(); i++) {
			if (dailyHeartRates.get(i) != 0) {
				heartDays++;
				rateSum = rateSum + dailyHeartRates.get(i);
			}
		}
		if (heartDays == 0) {
			rateSum = 0;
		} else {
			rateSum = rateSum / heartDays;
		}
		// An average of zero shows the placeholder instead of the number 0.
		if (rateSum == 0) {
			averageHeartText.setText(R.string.sleep_gang);
		} else {
			averageHeartText.setText(rateSum + "");
		}

		// targetReachedCount was reset in parseMonthData, so only this month's days are counted.
		targetCountText.setText(targetReachedCount + "");
	}

	/**
	 * build the data to show on Bar Chart
	 */
	private BarData buildChartData(int days) {
		//创建x轴
		ArrayList<String> xVals = new ArrayList<>();
		// The labels run from "1" to the number of days, one per bar.
		for (int i = 1; i < days + 1; i++) {
			xVals.add("" + (i));
		}
		ArrayList<BarEntry> yVals = new ArrayList<>();
		for (int i = 0; i < days; i++) {
			// Slots hold minutes and bars show hours, so 450 minutes gives a bar of 7.5.
			float val = dailySleepTimes.get(i) / 60.0f;
			// Each entry takes the value first and then the x index, so entry i lines up with
			// label i + 1.
			yVals.add(new BarEntry(val, i));
		}
		//Y轴的数据集合
		BarDataSet barDataSet = new BarDataSet(yVals, "");
		barDataSet.setColor(getResources().getColor(R.color.my_sleep_line_chart_color));
		// With value labels off and highlighting off, a tap does not mark a bar.
		barDataSet.setDrawValues(false);
		// 去掉条状柱子上的数字
		barDataSet.setHighlightEnabled(false);
		ArrayList<BarDataSet> dataSets = new ArrayList<>();
		//设置数据集合
		dataSets.add(barDataSet);
		// Builds one data set over the day labels.
		return new BarData(xVals, dataSets);
	}

	/**
	 * Setup the appearance of the Bar Chart
	 */
	private void setupChart(BarChart chart, BarData data) {
		//边框
		chart.setDrawBorders(false);
		//设置描述部分为空
		chart.setDescription("");
		chart.setNoDataTextDescription("");
		chart.setDrawGridBackground(true);
		chart.setGridBackgroundColor(Color.TRANSPARENT);
		chart.setTouchEnabled(true);
		// Dragging is on, but all scaling and zoom settings below are off, so the chart can only
		// be panned.
		chart.setDragEnabled(true);
		//设置缩放
		chart.setScaleEnabled(false);
		chart.setScaleYEnabled(false);
		chart.setDoubleTapToZoomEnabled(false);
		//设置interactive
		chart.setPinchZoom(false);
		chart.setBackgroundColor(Color.parseColor("#ffffff"));

		chart.setDrawBarShadow(false);
		chart.setExtraOffsets(1.0f, 1.0f, 1.0f, 1.0f);

		// The data is set before the axis and legend are configured.
		chart.setData(data);

		XAxis xAxis = chart.getXAxis();
		//x轴标题的位置
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		//是否显示网格线
		xAxis.setDrawGridLines(true);
		//设置X轴线为白色
		xAxis.setAxisLineColor(Color.parseColor("#ffffff"));
		xAxis.setAxisLineWidth(1.0f);

		Legend leged = chart.getLegend();
		//设置标记为方形
		leged.setForm(Legend.LegendForm.SQUARE);
		//设置leged显示字体大小
		leged.setTextSize(6.0f);
		//设置leged显示字体颜色
		leged.setTextColor(Color.GRAY);
		//去掉右下角标记
		leged.setEnabled(false);

		chart.setMarkerView(new MarkerPopupView(context, R.layout.heart_markview_pop));
		//去掉左边Y轴
		chart.getAxisLeft().setDrawAxisLine(false);
		//去掉右边Y轴
		chart.getAxisRight().setDrawAxisLine(false);

		chart.getXAxis().setDrawAxisLine(false);
		// With both y axes disabled, only the bars and the x labels with their grid lines are
		// drawn.
		chart.getAxisLeft().setEnabled(false);
		chart.getAxisRight().setEnabled(false);

		// The bars animate upward each time a month with data is shown.
		chart.animateY(2500);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_sleep_week_left:
			// Moving back stops when the shown month matches the year and month of registerDate,
			// taken from its first two dash-separated parts.
			if (DateUtils.getMonthByOffset(monthOffset).equals(registerDate.split("-")[0] + "-" +
					registerDate.split("-")[1])) {
				Toast.makeText(context, R.string.no_data_in_front, Toast.LENGTH_SHORT).show();
			}
			else {
				// A new dialog is created each time, and the request callbacks dismiss the most
				// recent one.
				loadingDialog = new LoadingDialog(context);
				loadingDialog.show(getString(R.string.loading0));
				// The offset changes before the label and the request, so both use the newly
				// chosen month.
				monthOffset--;
				dateText.setText(DateUtils.getMonthByOffset(monthOffset) + getString(R.string.month));
				requestMonthData(userId, DateUtils.getMonthByOffset(monthOffset));
			}
			break;

		case R.id.btn_sleep_week_right:
			// An offset of 0 is the current month, so moving forward stops there.
			if (monthOffset == 0) {
				// current month, not go next
				Toast.makeText(context, R.string.next_month_is_coming, Toast.LENGTH_SHORT).show();
			} else {
				loadingDialog = new LoadingDialog(context);
				loadingDialog.show(getString(R.string.loading0));
				monthOffset++;
				dateText.setText(DateUtils.getMonthByOffset(monthOffset) + getString(R.string.month));
				requestMonthData(userId, DateUtils.getMonthByOffset(monthOffset));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * To display no data state
	 */
	private void showNoData() {
		// Resets every summary view and hides the chart; the data lists and counters are left as
		// they are.
		sleepHourText.setText(R.string.sleep_gang);
		sleepMinText.setText(R.string.sleep_gang);
		chart.setVisibility(View.GONE);
		noDataText.setVisibility(View.VISIBLE);
		noDataLayout.setVisibility(View.VISIBLE);
		stayUpHourText.setText(R.string.sleep_gang);
		stayUpMinText.setText(R.string.sleep_gang);
		averageHeartText.setText(R.string.sleep_gang);
		targetCountText.setText(R.string.sleep_gang);
	}
}
