/*
 * Shows one month of step records and a bar per day. initData fills the fixed labels, reads the
 * uid and registration date from preferences, shows a loading dialog and requests the current
 * month. onClick moves monthOffset back or forward and requests that month. Each response either
 * goes to parseMonthData or, on a non-"1" result or a network error, to showNoData. parseMonthData
 * rebuilds dailySteps and the totals, writes the labels, then hands the slots to buildChartData
 * and setupChart; monthOffset is the state that every label, request and day count is derived from
 * through DateUtils.getMonthString.
 */
package com.melrenia.yxdwatch.home.exercise;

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
import app.store.UserSettings;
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
 * 月分的fragment
 */
public class RecordMonthFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Used both as the log tag and as the tag handed to RequestSender.sendBody with each request.
     */
    protected static final String TAG = "RecordMonthFragment";

    /**
     * Steps per day of the displayed month, index 0 = day 1. parseMonthData clears it, fills it
     * with one zero per day, then overwrites the days the server reported.
     */
    private List<Integer> dailySteps = new ArrayList<Integer>();

    /**
     * All views are looked up once in createView; initData, the callbacks and showNoData use them,
     * so createView must have run first.
     */
    private TextView dateText, stepsText, stepsTargetText, percentText, percentUnitText, caloryText, distanceText, distanceUnitText, noDataText;
    private ImageButton leftButton, rightButton;
    private BarChart barChart;
    /**
     * registerTime is cut to its date part in initData and is the earliest month the left button
     * may reach; currentDate is set but not read in this class.
     */
    private String userId, currentDate, registerTime;
    private LoadingDialog loadingDialog;
    private DecimalFormat decimalFormat;
    /**
     * Holds the month_data array of the latest successful response; it is replaced on every parse.
     */
    private JSONArray monthData;
    private LinearLayout noDataLayout;

    /**
     * Months counted back from the current one: 0 is this month, -1 the month before. It never
     * goes above 0 because the right button refuses at 0.
     */
    private int monthOffset = 0;
    /**
     * stepGoalHelper supplies the daily goal and is also passed to the distance calculation;
     * unitHelper decides whether the server's distance or a step-based distance is shown.
     */
    private AppPreferences stepGoalHelper;
    private UserSettings unitHelper;
    /**
     * The totals are fields, not locals, so parseMonthData zeroes them before each response's
     * entries. Otherwise the next month's figures would be added on top of this month's.
     */
    private int totalSteps = 0;
    private int totalCalories = 0;
    private float totalDistanceValue = 0;
    private String dateString;

    /**
     * Rebuilt from a string on each request; the field keeps the body of the most recent one.
     */
    private JSONObject requestJson;

    @Override
    public View createView() {
        // The layout is shared with the weekly view; the calendar button is hidden because months
        // are only stepped with the arrows.
        rootView = View.inflate(context, R.layout.view_record, null);
        stepGoalHelper = new AppPreferences(getActivity());
        unitHelper = new UserSettings(getActivity());
        dateText = (TextView) rootView.findViewById(R.id.tv_exercise_day_date);
        leftButton = (ImageButton) rootView.findViewById(R.id.btn_exercise_day_left);
        rightButton = (ImageButton) rootView.findViewById(R.id.btn_exercise_day_right);
        rootView.findViewById(R.id.btn_exercise_day_calender).setVisibility(View.GONE);
        stepsText = (TextView) rootView.findViewById(R.id.tv_exercise_record_steps);
        stepsTargetText = (TextView) rootView.findViewById(R.id.tv_exercise_record_steps_target);
        percentText = (TextView) rootView.findViewById(R.id.tv_exercise_record_percent);
        caloryText = (TextView) rootView.findViewById(R.id.tv_exercise_record_calory);
        distanceText = (TextView) rootView.findViewById(R.id.tv_exercise_record_distance);
        distanceUnitText = (TextView) rootView.findViewById(R.id.tv_exercise_record_distance_text);
        percentUnitText = (TextView) rootView.findViewById(R.id.tv_exercise_record_percent_text);
        barChart = (BarChart) rootView.findViewById(R.id.exercise_record_barchart);
        noDataText = (TextView) rootView.findViewById(R.id.tv_exercise_record_nodata);
        noDataLayout = (LinearLayout) rootView.findViewById(R.id.lin_exercise_record_nodata);
        stepsText.setTypeface(FontUtil.getNumberTypeface(context));
        percentText.setTypeface(FontUtil.getNumberTypeface(context));
        caloryText.setTypeface(FontUtil.getNumberTypeface(context));
        distanceText.setTypeface(FontUtil.getNumberTypeface(context));
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void initData() {
        // The opening label uses the current month, matching monthOffset 0 and the first request
        // below.
        dateText.setText(DateUtils.getCurrentMonth() + getString(R.string.month));
        stepsTargetText.setText(R.string.total_step_month);
        percentUnitText.setText(R.string.reach_count);
        distanceUnitText.setText(R.string.month_distance_km);
        // Always two decimals, e.g. 12.3 becomes "12.30". Locales that use a comma separator are
        // handled where the text is set.
        decimalFormat = new DecimalFormat("0.00");
        userId = PrefsUtil.getString(context, "uid", "");
        currentDate = DateUtils.getCurrentDate();
        // A stored value like "yyyy-MM-dd HH:mm:ss" keeps only the part before the first space; an
        // empty one falls back to a fixed default date.
        registerTime = PrefsUtil.getString(context, "registTime", "");
        if (StringUtil.isEmpty(registerTime)) {
            registerTime = "2016-05-01";
        } else {
            registerTime = registerTime.split(" ")[0];
        }
        // The dialog is shown before the request so the callback, which always dismisses it, has
        // one to close.
        loadingDialog = new LoadingDialog(context);
        loadingDialog.show(getString(R.string.loading0));
        requestMonthData(userId, DateUtils.getCurrentMonth());
    }

    private void requestMonthData(String uid, String endDate) {
        // The body is a JSON-like string with unquoted keys, which org.json's parser accepts;
        // c_date carries the month string, not a day.
        String request = "{c:\"ctl000016\",m:\"getMonthSportData\",data:{c_uid:\"" + uid + "\",c_date:\"" + endDate + "\"}}";
        try {
            requestJson = new JSONObject(request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Both overridden callbacks dismiss the dialog the caller showed, so every click that
        // opens one gets it closed on either outcome.
        RequestSender.sendBody(context, WatchUtils.baseUrl, TAG, requestJson, new BaseRequest(context, BaseRequest.successListener, BaseRequest.errorListener) {
            @Override
            public void onSuccessResponse(JSONObject response) {
                loadingDialog.dismiss();
                LogUtil.d(TAG, response.toString());
                String result = response.optString("result");
                // Only the string "1" counts as success; a missing result reads as "" through
                // optString and shows no data.
                if ("1".equals(result)) {
                    parseMonthData(response);
                } else {
                    showNoData();
                }
            }

            @Override
            public void onErrorResponse(NetworkError error) {
                // On a network error the labels switch to dashes and the chart is hidden, whatever
                // month was shown before.
                WatchUtils.showToast(context, R.string.net_worse_try_again);
                loadingDialog.dismiss();
                showNoData();
            }
        });
    }

    private void parseMonthData(JSONObject response) {
        try {
            // A missing data object or month_data array throws JSONException, which is caught
            // below and leaves every label as it was.
            monthData = response.getJSONObject("data").getJSONArray("month_data");
            if (monthData.length() == 0) {
                showNoData();
            } else {
                // Resets all accumulators before this month's entries, so neither the last month
                // shown nor one whose parse failed part way is added to this one.
                dailySteps.clear();
                totalSteps = 0;
                totalCalories = 0;
                totalDistanceValue = 0;
                LogUtil.d("月份集合清理后的长度为:", dailySteps.size() + "");
                // The slot count follows the displayed month, not the current one: with
                // monthOffset -1 during March, February's 28 or 29 days get zeros.
                for (int i = 0; i < DateUtils.getDaysInMonth(DateUtils.getMonthString(monthOffset)); i++) {
                    dailySteps.add(0);
                }
                LogUtil.d("月份集合的长度为:", dailySteps.size() + "");
                LogUtil.d("月份的天数为:", DateUtils.getDaysInMonth(DateUtils.getMonthString(monthOffset)) + "");
                int reachCount = 0;
                for (int i = 0; i < monthData.length(); i++) {
                    // The day is the third part of c_date split on "-": a date ending in "-15"
                    // gives 15, and slot 14.
                    int dayOfMonth = Integer.parseInt(monthData.getJSONObject(i).getString("c_date").split("-")[2]);
                    // A blank c_step adds nothing to the total and leaves the slot at zero, which
                    // is then compared with the goal as 0.
                    if (!StringUtil.isBlank(monthData.getJSONObject(i).getString("c_step"))) {
                        totalSteps += Integer.parseInt(monthData.getJSONObject(i).getString("c_step"));
                        dailySteps.set(dayOfMonth - 1, Integer.parseInt(monthData.getJSONObject(i).getString("c_step")));
                    }
                    if (!StringUtil.isBlank(monthData.getJSONObject(i).getString("c_calorie"))) {
                        totalCalories += Integer.parseInt(monthData.getJSONObject(i).getString("c_calorie"));
                    }
                    if (!StringUtil.isBlank(monthData.getJSONObject(i).getString("c_distance"))) {
                        totalDistanceValue += Float.parseFloat(monthData.getJSONObject(i).getString("c_distance"));
                    }
                    // The goal is read again for each entry. A day counts toward the goal when its
                    // steps are greater than or equal to the goal. For example, with a goal of
                    // 8000, a day with exactly 8000 steps is counted. A blank goal counts as 10000,
                    // the target the day page shows for it.
                    int goals = StringUtil.isBlank(stepGoalHelper.getStepGoal()) ? 10000 : Integer.valueOf(stepGoalHelper.getStepGoal());
                    // Compares the slot, not the entry, so if two entries share a date both add to
                    // the totals, the later one's steps fill the slot and each is compared once.
                    if (dailySteps.get(dayOfMonth - 1) >= goals) {
                        reachCount = reachCount + 1;
                    }
                }
                LogUtil.d("月运动总步数：", totalSteps + "");
                LogUtil.d("月运动总卡路里：", totalCalories + "");
                LogUtil.d("月运动总距离：", totalDistanceValue + "");
                if (StringUtil.isBlank(totalSteps + "")) {
                    stepsText.setText(R.string.sleep_gang);
                } else {
                    stepsText.setText(totalSteps + "");
                }
                // Shows the number of days that reached the goal, not a percentage; initData
                // labels it with reach_count.
                percentText.setText(reachCount + "");
                if (StringUtil.isBlank(totalCalories + "")) {
                    caloryText.setText(R.string.sleep_gang);
                } else {
                    caloryText.setText(totalCalories + "");
                }
                if (StringUtil.isBlank(decimalFormat.format(totalDistanceValue))) {
                    distanceText.setText(R.string.sleep_gang);
                } else {
                    // Replacing "," with "." makes the text use a dot even where the locale
                    // formats 12.30 as "12,30".
                    String disdata = decimalFormat.format(totalDistanceValue).replace(",", ".");
                    // With unit 1 the summed server distance is shown; otherwise the text is
                    // recomputed from totalSteps by WatchUtils.calculateDistanceText and
                    // formatted, and the server distance is not used.
                    if (unitHelper.getUnit() == 1) {
                        distanceText.setText(disdata);
                    } else {
                        String miledata = WatchUtils.calculateDistanceText(stepGoalHelper, unitHelper, String.valueOf(totalSteps));
                        distanceText.setText(WatchUtils.formatDistance(Float.valueOf(miledata)));
                    }
                }

                if (StringUtil.isBlank(totalSteps + "")) {
                    barChart.setVisibility(View.GONE);
                    noDataText.setVisibility(View.VISIBLE);
                    noDataLayout.setVisibility(View.VISIBLE);
                } else {
                    barChart.setVisibility(View.VISIBLE);
                    noDataText.setVisibility(View.GONE);
                    noDataLayout.setVisibility(View.GONE);
                    // Builds one bar per day of the month.
                    BarData barData = buildChartData(dailySteps.size());  //显示总天数
                    setupChart(barChart, barData);

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_exercise_day_left:
                // The registration date split on "-" gives "yyyy-MM", compared to the displayed
                // month; equality stops the step, so this relies on getMonthString returning the
                // same format.
                if (DateUtils.getMonthString(monthOffset).equals(registerTime.split("-")[0] + "-" + registerTime.split("-")[1])) {
                    Toast.makeText(context, R.string.no_data_in_front, Toast.LENGTH_SHORT).show();
                } else {
                    // A new dialog is created per click and the callback dismisses whichever one
                    // the field holds when it runs.
                    loadingDialog = new LoadingDialog(context);
                    loadingDialog.show(getString(R.string.loading0));
                    // The offset changes before the label and the request so both use the target
                    // month.
                    monthOffset--;
                    dateText.setText(DateUtils.getMonthString(monthOffset) + getString(R.string.month));
                    requestMonthData(userId, DateUtils.getMonthString(monthOffset));
                }
                break;
            case R.id.btn_exercise_day_right:
                // At offset 0 the current month is shown and later months are never requested.
                if (monthOffset == 0) {
                    Toast.makeText(context, R.string.next_month_is_coming, Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    loadingDialog = new LoadingDialog(context);
                    loadingDialog.show(getString(R.string.loading0));
                    monthOffset++;
                    dateText.setText(DateUtils.getMonthString(monthOffset) + getString(R.string.month));
                    requestMonthData(userId, DateUtils.getMonthString(monthOffset));
                }
                break;
            default:
                break;
        }
    }

    /**
     * 构造横坐标和数据
     */
    private BarData buildChartData(int dayLength) {
        //设置X轴坐标
        ArrayList<String> xVals = new ArrayList<>();
        // Labels run from "1" to dayLength, e.g. "1" to "30" for a 30-day month, so label i+1 sits
        // over slot i.
        for (int i = 1; i < dayLength + 1; i++) {
            xVals.add(i + "");
        }
        // 设置Y轴的数据，即bar每个项的高度
        ArrayList<BarEntry> yVals = new ArrayList<>();
        for (int i = 0; i < dayLength; i++) {
            float val = dailySteps.get(i);
            // BarEntry takes the value first and the x index second; index i pairs with label i+1
            // built above.
            yVals.add(new BarEntry(val, i));
        }
        /*
         * 获取要显示的数据，其中xVals表示每个项目的名称，yVals表示每个项目里面条目的集合
         */
        BarDataSet set = new BarDataSet(yVals, "");
        // getResources needs the fragment attached, which holds while a response is being handled
        // for a visible page.
        set.setColor(getResources().getColor(R.color.my_exercise_line_chart_color));
        set.setDrawValues(false);
        set.setHighlightEnabled(false);
        //用于显示的数据
        ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
        dataSets.add(set);
        //生成完整的BarData数据
        return new BarData(xVals, dataSets);
    }

    /**
     * 更改BarChart的属性
     */
    private void setupChart(BarChart barChart, BarData barData) {
        barChart.setDrawBorders(false);  // 是否添加边框
        barChart.setDescription("");
        // 如果没有数据的时候，会显示这个，类似listview的emtpyview
        barChart.setNoDataTextDescription("");
        // 是否绘制背景颜色。
        // 如果mGridBackgroundColor 颜色很深，则会影响最后数据的显示。
        barChart.setDrawGridBackground(true);
        //GridBackground
        barChart.setGridBackgroundColor(Color.TRANSPARENT);
        // 触摸
        barChart.setTouchEnabled(true);
        // 拖拽
        barChart.setDragEnabled(true);
        // 缩放
        barChart.setScaleEnabled(false);
        barChart.setScaleYEnabled(false);
        // 是否可以通过双击屏幕放大图表。
        barChart.setDoubleTapToZoomEnabled(false);
        // 如果禁用，扩展可以在x轴和y轴分别完成
        barChart.setPinchZoom(false);
        //背景颜色
        barChart.setBackgroundColor(Color.parseColor("#ffffff"));
        //设置绘制阴影
        barChart.setDrawBarShadow(false);
        barChart.setExtraOffsets(1.0f, 1.0f, 1.0f, 1.0f);
        // 添加数据
        barChart.setData(barData);
        XAxis xAxis = barChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(true);
        xAxis.setAxisLineColor(Color.parseColor("#ffffff"));
        xAxis.setAxisLineWidth(1.0f);
        Legend mLegend = barChart.getLegend();
        mLegend.setForm(Legend.LegendForm.SQUARE);
        mLegend.setTextSize(6f);
        mLegend.setTextColor(Color.GRAY);
        mLegend.setEnabled(false);
        //MarkerView.
        MarkerPopupView mv = new MarkerPopupView(context, R.layout.heart_markview_pop);
        barChart.setMarkerView(mv);
        // 设置左边y轴不显示坐标线
        barChart.getAxisLeft().setDrawAxisLine(false);
        // 右边y轴不显示坐标线
        barChart.getAxisRight().setDrawAxisLine(false);
        // 设置x轴不显示坐标线
        barChart.getXAxis().setDrawAxisLine(false);
        // 不显示Y轴值
        barChart.getAxisLeft().setEnabled(false);
        barChart.getAxisRight().setEnabled(false);
        // The 2500 ms animation replays on every parse, so each month change redraws the bars from
        // zero.
        barChart.animateY(2500);
    }

    /**
     * Only the views change; dailySteps and the totals keep their values until the next successful
     * parse resets them.
     */
    private void showNoData() {
        stepsText.setText(R.string.sleep_gang);
        percentText.setText(R.string.sleep_gang);
        caloryText.setText(R.string.sleep_gang);
        distanceText.setText(R.string.sleep_gang);
        barChart.setVisibility(View.GONE);
        noDataText.setVisibility(View.VISIBLE);
        noDataLayout.setVisibility(View.VISIBLE);
    }

}
