/*
 * Shows one week of step records with seven weekday bars, using the same layout as the monthly
 * view. initData builds the weekday names, reads the uid and registration date, computes today's
 * index in the week as requestDays, and asks for that many days ending today. onClick moves
 * weekOffset and asks for seven days ending at a date derived from today's index and the offset,
 * refusing to go past this week or before the week that contains the registration date. Each
 * successful response goes to parseWeekData, which fills the seven slots and the totals, writes
 * the labels, and draws the chart through buildChartData and setupChart; failures go to
 * showNoData.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 周分的fragment
 *
 */
public class RecordWeekFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Used as the log tag and as the tag passed with each request to RequestSender.sendBody.
     */
    protected static final String TAG = "RecordWeekFragment";

    /**
     * Looked up once in createView; initData, the callbacks and showNoData all assume that has
     * happened.
     */
    private TextView dateText, stepsText, stepsTargetText, percentText, percentUnitText, caloryText, distanceText, distanceUnitText, noDataText;
    private ImageButton leftButton, rightButton;
    private BarChart barChart;
    /**
     * dateString is the field the left button checks against registerTime; the request code uses a
     * local of the same name.
     */
    private String userId, currentDate, registerTime, dateString;
    private LoadingDialog loadingDialog;
    private DecimalFormat decimalFormat;
    private JSONArray weekData;
    private LinearLayout noDataLayout;

    /**
     * Weeks counted back from this one: 0 is this week, -1 last week, -2 the week before. The
     * right button refuses at 0, so it never goes above 0.
     */
    private int weekOffset = 0;
    /**
     * stepGoalHelper supplies the daily goal and is passed to the distance calculation; unitHelper
     * chooses between the server distance and a step-based one.
     */
    private AppPreferences stepGoalHelper;
    private UserSettings unitHelper;
    /**
     * The totals are fields, so parseWeekData zeroes them before each response's entries, or the
     * next week would include this week's sums.
     */
    private int totalSteps = 0;
    private int totalCalories = 0;
    private float totalDistance = 0;
    /**
     * Today's position in the week from DateUtils.getDayIndex; if that throws, it stays 0 and the
     * first request asks for 0 days.
     */
    private int requestDays = 0;

    /**
     * One slot per weekday; a record goes to slot getDayIndex(c_date) - 1 and slot i is drawn
     * under weekdayNames[i].
     */
    private float[] dailySteps = {0, 0, 0, 0, 0, 0, 0};

    /**
     * Rebuilt from a string on every request; holds the body of the most recent one.
     */
    private JSONObject requestJson;

    /**
     * Filled in initData because getString needs the fragment's resources; buildChartData reads
     * it, so initData must run before any chart is drawn.
     */
    private String[] weekdayNames;

    @Override
    public View createView() {
        // The layout is shared with the monthly view; the calendar button is hidden because weeks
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
        // Monday comes first, so its name labels slot 0 and Sunday's labels slot 6.
        weekdayNames = new String[]{getString(R.string.monday), getString(R.string.tuesday), getString(R.string.wednesday), getString(R.string.thursday), getString(R.string.friday), getString(R.string.saturday), getString(R.string.sunday)};
        dateText.setText(R.string.this_week);
        stepsTargetText.setText(R.string.total_step_week);
        percentUnitText.setText(R.string.reach_count);
        distanceUnitText.setText(R.string.week_distance_km);
        // Always two decimals, e.g. 3.5 becomes "3.50"; a comma separator from the locale is
        // replaced when the text is set.
        decimalFormat = new DecimalFormat("0.00");
        userId = PrefsUtil.getString(context, "uid", "");
        currentDate = DateUtils.getCurrentDate();
        // A value like "yyyy-MM-dd HH:mm:ss" keeps only the date before the space; an empty one
        // falls back to a fixed default date.
        registerTime = PrefsUtil.getString(context, "registTime", "");
        if (StringUtil.isEmpty(registerTime)) {
            registerTime = "2016-05-01";
        } else {
            registerTime = registerTime.split(" ")[0];
        }
        // Shown before the request so the callback, which dismisses it on either outcome, has a
        // dialog to close.
        loadingDialog = new LoadingDialog(context);
        loadingDialog.show(getString(R.string.loading0));
        try {
            // For example, if today's index is 3, three days ending today are requested, which
            // covers this week up to today.
            requestDays = DateUtils.getDayIndex(DateUtils.getCurrentDate());
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.d("请求的天数为:", requestDays + "");
        requestWeekData(userId, currentDate, requestDays);
    }

    private void requestWeekData(String uid, String endDate, int days) {
        // days is sent as a quoted string; c_date is the last day of the range.
        String request = "{c:\"ctl000016\",m:\"getWeekSportData\",data:{c_uid:\"" + uid + "\",c_date:\"" + endDate + "\",days:\"" + days + "\"}}";
        try {
            requestJson = new JSONObject(request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Both callbacks dismiss the dialog the caller created and stored in loadingDialog.
        RequestSender.sendBody(context, WatchUtils.baseUrl, TAG, requestJson, new BaseRequest(context, BaseRequest.successListener, BaseRequest.errorListener) {
            @Override
            public void onSuccessResponse(JSONObject response) {
                loadingDialog.dismiss();
                String result = response.optString("result");
                // Only the string "1" counts as success; a missing result reads as "" and shows no
                // data.
                if ("1".equals(result)) {
                    parseWeekData(response);
                } else {
                    showNoData();
                }
            }

            @Override
            public void onErrorResponse(NetworkError error) {
                // A network error shows a toast and switches the labels to dashes, whatever week
                // was shown before.
                WatchUtils.showToast(context, R.string.net_worse_try_again);
                loadingDialog.dismiss();
                showNoData();
            }
        });
    }

    /**
     * Totals the week's entries, counts the days that met the goal, and places each day's steps in
     * its weekday slot. Exceptions of any kind are caught, so a failure part way through leaves
     * the labels as they were before; the next response starts again from zero.
     */
    private void parseWeekData(JSONObject response) {
        try {
            // A missing data object or week_data array throws, is caught at the end, and leaves
            // the labels as they were.
            weekData = response.getJSONObject("data").getJSONArray("week_data");
            if (weekData.length() == 0) {
                showNoData();
            } else {
                int reachCount = 0;
                // Clears the slots and totals before adding this week's entries, so neither the
                // last week shown nor one whose parse failed part way mixes with this one.
                for (int i = 0; i < dailySteps.length; i++) {
                    dailySteps[i] = 0;
                }
                totalSteps = 0;
                totalCalories = 0;
                totalDistance = 0;
                for (int i = 0; i < weekData.length(); i++) {
                    // A blank c_step adds nothing here and the slot below gets 0.
                    if (!StringUtil.isBlank(weekData.getJSONObject(i).getString("c_step"))) {
                        totalSteps += Integer.parseInt(weekData.getJSONObject(i).getString("c_step"));
                    }
                    if (!StringUtil.isBlank(weekData.getJSONObject(i).getString("c_calorie"))) {
                        totalCalories += Integer.parseInt(weekData.getJSONObject(i).getString("c_calorie"));
                    }
                    if (!StringUtil.isBlank(weekData.getJSONObject(i).getString("c_distance"))) {
                        totalDistance += Float.parseFloat(weekData.getJSONObject(i).getString("c_distance"));
                    }
                    // Computed for each entry; an index outside 1..7 would go past the array,
                    // which the catch below also handles.
                    int dayIndex = DateUtils.getDayIndex(weekData.getJSONObject(i).getString("c_date"));
                    LogUtil.d("每天步数对应的index：", dayIndex + "==" + weekData.getJSONObject(i).getString("c_date") + "==" + weekData.getJSONObject(i).getString("c_step"));
                    // A blank c_step leaves that day's slot at zero, as in the totals above.
                    dailySteps[dayIndex - 1] = StringUtil.isBlank(weekData.getJSONObject(i).getString("c_step")) ? 0 : Integer.parseInt(weekData.getJSONObject(i).getString("c_step"));
                    // A day counts when its steps are greater than or equal to the goal. For
                    // example, with a goal of 8000, a day with 8000 steps is counted. A blank
                    // goal counts as 10000, the target the day page shows for it.
                    int goals = StringUtil.isBlank(stepGoalHelper.getStepGoal()) ? 10000 : Integer.valueOf(stepGoalHelper.getStepGoal());
                    if (dailySteps[dayIndex - 1] >= goals) {
                        reachCount = reachCount + 1;
                    }
                }
                LogUtil.d("周运动总步数：", totalSteps + "");
                LogUtil.d("周运动总卡路里：", totalCalories + "");
                LogUtil.d("周运动总距离：", totalDistance + "");
                if (StringUtil.isBlank(totalSteps + "")) {
                    stepsText.setText(R.string.sleep_gang);
                } else {
                    stepsText.setText(totalSteps + "");
                }
                // Holds the count of days that met the goal, not a percentage; initData labels it
                // with reach_count.
                percentText.setText(reachCount + "");
                if (StringUtil.isBlank(totalCalories + "")) {
                    caloryText.setText(R.string.sleep_gang);
                } else {
                    caloryText.setText(totalCalories + "");
                }
                if (StringUtil.isBlank(decimalFormat.format(totalDistance))) {
                    distanceText.setText(R.string.sleep_gang);
                } else {
                    // Replacing "," with "." keeps a dot separator, so "4,20" in such locales
                    // shows as "4.20".
                    String disdata = decimalFormat.format(totalDistance).replace(",", ".");
                    // With unit 1 the summed server distance is shown; otherwise the text is
                    // recomputed from totalSteps by WatchUtils.calculateDistanceText, and the
                    // server distance is ignored.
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
                    // Always seven bars, even for the current week; days with no record keep the
                    // zero set at the start of the parse.
                    BarData barData = buildChartData(7);
                    setupChart(barChart, barData);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_exercise_day_left:
                // The offset is decremented first so the date of the target week can be computed.
                // It is restored below if that week falls before the registration date.
                weekOffset--;
                try {
                    // The argument is today's index plus 7 for each week before last week. For
                    // example, with today's index 3, offset -1 gives 3 and offset -2 gives 3 + 7 =
                    // 10. If this throws, dateString keeps its previous value for the check below.
                    dateString = DateUtils.getDateString(DateUtils.getDayIndex(DateUtils.getCurrentDate()) + ((-weekOffset - 1) * 7));
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                // If the date is in range relative to registerTime the week is loaded. Otherwise
                // the offset is restored before the toast, so the view stays on the current week.
                if (DateUtils.isDateInRange(registerTime, dateString)) {
                    weekOffset++;
                    weekOffset--;
                    loadingDialog = new LoadingDialog(context);
                    loadingDialog.show(getString(R.string.loading0));
                    // Offset -1 gets the fixed last_week label. Older weeks show a formatted date
                    // with the notice text after it in a Chinese locale and before it otherwise.
                    if (weekOffset == -1) {
                        dateText.setText(R.string.last_week);
                    } else {
                        try {
                            if (WatchUtils.isChineseLocale(context)) {
                                dateText.setText(DateUtils.formatDisplayDate(DateUtils.getDayIndex(DateUtils.getCurrentDate()) + ((-weekOffset - 1) * 7)) + getString(R.string.day_week_notice));
                            } else {
                                dateText.setText(getString(R.string.day_week_notice) + DateUtils.formatDisplayDate(DateUtils.getDayIndex(DateUtils.getCurrentDate()) + ((-weekOffset - 1) * 7)));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        // Uses the same argument as the range check, so the label, the check and
                        // the request all refer to one date; the local shadows the field.
                        String dateString = DateUtils.getRequestDate(DateUtils.getDayIndex(DateUtils.getCurrentDate()) + ((-weekOffset - 1) * 7));
                        requestWeekData(userId, dateString, 7);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    weekOffset++;
                    Toast.makeText(context, R.string.no_data_in_front, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_exercise_day_right:
                // At offset 0 this week is shown and later weeks are never requested.
                if (weekOffset == 0) {
                    Toast.makeText(context, R.string.next_week_is_coming, Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    // The offset moves first, and -(weekOffset + 1) * 7 equals the left button's
                    // (-weekOffset - 1) * 7, so both directions compute the same date for a given
                    // offset.
                    weekOffset++;
                    loadingDialog = new LoadingDialog(context);
                    loadingDialog.show(getString(R.string.loading0));
                    // Back at 0 the request is seven days ending at getRequestDate(index - 7), not
                    // initData's today and requestDays.
                    if (weekOffset == 0) {
                        dateText.setText(R.string.this_week);
                    } else if (weekOffset == -1) {
                        dateText.setText(R.string.last_week);
                    } else {
                        try {
                            if (WatchUtils.isChineseLocale(context)) {
                                dateText.setText(DateUtils.formatDisplayDate(DateUtils.getDayIndex(DateUtils.getCurrentDate()) + (-(weekOffset + 1) * 7)) + getString(R.string.day_week_notice));
                            } else {
                                dateText.setText(getString(R.string.day_week_notice) + DateUtils.formatDisplayDate(DateUtils.getDayIndex(DateUtils.getCurrentDate()) + (-(weekOffset + 1) * 7)));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        String dateString = DateUtils.getRequestDate(DateUtils.getDayIndex(DateUtils.getCurrentDate()) + (-(weekOffset + 1) * 7));
                        requestWeekData(userId, dateString, 7);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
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
        // Reads weekdayNames by position, so dayLength must not exceed its seven entries; the only
        // caller passes 7.
        for (int i = 0; i < dayLength; i++) {
            xVals.add(weekdayNames[i]);
        }
        // 设置Y轴的数据，即bar每个项的高度
        ArrayList<BarEntry> yVals = new ArrayList<>();
        for (int i = 0; i < dayLength; i++) {
            float val = dailySteps[i];
            // BarEntry takes the value first and the x index second, placing slot i under
            // weekdayNames[i].
            yVals.add(new BarEntry(val, i));
        }
        /*
         * 获取要显示的数据，其中xVals表示每个项目的名称，yVals表示每个项目里面条目的集合
         */
        BarDataSet set = new BarDataSet(yVals, "");
        // getResources needs the fragment attached, which holds while a response is handled for a
        // visible page.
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
        // The 2500 ms animation runs on every parse, so each week change redraws the bars from
        // zero.
        barChart.animateY(2500);
    }

    /**
     * Also restores the total_step_week label. The slots and totals keep their values until the
     * next successful parse clears them.
     */
    private void showNoData() {
        stepsText.setText(R.string.sleep_gang);
        stepsTargetText.setText(R.string.total_step_week);
        percentText.setText(R.string.sleep_gang);
        caloryText.setText(R.string.sleep_gang);
        distanceText.setText(R.string.sleep_gang);
        barChart.setVisibility(View.GONE);
        noDataText.setVisibility(View.VISIBLE);
        noDataLayout.setVisibility(View.VISIBLE);
    }
}
