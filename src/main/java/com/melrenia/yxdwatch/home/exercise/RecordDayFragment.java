/*
 * Shows one day of exercise data: steps, target, percent of target, calories, distance and a
 * 24-bar hourly step chart. initData requests today's data. The arrow buttons move a day offset (0
 * is today, lower values are earlier days), and the calendar dialog picks any day from the
 * registration date to today. Each path stores currentDate, shows it and sends a new request. The
 * response callback either fills the views through parseDayData or blanks them through showNoData.
 * The fragment also registers with its host activity, so a new step target from there updates the
 * target label.
 */
package com.melrenia.yxdwatch.home.exercise;

import com.android.volley.NetworkError;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import android.app.Dialog;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;
import com.melrenia.yxdwatch.R;
import com.melrenia.yxdwatch.base.BaseFragment;
import com.melrenia.yxdwatch.view.MarkerPopupView;

import dialog.LoadingDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 锻炼记录日数据的Fragment
 */
public class RecordDayFragment extends BaseFragment implements View.OnClickListener, OnDateSelectedListener, OnMonthChangedListener, ExerciseRecordActivity.StepTargetListener {
    /**
     * Also passed as the tag argument of every request sent through RequestSender.
     */
    protected static final String TAG = "RecordDayFragment";

    /**
     * Set by casting getActivity() in createView, so this page must be hosted by
     * ExerciseRecordActivity or the cast throws.
     */
    private ExerciseRecordActivity activity;

    private TextView dateText;//显示的日期
    private ImageButton leftButton;//前一天的按钮
    private ImageButton rightButton;//后一天的按钮
    private ImageButton calendarButton;//打开日历的按钮
    private TextView stepsText;//步数
    private TextView stepsTargetText;//目标步数
    private TextView percentText;//百分比
    private TextView caloryText;//热量
    private TextView distanceText;//里程
    private BarChart barChart;//柱状图

    private TextView noDataText;//无数据时显示的文字
    private LinearLayout noDataLayout;//无数据时显示的控件
    private RelativeLayout chartIconLayout;

    //日历日期选择器
    private Dialog calendarDialog;
    private MaterialCalendarView calendarView;
    private RelativeLayout calendarContainer;

    private UserSettings unitSettings;  //各种设置变量

    //service中获取的数据
    private String hasData;//判断当天是否有数据"yes"有、"no"无
    private String calories;//卡路里
    private String steps;//步数
    /**
     * parseDayData first takes it from the server, then replaces it with the locally saved target
     * when the day has data.
     */
    private String stepTarget;      //目标步数
    private String distance;//锻炼距离
    /**
     * Comma-separated step counts, one per hour; buildChartData parses the first 24 of them.
     */
    private String hourlySteps;//每小时对应的步数

    //存储向服务器请求的数据
    private String uid;//uid号
    /**
     * The date being shown; the calendar dialog parses it with dateFormat to preselect that day.
     */
    private String currentDate;//当天的时间
    /**
     * Holds only the date part (text before the first space); the left arrow stops when the shown
     * date equals it, and the calendar uses it as the earliest selectable day.
     */
    private String registerDate;//注册时间
    private JSONObject requestJson;//请求的json

