/*
 * Shows one day of sleep data fetched from the server: totals, deep, light and awake durations,
 * progress toward a sleep target, wake count, top heart rate and a chart with a seek bar for
 * scrubbing through sleep segments. createView binds every widget, and initData then reads the
 * user id and registration date and requests today's record. Each request goes through
 * requestDaySleepData; a successful response flows into parseDaySleepData, which fills the string
 * fields and text views and then either builds a chart through drawSleepChart or falls back to
 * showNoData. The arrow buttons and the calendar dialog all update currentDate, dayOffset and the
 * date title, then issue a new request. The view fields set in createView must exist before
 * initData or any response callback touches them.
 */
package com.melrenia.yxdwatch.home.sleep;

import com.android.volley.NetworkError;

import android.app.Dialog;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;
import com.melrenia.yxdwatch.R;
import com.melrenia.yxdwatch.base.BaseFragment;
import com.melrenia.yxdwatch.bean.SleepData;
import com.melrenia.yxdwatch.view.SleepChartView;

import dialog.LoadingDialog;

import app.net.request.BaseRequest;
import app.net.request.RequestSender;

import app.store.AppPreferences;

import app.util.DateUtils;
import app.util.FontUtil;
import app.util.JsonUtil;
import app.util.LogUtil;
import util.PrefsUtil;
import app.util.StringUtil;
import app.util.WatchUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own listener: onClick serves the three date buttons and the calendar
 * dialog's background, while onDateSelected and onMonthChanged serve the calendar widget.
 */
public class SleepDayRecordFragment extends BaseFragment implements View.OnClickListener, OnDateSelectedListener, OnMonthChangedListener {
    /**
     * Used both as the log tag and as the tag passed to RequestSender.sendBody with each request.
     */
    protected static final String TAG = "SleepDayRecordFragment";
    // 数据请求体
    private JSONObject requestJson;
    //时间变量
    private int dayOffset = 0;
    /**
     * Date string of the day being shown. It is set before each request and later parsed with
     * dateFormat ("yyyy-MM-dd") to preselect the calendar, so it must match that pattern.
     */
    private String currentDate;
    //日期标题
    private TextView dateText;
    //切换按钮日期
    private ImageButton leftButton, rightButton, calendarButton;
    // 睡眠时长控件
    private TextView sleepHourText, sleepMinText;
    // 无数据控件
    private TextView noDataText;
    private LinearLayout noDataLayout;

    /**
     * Both icons are visible only while a chart is shown; showNoData hides them and showChartView
     * shows them again.
     */
    private ImageView moonIcon, sunIcon;
    // 异常睡眠说明 深睡 浅睡 清醒
    private TextView deepSleepHour, deepSleepMin, lightSleepHour, lightSleepMin,
            stayUpHour, stayUpMin;
    // 睡眠目标控件
    private TextView targetTimeText, targetPercentText;
    /**
     * Receives the integer percentage from parseDaySleepData, which can exceed 100;
     * ProgressBar.setProgress clamps it to the bar's max.
     */
    private ProgressBar sleepProgress;
    // 睡醒次数、心率
    private TextView wakeCountText, topHeartText;
    /**
     * Raw strings copied from the response's data.day_data object in parseDaySleepData.
     * sleepTarget is overwritten right after with the locally stored target, so the server's value
     * never reaches the UI.
     */
    private String deepSleepTime, lightSleepTime, stayUpTime, sleepTarget,
            wakeUpTimes, topHeartRate, sleepTotalTime, sleepOriginal, haveData;
    // 图表区域控件
    private RelativeLayout chartContainer;// 用于先加载布局 后加载图标
    /**
     * Replaced by a new instance each time a day with chart data is parsed, then swapped into
     * chartContainer.
     */
    private SleepChartView sleepChartView;
    private LinearLayout chartDescribeLayout;// 图标拖动seekbar下面的描述

