/*
 * Lists incoming friend requests for the stored uid and lets the user accept one. onCreate wires
 * the pull-to-refresh layout, back button and adapter, then loads the list with a gFRL request;
 * pull-to-refresh repeats that same request. Tapping an item sends a uFR request with c_agree "1"
 * for that friend's id, and on a result of "1" shows a toast and closes the screen. Both requests
 * write the shared requestJson field and show the same progress bar, and each of their reply
 * callbacks calls hideLoading to clear it and the refresh spinner.
 */
package com.melrenia.yxdwatch.friend;

import com.android.volley.NetworkError;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melrenia.yxdwatch.R;
import com.melrenia.yxdwatch.application.BaseApplication;

import adapter.FriendListAdapter;

import records.FriendCountParser;

import app.net.request.BaseRequest;
import app.net.request.RequestSender;

import app.util.AppManager;
import util.Logger;
import util.PrefsUtil;
import app.util.WatchUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 好友-》新朋友，接受好友请求
 */
public class NewFriendActivity extends Activity implements SwipeRefreshLayout.OnRefreshListener,View.OnClickListener{
    /**
     * Used both as the log tag and as the request tag given to RequestSender.
     */
    private static final String logTag="NewFriend";
    private Context context;
    private AppManager appManager;
    private SwipeRefreshLayout refreshLayout;

    private ListView friendList;
    private FriendListAdapter friendAdapter;
    private LinearLayout emptyLayout;
    String userId,mobile;