    /**
     * A new dialog is created on each arrow press; the request callbacks dismiss whichever dialog
     * this field holds when the response arrives.
     */
    private LoadingDialog loadingDialog;//自定义加载时显示的动画
    /**
     * Days away from today: 0 is today, and each left press subtracts one; the right arrow refuses
     * to go above 0.
     */
    private int dayOffset = 0;
    Calendar registerCalendar;
    Calendar todayCalendar;
    private AppPreferences appPreferences;
    /**
     * Used to parse currentDate, registerDate and today when the calendar opens, and to format the
     * picked day.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    public View createView() {
        rootView = View.inflate(context, R.layout.view_record, null);
        unitSettings = new UserSettings(context);
        appPreferences = new AppPreferences(getActivity());
        activity = (ExerciseRecordActivity) getActivity();

        dateText = (TextView) rootView.findViewById(R.id.tv_exercise_day_date);

        leftButton = (ImageButton) rootView.findViewById(R.id.btn_exercise_day_left);
        rightButton = (ImageButton) rootView.findViewById(R.id.btn_exercise_day_right);
        calendarButton = (ImageButton) rootView.findViewById(R.id.btn_exercise_day_calender);

        stepsText = (TextView) rootView.findViewById(R.id.tv_exercise_record_steps);
        stepsTargetText = (TextView) rootView.findViewById(R.id.tv_exercise_record_steps_target);
        percentText = (TextView) rootView.findViewById(R.id.tv_exercise_record_percent);
        caloryText = (TextView) rootView.findViewById(R.id.tv_exercise_record_calory);
        distanceText = (TextView) rootView.findViewById(R.id.tv_exercise_record_distance);
        barChart = (BarChart) rootView.findViewById(R.id.exercise_record_barchart);
        noDataText = (TextView) rootView.findViewById(R.id.tv_exercise_record_nodata);
        noDataLayout = (LinearLayout) rootView.findViewById(R.id.lin_exercise_record_nodata);
        chartIconLayout = (RelativeLayout) rootView.findViewById(R.id.rl_exercise_chart_icon);

        // All four number views share the typeface returned by FontUtil.
        stepsText.setTypeface(FontUtil.getTypeface(context));
        percentText.setTypeface(FontUtil.getTypeface(context));
        caloryText.setTypeface(FontUtil.getTypeface(context));
        distanceText.setTypeface(FontUtil.getTypeface(context));

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        calendarButton.setOnClickListener(this);

        return rootView;
    }

    /**
     * 获取uid，当前时间，注册时间并设置日期，启动动画，请求数据
     */
    @Override
    public void initData() {
        dateText.setText(DateUtils.getTodayDate());//当天的时间
        uid = PrefsUtil.getString(context, "uid", "");//uid值
        currentDate = DateUtils.getTodayDate();
        registerDate = PrefsUtil.getString(context, "registTime", "");//注册时间

        // With no stored registration time, a fixed fallback date is used; otherwise only the text
        // before the first space is kept, so a value holding a date and a time keeps just the
        // date.
        if (StringUtil.isEmpty(registerDate)) {
            registerDate = "2016-05-01";
        } else {
            registerDate = registerDate.split(" ")[0];
        }

        LogUtil.log("注册日期为：", registerDate);

        // The request callback dismisses this dialog on success and on error.
        loadingDialog = new LoadingDialog(context);
        loadingDialog.show(getString(R.string.loading0));

        requestDaySportData(uid, currentDate);

        // Registered after the first request is sent; target changes coming from the activity only
        // update the label, through onStepTargetChanged.
        activity.setStepTargetListener(this);
    }