    // 睡眠数据变量 需要初始化
    private SleepData sleepData;
    // 获取渲染视图
    private RelativeLayout sleepStateView;
    // 拖动睡眠时间条形图显示view
    private SeekBar sleepSeekBar;
    // 拖动睡眠seekbar的文字
    private TextView sleepStateStartText, sleepStateEndText, sleepStateText,
            sleepStateExtraText;
    //    拖动条形seek bar
    void showSleepStateAt(SleepData data, int progress) {
        // sleepData is null until a day with chart data has been parsed, so early seek bar events
        // do nothing here.
        if (data == null)
            return;
        // Requires a non-empty item list, because item 0 supplies the base minute.
        List<SleepData.SleepDataItem> items = data.sleepDataItems;
        // Progress counts minutes from the first item's start. For example, if the first item
        // starts at minute 1320, progress 30 gives minute 1320 + 30 - 1 = 1349, and the loop then
        // picks the segment in which 1349 falls.
        int minute = progress + items
                .get(0).getStartTimeMin() - 1;

        // Finds the first item whose following item starts after the current minute and shows that
        // segment; the loop reads item i + 1, so it stops before the last item, which is never
        // matched as the start of a segment.
        for (int i = 0; ; i++) {
            // With fewer than two items no segment can be formed, so the texts keep whatever they
            // showed before.
            if (i + 1 >= data.sleepDataItems.size())
                break;
            // The current minute lies at or past the next item's start, so segment i is already
            // over.
            if (minute >= data.sleepDataItems
                    .get(i + 1).getStartTimeMin())
                continue;
            // The start and end labels are the start times of item i and of item i + 1, because
            // each item marks only where its state begins.
            this.sleepStateStartText
                    .setText(data.sleepDataItems
                            .get(i).startTime);
            this.sleepStateEndText
                    .setText(data.sleepDataItems
                            .get(i + 1).startTime);
            this.sleepStateText
                    .setText(data.sleepDataItems
                            .get(i).getSleepState(getActivity()));
            break;
        }
    }
    /**
     * Inflates the layout and binds every widget used by later methods. It also creates
     * sleepTargetHelper, which parseDaySleepData reads, so this must run before any response is
     * handled.
     */
    @Override
    public View createView() {
        this.rootView = View.inflate(this.context,R.layout.view_sleep_record, null);
        sleepTargetHelper = new AppPreferences(getContext());
        // 初始化渲染view
        this.sleepStateView = ((RelativeLayout) this.rootView
                .findViewById(R.id.sleep_state_view));
        // 拖动睡眠时间seekbar的文字
        this.sleepStateStartText = ((TextView) this.rootView
                .findViewById(R.id.tv_sleep_state_start_time));
        this.sleepStateExtraText = ((TextView) this.rootView
                .findViewById(R.id.tv_sleep_state_ttt));
        this.sleepStateEndText = ((TextView) this.rootView
                .findViewById(R.id.tv_sleep_state_end_time));
        this.sleepStateText = ((TextView) this.rootView
                .findViewById(R.id.tv_sleep_state));

        this.sleepSeekBar = ((SeekBar) this.rootView
                .findViewById(R.id.sleep_seek_bar));
        // The state overlay is visible only while the user holds the seek bar; onProgressChanged
        // updates its texts in between.
        this.sleepSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                System.out.println("拖动睡眠 = 拖动停止");
                sleepStateView.setVisibility(View.GONE);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                sleepStateView.setVisibility(View.VISIBLE);
                System.out.println("拖动睡眠 = 开始拖动 = ");
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // fromUser is ignored, so programmatic changes such as setProgress(0) in
                // drawSleepChart also pass through here.
                showSleepStateAt(sleepData, progress);
            }
        });
        // 日期标题
        this.dateText = ((TextView) this.rootView
                .findViewById(R.id.tv_sleep_day_date));
        // 睡眠时长控件
        this.sleepHourText = ((TextView) this.rootView
                .findViewById(R.id.tv_day_sleep_time_hour));
        this.sleepMinText = ((TextView) this.rootView
                .findViewById(R.id.tv_day_sleep_time_min));
        // 切换日期
        this.leftButton = ((ImageButton) this.rootView
                .findViewById(R.id.btn_sleep_day_left));
        this.rightButton = ((ImageButton) this.rootView
                .findViewById(R.id.btn_sleep_day_right));
        this.calendarButton = ((ImageButton) this.rootView
                .findViewById(R.id.btn_sleep_day_calender));
        // 无数据控件
        this.noDataText = ((TextView) this.rootView
                .findViewById(R.id.tv_day_sleep_nodata));
        this.noDataLayout = ((LinearLayout) this.rootView
                .findViewById(R.id.lin_day_sleep_nodata));
        // 月亮和太阳图标
        this.moonIcon = ((ImageView) this.rootView
                .findViewById(R.id.iv_day_sleep_moon));
        this.sunIcon = ((ImageView) this.rootView
                .findViewById(R.id.iv_day_sleep_sun));
        // 睡眠时间图表区域图视图
        this.chartContainer = ((RelativeLayout) this.rootView
                .findViewById(R.id.rl_sleep_chart_view));
        this.chartDescribeLayout = ((LinearLayout) this.rootView
                .findViewById(R.id.ll_sleep_chart_describe));
        // 异常睡眠说明 深睡 浅睡 清醒
        this.deepSleepHour = ((TextView) this.rootView
                .findViewById(R.id.tv_day_sleep_deep_hour));
        this.deepSleepMin = ((TextView) this.rootView
                .findViewById(R.id.tv_day_sleep_deep_min));
        this.lightSleepHour = ((TextView) this.rootView
                .findViewById(R.id.tv_day_sleep_light_hour));
        this.lightSleepMin = ((TextView) this.rootView
                .findViewById(R.id.tv_day_sleep_light_min));
        this.stayUpHour = ((TextView) this.rootView
                .findViewById(R.id.tv_day_sleep_stayup_hour));
        this.stayUpMin = ((TextView) this.rootView
                .findViewById(R.id.tv_day_sleep_stayup_min));
        // 睡眠目标
        this.targetTimeText = (TextView) this.rootView
                .findViewById(R.id.tv_days_sleep_target_time);//睡眠目标
        this.targetPercentText = (TextView) this.rootView
                .findViewById(R.id.tv_days_sleep_target_time_percent);//百分比
        this.wakeCountText = ((TextView) this.rootView
                .findViewById(R.id.tv_day_sleep_woke_count));
        this.topHeartText = ((TextView) this.rootView
                .findViewById(R.id.tv_day_sleep_top_heart));
        this.sleepProgress = (ProgressBar) this.rootView
                .findViewById(R.id.progress_day_sleep);

