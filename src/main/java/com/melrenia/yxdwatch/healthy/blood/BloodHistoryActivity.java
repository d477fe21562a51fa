/*
 * Lists one user's blood-pressure records for one chosen day, fetched page by page from the server
 * with the getHealthDataByPage method. initData starts on today's date. The arrow buttons move
 * dayOffset by one day and the calendar dialog jumps to any day in its range; each change reloads
 * page 1 through requestHistory, whose reply replaces the list via showHistory. Pull-to-refresh
 * also reloads page 1, while scrolling to the end calls requestMoreHistory, whose reply
 * appendHistory adds to the list. A long press can delete a record, which reloads page 1 once the
 * server confirms. updateEmptyState switches between the list and a tappable empty view.
 */
package com.melrenia.yxdwatch.healthy.blood;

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

import app.net.request.BaseRequest;
import app.net.request.RequestSender;
import app.util.DateUtils;
import app.util.LogUtil;
import util.PrefsUtil;
import app.util.WatchUtils;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;
import com.melrenia.yxdwatch.R;
import com.melrenia.yxdwatch.healthy.HealthyFragment;
import com.melrenia.yxdwatch.ui.swiperefresh.RefreshLayout;

import adapter.BloodAdapter;

import records.BloodRecord;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 血压 历史记录 
 *
 */
public class BloodHistoryActivity extends Activity implements View.OnClickListener,OnDateSelectedListener, OnMonthChangedListener{

