/*
 * Shows one friend's latest health, sport and sleep figures fetched from the server, and lets the
 * user remove that friend. onCreate shows a loading dialog, finds every view in initViews, then
 * loadFriendData reads the intent extras, sets the title and avatar and calls requestFriendInfo. A
 * reply with result "1" is passed to showFriendInfo, which copies values out of data.day_data into
 * string fields and writes each one to its views only when it passes a check. Clicks open history
 * screens for the friend's uid or confirm deletion, which sends a second request and closes the
 * screen on success. The loading dialog field is shown before each request and dismissed in that
 * request's callbacks.
 */
package com.melrenia.yxdwatch.friend;

import com.android.volley.NetworkError;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.net.request.BaseRequest;
import app.net.request.RequestSender;
import app.store.UserSettings;
import app.util.AppManager;
import app.util.DateUtils;
import app.util.EcgUtil;
import app.util.FontUtil;
import app.util.LogUtil;
import util.PrefsUtil;
import app.util.StringUtil;
import app.util.WatchUtils;

import com.lidroid.xutils.BitmapUtils;
import com.melrenia.yxdwatch.R;
import com.melrenia.yxdwatch.application.BaseApplication;
import com.melrenia.yxdwatch.healthy.blood.BloodHistoryActivity;
import com.melrenia.yxdwatch.healthy.heart.HeartHistoryActivity;
import com.melrenia.yxdwatch.healthy.mesure.MesureHistoryActivity;
import com.melrenia.yxdwatch.view.CircleImageView;

import dialog.AlertDialogBuilder;
import dialog.LoadingDialog;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Views are looked up once in initViews and kept in fields; the string fields hold values parsed
 * from the reply and stay null until their key turns up in day_data.
 */
