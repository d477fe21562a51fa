/*
 * Screen for finding users and sending them friend requests. Pressing the keyboard's search key in
 * either search box posts a keyword command to the server, fills the shared results list from the
 * reply, and posts to a handler that attaches a fresh adapter to the list view. Tapping a row's
 * status button when its state is "0" sends a friend request; on success the row becomes state "3"
 * and its holder is restyled. Each resume reloads the pending-request count into two badges, and
 * stopping the screen cancels requests sent under this class's tag.
 */
package com.melrenia.yxdwatch.friend;

import com.android.volley.NetworkError;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.melrenia.yxdwatch.R;
import com.melrenia.yxdwatch.application.BaseApplication;
import com.melrenia.yxdwatch.bean.ItemFriendAdd;

import records.FriendCountParser;

import app.net.request.BaseRequest;
import app.net.request.RequestSender;

import util.PrefsUtil;
import app.util.WatchUtils;
import app.util.LogUtil;
import app.util.AppManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddAndSearchActivity extends Activity implements OnClickListener {
    /**
     * Used both as the log tag and as the request tag given to RequestSender.sendBody, which is
     * the same key onStop passes to cancelPendingRequests.
     */
    private final static String TAG = "AddAndSearchActivity";

    private TextView friendSizeText;
    private LinearLayout progressBar;
    private EditText friendSearchEdit;
    private EditText addSearchEdit;
    private ListView resultList;
    private LinearLayout emptyLayout;
    private ImageView searchCancel;
    private LinearLayout fromContactLayout;
    private TextView fromContactText;
    private TextView fromSinaText;
    private TextView fromQqText;
    private TextView fromWechatText;
    private TextView newFromContactText;
    private LinearLayout newFromContactLayout;
    private LinearLayout platformLayout;
    private RelativeLayout acceptFriendsLayout;
    private TextView acceptFriendsText;
    private TextView titleText;
    private Context context;
    private String userId;
    /**
     * These request fields are rebuilt from JSON text on every call of their methods.
     * concernRequest is written by both followUser and requestFriend.
     */
    private JSONObject friendCountRequest;
    private JSONObject searchRequest;
    private JSONObject concernRequest;
    private JSONObject cancelConcernRequest;
    private AppManager appManager;

    /**
     * Static and replaced on every onCreate. The default Handler constructor binds it to the
     * looper of the thread that creates it, here the main thread, so the search callback's message
     * is handled there.
     */
    private static Handler handler;
    /**
     * The search success callback appends to whatever list this field holds. Each search replaces
     * it with a new list, and the handler builds its adapter from the list held when the message
     * runs.
     */
    private List<ItemFriendAdd> results = new ArrayList<ItemFriendAdd>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_search_friend);
        appManager = AppManager.getInstance();
        appManager.addActivity(this);
        context = this;
        // The stored "uid", or "" when none is saved. It is pasted into every request body as the
        // caller's id.
        userId = PrefsUtil.getString(context, "uid", "");

        final Dialog dglWaiting = new Dialog(context, android.R.style.Theme_Light_NoTitleBar);
        dglWaiting.setContentView(R.layout.popup_waitdialog);
        dglWaiting.getWindow().setBackgroundDrawable(new ColorDrawable());
        dglWaiting.setCanceledOnTouchOutside(false);
        // Together with setCanceledOnTouchOutside(false), this blocks the Back key as well as
        // outside touches from closing the dialog.
        dglWaiting.setCancelable(false);

        // The message's what and contents are ignored. Any message rebuilds the adapter from the
        // current results list.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                resultList.setAdapter(new SearchResultAdapter(results));
                // An empty list swaps the list view for the empty layout. The search listeners
                // reverse this before each new search, because this handler never makes the list
                // visible again.
                if (results.size() <= 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    resultList.setVisibility(View.GONE);
                }
            }
        };

        // bindViews must run before setSearchListeners because the listeners are attached to the
        // edit texts it looks up. The handler above also uses resultList, but only once a message
        // arrives.
        bindViews();
        setSearchListeners();

    }

    /**
     * Looks up every view field and registers this activity as click listener on the clickable
     * ones. onClick then dispatches on the view id.
     */
    private void bindViews() {
        friendSizeText = (TextView) this.findViewById(R.id.add_friend_size);
        progressBar = (LinearLayout) this.findViewById(R.id.progress_bar);
        friendSearchEdit = (EditText) this.findViewById(R.id.edit_friend_search);
        addSearchEdit = (EditText) this.findViewById(R.id.add_edit_search);
        resultList = (ListView) this.findViewById(R.id.lv_search_listview);
        emptyLayout = (LinearLayout) this.findViewById(R.id.ll_null_data_seek_friend);
        searchCancel = (ImageView) this.findViewById(R.id.iv_search_cancel);
        fromContactText = (TextView) this.findViewById(R.id.tv_add_from_contact);
        fromContactLayout = (LinearLayout) this.findViewById(R.id.lin_add_from_contact);
        fromSinaText = (TextView) this.findViewById(R.id.tv_add_from_sina);
        fromQqText = (TextView) this.findViewById(R.id.tv_add_from_qq);
        fromWechatText = (TextView) this.findViewById(R.id.tv_add_from_wechat);
        newFromContactText = (TextView) this.findViewById(R.id.tv_add_new_from_contact);
        newFromContactLayout = (LinearLayout) this.findViewById(R.id.lin_add_new_from_contact);
        platformLayout = (LinearLayout) this.findViewById(R.id.ll_add_seartch_platform);

        searchCancel.setOnClickListener(this);
        fromContactLayout.setOnClickListener(this);
        fromSinaText.setOnClickListener(this);
        fromQqText.setOnClickListener(this);
        fromWechatText.setOnClickListener(this);
        newFromContactText.setOnClickListener(this);
        newFromContactLayout.setOnClickListener(this);

        titleText = (TextView) this.findViewById(R.id.public_head_title);
        titleText.setText(getString(R.string.title_add_friend));

        // The back button is not stored in a field. Its clicks reach the public_head_back case in
        // onClick.
        this.findViewById(R.id.public_head_back).setOnClickListener(this);
        acceptFriendsLayout = (RelativeLayout) this.findViewById(R.id.public_accept_friends_relat);
        acceptFriendsLayout.setOnClickListener(this);
        acceptFriendsText = (TextView) this.findViewById(R.id.public_accept_friends_text);
    }

    /**
     * 设置搜索监听
     */
    private void setSearchListeners() {

        // 为我的好友搜索框
        friendSearchEdit.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action is handled and consumed by returning true. Any other
                // action returns false, so the editor's default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }
                    // Trimming turns "  bob " into "bob" and "   " into "". A blank key therefore
                    // only hides the keyboard: no request is sent and the list's visibility is
                    // left as it was.
                    String key = friendSearchEdit.getText().toString().trim();
                    if (!TextUtils.isEmpty(key)) {
                        // The list is shown before the reply arrives. A failing request then
                        // leaves the earlier adapter on screen, because the error callback posts
                        // no handler message.
                        emptyLayout.setVisibility(View.GONE);
                        resultList.setVisibility(View.VISIBLE);
                        // A new results list is started before the request so hits from an earlier
                        // key are not merged with the new ones; the adapter shown keeps the earlier
                        // list until the success callback shows the new one.
                        results = new ArrayList<ItemFriendAdd>();
                        searchFriends(key);
                    }
                    return true;
                }
                return false;
            }
        });

        // Same flow as the friend search box: hide the keyboard, skip blank keys, start a new
        // results list, and search with the trimmed key.
        addSearchEdit.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }
                    String key = addSearchEdit.getText().toString().trim();
                    if (!TextUtils.isEmpty(key)) {
                        emptyLayout.setVisibility(View.GONE);
                        resultList.setVisibility(View.VISIBLE);
                        results = new ArrayList<ItemFriendAdd>();
                        searchFriends(key);
                        System.out.println("通过关键字，调用");
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * 查询添加好友人数
     */
    private void loadFriendCount() {

        // The body uses unquoted keys and relies on org.json's tokenizer reading bare names as
        // strings. The user's id is placed between literal quotes.
        String postData = "{c:\"ctl000003\",m:\"gFRL\",data:{c_des_uid:\"" + userId + "\"}}";
        try {
            friendCountRequest = new JSONObject(postData);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // If the JSON text failed to parse, friendCountRequest keeps its earlier value, and on the
        // first call it is still null, so this line would throw.
        System.out.println("添加好友  = " + friendCountRequest.toString());
        // The activity itself is the context, and TAG is the request tag, so onStop can cancel
        // this request.
        RequestSender.sendBody(this, WatchUtils.baseUrl, TAG, friendCountRequest, new BaseRequest(this,
                BaseRequest.successListener, BaseRequest.errorListener) {
            @Override
            public void onSuccessResponse(JSONObject jsonObject) {
                // The progress bar is hidden on success and on error alike, whatever the result
                // code.
                progressBar.setVisibility(View.GONE);
                LogUtil.info(TAG, jsonObject.toString());
                // Only the string "1" counts as success. A missing "result" makes optString return
                // "", which falls into the failure log.
                if ("1".equals(jsonObject.optString("result"))) {
                    System.out.println("添加好友  成功");
                    updateFriendCount(jsonObject);
                } else {
                    System.out.println("添加好友  失败");
                }
            }

            @Override
            public void onErrorResponse(NetworkError networkError) {
                WatchUtils.showToast(context, R.string.net_worse_try_again);
                LogUtil.info(TAG, "error");
                System.out.println("添加好友  错误");
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 好友搜索
     */
    private void searchFriends(String key) {
        // the key is user input, so it is quoted and escaped as a JSON string
        String postData = "{c:\"ctl000001\",m:\"gUBK\",data:{c_uid:\"" + userId + "\",c_key:" + JSONObject.quote(key) + "}}";
        try {
            searchRequest = new JSONObject(postData);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        RequestSender.sendBody(context, WatchUtils.baseUrl, TAG, searchRequest, new BaseRequest(context,
                BaseRequest.successListener, BaseRequest.errorListener) {
            @Override
            public void onSuccessResponse(JSONObject jsonObject) {
                LogUtil.info(TAG, "------------------查找成功" + jsonObject.toString());
                System.out.println("通过关键字，搜索好友 = " + jsonObject.toString());
                // Anything other than result "1" adds nothing, so the newly started results list
                // stays empty.
                if (jsonObject.optString("result").equals("1")) {
                    try {
                        JSONArray jsonArray = jsonObject.optJSONArray("data");
                        // optString fills a missing field with "". If an element is not a JSON
                        // object, getJSONObject throws, which ends the loop; items added before it
                        // stay in the list.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject friendObject = jsonArray.getJSONObject(i);
                            ItemFriendAdd result = new ItemFriendAdd();
                            result.c_uid = friendObject.optString("c_uid");
                            result.c_name = friendObject.optString("c_name");
                            result.c_rq_state = friendObject.optString("c_rq_state");
                            result.c_head = friendObject.optString("c_head");
                            results.add(result);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Sent whether or not the result was "1". For example, a reply with result "0"
                // leaves results with 0 items, so the handler shows the empty layout.
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onErrorResponse(NetworkError networkError) {
                WatchUtils.showToast(context, R.string.net_worse_try_again);
                LogUtil.error(TAG, "------------------查找失败" + networkError);
            }
        });
    }

    /**
     * 关注好友
     */
    private void followUser(String uid, final List<ItemFriendAdd> items,
                            final int position, final ResultViewHolder holder) {
        String postData = "{c:\"ctl000003\",m:\"aFN\",data:{c_src_uid:\"" + userId
                + "\",c_des_uid:\"" + uid + "\"}}";
        try {
            concernRequest = new JSONObject(postData);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        RequestSender.sendBody(context, WatchUtils.baseUrl, TAG, concernRequest, new BaseRequest(context,
                BaseRequest.successListener, BaseRequest.errorListener) {
            @Override
            public void onSuccessResponse(JSONObject jsonObject) {
                LogUtil.info("关注好友---------------", jsonObject.toString());
                if (jsonObject.optString("result").equals("1")) {
                    holder.statusLayout.setBackgroundResource(R.drawable.black_little_corner_full);
                    holder.statusText.setText(R.string.already_concern);
                    holder.statusText.setTextColor(Color.WHITE);
                    holder.statusIcon.setImageResource(R.drawable.add_friend_right_little_icon);
                    // 设置当前选择人的状态为已关注
                    items.get(position).c_rq_state = "1";
                    // 有请求发送时
                    BaseApplication.friendDataChanged = true;
                }
            }

            @Override
            public void onErrorResponse(NetworkError networkError) {
                WatchUtils.showToast(context, R.string.net_worse_try_again);
                LogUtil.info("关注好友---------------", "失败");
            }
        });
    }

    /**
     * 取消关注
     */
    private void cancelFollow(String uid, final List<ItemFriendAdd> items,
                              final int position, final ResultViewHolder holder) {
        String postData = "{c:\"ctl000003\",m:\"dFBU\",data:{c_src_uid:\"" + userId + "\",c_des_uid:\"" + uid + "\"}}";
        try {
            cancelConcernRequest = new JSONObject(postData);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        RequestSender.sendBody(context, WatchUtils.baseUrl, TAG, cancelConcernRequest, new BaseRequest(context,
                BaseRequest.successListener, BaseRequest.errorListener) {
            @Override
            public void onSuccessResponse(JSONObject jsonObject) {
                LogUtil.info("取消关注---------------", jsonObject.toString());
                if (jsonObject.optString("result").equals("0")) {
                    holder.statusLayout.setBackgroundResource(R.drawable.black_little_corner_empty);
                    holder.statusText.setText(R.string.add);
                    holder.statusText.setTextColor(Color.BLACK);
                } else if (jsonObject.optString("result").equals("1")) {
                    holder.statusLayout.setBackgroundResource(R.drawable.black_little_corner_full);
                    holder.statusText.setText(R.string.already_added);
                    holder.statusText.setTextColor(Color.WHITE);
                } else if (jsonObject.optString("result").equals("2")) {
                    holder.statusLayout.setBackgroundResource(R.drawable.black_little_corner_new);
                    holder.statusText.setText(R.string.pending_treatment);
                    holder.statusText.setTextColor(Color.WHITE);
                } else if (jsonObject.optString("result").equals("3")) {
                    holder.statusLayout.setBackgroundResource(R.drawable.black_little_corner_new);
                    holder.statusText.setText(R.string.already_issued);
                    holder.statusText.setTextColor(Color.WHITE);
                }
            }

            @Override
            public void onErrorResponse(NetworkError networkError) {
                WatchUtils.showToast(context, R.string.net_worse_try_again);
                LogUtil.info("取消关注---------------", "失败");
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Clicks from the views registered in bindViews are dispatched by id. Three different ids
        // open NewFriendActivity.
        switch (v.getId()) {
            case R.id.lin_add_from_contact:
                showContactDialog(this);
                break;
            // Resets the screen to its starting layout: the platform and contact entries are
            // shown, the cancel icon, empty layout and result list are hidden, and both search
            // boxes are cleared. The results list itself is not cleared.
            case R.id.iv_search_cancel:
                platformLayout.setVisibility(View.VISIBLE);
                fromContactText.setVisibility(View.VISIBLE);
                fromContactLayout.setVisibility(View.VISIBLE);
                searchCancel.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE);
                resultList.setVisibility(View.GONE);
                friendSearchEdit.getText().clear();
                addSearchEdit.getText().clear();
                break;
            case R.id.public_head_back:
                // Finishing goes through AppManager, pairing with the addActivity call in
                // onCreate.
                appManager.finishActivity(this);
                break;
            case R.id.lin_add_new_from_contact:
                startActivity(new Intent(context, NewFriendActivity.class));
                break;
            case R.id.tv_add_new_from_contact:
                startActivity(new Intent(context, NewFriendActivity.class));
                break;
            case R.id.public_accept_friends_relat:
                startActivity(new Intent(context, NewFriendActivity.class));
                break;
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Cancels requests sent under TAG, so their callbacks are not delivered after the screen
        // stops. The null check skips this when no application instance is available.
        if (null != BaseApplication.getInstance()) {
            BaseApplication.getInstance().cancelPendingRequests(TAG);
        }
    }

    /**
     * Shows or hides the two pending-request badges from the parsed count. For example, a count of
     * 3 makes both badges visible with the text "3", and 0 hides them. A negative count matches
     * neither branch, so the badges keep their previous state.
     */
    private void updateFriendCount(JSONObject jsonObject) {
        System.out.println("添加好友 result  = " + jsonObject);
        int count = FriendCountParser.parseCount(jsonObject);
        if (count == 0) {
            friendSizeText.setVisibility(View.GONE);
            acceptFriendsLayout.setVisibility(View.GONE);
            acceptFriendsText.setVisibility(View.GONE);
        } else if (count >= 1) {
            friendSizeText.setVisibility(View.VISIBLE);
            friendSizeText.setText(String.valueOf(count));
            acceptFriendsLayout.setVisibility(View.VISIBLE);
            acceptFriendsText.setVisibility(View.VISIBLE);
            acceptFriendsText.setText(String.valueOf(count));
        }
        System.out.println("添加好友 数量 = " + count);
    }

    @Override
    public void onResume() {
        // The count is reloaded on every resume. Returning from NewFriendActivity, for instance,
        // refreshes the badges.
        loadFriendCount();
        super.onResume();
    }

    /**
     * 好友搜索Adapter
     *
     */
    class SearchResultAdapter extends BaseAdapter {

        /**
         * The adapter keeps the list it was given, not a copy. Each search's callback appends to
         * the same list object that its later adapter receives.
         */
        private List<ItemFriendAdd> items;

        public SearchResultAdapter(List<ItemFriendAdd> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, because items carry no numeric key.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ResultViewHolder holder;
            View view;
            // Row views are inflated only when there is no recycled view. The holder is stored as
            // the view's tag so a recycled row reuses its looked-up children.
            if (convertView == null) {
                holder = new ResultViewHolder();
                view = View.inflate(context, R.layout.add_search_friend_result_item, null);
                holder.headImage = (ImageView) view.findViewById(R.id.ci_search_friend_head);
                holder.nameText = (TextView) view.findViewById(R.id.tv_search_friend_name);
                holder.statusLayout = (RelativeLayout) view.findViewById(R.id.rl_search_friend_status);
                holder.statusIcon = (ImageView) view.findViewById(R.id.iv_search_friend_status);
                holder.statusText = (TextView) view.findViewById(R.id.tv_search_friend_status);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ResultViewHolder) view.getTag();
            }
            holder.nameText.setText(items.get(position).c_name);
            // The head image is loaded only when c_head is non-empty. A new BitmapUtils is created
            // for each bound row.
            if (!TextUtils.isEmpty(items.get(position).c_head)) {
                new BitmapUtils(context).display(holder.headImage, items.get(position).c_head);
            }
            System.out.println("搜索好友 = state = " + items.get(position).c_name + "  name = " + items.get(position).c_rq_state);
            // Maps the item's state onto the status button: "0" add (empty, black text), "1"
            // already added, "2" pending, "3" request issued. Any other value changes no styling.
            if (items.get(position).c_rq_state.equals("0")) {
                holder.statusLayout.setBackgroundResource(R.drawable.black_little_corner_empty);
                holder.statusText.setText(R.string.add);
                holder.statusText.setTextColor(Color.BLACK);

            } else if (items.get(position).c_rq_state.equals("1")) {
                holder.statusLayout.setBackgroundResource(R.drawable.black_little_corner_full);
                holder.statusText.setText(R.string.already_added);
                holder.statusText.setTextColor(Color.WHITE);

            } else if (items.get(position).c_rq_state.equals("2")) {
                holder.statusLayout.setBackgroundResource(R.drawable.black_little_corner_new);
                holder.statusText.setText(R.string.pending_treatment);
                holder.statusText.setTextColor(Color.WHITE);

            } else if (items.get(position).c_rq_state.equals("3")) {
                holder.statusLayout.setBackgroundResource(R.drawable.black_little_corner_new);
                holder.statusText.setText(R.string.already_issued);
                holder.statusText.setTextColor(Color.WHITE);
            }
            // A new listener is set on each bind, so a recycled row's button acts on the position
            // and list it now shows rather than the ones it was inflated for.
            holder.statusLayout.setOnClickListener(new FriendAddClickListener(holder, position, items));

            return view;
        }
    }

    /**
     * 添加好友Holder类
     *
     */
    private static class ResultViewHolder {
        ImageView headImage;
        TextView nameText;
        RelativeLayout statusLayout;
        TextView statusText;
        ImageView statusIcon;
    }

    /**
     * Each instance is bound to one row's holder, position and item list. The state check
     * therefore reads the item as it is when the click happens.
     */
    private class FriendAddClickListener implements OnClickListener {

        private int position;
        private List<ItemFriendAdd> items;
        private ResultViewHolder holder;

        public FriendAddClickListener(ResultViewHolder holder, int position,
                                      List<ItemFriendAdd> items) {
            this.position = position;
            this.items = items;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            // Only state "0" sends a request. After a successful request the item becomes "3", so
            // later clicks on that row only log.
            if (items.get(position).c_rq_state.equals("0")) {
                System.out.println("搜索好友 你点击到我了111 = 状态 = " + items.get(position).c_rq_state);
                requestFriend(items.get(position).c_uid,items, position, holder);
            } else {
                System.out.println("搜索好友 你点击到我了222 = 状态 = " + items.get(position).c_rq_state);
            }
        }

    }

    /**
     * 申请好友
     */
    private void requestFriend(String uid, final List<ItemFriendAdd> items, final int position, final ResultViewHolder holder) {
        String postData = "{c:\"ctl000003\",m:\"aF\",data:{c_src_uid:\"" + userId + "\",c_des_uid:\"" + uid + "\",c_message:\"" +getString(R.string.new_friend_tip)+ "\"}}";
        System.out.println("添加好友03 = uid " + userId);
        System.out.println("添加好友03 = des_uid " + uid);

        try {
            concernRequest = new JSONObject(postData);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        RequestSender.sendBody(context, WatchUtils.baseUrl, TAG, concernRequest, new BaseRequest(context,
                BaseRequest.successListener, BaseRequest.errorListener) {
            @Override
            public void onSuccessResponse(JSONObject jsonObject) {
                LogUtil.info("关注好友---------------", jsonObject.toString());
                if (jsonObject.optString("result").equals("1")) {
                    System.out.println("添加好友06 = 后台返回成功");
                    items.get(position).c_rq_state = "3";
                    holder.statusLayout.setBackgroundResource(R.drawable.black_little_corner_new);
                    holder.statusText.setText(R.string.already_issued);
                    holder.statusText.setTextColor(Color.WHITE);

                    // 有请求发送时
                    BaseApplication.friendDataChanged = true;

                }
            }

            @Override
            public void onErrorResponse(NetworkError networkError) {
                WatchUtils.showToast(context, R.string.net_worse_try_again);
                LogUtil.info("关注好友---------------", "失败");
            }
        });
    }

    /**
     * The parameter shadows the context field, so the positive button names
     * AddAndSearchActivity.this.context explicitly. The negative button's empty handler relies on
     * AlertDialog closing itself after any button press.
     */
    void showContactDialog(Context context) {
        new AlertDialog.Builder(context)
                .setTitle(getString(R.string.dialog_prompt))
                .setMessage(getString(R.string.alow_contact))
                .setPositiveButton(getString(R.string.alow),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startActivity(new Intent(AddAndSearchActivity.this.context, ContactFriendActivity.class));
                            }
                        }).setNegativeButton(getString(R.string.refuse), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
    }
}
