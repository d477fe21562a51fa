/*
 * Screen that fetches today's heart readings for the saved user, draws one red bar per value and
 * shows the last non-zero reading. The server method and the field holding the comma-separated
 * values come from two overridable hooks, so a subclass can point the same screen at a different
 * source.
 */
package com.melrenia.yxdwatch.home.heart;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.NetworkError;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.melrenia.yxdwatch.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import app.net.request.BaseRequest;
import app.net.request.RequestSender;
import app.util.DateUtils;
import app.util.WatchUtils;
import util.PrefsUtil;

/**
 * 今天的连续心率（新一代心率模式）：getcontheart 的 c_288rawdata，每个值一根柱，并显示最后一个非零值
 */
public class NewHeartRecoedActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "NewHeartRecoedActivity";

    private TextView latestText, noDataText;
    private BarChart chart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_heart_record);
        ((TextView) findViewById(R.id.public_head_title)).setText(R.string.home_heart_record_title);
        findViewById(R.id.public_head_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.heart_record_date)).setText(DateUtils.getCurrentDate());
        latestText = (TextView) findViewById(R.id.heart_record_latest);
        noDataText = (TextView) findViewById(R.id.heart_record_nodata);
        chart = (BarChart) findViewById(R.id.heart_record_chart);
        request();
    }

    /** 请求的方法名 */
    protected String method() {
        return "getcontheart";
    }

    /** 回复中逗号分隔的心率值；没有时为 "no" 或空 */
    protected String heartValues(JSONObject data) {
        return data.optString("c_288rawdata");
    }

    private void request() {
        JSONObject json = null;
        try {
            // The user id comes from the saved "uid" preference, and the date is today's, so the
            // screen always shows the current day.
            json = new JSONObject().put("c", "ctl000016").put("m", method()).put("data", new JSONObject()
                    .put("c_uid", PrefsUtil.getString(this, "uid", "")).put("c_date", DateUtils.getCurrentDate()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestSender.sendBody(this, WatchUtils.baseUrl, TAG, json, new BaseRequest(this, BaseRequest.successListener,
                BaseRequest.errorListener) {
            @Override
            public void onSuccessResponse(JSONObject response) {
                JSONObject data = response.optJSONObject("data");
                // A result other than "1", or a reply with no data object, is passed on as "" and
                // shown as no data.
                show("1".equals(response.optString("result")) && data != null ? heartValues(data) : "");
            }

            @Override
            public void onErrorResponse(NetworkError error) {
                // On a network failure only a toast appears. The chart and the no-data text stay
                // as they were.
                WatchUtils.showToast(NewHeartRecoedActivity.this, R.string.net_worse_try_again);
            }
        });
    }

    private void show(String values) {
        // "no" is the server's marker for an empty day and is treated the same as an empty string.
        if (values.equals("") || values.equals("no")) {
            noDataText.setVisibility(View.VISIBLE);
            return;
        }
        String[] hearts = values.split(",");
        ArrayList<String> xValues = new ArrayList<String>();
        ArrayList<BarEntry> entries = new ArrayList<BarEntry>();
        String latest = "0";
        for (int i = 0; i < hearts.length; i++) {
            // X labels run from 1 upward in the order of the values, so the index is the only time
            // axis.
            xValues.add(String.valueOf(i + 1));
            entries.add(new BarEntry(Float.parseFloat(hearts[i]), i));
            // Zeros still get a bar but are skipped for the latest reading. Example: "72,0,80,0"
            // draws 4 bars and shows 80.
            if (!hearts[i].trim().equals("0")) {
                latest = hearts[i].trim();
            }
        }
        BarDataSet dataSet = new BarDataSet(entries, "");
        dataSet.setColor(Color.parseColor("#E53935"));
        dataSet.setDrawValues(false);
        ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
        dataSets.add(dataSet);
        chart.setData(new BarData(xValues, dataSets));
        latestText.setText(latest);
    }

    @Override
    public void onClick(View view) {
        finish();
    }
}