	private static final String TAG = "BloodHistory";
	/**
	 * healthyUid is the user whose records are listed, taken from the intent; uid is the logged-in
	 * user from preferences. Every request uses healthyUid, and deletion is offered only when the
	 * two match.
	 */
	private String healthyUid, uid ;
	private String username, currentDate;
	private JSONObject requestData;
	private JSONObject deleteData;
	private ListView listView;
	private RefreshLayout refreshLayout;
	private LinearLayout progressView;
	private BloodAdapter adapter;
	private TextView titleView, lastSystolicView, lastDiastolicView;
	/**
	 * The load listener sets this to listView.getCount() minus one, and the delayed next-page
	 * request then reuses it.
	 */
	int itemCount;
	/**
	 * Format for calendar dates. currentDate and DateUtils' today string are parsed with it, so
	 * they are expected in yyyy-MM-dd form.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private LinearLayout emptyView;
	/**
	 * Set by showCalendar, and also used as the lower limit for the previous-day arrow.
	 */
	private String earliestDate; // 历史最早 日期
	private RelativeLayout calendarContainer;
	Calendar startDate;  //开始时间
	Calendar endDate;  //结束时间
	private MaterialCalendarView calendarView;
	private Dialog calendarDialog;
	private TextView dateView;
	/**
	 * Offset of currentDate from today as passed to DateUtils.getDateByOffset: 0 is today, and two
	 * back taps give -2. The forward arrow adds one but stops at 0, and the calendar's maximum is
	 * today.
	 */
	private int dayOffset =  0;
	private CardView headCard;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blood_history);
		initViews();
		setupList();
		initData();
	}
	private void initViews() {

		emptyView = (LinearLayout) findViewById(R.id.blood_no_data);
		emptyView.setOnClickListener(this);
		
	    dateView = (TextView) findViewById(R.id.public_rili_data);
	    findViewById(R.id.public_rili_zuo).setOnClickListener(this);
	    findViewById(R.id.public_rili_you).setOnClickListener(this);
	    findViewById(R.id.public_rili_calender).setOnClickListener(this);
	    
		listView = (ListView) findViewById(R.id.blood_history_list);
		refreshLayout = (RefreshLayout) findViewById(R.id.swipe_blood_history);
		refreshLayout.setColorSchemeColors(Color.GRAY, Color.GREEN);
		refreshLayout.attachListView(this, listView, R.layout.listview_footer);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe always goes back to page 1 of the current day, dropping any pages
                // appended so far.
                requestHistory(1, 10,currentDate);
            }
        });
        refreshLayout.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // Worked example: 21 rows give itemCount 20, a multiple of 10, so page 20 / 10 + 1
                // = 3 is requested. 16 rows give 15, which ends loading, treating a short last
                // page as the end. Fewer than 10 records never page.
                itemCount = listView.getCount() - 1;
                if (itemCount >= 10 && itemCount % 10 == 0) {
                    // The next page is requested after 500 ms through a Handler on the thread
                    // running this listener; itemCount is read when the Runnable runs.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            requestMoreHistory(itemCount / 10 + 1,10,currentDate);
                        }
                    }, 500);
                } else {
                    refreshLayout.setLoading(false);
                }
            }
        });
        progressView = (LinearLayout) findViewById(R.id.progress_bar);
        titleView = (TextView) findViewById(R.id.public_head_title);
        titleView.setText(getString(R.string.blood_pressure));
       
        findViewById(R.id.public_head_back).setOnClickListener(this);
        lastSystolicView = (TextView) findViewById(R.id.blood_history_last1);
        lastDiastolicView = (TextView) findViewById(R.id.blood_history_last2);
        headCard = (CardView) findViewById(R.id.include_head);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
               headCard.setElevation(0f);
        }
	}
	
    void setupList() {
    	adapter = new BloodAdapter(this);
    	listView.setAdapter(adapter);
    	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				System.out.println("点到了");
				// The tapped record's date and readings go to BloodDetailsActivity as string
				// extras under the EXTRA_PUT_* keys.
				BloodRecord record = adapter.getRecord(position);
		    	 Intent intent = new Intent(BloodHistoryActivity.this,BloodDetailsActivity.class);
		         Bundle bundle = new Bundle();
		         bundle.putString(EXTRA_PUT_DATE, record.getDate());
		         bundle.putString(EXTRA_PUT_DIASTOLIC, record.getDiastolic());
		         bundle.putString(EXTRA_PUT_SYSTOLIC, record.getSystolic());
		         intent.putExtras(bundle);
		         BloodHistoryActivity.this.startActivity(intent);
			}
		});
    	// 长按点击   
    	listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,final int position, long id) {
				 // Deletion is offered only when the listed user is the logged-in user. Returning
				 // true either way consumes the long press, so no item click follows.
				 if(uid.equals(healthyUid)){   // 只有本人才能操作
		             confirmDelete(position);
				 }
				return true;
			}		
    	});
    }
    public static final String EXTRA_PUT_DATE = "blood_put_date";
    public static final String EXTRA_PUT_DIASTOLIC = "blood_put_diastolic";
    public static final String EXTRA_PUT_SYSTOLIC = "blood_put_systolic";
    void initData() {
    	// The screen always opens on today with dayOffset 0, then loads page 1 with a page size of
    	// 10.
    	currentDate = DateUtils.getToday();
    	dateView.setText(currentDate);
    	requestData = new JSONObject();
    	deleteData  = new JSONObject();
    	healthyUid = getIntent().getStringExtra(HealthyFragment.EXTRA_HEALTHY_UID);
    	uid = PrefsUtil.getString(this, "uid", "");
        username = PrefsUtil.getString(this, "username", "");
        requestHistory(1,10,currentDate);
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.public_head_back:
			finish();
			break;
		case R.id.public_rili_zuo:   //日历前一天
			// The back arrow refuses to step past earliestDate, comparing date strings. Otherwise
			// it moves one day back and reloads page 1 for that day.
			if(DateUtils.getDateByOffset(dayOffset).equals(earliestDate)){
				Toast.makeText(BloodHistoryActivity.this, R.string.no_data_in_front, Toast.LENGTH_SHORT).show();
			} else{
				dayOffset  =  dayOffset -1;
				currentDate = DateUtils.getDateByOffset(dayOffset);
		    	dateView.setText(DateUtils.getDateByOffset(dayOffset));
		    	requestHistory(1,10,currentDate);
			}
			break;
		case R.id.public_rili_you:   //日历后一天
			// Forward stepping stops at today (offset 0), so the arrows never ask for a future
			// day.
			if(dayOffset == 0){
				return;
			}else{
				dayOffset = dayOffset + 1;
				currentDate = DateUtils.getDateByOffset(dayOffset);
		    	dateView.setText(DateUtils.getDateByOffset(dayOffset));
				requestHistory(1,10,currentDate);
			}
			break;
		// The empty view doubles as a retry button for the current day.
		case R.id.blood_no_data: // 暂无数据时点击重新加载
			requestHistory(1,10,currentDate);
			break;
		// rl_calendarview is the calendar dialog's container, registered in showCalendar. A tap on
		// it closes the dialog without changing the day.
		case R.id.rl_calendarview:
			calendarDialog.dismiss();
			break;
		case R.id.public_rili_calender:
			showCalendar();
			break;
		default:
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
     * Page 1 loader, used on open, day change, swipe, retry and after a delete. It shows the
     * progress view and disables the list until the reply arrives, and both reply paths undo that
     * through hideRefreshing. The body is built by hand: c_uid and the two flags are quoted
     * strings, while c_date, page and pagesize are written unquoted.
     */
    private void requestHistory(int page, int pagsize,String requestDate) { // 获取记录 列表
        progressView.setVisibility(View.VISIBLE);
        listView.setEnabled(false);
        StringBuilder b = new StringBuilder();
		b.append("{");
			b.append("\"").append("c").append("\"").append(":").append("\"").append("ctl000016").append("\"").append(",");
			b.append("\"").append("m").append("\"").append(":").append("\"").append("getHealthDataByPage").append("\"").append(",");
			b.append("\"").append("data").append("\"").append(":").append("{");
				b.append("\"").append("c_uid").append("\"").append(":").append("\"").append(healthyUid).append("\"");
				b.append(",");
				b.append("\"").append("c_diastolic").append("\"").append(":").append("\"").append("1").append("\"");
				b.append(",");
				b.append("\"").append("c_systolic").append("\"").append(":").append("\"").append("1").append("\"");
                b.append(",");
				b.append("\"").append("c_date").append("\"").append(":").append(requestDate);
				b.append(",");
				b.append("\"").append("page").append("\"").append(":").append(String.valueOf(page));
				b.append(",");
				b.append("\"").append("pagesize").append("\"").append(":").append(String.valueOf(pagsize));
				b.append("}");
		b.append("}");
        try {
			// If the built text fails to parse, the exception is only printed and requestData
			// keeps its previous object, which is then sent.
			requestData = new JSONObject(b.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
        RequestSender.sendBody(this, WatchUtils.baseUrl, TAG,requestData, new BaseRequest(this, BaseRequest.successListener,BaseRequest.errorListener) {
                    @Override
                    public void onSuccessResponse(JSONObject jsonObj) {
                        hideRefreshing();
                        LogUtil.log(TAG, jsonObj.toString());
                        // Any result other than "1" is handled like a failure: the header readings
                        // are set to 0 and the empty view is shown.
                        if ("1".equals(jsonObj.optString("result"))) {
                            showHistory(jsonObj);
                        } else {
                        	updateEmptyState(2);
                        }
                    }
                    @Override
                    public void onErrorResponse(NetworkError volleyError) {
                        LogUtil.log(TAG, "error");
                        WatchUtils.showToast(context, R.string.net_worse_try_again);
                        updateEmptyState(2);
                        hideRefreshing();
                    }
                });
    }

    /**
     * Replaces the list: records are cleared first, then the parsed page is added. The first
     * record is taken as the latest and fills the header readings. A null parse result zeroes the
     * header and shows the empty view. An empty but non-null list shows the list area with no rows
     * and leaves the header values unchanged.
     */
    private void showHistory(JSONObject json) {
    	adapter.clearRecords();
    	ArrayList<BloodRecord> records = BloodRecord.parseList(json);
        if (records != null) {
        	updateEmptyState(0);
            for (int i = 0; i < records.size(); i++) {
	            if(i==0){ // 第一条记录 刷新到头部位置的最近记录点
	            	lastSystolicView.setText(records.get(i).getSystolic());
	            	lastDiastolicView.setText(records.get(i).getDiastolic());
	            }
                adapter.addRecord(records.get(i));
                adapter.notifyDataSetChanged();
            }
        } else { // 没有 历史记录  设置 0
        	updateEmptyState(1);
        	adapter.reset();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Same request as requestHistory with only the page number changed. The key order differs,
     * which JSON ignores. It reports through hideLoadingMore instead of hideRefreshing.
     */
    private void requestMoreHistory(int page, int pagsize, String requestDate) { // 刷新 更多列表
        progressView.setVisibility(View.VISIBLE);
        listView.setEnabled(false);
        StringBuilder b = new StringBuilder();
		b.append("{");
			b.append("\"").append("c").append("\"").append(":").append("\"").append("ctl000016").append("\"").append(",");
			b.append("\"").append("m").append("\"").append(":").append("\"").append("getHealthDataByPage").append("\"").append(",");
			b.append("\"").append("data").append("\"").append(":").append("{");
				b.append("\"").append("c_uid").append("\"").append(":").append("\"").append(healthyUid).append("\"");
				b.append(",");
				b.append("\"").append("c_diastolic").append("\"").append(":").append("\"").append("1").append("\"");
				b.append(",");
				b.append("\"").append("c_systolic").append("\"").append(":").append("\"").append("1").append("\"");
				b.append(",");
				b.append("\"").append("page").append("\"").append(":").append(String.valueOf(page));
				b.append(",");
				b.append("\"").append("c_date").append("\"").append(":").append(requestDate);
				b.append(",");
				b.append("\"").append("pagesize").append("\"").append(":").append(String.valueOf(pagsize));
				b.append("}");
		b.append("}");
        try {
			requestData = new JSONObject(b.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
        RequestSender.sendBody(this, WatchUtils.baseUrl,TAG, requestData, new BaseRequest(this, BaseRequest.successListener,BaseRequest.errorListener) {
                    @Override
                    public void onSuccessResponse(JSONObject jsonObj) {
                        hideLoadingMore();
                        LogUtil.log(TAG, jsonObj.toString());
                        // A result other than "1" only stops the footer spinner and keeps the
                        // list. It does not show the empty view as requestHistory does.
                        if ("1".equals(jsonObj.optString("result"))) {
                            appendHistory(jsonObj);
                        }
                    }
                    @Override
                    public void onErrorResponse(NetworkError volleyError) {
                        WatchUtils.showToast(context, R.string.net_worse_try_again);
                        LogUtil.log(TAG, "error");
                        // A failed load-more keeps the records already loaded in view.
                        updateEmptyState(0);
                        hideLoadingMore();
                    }
                });
    }

    /**
     * Appends the parsed page without clearing the list or touching the header readings; a null
     * parse result changes nothing.
     */
    private void appendHistory(JSONObject json) {
    	ArrayList<BloodRecord> records = BloodRecord.parseList(json);
        if (records != null) {
        	updateEmptyState(0);
            for (int i = 0; i < records.size(); i++) {
                adapter.addRecord(records.get(i));
                adapter.notifyDataSetChanged();
            }
        }
    }
    private void hideRefreshing() {
    	progressView.setVisibility(View.GONE);
        listView.setEnabled(true);
        // The swipe spinner is cleared only when active, since page 1 is also loaded without a
        // swipe, for example when the day changes.
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }
    private void hideLoadingMore() {
    	progressView.setVisibility(View.GONE);
        listView.setEnabled(true);
        // Clears the load-more state of the refresh layout that onLoad started.
        refreshLayout.setLoading(false);
    }

    /**
     * Asks before deleting; the negative button only closes the dialog. The position is kept from
     * the long press and looked up in the adapter when Yes is tapped.
     */
    void confirmDelete(final int position) { // 删除记录确认
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.dialog_prompt))
                .setMessage(getString(R.string.delete_history_tip))
                .setPositiveButton(getString(R.string.dialog_yes),new DialogInterface.OnClickListener() {
                                     public void onClick(DialogInterface dialog,int which) {
                                     deleteRecord(position);
                                    }
                                 })
                .setNegativeButton(getString(R.string.dialog_no),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int which) {
                            }
                        }).show();
    }
    /**
     * The record is identified by healthyUid and its date string, sent inside a one-element data
     * array. On success page 1 is reloaded, and the progress view stays up until that reload's
     * hideRefreshing. Otherwise the progress view is hidden and the list re-enabled with nothing
     * changed.
     */
    private void deleteRecord(int position) {  // deleteHealthData 删除记录
        progressView.setVisibility(View.VISIBLE);
        listView.setEnabled(false);
        System.out.println("长按点击到这里了 position = "+position +" 日期 = "+  adapter.getRecord(position).getDate());
        StringBuilder v =  new StringBuilder();
        v.append("{");
        	v.append("\"").append("c").append("\"").append(":").append("\"").append("ctl000016").append("\"").append(",");
        	v.append("\"").append("m").append("\"").append(":").append("\"").append("deleteHealthData").append("\"").append(",");
        	v.append("\"").append("data").append("\"").append(":");
			v.append("[{");
				v.append("\"").append("c_uid").append("\"").append(":").append("\"").append(healthyUid).append("\"");
				v.append(",");
				v.append("\"").append("c_date").append("\"").append(":").append("\"").append(adapter.getRecord(position).getDate()).append("\"");
		    v.append("}");
		v.append("]");
        v.append("}");
        try {
			this.deleteData = new JSONObject(v.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
        System.out.println("长按点击到这里了 删除数据格式 = "+ this.deleteData.toString());
        RequestSender.sendBody(this, WatchUtils.baseUrl, TAG,this.deleteData, new BaseRequest(this,BaseRequest.successListener, BaseRequest.errorListener) {
                    @Override
                    public void onSuccessResponse(JSONObject jsonObj) {
                        LogUtil.log(TAG, jsonObj.toString());
                        System.out.println("长按点击到这里了 删除数据回调 = "	+ jsonObj);
                        if ("1".equals(jsonObj.optString("result"))) {
                            requestHistory(1, 10,currentDate);
                        } else {
                            progressView.setVisibility(View.GONE);
                            listView.setEnabled(true);
                        }
                    }
                    @Override
                    public void onErrorResponse(NetworkError volleyError) {
                    	WatchUtils.showToast(context, R.string.net_worse_try_again);
                        LogUtil.log(TAG, "error");
                        listView.setEnabled(true);
                        progressView.setVisibility(View.GONE);
                    }
                });
    }
    
    /**
     * Builds a new full-screen translucent dialog each time, preselects currentDate, and limits
     * choices to the range from earliestDate to today. If currentDate fails to parse, the
     * remaining two parses are skipped, so both limits stay at the current moment.
     */
    private void showCalendar() {
    	earliestDate = "2017-02-14";
    	calendarDialog = new Dialog (this,android.R.style.Theme_Translucent_NoTitleBar);
    	calendarDialog.setContentView(R.layout.calendar_view);
    	calendarView =  (MaterialCalendarView) calendarDialog.findViewById(R.id.calendarView);
        calendarContainer = (RelativeLayout) calendarDialog.findViewById(R.id.rl_calendarview);
       	calendarContainer.setOnClickListener(this);
    	startDate = Calendar.getInstance();
    	endDate = Calendar.getInstance();  
    	 try {
    		calendarView.setSelectedDate(dateFormat.parse(currentDate));
			startDate.setTime(dateFormat.parse(earliestDate));
			endDate.setTime(dateFormat.parse(DateUtils.getToday()));
		} catch (ParseException e) {
			e.printStackTrace();
		}  	
    	calendarView.state().edit().setMinimumDate(startDate.getTime()).commit(); //限制起始时间
    	calendarView.state().edit().setMaximumDate(endDate.getTime()).commit(); //限制结束时间
    	calendarView.setOnDateChangedListener(this);
    	calendarView.setOnMonthChangedListener(this);
    	calendarDialog.setCanceledOnTouchOutside(true) ;
    	calendarDialog.show();
	}		

	@Override
	public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
	}
	
	@Override
	public void onDateSelected(@NonNull MaterialCalendarView widget,@NonNull CalendarDay date, boolean selected) {
		// Only a selection acts, not a deselection. The dialog closes and the picked day becomes
		// currentDate. dayOffset is recomputed from today so the arrows step on from that day, and
		// page 1 is loaded.
		if(selected){
			calendarDialog.dismiss();
	    	currentDate =getSelectedDateText();
			dateView.setText(getSelectedDateText());
			dayOffset = (int) DateUtils.getDaysBetween(DateUtils.getToday(), getSelectedDateText());
			requestHistory(1,10,currentDate);
			System.out.println("日历 numer = "+dayOffset);
			System.out.println("日历 getSelectedDatesString = "+getSelectedDateText());
		}
	}

	/**
	 * Formats the selected day with dateFormat. With no selection it returns the literal "No
	 * Selection" instead of a date.
	 */
	private String getSelectedDateText() {
        final CalendarDay date = calendarView.getSelectedDate();
        if (date == null) {
            return "No Selection";
        }
        return dateFormat.format(date.getDate());
    }
	
	// 0: 显示列表  1: 无数据  其他: 请求失败
	private void  updateEmptyState(int mode){
		// Mode 0 hides the empty view and shows the list. Mode 1 and any other value act alike:
		// the header readings become "0" and the empty view replaces the list.
		if(mode==0){
			emptyView.setVisibility(View.GONE);
			refreshLayout.setVisibility(View.VISIBLE);
		} else if(mode==1){
			lastSystolicView.setText("0");
    	    lastDiastolicView.setText("0");
			emptyView.setVisibility(View.VISIBLE);
			refreshLayout.setVisibility(View.GONE);
			
		} else{
			lastSystolicView.setText("0");
    	    lastDiastolicView.setText("0");
			emptyView.setVisibility(View.VISIBLE);
			refreshLayout.setVisibility(View.GONE);
		}
	}
}
