/*
 * Presents the entry screen where a user picks account login, registration, or sign-in through a
 * third-party platform handled by the Umeng social SDK. A platform tap goes through
 * loginWithPlatform to UMShareAPI, whose callbacks in umAuthListener show a loading dialog and
 * collect the uid, token, name and avatar URL. These values, together with the device details
 * gathered once in initDeviceInfo, go to postThirdPartyLogin, which posts a JSON request tagged
 * with TAG. When the server returns result "1", handleLoginResponse copies the returned profile
 * into preferences and the local user database. It then opens either profile setup or the home
 * screen and closes the activities tracked by AppManager. The loadingDialog field is shared across
 * these steps: it is created when authorization starts and dismissed when authorization fails or
 * is cancelled, or when the server replies.
 */
package com.melrenia.yxdwatch;

import com.android.volley.NetworkError;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.melrenia.yxdwatch.application.BaseApplication;
import com.melrenia.yxdwatch.register.EmailRegistActivity;
import com.melrenia.yxdwatch.register.RegistActivity;
import com.melrenia.yxdwatch.setting.PrivacyProtocolActivity;
import com.melrenia.yxdwatch.setting.ProfileInitActivity;
import com.melrenia.yxdwatch.setting.UserProtocolActivity;

import app.net.request.BaseRequest;
import app.net.request.RequestSender;
import app.store.AppPreferences;
import app.util.AppManager;
import util.PrefsUtil;
import app.util.StringUtil;
import app.util.WatchUtils;

import database.UserDatabase;

import dialog.LoadingDialog;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：注册登陆页面
 */