public class FriendRankInfoActivity extends Activity implements View.OnClickListener {
    private LinearLayout headLayout;
    private CircleImageView headImage;
    private BitmapUtils bitmapUtils;
    private TextView heartText, systolicText, diastolicText, presentationText;
    AppManager appManager;
    private TextView measureHeartText, measureSbpText, measureDbpText;
    private TextView stepsText, calorieText, distanceText;
    private Context context;
    /**
     * Raw day_data values; the display checks below test these for null, empty and placeholder
     * text before touching any view.
     */
    private String stepsString, calorieString, distanceString, systolicString, diastolicString, ecgReportString;
    private Button deleteButton;
    /**
     * Ids from the intent, passed unchanged to deleteFriend as the two sides of the friendship.
     */
    private String desUid, srcUid;
    private TextView titleText;
    private TextView sportDateText, healthDateText;
    private UserSettings userSettings;
    private DecimalFormat decimalFormat;
    private LoadingDialog loadingDialog;
    /**
     * myUid comes from preferences and the rest from intent extras; myUid is compared with
     * friendUid to decide whether the delete button shows.
     */
    private String friendUid, friendHeadUrl, friendName, myUid;
    private JSONObject friendInfoRequest;
    private JSONObject deleteRequest;
    /**
     * stepsGoal is the divisor for the progress bar; friendSteps is read from the intent and only
     * logged.
     */
    private String stepsGoal, friendSteps;
    private ProgressBar stepsProgress;
    private TextView sleepHourText;
    private TextView sleepHourUnitText;
    private TextView sleepSecondText;
    private TextView sleepSecondUnitText;
    private TextView stayUpHourText;
    private TextView stayUpHourUnitText;
    private TextView stayUpSecondText;
    private TextView sleepStayUpSecondUnitText;
    private TextView sleepDateText;
    private String sleepTotalTime;
    private String stayUpTime;
    private String heartString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because every findViewById call there looks
        // inside it.
        setContentView(R.layout.activity_friend_rank_info);
        context = this;
        userSettings = new UserSettings(context);
        appManager = AppManager.getInstance();
        // Registering with AppManager lets deleteFriend close this screen later through
        // appManager.finishActivity.
        appManager.addActivity(this);
        bitmapUtils = new BitmapUtils(context);
        // Pattern with one decimal place, so 3.14 would format as 3.1.
        decimalFormat = new DecimalFormat("0.0");
        loadingDialog = new LoadingDialog(context);
        // Shown before the request is sent; requestFriendInfo's callbacks are what dismiss it.
        loadingDialog.show(getString(R.string.loading0));
        initViews();
        // Must follow initViews, since loadFriendData writes to titleText, headImage and
        // deleteButton right away.
        loadFriendData();
    }

    private void initViews() {

        headLayout = (LinearLayout) findViewById(R.id.public_user_head);
        // The shared header row is made visible here so the friend's avatar appears in it.
        headLayout.setVisibility(View.VISIBLE);

        headImage = (CircleImageView) findViewById(R.id.ci_public_user_head);

        heartText = (TextView) findViewById(R.id.friend_healthy_heart);
        systolicText = (TextView) findViewById(R.id.friend_healthy_systolic);
        diastolicText = (TextView) findViewById(R.id.friend_healthy_diastolic);
        presentationText = (TextView) findViewById(R.id.friend_healthy_presentation);

        measureHeartText = (TextView) findViewById(R.id.tv_friend_info_meause_heart);
        measureSbpText = (TextView) findViewById(R.id.tv_friend_info_meause_sbp);
        measureDbpText = (TextView) findViewById(R.id.tv_friend_info_meause_dbp);

        stepsText = (TextView) findViewById(R.id.tv_friend_info_steps);
        calorieText = (TextView) findViewById(R.id.tv_friend_info_calory);
        distanceText = (TextView) findViewById(R.id.tv_friend_info_distance);

        // Numeric values get the number typeface; for sleep the unit labels get it as well, below.
        stepsText.setTypeface(FontUtil.getNumberTypeface(context));
        calorieText.setTypeface(FontUtil.getNumberTypeface(context));
        distanceText.setTypeface(FontUtil.getNumberTypeface(context));

        //sleep
        sleepHourText = (TextView) findViewById(R.id.tv_friend_sleep_hour);
        sleepHourUnitText = (TextView) findViewById(R.id.tv_friend_sleep_hour_unit);
        sleepSecondText = (TextView) findViewById(R.id.tv_friend_sleep_second);
        sleepSecondUnitText = (TextView) findViewById(R.id.tv_friend_sleep_second_unit);

        stayUpHourText = (TextView) findViewById(R.id.tv_friend_stayup_hour);
        stayUpHourUnitText = (TextView) findViewById(R.id.tv_friend_stayup_hour_unit);
        stayUpSecondText = (TextView) findViewById(R.id.tv_friend_stayup_second);
        sleepStayUpSecondUnitText = (TextView) findViewById(R.id.tv_friend_stayup_second_unit);

        sleepHourText.setTypeface(FontUtil.getNumberTypeface(context));
        sleepSecondText.setTypeface(FontUtil.getNumberTypeface(context));
        stayUpHourText.setTypeface(FontUtil.getNumberTypeface(context));
        stayUpSecondText.setTypeface(FontUtil.getNumberTypeface(context));

        sleepHourUnitText.setTypeface(FontUtil.getNumberTypeface(context));
        sleepSecondUnitText.setTypeface(FontUtil.getNumberTypeface(context));
        stayUpHourUnitText.setTypeface(FontUtil.getNumberTypeface(context));
        sleepStayUpSecondUnitText.setTypeface(FontUtil.getNumberTypeface(context));

        deleteButton = (Button) findViewById(R.id.bton_friendinfo_delete);
        // The button is wired here but may be hidden by loadFriendData when the entry is the
        // user's own.
        deleteButton.setOnClickListener(this);

        stepsProgress = (ProgressBar) findViewById(R.id.progress_friendinfo);

        titleText = (TextView) findViewById(R.id.public_head_title);
        // All of these rows route to onClick, which branches on the view id.
        findViewById(R.id.public_head_back).setOnClickListener(this);
        findViewById(R.id.friend_healthy_heart_rela).setOnClickListener(this);
        findViewById(R.id.friend_healthy_xueya_rela).setOnClickListener(this);
        findViewById(R.id.friend_healthy_baogao_rela).setOnClickListener(this);
        findViewById(R.id.lin_friend_info_meause).setOnClickListener(this);

        sportDateText = (TextView) findViewById(R.id.tv_friendinfo_sport_date);
        healthDateText = (TextView) findViewById(R.id.tv_friendinfo_health_date);
        sleepDateText = (TextView) findViewById(R.id.tv_friendinfo_sleep_date);

    }

    private void loadFriendData() {
        // Own uid with an empty default, compared with friendUid below.
        myUid = PrefsUtil.getString(context, "uid", "");

        friendUid = getIntent().getStringExtra("friend_uid");
        friendHeadUrl = getIntent().getStringExtra("friend_head");
        friendName = getIntent().getStringExtra("friend_name");
        srcUid = getIntent().getStringExtra("friend_src_uid");
        desUid = getIntent().getStringExtra("friend_des_uid");

        friendSteps = getIntent().getStringExtra("friend_steps");
        LogUtil.log("传递过来的步数为", friendSteps);
        System.out.println("用户信息 headUrl = " + friendHeadUrl);

        titleText.setText(friendName);
        // Without a head url the bundled default picture is shown; otherwise BitmapUtils loads the
        // url into the circular view.
        if (TextUtils.isEmpty(friendHeadUrl)) {
            headImage.setImageResource(R.drawable.default_header);
        } else {
            bitmapUtils.display(headImage, friendHeadUrl);
        }

        // The reply is handled in requestFriendInfo's callbacks, which also dismiss the loading
        // dialog shown in onCreate.
        requestFriendInfo(friendUid);

        // When the friend entry is the user's own, the delete button is removed from the layout.
        if (myUid.equals(friendUid)) {
            deleteButton.setVisibility(View.GONE);
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (BaseApplication.getInstance() != null) {
            // Pending requests were tagged with logTag when sent, so closing the screen drops
            // their callbacks; a screen only left behind still gets its replies.
            BaseApplication.getInstance().cancelPendingRequests(logTag);
        }
    }

    /**
     * Tag sent with both requests in this class; onDestroy cancels by the same tag.
     */
    private static final String logTag = "FriendRankInfoActivity";

    private void requestFriendInfo(String uid) {
        // JSONObject.quote wraps the uid in quotes and escapes it, so quotes or backslashes in it
        // stay inside the string value; String.valueOf turns a null extra into the text null.
        String userInfoString = "{c:\"ctl000016\",m:\"getUserInfoNew\",data:{c_uid:" + JSONObject.quote(String.valueOf(uid)) + "}}";
        try {
            // org.json's parser accepts the unquoted keys c, m and data used in the body.
            friendInfoRequest = new JSONObject(userInfoString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("获取好友详情 上传 = " + friendInfoRequest.toString());

        // The reply goes to the anonymous BaseRequest below; logTag marks the request so onDestroy
        // can cancel it.
        RequestSender.sendBody(context, WatchUtils.baseUrl, logTag, friendInfoRequest,
                new BaseRequest(context, BaseRequest.successListener, BaseRequest.errorListener) {
                    @Override
                    public void onSuccessResponse(JSONObject response) {
                        System.out.println("获取好友详情 下发 =" + response);
                        // Only result "1" fills the screen; any other result just closes the
                        // dialog and leaves the views as laid out.
                        if ("1".equals(response.optString("result"))) {
                            LogUtil.log(logTag, "好友数据为:" + response.toString());
                            System.out.println("后台返回成功");
                            showFriendInfo(response);
                        }
                        // Runs after the result check whatever the result was, so the dialog
                        // closes after every successful reply.
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onErrorResponse(NetworkError error) {
                        System.out.println("后台返回失败");
                        // On a network error a retry toast is shown, and the dialog closes so the
                        // screen is usable again.
                        WatchUtils.showToast(context, R.string.net_worse_try_again);
                        loadingDialog.dismiss();
                    }
                });
    }

    /**
     * Reads day_data key by key into the string fields, then writes each value to its views only
     * when it holds a usable value.
     */
    private void showFriendInfo(JSONObject response) {
        System.out.println("测试数据数据  解析好友 = " + response.toString());
        // Result "0" only logs; nothing on screen changes.
        if ("0".equals(response.optString("result"))) {
            LogUtil.log(logTag, "用户不存在");
        } else if ("1".equals(response.optString("result"))) {

            // One try covers the whole parse: getJSONObject throws when data or day_data is
            // absent, which skips every later step, including the sleep placeholders.
            try {
                //解析当前的health_day_data
                if (response.getJSONObject("data").getJSONObject("day_data").has("c_heart_last")) {
                    heartString = response.optJSONObject("data").optJSONObject("day_data").getString("c_heart_last");
                }
                if (response.getJSONObject("data").getJSONObject("day_data").has("c_diastolic")) {
                    diastolicString = response.optJSONObject("data").optJSONObject("day_data").getString("c_diastolic");
                }
                if (response.getJSONObject("data").getJSONObject("day_data").has("c_systolic")) {
                    systolicString = response.optJSONObject("data").optJSONObject("day_data").getString("c_systolic");
                }
                if (response.getJSONObject("data").getJSONObject("day_data").has("c_ecg_report")) {
                    ecgReportString = response.optJSONObject("data").optJSONObject("day_data").getString("c_ecg_report");
                }
                System.out.println("测试数据数据  解析好友 healthy_heart= " + heartString);
                System.out.println("测试数据数据  解析好友 healthy_diastolic= " + diastolicString);
                System.out.println("测试数据数据  解析好友 healthy_systolic= " + systolicString);
                System.out.println("测试数据数据  解析好友 healthy_presentation= " + ecgReportString);
                // Empty text, "0" and the literal text "null" all count as no reading, so the
                // heart views keep their layout text in those cases.
                if (heartString != null && !heartString.equals("") && !heartString.equals("0") && !heartString.equals("null")) {
                    heartText.setText(heartString);
                    measureHeartText.setText(heartString);
                }
                if (systolicString != null && !systolicString.equals("") && !systolicString.equals("0") && !systolicString.equals("null")) {
                    systolicText.setText(systolicString);
                    measureSbpText.setText(systolicString);
                }
                if (diastolicString != null && !diastolicString.equals("") && !diastolicString.equals("0") && !diastolicString.equals("null")) {
                    diastolicText.setText(diastolicString);
                    measureDbpText.setText(diastolicString);
                }
                // Unlike the vital signs, a report of "0" is still passed on to EcgUtil, because
                // this check leaves "0" out.
                if (ecgReportString != null && !ecgReportString.equals("") && !ecgReportString.equals("null")) {
                    presentationText.setText(EcgUtil.getReportText(FriendRankInfoActivity.this, ecgReportString));
                }

                // The health date is shown only when the key exists and its text is not empty.
                if (response.getJSONObject("data").getJSONObject("day_data").has("c_health_date")) {
                    String healthdata_time = response.getJSONObject("data").getJSONObject("day_data").getString("c_health_date");
                    if (!StringUtil.isEmpty(healthdata_time)) {
                        healthDateText.setText(healthdata_time);
                    }
                }

                //解析当前的sportDay_data
                //计步\卡路里\距离
                if (response.getJSONObject("data").getJSONObject("day_data").has("c_distance")) {
                    distanceString = response.optJSONObject("data").optJSONObject("day_data").getString("c_distance");
                }
                if (response.getJSONObject("data").getJSONObject("day_data").has("c_calorie")) {
                    calorieString = response.optJSONObject("data").optJSONObject("day_data").getString("c_calorie");
                }
                if (response.getJSONObject("data").getJSONObject("day_data").has("c_step")) {
                    stepsString = response.optJSONObject("data").optJSONObject("day_data").getString("c_step");
                }
                if (response.getJSONObject("data").getJSONObject("day_data").has("c_ydmb")) {
                    stepsGoal = response.optJSONObject("data").optJSONObject("day_data").getString("c_ydmb");
                }

                // Progress is steps divided by goal times 100, cut to an int, e.g. 6500 steps
                // toward 10000 gives 65; a blank goal or step count leaves the bar as it is, and
                // non-numeric text throws into the outer catch.
                if (StringUtil.isBlank(stepsGoal) || StringUtil.isBlank(stepsString)) {

                } else {
                    int progress = (int) (Float
                            .parseFloat(stepsString) / Float.parseFloat(stepsGoal) * 100);
                    LogUtil.log("你骂了隔壁:", stepsString + "---" + stepsGoal + "---" + progress);
                    stepsProgress.setProgress(progress);
                }

                // The step count text is set only when it is not blank.
                if (!StringUtil.isBlank(stepsString)) {
                    stepsText.setText(stepsString);
                }

                // The server may send the distance with a "km" suffix; only the part before the
                // first "km" is kept so it can be parsed as a number below. A day without a
                // distance leaves it null.
                if (distanceString != null && distanceString.toLowerCase().contains("km")) {
                    distanceString = distanceString.toLowerCase().split("km")[0];
                }

                // Unit setting 1 keeps the kilometre text as received, minus any km suffix removed
                // above.
                if (userSettings.getDistanceUnit() == 1) {//单位为公里

                } else if (!StringUtil.isBlank(distanceString)) {//换算成英里

                    // Miles are derived from kilometres by dividing by 1.61 and keeping two
                    // decimals, e.g. "8.05" km becomes 8.05 / 1.61 = 5.00. Any unit setting other
                    // than 1 takes this branch when there is a distance to convert.
                    distanceString = WatchUtils.formatFloat(2,
                            Float.valueOf(distanceString)
                                    .floatValue() / 1.61f);

                }

                // Whatever the unit branch produced is shown only when it is not blank.
                if (!StringUtil.isBlank(distanceString)) {
                    distanceText.setText(distanceString);
                }

                // Calories are shown as received, with no unit conversion.
                if (!StringUtil.isBlank(calorieString)) {
                    calorieText.setText(calorieString);
                }


                // The sport date follows the same presence and emptiness rules as the health date.
                if (response.getJSONObject("data").getJSONObject("day_data").has("c_sport_date")) {
                    String sportdata_time = response.getJSONObject("data").getJSONObject("day_data").getString("c_sport_date");
                    if (!StringUtil.isEmpty(sportdata_time)) {
                        sportDateText.setText(sportdata_time);
                    }
                }

                //sleep decode,单位为分钟

                if (response.getJSONObject("data").getJSONObject("day_data").has("c_sleep_total_time")) {
                    sleepTotalTime = response.optJSONObject("data").optJSONObject("day_data").getString("c_sleep_total_time");
                }
                if (response.getJSONObject("data").getJSONObject("day_data").has("c_stay_up_time")) {
                    stayUpTime = response.optJSONObject("data").optJSONObject("day_data").getString("c_stay_up_time");
                }

                System.out.println("测试数据数据  解析好友 sleepToatalTime= " + sleepTotalTime);
                System.out.println("测试数据数据  解析好友 stayupTime= " + stayUpTime);

                // A missing, empty or "0" total shows the placeholder from showEmptySleep instead
                // of hours and minutes.
                if (!StringUtil.isEmpty(sleepTotalTime) && !sleepTotalTime.equals("0")) {
                    // Hours and the minutes left over both come from the minute total, e.g.
                    // 450 minutes gives 7 and 30.
                    String sleepHours = DateUtils.getHours(sleepTotalTime);
                    String sleepMinutes = DateUtils.getMinutes(sleepTotalTime);

                    sleepHourText.setText(sleepHours);
                    sleepHourUnitText.setText(R.string.hour);
                    sleepSecondText.setText(sleepMinutes);
                    sleepSecondUnitText.setText(R.string.minute);
                } else {
                    showEmptySleep();
                }

                // Stay-up time is checked separately from sleep, so one can show numbers while the
                // other shows the placeholder.
                if (!StringUtil.isEmpty(stayUpTime) && !stayUpTime.equals("0")) {
                    // Same derivation as for sleep: 90 minutes of staying up gives 1 and 30.
                    String stayUpHours = DateUtils.getHours(stayUpTime);
                    String stayUpMinutes = DateUtils.getMinutes(stayUpTime);
                    stayUpHourText.setText(stayUpHours);
                    stayUpHourUnitText.setText(R.string.hour);
                    stayUpSecondText.setText(stayUpMinutes);
                    sleepStayUpSecondUnitText.setText(R.string.minute);
                } else {
                    showEmptyStayUp();
                }

                // The sleep date is set last and only when present; a parse error earlier in the
                // try skips it.
                if (response.getJSONObject("data").getJSONObject("day_data").has("c_sleep_date")) {
                    String sleepdata_time = response.getJSONObject("data").getJSONObject("day_data").getString("c_sleep_date");
                    if (!StringUtil.isEmpty(sleepdata_time)) {
                        sleepDateText.setText(sleepdata_time);
                    }
                }


            } catch (Exception e) {
                // Any parse or number error ends filling at the step where it happens; views set
                // before it keep their new values.
                e.printStackTrace();
            }
        }
    }

    /**
     * Puts a dash pair in the hour slot and hides the minute number and both unit labels, leaving
     * a single placeholder for sleep.
     */
    private void showEmptySleep() {

        LogUtil.log("好友界面睡眠数据----------------------", "empty");

        sleepHourText.setText("- -");
        sleepHourUnitText.setVisibility(View.GONE);
        sleepSecondText.setVisibility(View.GONE);
        sleepSecondUnitText.setVisibility(View.GONE);
    }

    /**
     * Same placeholder layout as showEmptySleep, applied to the stay-up views.
     */
    private void showEmptyStayUp() {
        LogUtil.log("好友界面睡眠数据----------------------", "empty");

        stayUpHourText.setText("- -");
        stayUpHourUnitText.setVisibility(View.GONE);
        stayUpSecondText.setVisibility(View.GONE);
        sleepStayUpSecondUnitText.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Each case matches a view id that initViews registered with this listener.
        switch (v.getId()) {
            case R.id.public_head_back:
                finish();
                break;
            case R.id.bton_friendinfo_delete:
                // Deletion only starts from the confirm button; the cancel handler does nothing
                // further.
                new AlertDialogBuilder(context).builder()
                        .setMessage(R.string.delete_friend_content)
                        .setNegativeButton(R.string.dialog_no, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        })
                        .setPositiveButton(R.string.dialog_yes, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A new LoadingDialog replaces the field, so deleteFriend's
                                // callbacks dismiss this one rather than the one from onCreate.
                                loadingDialog = new LoadingDialog(context);
                                loadingDialog.show(getString(R.string.loading0));
                                // srcUid and desUid are the intent extras read in loadFriendData.
                                deleteFriend(srcUid, desUid);
                            }
                        })
                        .show();
                break;
            case R.id.friend_healthy_heart_rela:
                Intent heartIntent = new Intent(context, HeartHistoryActivity.class);
                // Each history screen gets friendUid under the extra HealthyUID.
                heartIntent.putExtra("HealthyUID", friendUid);
                startActivity(heartIntent);
                break;
            case R.id.friend_healthy_xueya_rela:
                Intent bloodPressureIntent = new Intent(context, BloodHistoryActivity.class);
                bloodPressureIntent.putExtra("HealthyUID", friendUid);
                startActivity(bloodPressureIntent);

                break;
            case R.id.lin_friend_info_meause:
                Intent measureIntent = new Intent(context, MesureHistoryActivity.class);
                measureIntent.putExtra("HealthyUID", friendUid);
                startActivity(measureIntent);
                break;
            case R.id.friend_healthy_baogao_rela:
                break;
        }
    }

    /**
     * Builds the body with both ids quoted, sends it under logTag, and on result "1" sets
     * BaseApplication.friendDataChanged before closing the screen through AppManager.
     */
    private void deleteFriend(String srcId, String desId) {
        // Each id goes through String.valueOf and JSONObject.quote, so a null id becomes the
        // quoted text null and special characters stay inside their string values.
        String deleteBody = "{c:\"ctl000003\",m:\"dFBU\",data:{c_src_uid:" + JSONObject.quote(String.valueOf(srcId))
                + ",c_des_uid:" + JSONObject.quote(String.valueOf(desId)) + "}}";
        try {
            deleteRequest = new JSONObject(deleteBody);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestSender.sendBody(context, WatchUtils.baseUrl, logTag, deleteRequest, new BaseRequest(context, BaseRequest.successListener, BaseRequest.errorListener) {
            @Override
            public void onSuccessResponse(JSONObject response) {
                // Dismissed first, so the dialog is gone whether the screen closes or stays open.
                loadingDialog.dismiss();
                LogUtil.log("删除好友结果为--------------", response.toString());
                if ("1".equals(response.optString("result"))) {
                    LogUtil.log("删除好友结果为--------------", "success");
                    // Static flag on the application class, set here only on success; this class
                    // never clears it.
                    BaseApplication.friendDataChanged = true;
                    // Closed through AppManager, where onCreate registered this screen, rather
                    // than by calling finish directly.
                    appManager.finishActivity(FriendRankInfoActivity.this);
                } else {
                    //删除失败
                    LogUtil.log("删除好友结果为--------------", "failed");
                }
            }

            @Override
            public void onErrorResponse(NetworkError error) {
                LogUtil.log("删除好友结果为--------------", "error");
                // A network error shows the same retry toast as the info request and leaves the
                // friend in place.
                WatchUtils.showToast(context, R.string.net_worse_try_again);
                loadingDialog.dismiss();
            }
        });
    }


}