    /**
     * A LinearLayout used as the loading overlay; it is shown on each send and hidden by
     * hideLoading.
     */
    private LinearLayout progressBar;
    private TextView titleView;
    /**
     * Overwritten by whichever request is built next, just before it is sent.
     */
    private JSONObject requestJson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_friend);
        context=this;
        appManager= AppManager.getInstance();
        appManager.addActivity(this);
        userId= PrefsUtil.getString(context,"uid","");
        mobile=PrefsUtil.getString(context,"mobile","");
        initViews();
        loadData();
    }

    private void initViews() {
        refreshLayout=(SwipeRefreshLayout)findViewById(R.id.swipe_new_friend);
        refreshLayout.setColorSchemeColors(Color.GRAY, Color.GREEN);
        refreshLayout.setOnRefreshListener(this);
        progressBar=(LinearLayout)findViewById(R.id.progress_bar);
        friendList=(ListView)findViewById(R.id.new_friend_list);

        titleView=(TextView)findViewById(R.id.public_head_title);

        titleView.setText(getString(R.string.care_accept_frend));
        findViewById(R.id.public_head_back).setOnClickListener(this);
        emptyLayout=(LinearLayout)findViewById(R.id.lin_new_friend_rank_frag);
        // Must run after friendList is found and before loadData, because requestFriendList starts
        // by clearing this adapter.
        setupAdapter();
    }
    /**
     * Built as a field initializer before onCreate runs; friendAdapter is read only at click time,
     * by which point setupAdapter has set it. The position indexes the adapter's own list.
     */
    private FriendListAdapter.ItemClickListener itemClickListener=new FriendListAdapter.ItemClickListener() {
        @Override
        public void onItemClick(int position, View v) {
            System.out.println("好友 他点到我了！！！222 = "+friendAdapter.getFriend(position).getFriendId());
            acceptFriend(friendAdapter.getFriend(position).getFriendId());
        }
    };
    private void loadData() {
        // The initial load follows the same path as pull-to-refresh.
        requestFriendList();
    }

    // 初始化 适配器
    void setupAdapter() {
        friendAdapter = new FriendListAdapter(this,itemClickListener);
        friendList.setAdapter(friendAdapter);
    }
    // 接受好友
    public void  acceptFriend(String fid){
        progressBar.setVisibility(View.VISIBLE);
        // c_agree is always "1" here, since this screen only accepts requests; the friend id is
        // spliced in between quotes.
        String requestbody = "{c:\"ctl000003\",m:\"uFR\",data:{c_fid:\"" + fid  + "\", c_agree:\""+"1"+"\"}}";
        try {
            requestJson = new JSONObject(requestbody);//转成json对象
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("接受好友 = "+requestJson.toString());
        BaseRequest request = new BaseRequest(this, BaseRequest.successListener, BaseRequest.errorListener) {

            @Override
            public void onSuccessResponse(JSONObject dataJson) {
                hideLoading();
                Logger.log(logTag, dataJson.toString());
                if ("1".equals(dataJson.optString("result"))) {
                    System.out.println("添加好友 成功");
                    Toast.makeText(NewFriendActivity.this,getString(R.string.already_added), Toast.LENGTH_SHORT).show();
                    // The screen closes after a single acceptance, and the list is not reloaded
                    // first.
                    finish();
                }else {
                    // A result other than "1" only hides the progress bar; no message is shown.
                    System.out.println("添加好友 网络错误");
                }
            }

            @Override
            public void onErrorResponse(NetworkError networkError) {
                WatchUtils.showToast(context, R.string.net_worse_try_again);
                Logger.log(logTag, "error");
                System.out.println("添加好友 失败");
                hideLoading();
            }
        };
        RequestSender.sendBody(this, WatchUtils.baseUrl, logTag, requestJson, request);
    }


    //  获取好友请求列表
    private void requestFriendList() {
        // Emptying the adapter before sending means a successful reply fills an empty list instead
        // of appending duplicates to the previous rows.
        friendAdapter.clearFriends();// 每次请求前先清空适配器里的数据
        progressBar.setVisibility(View.VISIBLE);
        // The stored uid goes in c_des_uid; the body is relaxed JSON that org.json accepts.
        String requestbody = "{c:\"ctl000003\",m:\"gFRL\",data:{c_des_uid:\"" + userId + "\"}}";
        try {
            requestJson = new JSONObject(requestbody);//转成json对象
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("添加好友  = "+requestJson.toString());
        BaseRequest request = new BaseRequest(this, BaseRequest.successListener, BaseRequest.errorListener) {

            @Override
            public void onSuccessResponse(JSONObject dataJson) {
                hideLoading();
                Logger.log(logTag, dataJson.toString());
                System.out.println("接受好友 = "+dataJson.toString());
                if ("1".equals(dataJson.optString("result"))) {
                    System.out.println("添加好友 成功");
                    // Tells the ranking to reload when it shows again, since a request listed
                    // here may be accepted; set only on a successful reply.
                    BaseApplication.friendDataChanged=true;
                    showFriendList(dataJson);
                } else {
                    System.out.println("添加好友 失败");
                }
            }

            @Override
            public void onErrorResponse(NetworkError networkError) {
                WatchUtils.showToast(context, R.string.net_worse_try_again);
                Logger.log(logTag, "error");
                System.out.println("添加好友 错误");
                hideLoading();
            }
        };
        RequestSender.sendBody(this, WatchUtils.baseUrl, logTag, requestJson, request);
    }

    // 显示 好友请求列表
    private void showFriendList(JSONObject dataJson){
        System.out.println("接受好友 result = "+dataJson);
        // parseList may return null; a null list and an empty list both show the empty layout.
        ArrayList<FriendCountParser> list=FriendCountParser.parseList(dataJson);
        if(list!=null){
            System.out.println("接受好友 不等于空");
            if (list.size()>0){
                emptyLayout.setVisibility(View.GONE);
                // Each friend is added and the adapter is notified after each add, so the full
                // list is shown once the loop ends.
                for (int i=0;i<list.size();i++){
                    friendAdapter.addFriend(list.get(i));
                    friendAdapter.notifyDataSetChanged();
                }
            }else{
                emptyLayout.setVisibility(View.VISIBLE);
                System.out.println("接受好友 长度 = "+list.size());
                friendAdapter.notifyDataSetChanged();
            }
        }else{
            emptyLayout.setVisibility(View.VISIBLE);
            System.out.println("添加好友 等于空了！！");
            friendAdapter.notifyDataSetChanged();
        }
    }

    // 下拉刷新
    @Override
    public void onRefresh() {
        // Same path as the first load, including clearing the current rows before the reply
        // arrives.
        requestFriendList();
    }

    private void hideLoading() {
        progressBar.setVisibility(View.GONE);
        // The spinner is stopped only when a pull started it; the progress bar is hidden in every
        // case.
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.public_head_back:
                // Closes through AppManager, the same manager this activity registered with in
                // onCreate.
                appManager.finishActivity(this);
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