    /**
     * 请求天的数据
     *
     * @param uid
     * @param date
     */
    private void requestDaySportData(String uid, String date) {
        // The body names the server controller and method as literals and puts uid and date in by
        // concatenation; org.json's lenient parser accepts the unquoted keys.
        String jsonBody = "{c:\"ctl000016\",m:\"getDaySportData\"," +
                "data:{c_uid:\"" + uid + "\",c_date:\"" + date + "\"}}";

        try {
            requestJson = new JSONObject(jsonBody);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // Both callbacks dismiss the loading dialog first; result "1" goes to parseDayData, while
        // any other result and any network error blank the data views.
        RequestSender.sendBody(context, WatchUtils.baseUrl, TAG, requestJson, new BaseRequest(context, BaseRequest.successListener, BaseRequest.errorListener) {
            @Override
            public void onSuccessResponse(JSONObject response) {
                loadingDialog.dismiss();
                if ("1".equals(response.optString("result"))) {
                    //有数据
                    parseDayData(response);
                } else {
                    //无数据
                    showNoData();
                }

            }

            @Override
            public void onErrorResponse(NetworkError error) {
                WatchUtils.showToast(context, R.string.net_worse_try_again);
                loadingDialog.dismiss();
                // On a network error, the target label falls back to the default 10000 before the
                // other views are blanked.
                stepsTargetText.setText(getString(R.string.target_steps) + "10000" + getString(R.string.steps));
                showNoData();
            }
        });
    }


    /**
     * 解析天的数据
     * @param obj
     */
    private void parseDayData(JSONObject obj) {
        /**
         * 解析天的数据，并设置相应的控件的值
         * havedata为"no"时显示无数据的控件
         * havedata为"yes"时解析天的相关数据
         */
        try {
            // Every field is read with getString, so a missing key throws JSONException; the catch
            // below then leaves the views as they were, with the dialog already closed.
            hasData = obj.getJSONObject("data").getJSONObject("day_data").getString("havedata");
            if ("yes".equals(hasData)) {
                calories = obj.getJSONObject("data").getJSONObject("day_data").getString("c_calorie");
                steps = obj.getJSONObject("data").getJSONObject("day_data").getString("c_step");
                stepTarget = obj.getJSONObject("data").getJSONObject("day_data").getString("c_sport_target");
                distance = obj.getJSONObject("data").getJSONObject("day_data").getString("c_distance");
                hourlySteps = obj.getJSONObject("data").getJSONObject("day_data").getString("c_step_24");
                // The locally saved target overrides the server's c_sport_target here, so both the
                // label and the percent use the local value.
                stepTarget = appPreferences.getStepTarget();
                if (StringUtil.isBlank(steps)) {

                    stepsText.setText(R.string.sleep_gang);
                } else {
                    stepsText.setText(steps);
                }
                if (StringUtil.isBlank(stepTarget)) {
                    stepsTargetText.setText(getString(R.string.target_steps) + "10000" + getString(R.string.steps));
                } else {
                    stepsTargetText.setText(getString(R.string.target_steps) + stepTarget + getString(R.string.steps));
                }

                if (StringUtil.isBlank(steps)) {
                    percentText.setText("0%");
                } else {
                    // Percent is steps divided by target, e.g. 7500 / 10000 gives 75%. A blank
                    // target counts as the 10000 shown; a zero target gives infinity, which the
                    // int cast clamps.
                    int percent = (int) ((Float.parseFloat(steps) / Float.parseFloat(StringUtil.isBlank(stepTarget) ? "10000" : stepTarget)) * 100);
                    percentText.setText(percent + "%");
                }
                if (StringUtil.isBlank(calories)) {
                    caloryText.setText(R.string.sleep_gang);
                } else {
                    caloryText.setText(calories);
                }
                System.out.println("距离问题 天数据 exercise_distance = " + distance);

                if (StringUtil.isBlank(distance)) {
                    distanceText.setText(R.string.sleep_gang);
                } else {
                    // Unit setting 1 shows the server distance unchanged; any other unit
                    // recomputes the distance from the step count, parses it as a float and
                    // formats it again.
                    if (unitSettings.getDistanceUnit() == 1) {        //千米
                        distanceText.setText(distance);
                    } else {
                        //动态计算距离
                        String distanceDayText = WatchUtils.calculateDistanceText(appPreferences, unitSettings, steps);
                        distanceDayText = WatchUtils.formatDistance(Float.valueOf(distanceDayText));
                        distanceText.setText(distanceDayText);
                    }

                }
                //暂时没数据 做无数据处理
                if (StringUtil.isBlank(hourlySteps)) {
                    // A day with totals but no hourly list still shows its totals and only swaps
                    // the chart for the no-data views.
                    barChart.setVisibility(View.GONE);
                    chartIconLayout.setVisibility(View.GONE);
                    noDataText.setVisibility(View.VISIBLE);
                    noDataLayout.setVisibility(View.VISIBLE);
                } else {
                    barChart.setVisibility(View.VISIBLE);
                    chartIconLayout.setVisibility(View.VISIBLE);
                    noDataText.setVisibility(View.GONE);
                    noDataLayout.setVisibility(View.GONE);

                    //每小时一个柱子，共24个
                    BarData barData = buildChartData(24);
                    styleChart(barChart, barData);
                }
            } else {
                // When havedata is anything but "yes", only the server target is shown; showNoData
                // blanks the other views but leaves this label alone.
                stepTarget = obj.getJSONObject("data").getJSONObject("day_data").getString("c_sport_target");
                if (StringUtil.isBlank(stepTarget)) {
                    stepsTargetText.setText(getString(R.string.target_steps) + "10000" + getString(R.string.steps));
                } else {
                    stepsTargetText.setText(getString(R.string.target_steps) + stepTarget + getString(R.string.steps));
                }
                showNoData();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * 点击相应控件的点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the dialog's full-screen container closes the calendar.
            case R.id.rl_calendarview:
                calendarDialog.dismiss();
                break;
            case R.id.btn_exercise_day_left: //往前一天
                // The shown date is compared with registerDate as text, so the press is refused
                // only on an exact match, and both need the same date format.
                if (DateUtils.getDateByOffset(dayOffset).equals(registerDate)) {//在注册时间之前点击不可点击
                    Toast.makeText(context, R.string.no_data_in_front, Toast.LENGTH_SHORT).show();
                } else {//在注册时间之后可点击
                    loadingDialog = new LoadingDialog(context);
                    loadingDialog.show(getString(R.string.loading0));
                    // The offset is lowered before the new date is derived, e.g. from 0 to -1, and
                    // that date is both shown and requested.
                    dayOffset--;
                    currentDate = DateUtils.getDateByOffset(dayOffset);
                    dateText.setText(currentDate);
                    requestDaySportData(uid, DateUtils.getDateByOffset(dayOffset));
                }
                break;
            case R.id.btn_exercise_day_right://往后一天
                // 0 is today, so moving forward is refused there; otherwise the offset rises by
                // one toward today, e.g. from -3 to -2.
                if (dayOffset == 0) {//当天点击不可点击
                    Toast.makeText(context, R.string.next_day_is_coming, Toast.LENGTH_SHORT).show();
                } else {//在当天之前可点击
                    dayOffset++;
                    loadingDialog = new LoadingDialog(context);
                    loadingDialog.show(getString(R.string.loading0));
                    currentDate = DateUtils.getDateByOffset(dayOffset);
                    dateText.setText(currentDate);
                    requestDaySportData(uid, DateUtils.getDateByOffset(dayOffset));
                }
                break;
            case R.id.btn_exercise_day_calender://调用日历的按钮
                showCalendarDialog();
                break;
            default:
                break;

        }

    }

    /**
     * 绘制BarChart的时间坐标轴
     *
     * @param point
     * @return
     */
    private BarData buildChartData(int point) {

        // Every x label is an empty string, one per bar, so no hour text is drawn under the bars.
        ArrayList<String> chartX = new ArrayList<String>();
        for (int i = 0; i < point; i++) {
            chartX.add("");
        }

        // Needs at least point values: fewer throws ArrayIndexOutOfBoundsException and a
        // non-numeric value throws NumberFormatException, and neither is caught here. Values past
        // point are ignored.
        String[] columns = hourlySteps.split(",");

        ArrayList<BarEntry> barEntries = new ArrayList<BarEntry>();

        for (int i = 0; i < point; i++) {
            float value = Float.parseFloat(columns[i]);
            // Entry i holds hour i's steps at x index i; for example "0,0,120,..." puts 120 on the
            // third bar.
            barEntries.add(new BarEntry(value, i));
        }

        // A single unlabeled data set; value text above the bars and tap highlighting are both
        // turned off.
        BarDataSet barDataSet = new BarDataSet(barEntries, "");
        barDataSet.setColor(getResources().getColor(R.color.my_exercise_line_chart_color));
        barDataSet.setDrawValues(false);
        barDataSet.setHighlightEnabled(false);

        ArrayList<BarDataSet> allBarDataSets = new ArrayList<BarDataSet>();
        allBarDataSets.add(barDataSet);

        return new BarData(chartX, allBarDataSets);
    }

    /**
     * 设置BarChart的样式，修改柱状图样式
     *
     * @param mChart
     * @param mChartData
     */
    private void styleChart(BarChart mChart, BarData mChartData) {
        mChart.setDrawBorders(false);  //是否在折线图上添加边框
        mChart.setDescription("");// 数据描述
        mChart.setNoDataTextDescription("");
        mChart.setDrawGridBackground(false); // 是否显示表格颜色
        mChart.setGridBackgroundColor(Color.TRANSPARENT); // 表格的的颜色，在这里是是给颜色设置一个透明度
        // Touch and drag stay on, while every zoom path (scale, y-only scale, double tap, pinch)
        // is turned off.
        mChart.setTouchEnabled(true); // 设置是否可以触摸
        mChart.setDragEnabled(true);// 是否可以拖拽
        mChart.setScaleEnabled(false);// 是否可以缩放
        mChart.setScaleYEnabled(false); //是否可以缩放仅y轴

        mChart.setDoubleTapToZoomEnabled(false); //设置为false，禁止双击放大功能

        mChart.setPinchZoom(false);//
        mChart.setBackgroundColor(Color.parseColor("#ffffff"));// 设置背景
        mChart.setDrawBarShadow(false);
        mChart.setExtraOffsets(1f, 1f, 1f, 1f);

        // Data is set before the axes and legend are configured; animateY at the end draws the
        // bars growing over 2500 ms.
        mChart.setData(mChartData); // 设置数据

        XAxis mxAxis = mChart.getXAxis(); //获取x轴
        mxAxis.setPosition(XAxis.XAxisPosition.BOTTOM); //设置x轴显示位置
        mxAxis.setDrawGridLines(false); //是否绘制坐标轴及坐标轴下数字
        mxAxis.setAxisLineColor(Color.parseColor("#ffffff")); //设置X轴颜色
        mxAxis.setAxisLineWidth(1f); //设置坐标轴字体宽度

        Legend mLegend = mChart.getLegend(); //获取图例说明
        mLegend.setForm(Legend.LegendForm.SQUARE); //设置图例样式
        mLegend.setTextSize(6f);//设置图例字体大小
        mLegend.setTextColor(Color.GRAY);//设置字体颜色
        mLegend.setEnabled(false); //是否统一显示图例说明

        //设置点击时显示的标记视图
        MarkerPopupView mv = new MarkerPopupView(context, R.layout.heart_markview_pop);
        mChart.setMarkerView(mv);

        // Both y axes are disabled, so the bars show relative heights with no scale.
        mChart.getAxisLeft().setDrawAxisLine(false);//是否显示y轴刻度
        mChart.getAxisRight().setDrawAxisLine(false);//是否显示y轴刻度
        mChart.getXAxis().setDrawAxisLine(false); //是否显示x轴刻度
        mChart.getAxisLeft().setEnabled(false); //是否显示y轴线
        mChart.getAxisRight().setEnabled(false); //是否显示y轴线
        mChart.animateY(2500);         //设置BarChart动画
    }

  /**
     * 显示没有DayData的空白数据layout
     */
    private void showNoData() {
        // Leaves the target label untouched, so callers that have a target set it before calling
        // this.
        stepsText.setText(R.string.sleep_gang);
        percentText.setText(R.string.sleep_gang);
        caloryText.setText(R.string.sleep_gang);
        distanceText.setText(R.string.sleep_gang);
        barChart.setVisibility(View.GONE);
        chartIconLayout.setVisibility(View.GONE);
        noDataText.setVisibility(View.VISIBLE);
        noDataLayout.setVisibility(View.VISIBLE);

    }

    /**
     * 弹出日历选择器，主要设置时间的范围在注册时间和当天之间
     */
    private void showCalendarDialog() {

        // A new dialog is built each time it opens; its full-screen container sends clicks to
        // onClick, which dismisses it.
        calendarDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        calendarDialog.setContentView(R.layout.calendar_view);
        calendarView = (MaterialCalendarView) calendarDialog.findViewById(R.id.calendarView);
        calendarContainer = (RelativeLayout) calendarDialog.findViewById(R.id.rl_calendarview);
        calendarContainer.setOnClickListener(this);

        // Both start at the current moment and keep it if their date fails to parse.
        registerCalendar = Calendar.getInstance();
        todayCalendar = Calendar.getInstance();
        try {
            //解析选中日期、注册日期和当天日期
            calendarView.setSelectedDate(dateFormat.parse(currentDate));
            registerCalendar.setTime(dateFormat.parse(registerDate));
            todayCalendar.setTime(dateFormat.parse(DateUtils.getTodayDate()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        //禁止选中注册时间之前的时间
        calendarView.state().edit().setMinimumDate(registerCalendar.getTime()).commit();
        //禁止选中当天之后的时间
        calendarView.state().edit().setMaximumDate(todayCalendar.getTime()).commit();
        // Picking a date calls onDateSelected; month changes go to onMonthChanged, which does
        // nothing.
        calendarView.setOnDateChangedListener(this);
        calendarView.setOnMonthChangedListener(this);
        calendarDialog.setCanceledOnTouchOutside(true);
        calendarDialog.show();

    }

    @Override
    public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
        //月或天被点击时调用
        if (selected) {
            // The picked day becomes currentDate and is requested and shown; no new loading dialog
            // is opened, so the callback dismisses whatever dialog the field still holds.
            calendarDialog.dismiss();
            currentDate = getSelectedDateText();
            requestDaySportData(uid, getSelectedDateText());
            dateText.setText(getSelectedDateText());
            //计算当天与选中日期之间的差，即dayOffset值
            dayOffset = (int) DateUtils.getDayDiff(DateUtils.getTodayDate(), getSelectedDateText());
        }
    }

    private String getSelectedDateText() {
        //获取当前选中的时间
        CalendarDay date = calendarView.getSelectedDate();
        if (date == null) {
            return "No Selection";
        }
        return dateFormat.format(date.getDate());
    }

    @Override
    public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
        //月被选中时调用

    }

    @Override
    public void onStepTargetChanged(String stepTarget) {
        // Only the label changes; the percent keeps the value computed from the earlier target. A
        // blank target shows the default 10000, the same as in parseDayData.
        if (StringUtil.isBlank(stepTarget)) {
            stepsTargetText.setText(getString(R.string.target_steps) + "10000" + getString(R.string.steps));
        } else {
            stepsTargetText.setText(getString(R.string.target_steps) + stepTarget + getString(R.string.steps));
        }
    }

}