public class EasyLoginActivity extends Activity implements View.OnClickListener {
    /**
     * Passed to RequestSender with the login request and to cancelPendingRequests in onStop, so
     * both calls refer to the same group of requests.
     */
    public static final String TAG = "EasyLoginActivity";
    /**
     * The activity itself, kept for the constructors, toasts and intents that need a Context,
     * including those inside the anonymous listeners below.
     */
    private Context context;
    /**
     * Panel of platform buttons, shown by tv_easy_more and hidden again by more_platform_back.
     */
    private LinearLayout moreLoginLayout;
    /**
     * Replaced with a new dialog in umAuthListener.onStart for each authorization attempt; the
     * callbacks that dismiss it rely on onStart having set it first.
     */
    private LoadingDialog loadingDialog;
    /**
     * Receives the wear direction, height, weight, mobile number and logged-in flag written after
     * a successful login.
     */
    private AppPreferences userPreference;
    /**
     * Local user table; handleLoginResponse inserts the returned profile into it only when its uid
     * query yields "-1".
     */
    private UserDatabase databaseHelper;
    /**
     * Shared activity tracker. This screen registers with it in onCreate, so finishAllActivities
     * closes this screen too, either after login or on a quick second back press.
     */
    private AppManager exitManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because findViewById searches it.
        setContentView(R.layout.activity_easy_login);
        context = this;
        // context is assigned first because the database and preference helpers are built from it.
        databaseHelper = new UserDatabase(context);
        exitManager = AppManager.getInstance();
        exitManager.addActivity(this);
        userPreference = new AppPreferences(this);
        initViews();
        // Fills the device fields read by postThirdPartyLogin; this runs once per creation, so
        // those values stay fixed for the life of the screen.
        initDeviceInfo();
    }


    /**
     * Routes every clickable view to onClick; only moreLoginLayout is kept as a field, because
     * onClick toggles its visibility.
     */
    private void initViews() {
        moreLoginLayout = (LinearLayout) findViewById(R.id.lin_more_login);
        findViewById(R.id.tv_easy_login).setOnClickListener(this);
        findViewById(R.id.tv_easy_regist).setOnClickListener(this);
        findViewById(R.id.tv_easy_more).setOnClickListener(this);
        findViewById(R.id.more_platform_back).setOnClickListener(this);
        findViewById(R.id.more_platform_wechat).setOnClickListener(this);
        findViewById(R.id.more_platform_qq).setOnClickListener(this);
        findViewById(R.id.more_platform_linkedin).setOnClickListener(this);
        findViewById(R.id.more_platform_twitter).setOnClickListener(this);
        findViewById(R.id.more_platform_facebook).setOnClickListener(this);
        findViewById(R.id.tv_user).setOnClickListener(this);
        findViewById(R.id.tv_privacy).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // One Intent is prepared up front and filled only by the branches that navigate; the two
        // protocol branches replace it with a new one.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.tv_easy_login:
                intent.setClass(context, LoginActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_easy_regist:
                // The registration form is chosen by locale: a Chinese locale opens
                // RegistActivity, and any other locale opens EmailRegistActivity.
                if (WatchUtils.isChineseLocale(context)) {
                    intent.setClass(context, RegistActivity.class);
                    startActivity(intent);
                } else {
                    intent.setClass(context, EmailRegistActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.tv_easy_more:
                moreLoginLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.more_platform_back:
                moreLoginLayout.setVisibility(View.GONE);
                break;
            case R.id.more_platform_sina:
                System.out.println("第三方登录  新浪");
                break;
            case R.id.more_platform_wechat:
                System.out.println("第三方登录 微信");
                // WEIXIN and QQ go straight to authorization, without the installed-app check used
                // by the three platforms below.
                loginWithPlatform(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.more_platform_qq:
                System.out.println("第三方登录  QQ");
                loginWithPlatform(SHARE_MEDIA.QQ);
                break;
            case R.id.more_platform_linkedin:
                System.out.println("第三方登录  领英");
                // Authorization starts only if isLinkedInInstalled finds a matching non-system
                // package; otherwise a not_installed toast is shown and nothing else happens.
                if (isLinkedInInstalled()) {
                    loginWithPlatform(SHARE_MEDIA.LINKEDIN);
                } else {
                    Toast.makeText(this, getText(R.string.not_installed), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.more_platform_twitter:
                System.out.println("第三方登录  推特 ");
                // Same gate as above, using isTwitterInstalled.
                if (isTwitterInstalled()) {
                    loginWithPlatform(SHARE_MEDIA.TWITTER);
                } else {
                    Toast.makeText(this, getText(R.string.not_installed), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.more_platform_facebook:
                System.out.println("第三方登录  脸书");
                // Same gate, using isFacebookInstalled, which accepts either of two package names.
                if (isFacebookInstalled()) {
                    loginWithPlatform(SHARE_MEDIA.FACEBOOK);
                } else {
                    Toast.makeText(this, getText(R.string.not_installed), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_user:
                intent = new Intent(context, UserProtocolActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_privacy:
                intent = new Intent(context, PrivacyProtocolActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Asks UMShareAPI for the user's info on the given platform; the result arrives later through
     * umAuthListener rather than as a return value.
     */
    void loginWithPlatform(SHARE_MEDIA platform) {
        UMShareAPI.get(this).getPlatformInfo(this, platform, umAuthListener);
    }

    /**
     * A single listener is shared by every platform login; the platform arrives as share_media,
     * which decides the field names used in the request.
     */
    UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            // A fresh dialog is created for each attempt, so the field always points at the dialog
            // of the latest authorization.
            loadingDialog = new LoadingDialog(context);
            loadingDialog.show(getString(R.string.loading0));
            System.out.println("第三方登录 监听方法 = onStart");
        }

        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
            System.out.println("第三方登录 监听方法 = onComplete() = platform  = " + share_media.toString());
            String Um_platform = "";
            String Um_uid = "";
            String Um_token = "";
            String Um_head_name = "";
            String Um_head_url = "";
            // Picks four known keys from the platform's map and ignores any others. The token may
            // arrive as either access_token or accessToken, and both go to Um_token. If both are
            // present, the one iterated last wins.
            for (String key : map.keySet()) {
                if (key.equals("uid")) {
                    Um_uid = map.get(key);
                } else if (key.equals("access_token") || key.equals("accessToken")) {
                    Um_token = map.get(key);
                } else if (key.equals("name")) {
                    Um_head_name = map.get(key);
                } else if (key.equals("iconurl")) {
                    Um_head_url = map.get(key);
                }
            }
            // The platform's enum name is sent as c_reg_src, so the server learns which
            // SHARE_MEDIA value was used.
            Um_platform = share_media.toString();
            System.out.println("第三方登录 监听方法 = Um_platform  = " + Um_platform);
            System.out.println("第三方登录 监听方法 = Um_uid  = " + Um_uid);
            // The token is printed only as "***" or as empty, so the log shows whether a token
            // exists but not its value.
            System.out.println("第三方登录 监听方法 = Um_token  = " + (TextUtils.isEmpty(Um_token) ? "" : "***"));
            System.out.println("第三方登录 监听方法 = Um_head_name  = " + Um_head_name);
            System.out.println("第三方登录 监听方法 = Um_head_url  = " + Um_head_url);
            // map.get can return null for a key whose value is null; these lines turn such values
            // into "" before they reach the request builder.
            if (Um_uid == null) Um_uid = "";
            if (Um_token == null) Um_token = "";
            if (Um_head_name == null) Um_head_name = "";
            if (Um_head_url == null) Um_head_url = "";
            // Each supported platform selects its own pair of field names. For example, QQ sends
            // the uid under c_platform_only_qq_id and the token under c_qq_sys_token. Any other
            // SHARE_MEDIA value sends no request.
            switch (share_media) {
                case QQ:
                    postThirdPartyLogin(Um_head_name, Um_head_url, Um_platform, qqIdKey, Um_uid, qqTokenKey, Um_token);
                    break;
                case WEIXIN:
                    postThirdPartyLogin(Um_head_name, Um_head_url, Um_platform, weixinIdKey, Um_uid, weixinTokenKey, Um_token);
                    break;
                case LINKEDIN:
                    postThirdPartyLogin(Um_head_name, Um_head_url, Um_platform, linkedinIdKey, Um_uid, linkedinTokenKey, Um_token);
                    break;
                case TWITTER:
                    postThirdPartyLogin(Um_head_name, Um_head_url, Um_platform, twitterIdKey, Um_uid, twitterTokenKey, Um_token);
                    break;
                case FACEBOOK:
                    postThirdPartyLogin(Um_head_name, Um_head_url, Um_platform, facebookIdKey, Um_uid, facebookTokenKey, Um_token);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            System.out.println("第三方登录 监听方法 = onError");
            // Ends the attempt begun in onStart: dismisses its dialog and reports that permission
            // was not granted; no request is sent.
            loadingDialog.dismiss();
            Toast.makeText(EasyLoginActivity.this, getString(R.string.privilege_grant_failed), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            System.out.println("第三方登录 监听方法 = onCancel");
            // Cancellation is handled like an error, but with its own message.
            loadingDialog.dismiss();
            Toast.makeText(EasyLoginActivity.this, getString(R.string.authorization_cancel), Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to UMShareAPI, so an authorization that went through another
        // activity can finish and reach umAuthListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }


    /**
     * These device strings are filled by initDeviceInfo and later read by postThirdPartyLogin.
     */
    String phoneBrand, deviceModel;//手机品牌  手机型号
    /**
     * Brand and model joined by two spaces; for example, brand "A" and model "B1" give "A  B1",
     * which is sent as c_eq_type.
     */
    String deviceModelLabel;//手机品牌 + 手机型号
    String osVersion; //系统版本号
    String appVersion;//app版本号
    String networkType;
    /**
     * Always set to "" in initDeviceInfo, so c_imei is sent as an empty string.
     */
    String deviceImei;//设备IMEI
    String extraInfo;
    /**
     * Read from the UMENG_CHANNEL meta-data entry and sent as c_market_sources.
     */
    String marketChannel;//第三方平台的来源   umeng channel
    String emptyValue;//空值

    private void initDeviceInfo() {
        deviceImei = "";
        deviceModelLabel = Build.BRAND + "  " + Build.MODEL;
        osVersion = Build.VERSION.RELEASE;
        appVersion = WatchUtils.getAppVersionName(context);
        phoneBrand = Build.BRAND;
        deviceModel = Build.MODEL;
        // networkType is not used in the request.
        networkType = WatchUtils.getNetworkType(context);
        emptyValue = "";
        // WatchUtils.getMetaData looks up the channel under this exact meta-data name.
        marketChannel = WatchUtils.getMetaData(context, "UMENG_CHANNEL");

        // These fields are sent in the request; any value that StringUtil.isEmpty rejects becomes
        // "", so the request never contains the text "null" for them.
        if (StringUtil.isEmpty(deviceImei)) deviceImei = "";
        if (StringUtil.isEmpty(deviceModelLabel)) deviceModelLabel = "";
        if (StringUtil.isEmpty(osVersion)) osVersion = "";
        if (StringUtil.isEmpty(appVersion)) appVersion = "";
        if (StringUtil.isEmpty(marketChannel)) marketChannel = "";
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Checked because the application instance is obtained statically and might not be
        // available.
        if (BaseApplication.getInstance() != null) {
            // This screen's pending requests are cancelled on every stop, not only when finishing.
            BaseApplication.getInstance().cancelPendingRequests(TAG);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the UMShareAPI resources tied to this activity, pairing with the
        // UMShareAPI.get(this) calls made above.
        UMShareAPI.get(this).release();
    }


    /**
     * Server field names for each platform's uid and token. onComplete picks one pair by
     * SHARE_MEDIA, and postThirdPartyLogin uses the pair as keys in the data object, not as
     * values.
     */
    String qqIdKey = "c_platform_only_qq_id";
    String qqTokenKey = "c_qq_sys_token";
    String weixinIdKey = "c_platform_only_weixin_id";
    String weixinTokenKey = "c_weixin_sys_token";
    String linkedinIdKey = "c_platform_only_linkedin_id";
    String linkedinTokenKey = "c_linkedin_sys_token";
    String twitterIdKey = "c_platform_only_twitter_id";
    String twitterTokenKey = "c_twitter_sys_token";
    String facebookIdKey = "c_platform_only_facebook_id";
    String facebookTokenKey = "c_facebook_sys_token";

    /**
     * Builds the login request as JSON text with unquoted keys, which JSONObject's lenient parser
     * accepts, then sends it with RequestSender. The name, avatar URL, uid and token pass through
     * JSONObject.quote, which adds the surrounding quotes and escapes their contents. t carries
     * the current time in milliseconds. The profile fields are sent empty, except c_ydmb, which is
     * fixed at "10000", and c_offer, which is "Android".
     */
    private void postThirdPartyLogin(String Um_head_name, String Um_head_url,
                                     String Um_platform, String platform_idKey, String Um_uid,
                                     String token_key, String Um_token) {
        String requestBody = "{c:\"ctl000001\",m:\"gLTNB\",t:\"" + String.valueOf(System.currentTimeMillis()) + "\",data:{"
                + "c_name:" + JSONObject.quote(Um_head_name) + ","//发送登录接口
                + "c_head:" + JSONObject.quote(Um_head_url) + ","
                + "c_eq_type:\"" + deviceModelLabel + "\","//手机品牌  手机型号
                + "c_eq_os:\"" + osVersion + "\","//系统版本号
                + "c_imei:\"" + deviceImei + "\","// 设备IMEI
                + "c_app_version:\"" + appVersion + "\","//app 版本号
                + "c_phone_type:\"" + phoneBrand + "\","//手机品牌
                + "c_market_sources:\"" + marketChannel + "\","//第三方平台来源
                + "c_offer:" + "\"" + "Android" + "\","// Offer
                + "c_sex:" + "\"" + "" + "\","
                + "c_city:" + "\"" + "" + "\","//city
                + "c_province:" + "\"" + "" + "\","//province
                + "c_ydmb:\"10000\","//运动目标
                + "c_height:" + "\"" + "" + "\","//身高
                + "c_weight:" + "\"" + "" + "\","//体重
                + "c_birthday:" + "\"" + "" + "\","//生日
                + "c_reg_src:" + "\"" + Um_platform + "\"" + ","//用户来源 新浪/微信

                + platform_idKey + ":" + JSONObject.quote(Um_uid) + ","
                + token_key + ":" + JSONObject.quote(Um_token) + "}}";
        JSONObject obj = null;
        try {
            // Parsing turns the assembled text into the JSONObject that RequestSender.sendBody
            // takes.
            obj = new JSONObject(requestBody);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The request is sent under TAG, so onStop's cancelPendingRequests(TAG) applies to it.
        RequestSender.sendBody(context, WatchUtils.baseUrl, EasyLoginActivity.TAG, obj, new BaseRequest(context, BaseRequest.successListener, BaseRequest.errorListener) {
            @Override
            public void onSuccessResponse(JSONObject response) {
                // Only a result of "1" counts as success. optString returns "" when result is
                // missing, so that case falls into the login_defeat branch.
                if (response.optString("result").equals("1")) {
                    handleLoginResponse(response);
                } else {
                    loadingDialog.dismiss();
                    Toast.makeText(context, R.string.login_defeat, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onErrorResponse(NetworkError error) {
                // On a network failure, the dialog is dismissed and the user is prompted to retry;
                // no stored state changes.
                loadingDialog.dismiss();
                Toast.makeText(context, R.string.net_worse_try_again, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 处理后期逻辑
     */
    private void handleLoginResponse(JSONObject response) {
        // Every field starts as "" and stays "" when data lacks the key or holds JSON null, since
        // isNull is true in both cases. Otherwise optString gives the value's text form, so a
        // numeric 170 becomes "170".
        String uid = ""; /*用户ID*/
        String username = ""; /* 用户昵称 */
        String birthday = ""; /* 生日 */
        String height = ""; /* 身高 */
        String weight = ""; /* 体重 */
        String sex = ""; /* 性别 */
        String mobile = ""; /* 手机号 */
        String calorieTarget = ""; /* 卡路里目标值 */
        String nickname = ""; /* 昵称 */
        String registTime = "";
        String wearWay = ""; // "c_wear_way":"用户佩戴方向"
        // Derived from birthday further down; it stays "" when no birthday is returned.
        String year = "";

        // Every read calls optJSONObject("data") again, so this method relies on a successful
        // response carrying a data object.
        if (response.optJSONObject("data").isNull("c_uid")) {
            uid = "";
        } else {
            uid = response.optJSONObject("data").optString("c_uid");
        }
        if (response.optJSONObject("data").isNull("c_name")) {
            username = "";
        } else {
            username = response.optJSONObject("data").optString("c_name");
        }
        if (response.optJSONObject("data").isNull("c_birthday")) {
            birthday = "";
        } else {
            birthday = response.optJSONObject("data").optString("c_birthday");
        }
        if (response.optJSONObject("data").isNull("c_height")) {
            height = "";
        } else {
            height = response.optJSONObject("data").optString("c_height");
        }
        if (response.optJSONObject("data").isNull("c_weight")) {
            weight = "";
        } else {
            weight = response.optJSONObject("data").optString("c_weight");
        }
        if (response.optJSONObject("data").isNull("c_sex")) {
            sex = "";
        } else {
            sex = response.optJSONObject("data").optString("c_sex");
        }
        if (response.optJSONObject("data").isNull("c_mobile")) {
            mobile = "";
        } else {
            mobile = response.optJSONObject("data").optString("c_mobile");
        }
        if (response.optJSONObject("data").isNull("calory_target")) {
            calorieTarget = "";
        } else {
            calorieTarget = response.optJSONObject("data").optString("calory_target");
        }
        if (response.optJSONObject("data").isNull("c_nick")) {
            nickname = "";
        } else {
            nickname = response.optJSONObject("data").optString("c_nick");
        }
        if (response.optJSONObject("data").isNull("c_crt_tm")) {
            registTime = "";
        } else {
            registTime = response.optJSONObject("data").optString("c_crt_tm");
        }
        if (response.optJSONObject("data").isNull("c_blood_pressure_level")) {
            //血压档
        } else {
            response.optJSONObject("data").optString("c_blood_pressure_level");
        }
        if (response.optJSONObject("data").isNull("c_calibration_heart")) {
            // c_calibration_heart 最近一次校准心率值
        } else {
            response.optJSONObject("data").optString("c_calibration_heart");
        }
        if (response.optJSONObject("data").isNull("c_calibration_diastolic")) {
            //c_calibration_ diastolic 最近一次校准舒张值
        } else {
            response.optJSONObject("data").optString("c_calibration_diastolic");
        }
        if (response.optJSONObject("data").isNull("c_calibration_systolic")) {
            //c_calibration_ systolic 最近一次校准收缩值
        } else {
            response.optJSONObject("data").optString("c_calibration_systolic");
        }
        if (response.optJSONObject("data").isNull("c_wear_way")) {
            wearWay = "";
        } else {
            wearWay = response.optJSONObject("data").optString("c_wear_way");
        }
        System.out.println("第三方登录   uid = " + uid);
        System.out.println("第三方登录   username = " + username);
        System.out.println("第三方登录   birthday = " + birthday);
        System.out.println("第三方登录   height = " + height);
        System.out.println("第三方登录   weight = " + weight);
        System.out.println("第三方登录   sex = " + sex);
        System.out.println("第三方登录   mobile = " + mobile);
        System.out.println("第三方登录   calory_target = " + calorieTarget);
        System.out.println("第三方登录   nickname = " + nickname);
        System.out.println("第三方登录   registTime = " + registTime);
        // Only the exact string "0" maps to wear way 0; any other value, including "" when the
        // field is absent, maps to 1.
        if (wearWay.equals("0")) {
            userPreference.setWearWay(0);
        } else {
            userPreference.setWearWay(1);
        }
        // A value such as "170.5" or "65kg" is stored as its whole number (a "kg" suffix cut off);
        // only non-empty values other than "0" reach it.
        if (height != null && !height.equals("") && !height.equals("0")) {
            userPreference.setHeight((int) Float.parseFloat(height));
        }
        if (weight != null && !weight.equals("") && !weight.equals("0")) {
            userPreference.setWeight((int) Float.parseFloat(weight.toLowerCase().split("kg")[0]));
        }
        // The string kept for prefs and the database is normalised as well. "65kg" becomes "65"
        // and "65.8" becomes "65", but "65.5kg" stays "65.5" while setWeight received 65. An empty
        // weight stays "".
        if (!TextUtils.isEmpty(weight)) {
            if (weight.toLowerCase().contains("kg")) {
                weight = weight.split("kg")[0];
            } else {
                weight = ((int) Float.parseFloat(weight)) + "";
            }
        }

        // A dashed birthday keeps its form, and the year is the part before the first dash:
        // "1990-05-03" gives "1990". A dotted birthday is rewritten with dashes: "1990.5.3" gives
        // year "1990" and birthday "1990-5-3". The dotted branch reads three parts.
        if (!TextUtils.isEmpty(birthday)) {
            if (birthday.contains("-")) {
                year = birthday.split("-")[0];
            } else {
                year = birthday.split("\\.")[0];
                birthday = birthday.split("\\.")[0] + "-" + birthday.split("\\.")[1] + "-" + birthday.split("\\.")[2];
            }
        }

        // Height is stored here as the raw string, while setHeight above received the truncated
        // integer. The mobile number goes to both userPreference and PrefsUtil.
        PrefsUtil.put(context, "registTime", registTime);
        PrefsUtil.put(context, "uid", uid);
        PrefsUtil.put(context, "username", username);
        PrefsUtil.put(context, "birthday", birthday);
        PrefsUtil.put(context, "height", height);
        PrefsUtil.put(context, "weight", weight);
        PrefsUtil.put(context, "sex", sex);
        userPreference.setMobile(mobile);
        PrefsUtil.put(context, "mobile", mobile);
        PrefsUtil.put(context, "calory_target", calorieTarget);
        PrefsUtil.put(context, "nickname", nickname);
        PrefsUtil.put(context, "year", year);

        // The dialog is closed before the database and navigation steps, since this activity is
        // about to be finished.
        loadingDialog.dismiss();

        // A platform login carries no password, so any stored password is reset to "".
        PrefsUtil.put(context, "password", "");
        // Only the first value of the uid query is checked. When it is "-1", a row built from the
        // response is saved with that value, with the mobile number under "number" and the calorie
        // target under "target". Otherwise the existing row is left unchanged.
        List<String> values = databaseHelper.query(new String[]{"uid"});
        String Query_uid = values.get(0);
        if (Query_uid.equals("-1")) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("uid", uid);
            contentValues.put("height", height);
            contentValues.put("weight", weight);
            contentValues.put("sex", sex);
            contentValues.put("birthday", birthday);
            contentValues.put("nickname", nickname);
            contentValues.put("number", mobile);
            contentValues.put("target", calorieTarget);
            databaseHelper.save(Query_uid, contentValues);
        }

        System.out.println("第三方登录 = height = " + height);

        // A height of "0" or "10" is handled like a missing one and sends the user to profile setup
        // instead of the home screen; the logged-in flag is set only on the home path.
        if (height == null || height.equals("") || height.equals("0") || height.equals("10")) {
            // ProfileInitActivity receives intent_type "1" and the platform user name through the
            // extras bundle.
            Intent intent = new Intent(this, ProfileInitActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("intent_type", "1");
            bundle.putString("intent_name", username);
            intent.putExtras(bundle);
            startActivity(intent);
            // This screen is one of the activities registered with AppManager, so it closes too,
            // and pressing back on the next screen does not return here.
            exitManager.finishAllActivities();
        } else {
            Toast.makeText(context, R.string.login_ok, Toast.LENGTH_SHORT).show();
            // The flag is written just before HomeActivity starts, and only on this path.
            userPreference.setLoggedIn(true);
            startActivity(new Intent(this, HomeActivity.class));
            exitManager.finishAllActivities();
        }
        System.out.println("第三方登录   结束 = ");

    }

    /**
     * Time of the last back press that showed the exit hint; 0 means no hint has been shown yet.
     */
    private long lastBackPressTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back press shows the exit hint unless the last hint was under 2000 ms ago, in which
        // case every tracked activity is finished. For example, presses at 0 ms and 1500 ms exit
        // the app, while presses 2500 ms apart only show the hint again. Returning true consumes
        // the key, so the default back handling never closes this screen on its own.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                Toast.makeText(getApplicationContext(), R.string.out_app, Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
            } else {
                exitManager.finishAllActivities();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Scans the installed packages, skipping those with FLAG_SYSTEM set, and returns true at the
     * first one whose name equals either listed package name. A matching app installed as a system
     * package is therefore not counted. Each non-system package name is printed as it is checked.
     */
    private boolean isFacebookInstalled() {
        boolean isFacebook = false;
        PackageManager packageManager = getPackageManager();
        List<PackageInfo> pkgList = packageManager.getInstalledPackages(0);
        for (int i = 0; i < pkgList.size(); i++) {
            PackageInfo pI = pkgList.get(i);
            if ((pI.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                if (pI.packageName != null && !pI.packageName.equals("")) {
                    System.out.println("第三方登录需要 = i = " + i + "  page = " + pI.packageName);
                    if (pI.packageName.equals("com.facebook.katana") || pI.packageName.equals("com.facebook.orca")) {
                        isFacebook = true;
                        return isFacebook;
                    }
                }
            }
        }
        return isFacebook;
    }

    /**
     * Same scan as isFacebookInstalled, matched against a single package name.
     */
    private boolean isTwitterInstalled() {
        boolean isTwitter = false;
        PackageManager packageManager = getPackageManager();
        List<PackageInfo> pkgList = packageManager.getInstalledPackages(0);
        for (int i = 0; i < pkgList.size(); i++) {
            PackageInfo pI = pkgList.get(i);
            if ((pI.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                if (pI.packageName != null && !pI.packageName.equals("")) {
                    System.out.println("第三方登录需要 = i = " + i + "  page = " + pI.packageName);
                    if (pI.packageName.equals("com.twitter.android")) {
                        isTwitter = true;
                        return isTwitter;
                    }
                }
            }
        }
        return isTwitter;
    }

    /**
     * Same scan again, for one package name; LinkedIn authorization is offered only when this
     * returns true.
     */
    private boolean isLinkedInInstalled() {
        boolean isLinkedIn = false;
        PackageManager packageManager = getPackageManager();
        List<PackageInfo> pkgList = packageManager.getInstalledPackages(0);
        for (int i = 0; i < pkgList.size(); i++) {
            PackageInfo pI = pkgList.get(i);
            if ((pI.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                if (pI.packageName != null && !pI.packageName.equals("")) {
                    System.out.println("第三方登录需要 = i = " + i + "  page = " + pI.packageName);
                    if (pI.packageName.equals("com.linkedin.android")) {
                        isLinkedIn = true;
                        return isLinkedIn;
                    }
                }
            }
        }
        return isLinkedIn;
    }

}
