/*
 * Lists one person's heart-rate records for a chosen day, ten per page, and lets the user change
 * the day, reload, page further, open a record or delete one. Day changes from the arrows or the
 * calendar dialog, pull-to-refresh and post-delete reloads all go through loadPage, which replaces
 * the adapter contents via showPage; the scroll-to-bottom load goes through loadMorePage and
 * appendPage, which add to them. currentDate and dayOffset are the shared state that every request
 * and arrow step reads. loadInitialData must run before any request, because it sets currentDate
 * and the uids the requests and the delete check use.
 */
package com.melrenia.yxdwatch.healthy.heart;

import com.android.volley.NetworkError;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;
import com.melrenia.yxdwatch.R;
import com.melrenia.yxdwatch.ui.swiperefresh.RefreshLayout;

import adapter.HeartHistoryAdapter;

import records.HeartRecord;

import app.net.request.BaseRequest;
import app.net.request.RequestSender;

import app.util.DateUtils;
import app.util.LogUtil;
import util.PrefsUtil;
import app.util.WatchUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class HeartHistoryActivity extends Activity implements View.OnClickListener,
        OnDateSelectedListener, OnMonthChangedListener {

    private static final String TAG = "HeartHistory";

    /**
     * Extra keys shared with HeartDetailsActivity, which reads the record's date and value back
     * under them.
     */
    public static final String DATE_KEY = "heart_put_date";
    public static final String DIASTOLIC_KEY = "heart_put_diastolic";

    /**
     * uid comes from preferences and healthyUid from the HealthyUID extra; requests always use
     * healthyUid, and deletion is offered only when the two match.
     */
    private String uid;           // 本人之uid
    private String healthyUid;    // 家人之uid
    private String username;

    private TextView dateText;
    private ListView listView;
    private RelativeLayout calendarLayout;
    private RefreshLayout refreshLayout; // 下拉刷新控件
    private LinearLayout noDataLayout;   // 暂无数据控件
    private TextView headTitle; // 头部标题
    private TextView lastValueText; // 最近的一个包的值

    private LinearLayout progressBar;       // 加载进度条
    private MaterialCalendarView calendarView; // 日历控件
    private Dialog calendarDialog;          // 日历 Dialog

    private HeartHistoryAdapter adapter;

    private JSONObject requestBody, deleteBody;  // 请求之body
                     // 日历允许点击的最早的 Calendar,  和  允许点击的最晚的 Calendar
    Calendar startCalendar,endCalendar; 
    /**
     * Parses and formats every yyyy-MM-dd string here: currentDate, minDate, today and the
     * calendar selection.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private String minDate;// 日历允许点击的最早日期
    /**
     * Row count without the footer, stored when a load-more starts; the delayed runnable reads it
     * 500 ms later to pick the page.
     */
    int itemCount;

    private CardView headCard; // 头部CardView

    /**
     * Days from today of the shown date: it starts at 0 with currentDate set to today, and the
     * right arrow refuses to go past 0.
     */
    private int dayOffset = 0; // 日历偏移的天数
    private String currentDate; // 当前选中之日期

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_heart_history);
        initViews();
        setupList();
        loadInitialData();
    }

    private void initViews() {
        noDataLayout = (LinearLayout) findViewById(R.id.heart_no_data);
        noDataLayout.setOnClickListener(this);

        dateText = (TextView) findViewById(R.id.public_rili_data);
        findViewById(R.id.public_rili_zuo).setOnClickListener(this); // 左侧箭头
        findViewById(R.id.public_rili_you).setOnClickListener(this); // 右侧箭头
        findViewById(R.id.public_rili_calender).setOnClickListener(this); // 日历
        listView = (ListView) findViewById(R.id.heart_history_list);


        refreshLayout = (RefreshLayout) this.findViewById(R.id.swipe_blood_history);
        refreshLayout.setColorSchemeColors(Color.GRAY, Color.GREEN);
        refreshLayout.attachListView(this, listView, R.layout.listview_footer);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull always restarts at page 1 of the current day, so showPage replaces
                // whatever was listed.
                loadPage(1, 10, currentDate);
            }
        });

        refreshLayout.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // 去掉底部的 footer 之后的条数
                itemCount = listView.getCount() - 1;
                // A full last page means more may exist: with 20 rows, 20 % 10 is 0 and page 20 /
                // 10 + 1 = 3 is requested. With 15 rows the last page was short, and with fewer
                // than 10 there is only one page, so loading stops.
                if (itemCount >= 10 && itemCount % 10 == 0) {
                    // The request starts 500 ms after the load event and reads itemCount as it
                    // stands at that moment.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadMorePage((itemCount / 10) + 1, 10, currentDate);
                        }
                    }, 500);
                } else {
                    // With no page to fetch, the loading state must be cleared here, since no
                    // request callback will call hideLoadingMore.
                    refreshLayout.setLoading(false);
                }
            }
        });

        progressBar = (LinearLayout) findViewById(R.id.progress_bar); // 请求数据时的进度条

        findViewById(R.id.public_head_back).setOnClickListener(this);

        headTitle = (TextView) findViewById(R.id.public_head_title);
        headTitle.setText(getString(R.string.heart));

        lastValueText = (TextView) findViewById(R.id.heart_history_last);

        headCard = (CardView) findViewById(R.id.include_head);
        // setElevation exists only from API 21 on; zero flattens the header card.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            headCard.setElevation(0);
        }
    }

    void setupList() {
        adapter = new HeartHistoryAdapter(this);
        listView.setAdapter(adapter); // 设置适配器
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() { // 查看详情
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the record's date and value are copied into string extras; the details
                // screen just displays them.
                HeartRecord historyRecord = adapter.getItem(position);
                Intent intent = new Intent(HeartHistoryActivity.this, HeartDetailsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString(DATE_KEY, historyRecord.getDate());
                bundle.putString(DIASTOLIC_KEY, historyRecord.getValue());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                // The viewer's uid must equal the uid whose history is shown. Returning true in
                // every case consumes the long press, so no item click follows it.
                if (uid.equals(healthyUid)) {// 只能删除自己的资料
                    confirmDelete(position);
                }
                return true;
            }
        });
    }

    // 第一次进入界面时, 进行数据加载
    void loadInitialData() {
        // Starting on today matches dayOffset 0. The uids must be read before loadPage, because
        // the request body embeds healthyUid.
        currentDate = DateUtils.getToday();
        dateText.setText(currentDate); // 显示当天的日期
        requestBody = new JSONObject();
        deleteBody = new JSONObject();

        healthyUid = getIntent().getStringExtra("HealthyUID"); // 家人之uid
        uid = PrefsUtil.getString(this, "uid" ,""); // 本人之uid
        username = PrefsUtil.getString(this, "username", "");
        loadPage(1, 10, currentDate); // 初始化加载
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.public_rili_zuo: //   左侧箭头
                // The left arrow stops when the shown date equals minDate, showing a toast instead
                // of stepping back and requesting.
                if (DateUtils.getDateByOffset(dayOffset).equals(minDate)) { // 如果是最早的日期时
                    Toast.makeText(HeartHistoryActivity.this, R.string.no_data_in_front, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Each arrow step recomputes currentDate from dayOffset rather than from the old
                // string, then reloads page 1 for that day.
                dayOffset--;
                currentDate = DateUtils.getDateByOffset(dayOffset);
                dateText.setText(DateUtils.getDateByOffset(dayOffset));
                loadPage(1, 10, currentDate); // 初始化加载
                break;
            case R.id.public_rili_you: //   右侧箭头
                // Offset 0 is today, the latest day, so the right arrow does nothing there.
                if (dayOffset == 0) return;
                dayOffset++;
                currentDate = DateUtils.getDateByOffset(dayOffset);
                dateText.setText(DateUtils.getDateByOffset(dayOffset));
                loadPage(1, 10, currentDate); // 初始化加载
                break;
            case R.id.heart_no_data: // 暂无数据时点击重新加载
                loadPage(1, 10, currentDate);
                break;
            // rl_calendarview is the calendar dialog's root layout, whose listener is set in
            // showCalendar; tapping it closes the dialog.
            case R.id.rl_calendarview:
                calendarDialog.dismiss();
                break;
            case R.id.public_rili_calender: // 展开日历控件
                showCalendar();
                break;
            case R.id.public_head_back:  // 返回
                finish();
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    // 请求当天历史, 及最新包的相关数据
    private void loadPage(int page, int pageSize, String date) {
        // The progress bar and the disabled list stay until hideLoading runs in either callback.
        progressBar.setVisibility(View.VISIBLE);
        listView.setEnabled(false);

        // The body is built as a string with healthyUid, date, page and pageSize spliced in, then
        // parsed; for page 1 with size 10 the data part ends with "page":1,"pagesize":10.
        String data = "{\"c\":\"ctl000016\",\"m\":\"getHealthDataByPage\",\"data\":{\"c_uid\":\""
                + healthyUid + "\",\"c_heart\":" + "\"1\",\"c_date\":" + date
                + ",\"page\":" + String.valueOf(page) + ",\"pagesize\":"
                + String.valueOf(pageSize) + "}}";
        // If parsing throws, only the stack trace is printed, and requestBody keeps its previous
        // object, which is then what gets sent.
        try {
            requestBody = new JSONObject(data);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        System.out.println("获取心率数据 上传 = " + requestBody.toString());
        RequestSender.sendBody(this, WatchUtils.baseUrl, TAG, requestBody,
                new BaseRequest(this, BaseRequest.successListener, BaseRequest.errorListener) {
                    @Override
                    public void onSuccessResponse(JSONObject reponse) {
                        hideLoading();
                        LogUtil.log(TAG, reponse.toString());
                        System.out.println("获取心率数据 下发 = " + reponse.toString());
                        // Only a result of "1" counts as success. Any other or missing result
                        // switches to the no-data layout and leaves the adapter as it was.
                        if ("1".equals(reponse.optString("result"))) {
                            showPage(reponse);
                        } else {
                            setEmptyState(2);
                        }
                    }

                    @Override
                    public void onErrorResponse(NetworkError networkError) {
                        // A network error also shows the no-data layout, whose tap handler retries
                        // loadPage for currentDate.
                        setEmptyState(2);
                        WatchUtils.showToast(context, R.string.net_worse_try_again);
                        LogUtil.log(TAG, "error");
                        hideLoading();
                    }
                });
    }

    // 解析, 并将数据 清空, 加入到adapter中
    private void showPage(JSONObject reponse) {
        // Clearing first keeps rows from an earlier day or an earlier refresh out of the new page.
        adapter.clear();
        final ArrayList<HeartRecord> historyItems = HeartRecord.parseList(reponse);
        // parseList returning null is treated as no data: the no-data state sets the latest value
        // to 0 and the adapter is reset.
        if (historyItems != null) {
            setEmptyState(0);
            for (int i = 0; i < historyItems.size(); i++) {
                // The first parsed record fills the latest-value text, so the order the server
                // returns decides which value is shown as latest.
                if (i == 0) {
                    lastValueText.setText(historyItems.get(i).getValue());
                }
                adapter.add(historyItems.get(i));
                adapter.notifyDataSetChanged();
            }
        } else {
            setEmptyState(1);
            adapter.reset();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Same request as loadPage but for a later page; its keys appear in another order, which
     * changes nothing in a JSON object.
     */
    private void loadMorePage(int page, int pageSize, String date) {
        progressBar.setVisibility(View.VISIBLE);
        listView.setEnabled(false);
        String data = "{\"c\":\"ctl000016\",\"m\":\"getHealthDataByPage\",\"data\":{\"c_uid\":\""
                + healthyUid + "\",\"c_heart\":" + "\"1\",\"page\":"
                + String.valueOf(page) + ",\"c_date\":" + date + ",\"pagesize\":"
                + String.valueOf(pageSize) + "}}";

        try {
            requestBody = new JSONObject(data);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        RequestSender.sendBody(this, WatchUtils.baseUrl, TAG, requestBody,
                new BaseRequest(this, BaseRequest.successListener, BaseRequest.errorListener) {
                    @Override
                    public void onSuccessResponse(JSONObject response) {
                        hideLoadingMore();
                        LogUtil.log(TAG, response.toString());
                        // When a later page fails or has no result, the rows already shown stay in
                        // place, as they do on a network error.
                        if ("1".equals(response.optString("result"))) {
                            appendPage(response);
                        }
                    }

                    @Override
                    public void onErrorResponse(NetworkError networkError) {
                        // State 0 keeps the list visible, so the rows already loaded stay on
                        // screen.
                        setEmptyState(0);
                        WatchUtils.showToast(context, R.string.net_worse_try_again);
                        LogUtil.log(TAG, "error");
                        hideLoadingMore();
                    }
                });
    }


    private void appendPage(JSONObject response) {
        // 解析json数据
        final ArrayList<HeartRecord> historyItems = HeartRecord
                .parseList(response);
        // Rows go after the existing ones, and lastValueText is left alone because it was set from
        // page 1. A null parse adds nothing and leaves the view state unchanged.
        if (historyItems != null) {
            setEmptyState(0);
            for (int i = 0; i < historyItems.size(); i++) {
                adapter.add(historyItems.get(i));
                adapter.notifyDataSetChanged();
            }
        }
    }

    // 关闭显示的进度条, 及刷新控件
    private void hideLoading() {
        progressBar.setVisibility(View.GONE);
        listView.setEnabled(true);

        // Only a pull-to-refresh leaves the spinner running, so it is stopped only when it is on.
        if (refreshLayout != null) {
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
        }
    }

    private void hideLoadingMore() {
        progressBar.setVisibility(View.GONE);
        listView.setEnabled(true);
        // Runs on both success and error, so the load-more state is reset whatever the outcome.
        refreshLayout.setLoading(false);
    }

    // 是否删除记录弹出对话框
    void confirmDelete(final int position) {
        // Only the positive button deletes; the negative handler is empty, so the dialog just
        // closes.
        new AlertDialog.Builder(this)
                .setTitle(this.getString(R.string.dialog_prompt))
                .setMessage(this.getString(R.string.delete_history_tip))
                .setPositiveButton(this.getString(R.string.dialog_yes),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteRecord(position);
                            }
                        })
                .setNegativeButton(this.getString(R.string.dialog_no),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
    }

    // 删除单列记录
    private void deleteRecord(final int position) {
        progressBar.setVisibility(View.VISIBLE);
        listView.setEnabled(false);
        // The record is identified by healthyUid and its date string, sent as a one-element array
        // under data. position is read when the user confirms, so it indexes the adapter as it is
        // at that moment.
        String data = "{\"c\":\"ctl000016\",\"m\":\"deleteHealthData\",\"data\":[{\"c_uid\":\""
                + healthyUid + "\",\"c_date\":\""
                + adapter.getItem(position).getDate() + "\"}]}";
        try {
            deleteBody = new JSONObject(data);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        RequestSender.sendBody(this, WatchUtils.baseUrl, TAG, deleteBody,
                new BaseRequest(this, BaseRequest.successListener, BaseRequest.errorListener) {
                    @Override
                    public void onSuccessResponse(JSONObject reponse) {
                        LogUtil.log(TAG, reponse.toString());
                        // On success the whole first page is reloaded rather than removing the row
                        // locally, and loadPage's hideLoading later clears the progress bar; on
                        // failure the bar is cleared here.
                        if ("1".equals(reponse.optString("result"))) {
                            loadPage(1, 10, currentDate);
                        } else {
                            progressBar.setVisibility(View.GONE);
                            listView.setEnabled(true);
                        }
                    }

                    @Override
                    public void onErrorResponse(NetworkError error) {
                        LogUtil.log(TAG, "error");
                        WatchUtils.showToast(context, R.string.net_worse_try_again);
                        progressBar.setVisibility(View.GONE);
                        listView.setEnabled(true);
                    }
                });
    }

    /**
     * 显示日历控件
     */
    private void showCalendar() {
        // Earliest selectable day, which is also the limit the left arrow compares against.
        minDate = "2017-02-14";
        // A new dialog is built on each open, with a translucent full-screen theme; its root
        // layout closes it through onClick.
        calendarDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        calendarDialog.setContentView(R.layout.calendar_view);
        calendarView = (MaterialCalendarView) calendarDialog.findViewById(R.id.calendarView);
        calendarLayout = (RelativeLayout) calendarDialog.findViewById(R.id.rl_calendarview);
        calendarLayout.setOnClickListener(this);

        startCalendar = Calendar.getInstance();
        endCalendar = Calendar.getInstance();
        try {
            // The calendar opens on currentDate and is bounded from minDate to today. If a parse
            // fails, that bound keeps the current time from Calendar.getInstance().
            calendarView.setSelectedDate(dateFormat.parse(currentDate));
            startCalendar.setTime(dateFormat.parse(minDate));  //开始时间
            endCalendar.setTime(dateFormat.parse(DateUtils.getToday())); //结束时间
        } catch (ParseException ex) {
            ex.printStackTrace();
        }

        calendarView.state().edit().setMinimumDate(startCalendar.getTime()).commit();
        calendarView.state().edit().setMaximumDate(endCalendar.getTime()).commit();
        calendarView.setOnDateChangedListener(this);
        calendarView.setOnMonthChangedListener(this);

        calendarDialog.setCanceledOnTouchOutside(true);
        calendarDialog.show();
    }

    @Override
    public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
    }

    @Override
    public void onDateSelected(@NonNull MaterialCalendarView widget,
        @NonNull CalendarDay date, boolean selected) {
        if (selected) {
            calendarDialog.dismiss();
            currentDate = this.getSelectedDateString();
            dateText.setText(this.getSelectedDateString());
            // dayOffset is recomputed against today so that later arrow steps continue from the
            // chosen day.
            dayOffset = (int) DateUtils.getDayDiff(DateUtils.getToday(), getSelectedDateString());
            loadPage(1, 10, currentDate); // 初始化加载
            System.out.println("日历 numer = " + dayOffset);
            System.out.println("日历 getSelectedDatesString = " + getSelectedDateString());
        }
    }


    private String getSelectedDateString() {
        CalendarDay date = calendarView.getSelectedDate();
        // With nothing selected, a fixed text is returned instead of a formatted date.
        if (date == null) {
            return "No Selection";
        }
        return dateFormat.format(date.getDate());
    }


    /**
     * 暂无数据时显示的空界面
     */
    private void setEmptyState(int stateCode) {
        // 0 shows the list; 1 and any other code hide it behind the no-data layout and reset the
        // latest value to 0. 1 is used when a parsed page is empty, and 2 on a failed result or a
        // network error.
        switch (stateCode) {
            case 0:
                noDataLayout.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
                break;
            case 1:
                lastValueText.setText("0");
                noDataLayout.setVisibility(View.VISIBLE);
                refreshLayout.setVisibility(View.GONE);
                break;
            default:
                lastValueText.setText("0");
                noDataLayout.setVisibility(View.VISIBLE);
                refreshLayout.setVisibility(View.GONE);
                break;
        }
    }

}
