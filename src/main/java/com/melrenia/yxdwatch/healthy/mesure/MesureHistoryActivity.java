/*
 * Lists one user's health measurements (heart rate, systolic, diastolic) for a single selected
 * day, fetching them from the server in pages of 10 through JSON request bodies. The day is picked
 * with the left and right arrows, which move dayOffset, or with a calendar dialog; every change of
 * day, pull-to-refresh and successful delete reloads page 1 through requestPage, while scrolling
 * to the footer appends the next page through requestNextPage. Tapping a row opens
 * MesureDetailsActivity with that row's values. Long-pressing a row offers deletion only when the
 * logged-in uid matches the HealthyUID extra. selectedDate, dayOffset, healthyUid and the adapter
 * are shared by all these paths.
 */
package com.melrenia.yxdwatch.healthy.mesure;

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

import adapter.HistoryAdapter;

import records.MeasureRecord;

import app.net.request.BaseRequest;
import app.net.request.RequestSender;

import util.PrefsUtil;
import app.util.WatchUtils;
import app.util.LogUtil;
import app.util.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class MesureHistoryActivity extends Activity implements View.OnClickListener,
        OnDateSelectedListener, OnMonthChangedListener {
    private HistoryAdapter adapter;
    /**
     * yyyy-MM-dd pattern used to parse selectedDate and minDate for the calendar, and to format
     * the calendar's selection back into selectedDate.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private MaterialCalendarView calendarView;
    private Dialog calendarDialog;
    Calendar startCalendar;
    Calendar endCalendar;
    /**
     * Owner of the displayed data, taken from the "HealthyUID" intent extra; it is the c_uid in
     * every query and delete request.
     */
    private String healthyUid;
    /**
     * Logged-in uid from preferences (default ""); deletion is offered only when it equals
     * healthyUid.
     */
    private String uid;
    private JSONObject requestBody;
    private JSONObject deleteBody;
    /**
     * Day currently shown, as yyyy-MM-dd; every page request and each reload after a delete uses
     * it.
     */
    private String selectedDate;
    /**
     * Stays null until showCalendar assigns it, and String.equals(null) is false, so the
     * left-arrow limit only takes effect after the calendar has been opened once.
     */
    private String minDate;
    private String username;
    private TextView heartText;
    private TextView sbpText;
    private TextView dbpText;
    private LinearLayout noDataLayout;
    private LinearLayout progressLayout;
    private TextView dateLabel;
    private RelativeLayout calendarLayout;
    private RefreshLayout refreshLayout;
    private ListView listView;
    private TextView titleText;
    /**
     * Rows loaded so far, excluding the footer; written in onLoad and read again when the delayed
     * next-page request runs.
     */
    int itemCount;
    /**
     * Day offset of selectedDate; 0 is the starting value, left arrow lowers it, right arrow
     * raises it but never above 0.
     */
    private int dayOffset = 0;

    private static final String TAG = "BloodHistory";
    private CardView headCard;
    /**
     * Bundle keys shared with MesureDetailsActivity, which reads the four values back under the
     * same names.
     */
    public static final String EXTRA_DATE = "measure_put_date";
    public static final String EXTRA_HEART = "measure_put_heart";
    public static final String EXTRA_SYSTOLIC = "measure_put_systolic";
    public static final String EXTRA_DIASTOLIC = "measure_put_diastolic";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mesure_history);
        // Order matters: loadData calls requestPage, which uses progressLayout, listView and the
        // adapter set up by the two calls before it.
        initViews();
        initAdapter();
        loadData();
    }

    private void initViews() {
        noDataLayout = (LinearLayout) findViewById(R.id.blood_no_data);
        noDataLayout.setOnClickListener(this);
        dateLabel = (TextView) findViewById(R.id.public_rili_data);
        findViewById(R.id.public_rili_zuo).setOnClickListener(this);
        findViewById(R.id.public_rili_you).setOnClickListener(this);
        findViewById(R.id.public_rili_calender).setOnClickListener(this);
        listView = (ListView) findViewById(R.id.blood_history_list);
        refreshLayout = (RefreshLayout) findViewById(R.id.swipe_blood_history);
        refreshLayout.setColorSchemeColors(Color.GRAY, Color.GREEN);
        // Registers the list and its footer layout with the refresh layout so that scrolling to
        // the end can trigger onLoad.
        refreshLayout.attachListView(this,listView,R.layout.listview_footer);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull refresh always restarts at page 1; handleFirstPage then resets the
                // adapter so the page replaces the list instead of extending it.
                requestPage(1, 10, selectedDate);
            }
        });
        refreshLayout.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // getCount() includes the footer row added by setLoading, hence the minus one.
                itemCount = listView.getCount()-1;
                // only ask for another page when every loaded page was full
                if (itemCount >= 10 && itemCount % 10 == 0) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Example: 20 rows give getCount 21, so itemCount is 20 and page
                            // 20/10+1 = 3 is requested after 500 ms; 15 rows are not a multiple of
                            // 10, so the else branch only stops the footer.
                            requestNextPage((itemCount/10)+1 , 10,selectedDate);
                        }
                    }, 500);
                } else {
                    refreshLayout.setLoading(false);
                }
            }
        });
        progressLayout = (LinearLayout) findViewById(R.id.progress_bar);
        titleText = (TextView) findViewById(R.id.public_head_title);
        titleText.setText(getString(R.string.health_mesure_history));
        findViewById(R.id.public_head_back).setOnClickListener(this);
        heartText = (TextView) findViewById(R.id.mesure_history_heart);
        sbpText = (TextView) findViewById(R.id.mesure_history_sbp);
        dbpText = (TextView) findViewById(R.id.mesure_history_dbp);
        headCard = (CardView) findViewById(R.id.include_head);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            headCard.setElevation(0);
        }
    }

    void initAdapter() {
        adapter = new HistoryAdapter(this);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                System.out.println("点到了");
                // Position is used directly as an index into the adapter's records.
                MeasureRecord historyResult = adapter.getRecord(position);
                Intent intent = new Intent(MesureHistoryActivity.this,MesureDetailsActivity.class);
                Bundle extras = new Bundle();
                extras.putString(EXTRA_DATE,historyResult.getDate());
                extras.putString(EXTRA_HEART,historyResult.getHeart());
                extras.putString(EXTRA_SYSTOLIC,historyResult.getSbp());
                extras.putString(EXTRA_DIASTOLIC,historyResult.getDbp());
                intent.putExtras(extras);
                startActivity(intent);
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // healthyUid is null when the extra is missing, and then equals returns false.
                // Returning true consumes the long press, so the item click does not also open the
                // details screen.
                if (uid.equals(healthyUid)) {
                    confirmDelete(position);
                }
                return true;
            }
        });
    }

    /**
     * Starts on today with dayOffset still at its initial 0. Both JSON bodies are given empty
     * objects first, so they are never null even if building a request later fails.
     */
    void loadData() {
        selectedDate = DateUtils.getToday();
        dateLabel.setText(selectedDate);
        requestBody = new JSONObject();
        deleteBody =  new JSONObject();
        healthyUid = getIntent().getStringExtra("HealthyUID");
        uid = PrefsUtil.getString(this, "uid", "");
        username = PrefsUtil.getString(this, "username", "");
        requestPage(1, 10, selectedDate);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.public_head_back:
                finish();
                break;
            case R.id.public_rili_zuo:
                // The limit is checked on the day currently shown, before the offset moves; once
                // that day equals minDate, pressing left again only shows a toast.
                if (DateUtils.getDateByOffset(dayOffset).equals(minDate)) {
                    Toast.makeText(MesureHistoryActivity.this, R.string.no_data_in_front, Toast.LENGTH_SHORT).show();
                    return;
                }
                dayOffset--;
                selectedDate = DateUtils.getDateByOffset(dayOffset);
                dateLabel.setText(DateUtils.getDateByOffset(dayOffset));
                requestPage(1, 10, selectedDate);
                break;
            case R.id.public_rili_you:
                // Offset 0 is the upper bound, so the right arrow cannot move past the day
                // loadData starts on.
                if (dayOffset == 0) {
                    return;
                }
                dayOffset++;
                selectedDate = DateUtils.getDateByOffset(dayOffset);
                dateLabel.setText(DateUtils.getDateByOffset(dayOffset));
                requestPage(1, 10, selectedDate);
                break;
            case R.id.blood_no_data: // 暂无数据时点击重新加载
                requestPage(1, 10, selectedDate);
                break;
            // This id belongs to the calendar dialog's background layout, and only showCalendar
            // registers it, so calendarDialog is always set when this case runs.
            case R.id.rl_calendarview:
                calendarDialog.dismiss();
                break;
            case R.id.public_rili_calender:
                showCalendar();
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

    /**
     * Loads page 1 for a date and replaces the list. The progress panel and a disabled list block
     * taps until a callback calls hideLoading. c_diastolic and c_systolic are always sent as "1".
     * If the formatted text fails to parse, the previous requestBody is sent unchanged. A result
     * other than "1", or a network error, switches to the no-data state with a zeroed headline.
     */
    private void requestPage(int page, int pageSize, String date) {
        progressLayout.setVisibility(View.VISIBLE);
        listView.setEnabled(false);

        String REQ_FORMAT = "{\"c\":\"ctl000016\",\"m\":\"getHealthDataByPage\",\"data\":{\"c_uid\":\"%s\",\"c_diastolic\":\"%s\",\"c_systolic\":\"%s\",\"c_date\":%s,\"page\":%s,\"pagesize\":%s}}";
        String reqData = String.format(REQ_FORMAT, healthyUid, "1", "1", date, String.valueOf(page), String.valueOf(pageSize));
        try {
            requestBody = new JSONObject(reqData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestSender.sendBody(MesureHistoryActivity.this, WatchUtils.baseUrl, TAG, requestBody, new BaseRequest(
                MesureHistoryActivity.this, BaseRequest.successListener, BaseRequest.errorListener) {

            @Override
            public void onSuccessResponse(JSONObject jobj) {
                hideLoading();
                LogUtil.log(TAG, jobj.toString());
                String result = jobj.optString("result");
                if ("1".equals(result)) {
                    handleFirstPage(jobj);
                } else {
                    updateViewState(2);
                }
            }

            @Override
            public void onErrorResponse(NetworkError error) {
                LogUtil.log(TAG, "error");
                WatchUtils.showToast(context, R.string.net_worse_try_again);
                updateViewState(2);
                hideLoading();
            }
        });
    }

    /**
     * The adapter is reset before parsing, so stale rows never mix with the new page. The first
     * record as returned fills the headline values. A null list shows the no-data panel; an empty
     * non-null list shows the list with no rows and leaves the headline as it was.
     */
    private void handleFirstPage(JSONObject jobj) {
        adapter.reset();
        ArrayList<MeasureRecord> list = MeasureRecord.parseList(jobj);
        if (list != null) {
            updateViewState(0);
            for (int i = 0; i < list.size(); i++) {
                if (i == 0) {
                    heartText.setText(list.get(i).getHeart());
                    sbpText.setText(list.get(i).getSbp());
                    dbpText.setText(list.get(i).getDbp());
                }
                adapter.addItem(list.get(i));
                adapter.notifyDataSetChanged();
            }
        } else {
            updateViewState(1);
            adapter.clear();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Same query as requestPage with page and c_date in a different order, which does not matter
     * inside a JSON object. A result other than "1" only stops the footer and keeps the rows
     * already loaded.
     */
    private void requestNextPage(int page, int pageSize, String date) {
        progressLayout.setVisibility(View.VISIBLE);
        listView.setEnabled(false);
        String REQ_FORMAT = "{\"c\":\"ctl000016\",\"m\":\"getHealthDataByPage\",\"data\":{\"c_uid\":\"%s\",\"c_diastolic\":\"%s\",\"c_systolic\":\"%s\",\"page\":%s,\"c_date\":%s,\"pagesize\":%s}}";
        String reqData = String.format(REQ_FORMAT, healthyUid, "1", "1", String.valueOf(page), date, String.valueOf(pageSize));
        try {
            requestBody = new JSONObject(reqData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestSender.sendBody(MesureHistoryActivity.this, WatchUtils.baseUrl, TAG, requestBody, new BaseRequest(
                MesureHistoryActivity.this, BaseRequest.successListener, BaseRequest.errorListener) {

            @Override
            public void onSuccessResponse(JSONObject jobj) {
                hideLoadMore();
                LogUtil.log(TAG, jobj.toString());
                String result = jobj.optString("result");
                if ("1".equals(result)) {
                    appendPage(jobj);
                }
            }

            @Override
            public void onErrorResponse(NetworkError error) {
                WatchUtils.showToast(context, R.string.net_worse_try_again);
                LogUtil.log(TAG, "error");
                // A network error on a later page keeps the pages already loaded in view.
                updateViewState(0);
                hideLoadMore();
            }
        });
    }

    /**
     * Appends without resetting the adapter; a null list leaves both the rows and the view state
     * as they were.
     */
    private void appendPage(JSONObject jobj) {
        ArrayList<MeasureRecord> list = MeasureRecord.parseList(jobj);
        if (list != null) {
            updateViewState(0);
            for (int i = 0; i < list.size(); i++) {
                adapter.addItem(list.get(i));
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Ends a page-1 load: hides the progress panel, re-enables the list and stops the
     * pull-to-refresh spinner if it is showing.
     */
    private void hideLoading() {
        progressLayout.setVisibility(View.GONE);
        listView.setEnabled(true);
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Ends a next-page load by stopping the footer's loading state instead of the refresh spinner.
     */
    private void hideLoadMore() {
        progressLayout.setVisibility(View.GONE);
        listView.setEnabled(true);
        refreshLayout.setLoading(false);
    }

    /**
     * Position is captured as final so the positive button deletes the row that was long-pressed;
     * the negative button only lets the dialog close.
     */
    void confirmDelete(final int position) {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.dialog_prompt))
                .setMessage(getString(R.string.delete_history_tip))
                .setPositiveButton(getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteRecord(position);
                    }
                })
                .setNegativeButton(getString(R.string.dialog_no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    /**
     * The delete payload names the record only by c_uid and the row's date string. On success,
     * requestPage reloads page 1 and its callbacks hide the progress panel. On any other result or
     * a network error, the panel is hidden and the list re-enabled here.
     */
    private void deleteRecord(final int position) {
        progressLayout.setVisibility(View.VISIBLE);
        listView.setEnabled(false);
        System.out.println("长按点击到这里了 position = " + position+ " 日期 = "+adapter.getRecord(position).getDate());
        String REQ_FORMAT = "{\"c\":\"ctl000016\",\"m\":\"deleteHealthData\",\"data\":[{\"c_uid\":\"%s\",\"c_date\":\"%s\"}]}";
        String reqData = String.format(REQ_FORMAT, healthyUid, adapter.getRecord(position).getDate());
        try {
            deleteBody = new JSONObject(reqData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("长按点击到这里了 删除数据格式 = " + deleteBody.toString());
        RequestSender.sendBody(this, WatchUtils.baseUrl, TAG, deleteBody, new BaseRequest(
                this, BaseRequest.successListener, BaseRequest.errorListener) {

            @Override
            public void onSuccessResponse(JSONObject jobj) {
                LogUtil.log(TAG, jobj.toString());
                System.out.println("长按点击到这里了 删除数据回调 = " + jobj);
                String result = jobj.optString("result");
                if ("1".equals(result)) {
                    requestPage(1, 10, selectedDate);
                } else {
                    progressLayout.setVisibility(View.GONE);
                    listView.setEnabled(true);
                }
            }

            @Override
            public void onErrorResponse(NetworkError error) {
                WatchUtils.showToast(context, R.string.net_worse_try_again);
                LogUtil.log(TAG, "error");
                listView.setEnabled(true);
                progressLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Builds a new dialog on each call. Selection is limited to the range from a fixed minDate to
     * today, and selectedDate is preselected. If a parse fails, the remaining setTime calls in the
     * try block are skipped, and any calendar not yet set keeps Calendar.getInstance()'s current
     * time as its bound.
     */
    private void showCalendar() {
        minDate = "2017-02-14";
        calendarDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        calendarDialog.setContentView(R.layout.calendar_view);
        calendarView = (MaterialCalendarView) calendarDialog.findViewById(R.id.calendarView);
        calendarLayout = (RelativeLayout) calendarDialog.findViewById(R.id.rl_calendarview);
        calendarLayout.setOnClickListener(this);
        startCalendar = Calendar.getInstance();
        endCalendar = Calendar.getInstance();
        try {
            calendarView.setSelectedDate(dateFormat.parse(selectedDate));
            startCalendar.setTime(dateFormat.parse(minDate));
            endCalendar.setTime(dateFormat.parse(DateUtils.getToday()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        calendarView.state().edit().setMinimumDate(startCalendar.getTime()).commit();
        calendarView.state().edit().setMaximumDate(endCalendar.getTime()).commit();
        calendarView.setOnDateChangedListener(this);
        calendarView.setOnMonthChangedListener(this);
        calendarDialog.setCanceledOnTouchOutside(true);
        calendarDialog.show();
    }

    @Override
    public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
        // Deselection events are ignored. dayOffset is recomputed from today and the chosen day so
        // that the arrows continue from the day picked here.
        if (selected) {
            calendarDialog.dismiss();
            selectedDate = getSelectedDateString();
            dateLabel.setText(getSelectedDateString());
            dayOffset = (int) DateUtils.daysBetween(DateUtils.getToday(), getSelectedDateString());
            requestPage(1, 10, selectedDate);
            System.out.println("日历 numer = " + dayOffset);
            System.out.println("日历 getSelectedDatesString = " + getSelectedDateString());
        }
    }

    /**
     * Formats the calendar's current selection with dateFormat; with no selection it returns the
     * literal text "No Selection".
     */
    private String getSelectedDateString() {
        CalendarDay date = calendarView.getSelectedDate();
        if (date == null) {
            return "No Selection";
        }
        return dateFormat.format(date.getDate());
    }

    @Override
    public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
    }

    /**
     * Mode 0 shows the list and hides the no-data panel. Every other value zeroes the three
     * headline values and shows the no-data panel instead of the list; 1 is used for a null page-1
     * list and 2 for a failed page-1 request.
     */
    private void updateViewState(int state) {
        if (state == 0) {
            noDataLayout.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
        } else if (state == 1) {
            heartText.setText("0");
            sbpText.setText("0");
            dbpText.setText("0");
            noDataLayout.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
        } else {
            heartText.setText("0");
            sbpText.setText("0");
            dbpText.setText("0");
            noDataLayout.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
        }
    }
}
