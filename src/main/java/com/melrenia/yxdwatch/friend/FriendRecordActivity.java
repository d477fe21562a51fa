/*
 * Shows the ranking history for the uid stored in preferences as a vertical list. onCreate shows a
 * loading dialog, sets up the list and posts a getHistoryRank request. A reply whose result is "1"
 * goes to showRecords, which stores data_array in recordArray. The adapter reads that field
 * directly for every row, so the array is always set before the adapter is attached. Any other
 * reply, or a network error, turns the empty text into a tap-to-retry prompt that re-sends the
 * same request, and onDestroy cancels requests still pending under the activity's tag.
 */
package com.melrenia.yxdwatch.friend;

import com.android.volley.NetworkError;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrenia.yxdwatch.R;
import com.melrenia.yxdwatch.application.BaseApplication;

import app.net.request.BaseRequest;
import app.net.request.RequestSender;

import app.util.AppManager;
import app.util.FontUtil;
import util.Logger;
import util.PrefsUtil;
import app.util.WatchUtils;

import dialog.LoadingDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendRecordActivity extends Activity implements View.OnClickListener{
    private static final String logTag = "FriendRecordActivity";
    private ImageView iconView;
    private Context context;
    private AppManager appManager;
    private String userId;
    private JSONObject requestJson;
    /**
     * Rows from the latest successful reply, indexed by adapter position; each reload replaces the
     * whole array rather than merging into it.
     */
    private JSONArray recordArray;
    private RecyclerView recordList;
    /**
     * Serves both as the no-data label and as the retry button, since tapping it re-runs
     * requestHistory.
     */
    private TextView emptyView;
    private LoadingDialog loadingDialog;
    private RecordAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_record);
        context=this;
        appManager=AppManager.getInstance();
        appManager.addActivity(this);
        // Read once here, so every later retry sends this same value.
        userId= PrefsUtil.getString(context,"uid","");
        loadingDialog=new LoadingDialog(context);
        // Shown before the request goes out; both reply callbacks dismiss it.
        loadingDialog.showLoading(getString(R.string.loading0));
        initViews();
        // initViews must run first because the reply callbacks write to emptyView and recordList.
        requestHistory();
    }

    // 初始化
    private void initViews(){
        recordList=(RecyclerView)findViewById(R.id.recycleView_friend_record);
        emptyView=(TextView)findViewById(R.id.tv_friend_record_nodata);
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);//创建配置linearLayoutManager
        recordList.setLayoutManager(linearLayoutManager);

        emptyView.setOnClickListener(this);
    }

    // 请求历史记录
    private void requestHistory(){
        // The body is relaxed JSON with unquoted keys, which the org.json parser accepts; the uid
        // is spliced in between quotes.
        String requestBody="{c:\"ctl000003\",m:\"getHistoryRank\",data:{c_uid:\""+userId+"\"}}";
        try {
            requestJson=new JSONObject(requestBody);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Callbacks touch views and the dialog; requests tagged with this activity are cancelled
        // in onDestroy so late replies are dropped.
        BaseRequest request=new BaseRequest(context,BaseRequest.successListener, BaseRequest.errorListener) {
            @Override
            public void onSuccessResponse(JSONObject dataJson) {
                Logger.log(logTag,dataJson.toString());
                // Only the string "1" counts as success; a missing result field gives "" from
                // optString and takes the retry branch.
                if ("1".equals(dataJson.optString("result"))){
                    showRecords(dataJson);
                }else{
                    emptyView.setText(R.string.click_image_refresh);
                    emptyView.setVisibility(View.VISIBLE);
                }
                // Dismissed after the views are updated, on both branches.
                loadingDialog.dismissLoading();
            }

            @Override
            public void onErrorResponse(NetworkError networkError) {
                Logger.log(logTag,"网络异常");
                WatchUtils.showToast(context, R.string.net_worse_try_again);
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setText(R.string.click_image_refresh);
                loadingDialog.dismissLoading();
            }
        };
        // This tag must match the string passed to cancelPendingRequests in onDestroy, or pending
        // replies are not cancelled.
        RequestSender.sendBody(context, WatchUtils.baseUrl,"FriendRecordActivity",requestJson,request);
    }

    // 显示历史记录
    private void showRecords(JSONObject dataJson){
        try {
            // A missing data or data_array key throws before the assignment, so the previous array
            // and views stay as they were.
            recordArray=dataJson.getJSONObject("data").getJSONArray("data_array");
            if (recordArray.length()!=0){
                emptyView.setVisibility(View.GONE);
                // The first non-empty load attaches the adapter; later loads only notify it,
                // because it rereads recordArray on every bind.
                if (adapter==null){
                    adapter=new RecordAdapter();
                    recordList.setAdapter(adapter);
                }else{
                    adapter.notifyDataSetChanged();
                }
            }else{
               // An empty array shows the no-data text, which stays clickable and so still
               // reloads.
               emptyView.setText(R.string.no_data);
                emptyView.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_friend_record_nodata:
                loadingDialog=new LoadingDialog(context);
                loadingDialog.showLoading(getString(R.string.loading0));
                requestHistory();
                break;
        }
    }

    /**
     * Looks up the four row TextViews once per holder and sets their fonts there, so recycled rows
     * keep them.
     */
    public class RecordViewHolder extends RecyclerView.ViewHolder{
        TextView dateText;
        TextView stepsText;
        TextView likesText;
        TextView rankText;

        public RecordViewHolder(View itemView) {
            super(itemView);
            dateText=(TextView)itemView.findViewById(R.id.tv_friend_record_date);
            stepsText=(TextView)itemView.findViewById(R.id.tv_friend_record_steps);
            likesText=(TextView)itemView.findViewById(R.id.tv_friend_record_likes);
            rankText=(TextView)itemView.findViewById(R.id.tv_friend_record_rank);
            stepsText.setTypeface(FontUtil.getStepsTypeface(context));
            likesText.setTypeface(FontUtil.getLikesTypeface(context));
            rankText.setTypeface(FontUtil.getStepsTypeface(context));
        }
    }

    private class RecordAdapter extends RecyclerView.Adapter{

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindRecord((RecordViewHolder) holder,position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createRecordHolder(parent,viewType);
        }

        public RecordViewHolder createRecordHolder(ViewGroup viewGroup,int viewType){
            // Inflated with no parent, so the row is not attached until RecyclerView adds it.
            return new RecordViewHolder(View.inflate(context,R.layout.friend_record_item,null));
        }

        public void bindRecord(RecordViewHolder viewHolder,int position){
            try {
                // Only the text before the first space of c_date is shown, which cuts a date-time
                // value down to its date; a value without a space is shown whole.
                viewHolder.dateText.setText(recordArray.getJSONObject(position).getString("c_date").split(" ")[0]);
                viewHolder.stepsText.setText(recordArray.getJSONObject(position).getString("c_step"));
                viewHolder.likesText.setText(recordArray.getJSONObject(position).getString("c_like_count"));
                viewHolder.rankText.setText(recordArray.getJSONObject(position).getString("c_rank"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // The count follows the current recordArray, so replacing the array and notifying is
            // enough to resize the list.
            return recordArray.length();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null!= BaseApplication.getInstance()){
            BaseApplication.getInstance().cancelPendingRequests("FriendRecordActivity");
        }
    }
}