// 更改字体
        this.deepSleepHour.setTypeface(FontUtil.getNumberTypeface(this.context));//统一字体
        this.deepSleepMin.setTypeface(FontUtil.getNumberTypeface(this.context));
        this.lightSleepHour.setTypeface(FontUtil.getNumberTypeface(this.context));
        this.lightSleepMin.setTypeface(FontUtil.getNumberTypeface(this.context));
        this.stayUpHour.setTypeface(FontUtil.getNumberTypeface(this.context));
        this.stayUpMin.setTypeface(FontUtil.getNumberTypeface(this.context));
        this.wakeCountText.setTypeface(FontUtil.getNumberTypeface(this.context));
        this.topHeartText.setTypeface(FontUtil.getNumberTypeface(this.context));
        this.sleepHourText.setTypeface(FontUtil.getNumberTypeface(this.context));
        this.sleepMinText.setTypeface(FontUtil.getNumberTypeface(this.context));
        this.targetPercentText.setTypeface(FontUtil.getPercentTypeface(this.context));
        this.sleepStateStartText.setTypeface(FontUtil.getNumberTypeface(this.context));
        this.sleepStateEndText.setTypeface(FontUtil.getNumberTypeface(this.context));
        this.sleepStateExtraText.setTypeface(FontUtil.getNumberTypeface(this.context));

        // All three buttons go to onClick, which tells them apart by view id.
        this.leftButton.setOnClickListener(this);
        this.rightButton.setOnClickListener(this);
        this.calendarButton.setOnClickListener(this);

        return this.rootView;
    }

    /**
     * startTime and endTime are set by drawSleepChart from the first and last chart items;
     * startCalendar and endCalendar bound the calendar dialog's selectable range.
     */
    String startTime;
    String endTime;
    Calendar startCalendar;
    Calendar endCalendar;
    private AppPreferences sleepTargetHelper;//睡眠目标的数据存储的sharepreference
    private String uid;
    /**
     * Date part of the registration time. It is the lower limit for the left arrow and the
     * calendar's minimum date.
     */
    private String registTime;
    /**
     * A new dialog is created for each navigation. The response callbacks hide whichever dialog
     * this field holds when the response arrives.
     */
    private LoadingDialog loadingDialog;

    @Override
    public void initData() {
        // Falls back to an empty id when none is stored; the request is still sent with it.
        this.uid = PrefsUtil.getString(this.context, "uid", "");
        // 直接请求日数据
        currentDate = DateUtils.getToday();
        loadingDialog = new LoadingDialog(this.context);
        loadingDialog.showLoading(getString(R.string.loading0));
        dateText.setText(DateUtils.getToday());//页面当前日期, 默认为当天
        // 查询注册日期
        registTime = PrefsUtil.getString(this.context, "registTime", "");
        // With no stored registration time, a fixed fallback date is used. Otherwise any time part
        // after the first space is cut off, leaving a plain date that can be compared with
        // DateUtils date strings and parsed by dateFormat.
        if (StringUtil.isEmpty(registTime)) {
            registTime = "2016-05-01";
        } else {
            registTime = registTime.split(" ")[0];
        }
        // 请求睡眠数据
        requestDaySleepData(this.uid, this.currentDate);
    }

    // 请求每日睡眠数据
    public void requestDaySleepData(String uid, String date) {
        // Builds a body of the form {c, m, data:{c_uid, c_date}}. A JSONException here is only
        // printed, and the request is still sent with whatever requestJson holds.
        try {
            JSONObject data = new JSONObject();
            data.put("c_uid", uid);
            data.put("c_date", date);
            requestJson = new JSONObject();
            requestJson.put("c", "ctl000016");
            requestJson.put("m", "getDaySleepData");
            requestJson.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Posts the body to WatchUtils.baseUrl. The anonymous BaseRequest overrides both
        // callbacks, so every outcome either parses the data or resets the screen.
        RequestSender.sendBody(this.context, WatchUtils.baseUrl,
                TAG, this.requestJson, new BaseRequest(
                        this.context, BaseRequest.successListener,BaseRequest.errorListener) {
                    @Override
                    public void onSuccessResponse(JSONObject response) {
                        // The loading dialog is hidden before branching, so it closes whether or
                        // not the day has data.
                        loadingDialog.hideLoading();
                        LogUtil.log(TAG,response.toString());
                        // Only a result of "1" counts as success. optString returns an empty
                        // string for a missing key, so a response without result also shows no
                        // data.
                        if ("1".equals(response.optString("result"))) {
                            parseDaySleepData(response);
                        } else {
                            showNoData();
                        }
                    }

                    @Override
                    public void onErrorResponse(NetworkError error) {
                        // On network failure the user gets a toast and the screen is reset to its
                        // empty state.
                        WatchUtils.showToast(context,R.string.net_worse_try_again);
                        loadingDialog.hideLoading();
                        showNoData();
                    }
                });
    }

    //  1.解析后台返回数据
    private void parseDaySleepData(JSONObject response) {
        // A havedata value of "no" stops parsing at once; all other values go on to read the
        // fields.
        try {
            this.haveData = response.getJSONObject("data")
                    .getJSONObject("day_data").getString("havedata");
            if ("no".equals(this.haveData)) {
                showNoData();
                return;
            }
            // Each field is read from data.day_data. getString throws on a missing key, which
            // jumps to the catch and skips the remaining reads, while the display code below still
            // runs.
            this.sleepTotalTime = response.getJSONObject("data")// 总睡眠时间
                    .getJSONObject("day_data").getString("c_sleep_total_time");
            this.sleepOriginal = response.getJSONObject("data")// 总睡眠日志
                    .getJSONObject("day_data").getString("c_sleep_original");
            this.deepSleepTime = response.getJSONObject("data")// 深睡时长
                    .getJSONObject("day_data").getString("c_deep_sleep_time");
            this.lightSleepTime = response.getJSONObject("data")// 浅睡时长
                    .getJSONObject("day_data").getString("c_light_sleep_time");
            this.stayUpTime = response.getJSONObject("data")// 清醒时长
                    .getJSONObject("day_data").getString("c_stay_up_time");
            this.sleepTarget = response.getJSONObject("data")// 目标时长
                    .getJSONObject("day_data").getString("c_sleep_target");
            this.wakeUpTimes = response.getJSONObject("data")// 睡醒次数
                    .getJSONObject("day_data").getString("c_wake_up_times");
            this.topHeartRate = response.getJSONObject("data")// 最高心率
                    .getJSONObject("day_data")
                    .getString("c_sleep_top_heartrate");
            // The target shown and used for the percentage always comes from local preferences,
            // replacing the value just read from the response.
            sleepTarget = sleepTargetHelper.getSleepTarget();// 睡眠目标
        } catch (JSONException e) {
            e.printStackTrace();
        }

// 设置无数据
        System.out.println("睡眠时间001= " + sleepTotalTime);
        // An empty total or the string "0" resets the screen through showNoData and shows dashes
        // instead of hours and minutes.
        if (StringUtil.isEmpty(this.sleepTotalTime)
                || this.sleepTotalTime.equals("0")) {// 无值，显示无数据
            System.out.println("睡眠时间0012222222222= " + sleepTotalTime);
            showNoData();
            this.sleepHourText.setText(R.string.sleep_gang);
            this.sleepMinText.setText(R.string.sleep_gang);
        } else {
// 有值
            System.out.println("睡眠时间00111111111111= " + sleepTotalTime);
            // Hours and minutes are both derived from the same total-time string by DateUtils.
            this.sleepHourText.setText(DateUtils
                    .getTotalHours(this.sleepTotalTime));
            this.sleepMinText.setText(DateUtils
                    .getMinutes(this.sleepTotalTime));
        }
        // Each duration shows dashes when its string is empty; otherwise DateUtils splits it into
        // hours and minutes.
        if (!StringUtil.isEmpty(this.deepSleepTime)) {// 深睡时长 只有小时和分钟
            this.deepSleepHour.setText(DateUtils
                    .getHours(this.deepSleepTime));
            this.deepSleepMin.setText(DateUtils
                    .getMinutes(this.deepSleepTime));
        } else {
            this.deepSleepHour.setText(R.string.sleep_gang);
            this.deepSleepMin.setText(R.string.sleep_gang);
        }
        if (!StringUtil.isEmpty(this.lightSleepTime)) {
            // 浅睡时长
            this.lightSleepHour.setText(DateUtils
                    .getHours(this.lightSleepTime));
            this.lightSleepMin.setText(DateUtils
                    .getMinutes(this.lightSleepTime));
        } else {
            this.lightSleepHour.setText(R.string.sleep_gang);
            this.lightSleepMin.setText(R.string.sleep_gang);
        }
        if (!StringUtil.isEmpty(this.stayUpTime)) {
            // 清醒时长
            this.stayUpHour.setText(DateUtils
                    .getHours(this.stayUpTime));
            this.stayUpMin.setText(DateUtils
                    .getMinutes(this.stayUpTime));
        } else {
            this.stayUpHour.setText(R.string.sleep_gang);
            this.stayUpMin.setText(R.string.sleep_gang);
        }
        // With an empty target this text is not updated and keeps its earlier value.
        if (!StringUtil.isEmpty(this.sleepTarget)) {
            // 睡眠目标
            this.targetTimeText
                    .setText(getString(R.string.sleep_target)
                            + " "
                            + DateUtils
                            .getHours(this.sleepTarget)
                            + " "
                            + getString(R.string.hour));
        }
        LogUtil.log("睡眠的百分比情况：", "睡眠时间:" + sleepTotalTime + "------睡眠目标:" + sleepTarget);
        if (!StringUtil.isEmpty(sleepTotalTime) && !StringUtil.isEmpty(sleepTarget)) {// 睡眠百分比
            // The percentage is total divided by target, times 100, truncated by the int cast:
            // "420" and "480" give 87.5, shown as 87. Non-numeric strings make Float.parseFloat
            // throw NumberFormatException, which nothing here catches. A target of "0" gives
            // infinity, which the cast turns into Integer.MAX_VALUE.
            int percent = (int) (Float.parseFloat(sleepTotalTime)
                    / Float.parseFloat(sleepTarget) * 100);
            LogUtil.log("睡眠百分比为:", percent + "");
            this.targetPercentText.setText(percent + "%");
            this.sleepProgress.setProgress(percent);
        }
        if (!StringUtil.isEmpty(this.wakeUpTimes)) {
            this.wakeCountText.setText(wakeUpTimes);
        } else {
            this.wakeCountText.setText(R.string.sleep_gang);
        }
        if (!StringUtil.isEmpty(this.topHeartRate)) {// 最高心率
            // The value is taken as the text after the first colon, so "x:95" shows 95. A value of
            // "0" leaves the text unchanged, and a string with no colon makes index 1 throw.
            String topHeart = this.topHeartRate.split(":")[1];
            if (!"0".equals(topHeart)) {
                this.topHeartText.setText(topHeart);
            }
        } else {
            this.topHeartText.setText(R.string.sleep_gang);
        }

        String sleepLog = this.sleepOriginal;
        // Asterisks in the stored sleep log are turned into double quotes so that the text can be
        // parsed as JSON.
        sleepLog = sleepLog.replace("*", "\"");
        System.out.println("解析睡眠数据 abc aaa = " + this.sleepOriginal);
        System.out.println("解析睡眠数据 abc bbb = " + sleepLog);
// 没有无数据 显示图表
        if (!(StringUtil.isBlank(sleepOriginal)
                || sleepTotalTime.equals("0"))) {
            showChartView();
            sleepLog = sleepLog.replace("*", "\"");
            sleepData = JsonUtil.fromJson(sleepLog,
                    SleepData.class);
            //初始化图标view
            sleepChartView = new SleepChartView(this.context, null);
            sleepData = SleepData
                    .getNorSleepData(sleepData);
            drawSleepChart(sleepData);
            // Clearing the container first keeps exactly one chart view in it.
            this.chartContainer.removeAllViews();
            this.chartContainer.addView(sleepChartView);
        } else {
            showNoData();
        }
    }

    // 点击日历前一天执行操作
    @Override
    public void onClick(View view) {
        // Unknown ids return at once. The calendar-container case is last and simply falls out of
        // the switch.
        switch (view.getId()) {
            default:
                return;
            case R.id.btn_sleep_day_left:
                // The left arrow is refused once the shown date equals the registration date. This
                // is a string comparison, so both must use the same date format.
                if (DateUtils.getDateByOffset(dayOffset).equals(registTime)) {//当前目标日期不能早于注册日期
                    Toast.makeText(context, R.string.no_data_in_front,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                loadingDialog = new LoadingDialog(this.context);
                loadingDialog.showLoading(getString(R.string.loading0));
                // dayOffset counts days relative to today: it starts at 0, the left arrow
                // decrements it, the right arrow increments it, and the date is recomputed from
                // it.
                dayOffset = dayOffset - 1;
                currentDate = DateUtils.getDateByOffset(dayOffset);
                dateText.setText(DateUtils
                        .getDateByOffset(dayOffset));
                requestDaySleepData(uid, DateUtils.getDateByOffset(dayOffset));
                return;
            case R.id.btn_sleep_day_calender:
                showCalendarDialog();
                return;
            case R.id.btn_sleep_day_right:
                // 不能超过当前日期
                if (dayOffset == 0) {
                    Toast.makeText(context, R.string.next_day_is_coming,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                dayOffset = dayOffset + 1;
                loadingDialog = new LoadingDialog(this.context);
                loadingDialog.showLoading(getString(R.string.loading0));
                currentDate = DateUtils.getDateByOffset(dayOffset);
                dateText.setText(DateUtils
                        .getDateByOffset(dayOffset));
                requestDaySleepData(uid, DateUtils.getDateByOffset(dayOffset));
                return;
            // A tap on the calendar dialog's background container closes the dialog without
            // picking a date.
            case R.id.rl_calendarview:// 关闭views
                calendarDialog.dismiss();

        }
    }

    // 显示无数据
    private void showNoData() {
        // Hides the chart, icons, seek bar and legend, and replaces every value with the dash
        // string.
        this.noDataText.setVisibility(View.VISIBLE);
        this.noDataLayout.setVisibility(View.VISIBLE);
        this.moonIcon.setVisibility(View.GONE);
        this.sunIcon.setVisibility(View.GONE);
        this.chartContainer.setVisibility(View.GONE);
        this.sleepSeekBar.setVisibility(View.GONE);
        this.chartDescribeLayout.setVisibility(View.GONE);
        // 无数据则全部初始化
        this.sleepHourText.setText(R.string.sleep_gang);
        this.sleepMinText.setText(R.string.sleep_gang);
        this.deepSleepHour.setText(R.string.sleep_gang);
        this.deepSleepMin.setText(R.string.sleep_gang);
        this.lightSleepHour.setText(R.string.sleep_gang);
        this.lightSleepMin.setText(R.string.sleep_gang);
        this.stayUpHour.setText(R.string.sleep_gang);
        this.stayUpMin.setText(R.string.sleep_gang);
        this.wakeCountText.setText(R.string.sleep_gang);
        this.topHeartText.setText(R.string.sleep_gang);
// 睡眠百分比 进度清零
        this.targetPercentText.setText(R.string.sleep_gang);
        this.sleepProgress.setProgress(0);
        // sleepTarget may still hold the value from an earlier response. When it is empty, the
        // text falls back to a literal 8 hours.
        if (!StringUtil.isEmpty(sleepTarget)) {
            this.targetTimeText
                    .setText(getString(R.string.sleep_target)
                            + " "
                            + DateUtils
                            .getHours(this.sleepTarget)
                            + " "
                            + getString(R.string.hour));

        } else {
            this.targetTimeText.setText(getString(R.string.sleep_target)
                    + " 8 " + getString(R.string.hour));
        }
    }

    //  显示图表
    private void showChartView() {
        // The exact inverse of the visibility changes in showNoData; it leaves the values as they
        // are.
        this.noDataText.setVisibility(View.GONE);
        this.noDataLayout.setVisibility(View.GONE);
        this.moonIcon.setVisibility(View.VISIBLE);
        this.sunIcon.setVisibility(View.VISIBLE);
        this.chartContainer.setVisibility(View.VISIBLE);
        this.sleepSeekBar.setVisibility(View.VISIBLE);
        this.chartDescribeLayout.setVisibility(View.VISIBLE);
    }

    //    绘制图像
    // 请求成功后渲染图表
    private void drawSleepChart(SleepData data) {
        // Two x-axis labels are used, taken from the first and last item start times.
        String labels[] = new String[2];
        if (data != null) {
            this.startTime = (data.sleepDataItems.get(0)).startTime;//开始时间
            this.endTime = ((data.sleepDataItems
                    .get(-1 + data.sleepDataItems.size())).startTime);//结束时间
            System.out.println("拖动睡眠 开始时间 = " + startTime);
            System.out.println("拖动睡眠 结束时间 = " + endTime);
            // The minute span between the first and last item starts is used as both the seek bar
            // max and the chart's x max, so seek bar progress maps one to one onto chart x.
            // Integer.valueOf throws if the span string is not an integer.
            String maxMinutes = DateUtils.getMinutesBetween(this.startTime,
                    this.endTime);// 拖动控件的最大时长
            System.out.println("拖动睡眠 计算出来的 = " + maxMinutes);
            // 设置拖动睡眠seekbar的最大值
            this.sleepSeekBar.setMax(Integer.valueOf(maxMinutes).intValue());//拖动条形
            // Resetting to 0 also calls onProgressChanged if the previous progress was different.
            this.sleepSeekBar.setProgress(0);
            labels[0] = (data.sleepDataItems.get(0)).startTime;//开始时间
            labels[1] = (data.sleepDataItems
                    .get(-1 + data.sleepDataItems.size())).startTime;//结束时间
            System.out.println("拖动睡眠 = arrayOfString2[0]  = "
                    + labels[0]);
            System.out.println("拖动睡眠 = arrayOfString2[1]  = "
                    + labels[1]);
            System.out.println("拖动睡眠 = data.duration  = "
                    + data.duration);
            sleepChartView.setxLables(Arrays.asList(labels));//x轴文字说明
            sleepChartView.setxMin(0);//x轴显示最小值
            sleepChartView.setxMax(Integer.valueOf(maxMinutes).intValue());//x轴显示最大值
            sleepChartView.setItems(data);//睡眠数据流程
            sleepChartView.invalidate();//刷新数据
            return;
        }
        // With no data, the chart gets placeholder labels, a fixed 0 to 480 range and no items.
        sleepChartView.setItems(null);//呈现初始数据
        labels[0] = "22:00";
        labels[1] = "08:00";
        sleepChartView.setxMax(480);
        sleepChartView.setxMin(0);
        sleepChartView.setxLables(Arrays.asList(labels));//x轴文字说明
        sleepChartView.invalidate();//刷新数据

    }

// 显示日历

    private Dialog calendarDialog;
    private MaterialCalendarView calendarView;
    /**
     * One pattern is used to parse currentDate and registTime and to format the calendar
     * selection, so all date strings here must use it.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private RelativeLayout calendarViewContainer;

    /**
     * Builds a new dialog on every open, with selectable days from the registration date to today
     * and currentDate preselected. A ParseException is only printed; it skips the remaining
     * setTime calls, so a bound can stay at the current time.
     */
    private void showCalendarDialog() {
        //自定义日历的样式
        calendarDialog = new Dialog(context,
                android.R.style.Theme_Translucent_NoTitleBar);
        calendarDialog.setContentView(R.layout.calendar_view);
        calendarView = (MaterialCalendarView) calendarDialog.findViewById(R.id.calendarView);
        calendarViewContainer = (RelativeLayout) calendarDialog
                .findViewById(R.id.rl_calendarview);
        // Routes background taps to onClick, which dismisses the dialog.
        calendarViewContainer.setOnClickListener(this);

        startCalendar = Calendar.getInstance();
        endCalendar = Calendar.getInstance();
        try {
            calendarView.setSelectedDate(dateFormat.parse(currentDate));
            startCalendar.setTime(dateFormat.parse(registTime));
            endCalendar.setTime(dateFormat.parse(DateUtils
                    .getToday()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // 可选日期范围：注册日期至今天
        calendarView.state().edit().setMinimumDate(startCalendar.getTime())
                .commit();

        calendarView.state().edit().setMaximumDate(endCalendar.getTime())
                .commit();

        // Selecting a day triggers onDateSelected, which loads that day.
        calendarView.setOnDateChangedListener(this);
        calendarView.setOnMonthChangedListener(this);
        calendarDialog.setCanceledOnTouchOutside(true);
        calendarDialog.show();
    }

    @Override
    public void onDateSelected(@NonNull MaterialCalendarView widget,
                  @NonNull CalendarDay date, boolean selected) {
        // Only selections act; deselection events are ignored. The dialog closes first, then the
        // day is requested, and dayOffset is recomputed so the arrow buttons continue from the
        // picked day.
        if (selected) {
            calendarDialog.dismiss();
            currentDate = getSelectedDateText();
            requestDaySleepData(uid, getSelectedDateText());
            dateText.setText(getSelectedDateText());
            dayOffset = (int) DateUtils.getDaysBetween(DateUtils
                    .getToday(), getSelectedDateText());
        }
    }

    /**
     * Required by OnMonthChangedListener; month changes need no action.
     */
    @Override
    public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
    }

    /**
     * Re-reads the widget on every call and returns the selected date formatted with dateFormat,
     * or the literal "No Selection" when nothing is selected.
     */
    private String getSelectedDateText() {
        final CalendarDay date = calendarView.getSelectedDate();
        if (date == null) {
            return "No Selection";
        }
        return dateFormat.format(date.getDate());
    }


}
