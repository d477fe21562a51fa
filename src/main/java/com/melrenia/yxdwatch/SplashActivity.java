/*
 * Splash screen that decides where the app starts and, on the not-logged-in path, reports device
 * details to the backend. onCreate resets the notification listener component, gathers device
 * fields, then routeNext posts a delayed message to the shared Handler, and the Handler's `what`
 * codes pick the next screen or a network call. The not-logged-in path also starts a background
 * thread that looks up the public IP and then posts code 2 so the upload runs on the main thread
 * with that IP. autoLogin and uploadDeviceInfo build JSON request bodies from the device fields,
 * which initDeviceInfo must fill first.
 */
package com.melrenia.yxdwatch;

import com.android.volley.NetworkError;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.widget.LinearLayout;

import app.net.request.BaseRequest;
import app.net.request.RequestSender;
import app.store.AppPreferences;
import app.util.AppManager;
import app.util.LogUtil;
import util.PrefsUtil;
import app.util.StringUtil;
import app.util.WatchUtils;

import com.melrenia.yxdwatch.application.BaseApplication;
import com.melrenia.yxdwatch.setting.ProfileInitActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity {

    private AppPreferences settings;
    private Context context;
    private AppManager manager;
    private JSONObject loginJson;
    private String uid, username, birthday, height, weight, sex, mobile, caloryTarget;
    private String nickname, password;
    private String createTime;
    private String bloodPressureLevel;
    private String calibrationHeart;
    private String calibrationDiastolic;
    private String calibrationSystolic;
    private LinearLayout splashLayout;
    /**
     * Attempt budget for autoLogin: each call decrements it before sending and a failure retries
     * only while it is still above zero, so starting from 3 there are at most three attempts (3→2,
     * 2→1, 1→0, then no retry).
     */
    private int retryCount = 3;          // 自动重连次数
    private boolean loginFailed = false; // 登录是否失败

    public final static String TAG = "SplashActivity";

    // 先恢复默认再启用通知监听服务组件
    private void resetNotificationListener() {
        PackageManager pm = getPackageManager();
        // Both calls pass DONT_KILL_APP so changing the component state does not stop the running
        // process; the listener class ends up enabled after the second call.
        pm.setComponentEnabledSetting(
                new ComponentName(this, MyNotificationsListenerService.class),
                PackageManager.COMPONENT_ENABLED_STATE_DEFAULT,
                PackageManager.DONT_KILL_APP);
        pm.setComponentEnabledSetting(
                new ComponentName(this, MyNotificationsListenerService.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_splash);
        // Preferences must exist before routeNext, which reads the agreement and logged-in flags
        // from them.
        settings = new AppPreferences(SplashActivity.this);



        System.out.println("通知 开始了");
        resetNotificationListener();

        context = SplashActivity.this;
        manager = AppManager.getInstance();
        manager.addActivity(SplashActivity.this);

        // Must run before any request is built, because autoLogin and uploadDeviceInfo read these
        // fields to build their bodies.
        initDeviceInfo();
        routeNext();

    }

    private void routeNext() {


        // Agreement acceptance is checked first, so a user who has not accepted goes to the
        // agreement screen even if a logged-in flag is stored.
        if (!settings.isAgreementAccepted()) {
            handler.sendEmptyMessageDelayed(5, 2000);
        } else {

            System.out.println("英文自动登录 检查状态= checkLogin = " + settings.isLoggedIn());

            if(settings.isLoggedIn()) {
                // 自动登陆启动进入主界面
                handler.sendEmptyMessageDelayed(3, 2000);
            }else{

                // 不自动登陆启动进入登录界面
                new Thread(ipFetcher).start();

                // The 2-second timer runs in parallel with the IP lookup, so the login screen can
                // open and this activity can stop before the upload is sent.
                handler.sendEmptyMessageDelayed(1, 2000);

            }



        }
    }

    /**
     * Runs off the main thread because fetchIp does blocking network I/O; posting code 2
     * afterwards moves the upload back onto the handler's thread, whether or not an IP was found.
     */
    Runnable ipFetcher = new Runnable() {
        @Override
        public void run() {
            fetchIp();

            handler.sendEmptyMessage(2);
        }
    };

    @SuppressWarnings("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3: // 进入主界面
                    Intent home = new Intent(context, HomeActivity.class);
                    startActivity(home);
                    // The logged-in flag is written again after the home screen is started.
                    settings.setLoggedIn(true);
                    manager.finishActivity(SplashActivity.this);
                    break;
                case 1: // 进入登录界面
                    Intent login = new Intent(context, EasyLoginActivity.class);
                    startActivity(login);
                    manager.finishActivity(SplashActivity.this);
                    break;


                case 5: // 进入协议界面
                    startActivity(new Intent(context, CheckAgreementActivity.class));
                    manager.finishActivity(SplashActivity.this);
                    break;

                case 4: // 自动登录
                    autoLogin();
                    break;

                case 2: // 上传设备信息
                    uploadDeviceInfo();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Sends an autoLogin request and, on result "1", copies the returned profile into fields,
     * preferences and PrefsUtil, then routes to the home screen or to profile setup; any other
     * result or a network error retries while attempts remain.
     */
    private void autoLogin() {
        loginFailed = false;
        retryCount--;
        System.out.println("英文进入 = DEVICE_ID 111 = "+imei);
        // The body is built by string concatenation, so a device field containing a double quote
        // would make the JSON text invalid; the exception is then only printed and loginJson keeps
        // its earlier value.
        String loginStr = "{c:\"ctl000001\",m:\"autoLogin\",t:\"" + System.currentTimeMillis() + "\",data:{"
                + "c_phone_type:\"" + phoneType + "\","
                + "c_eq_type:\"" + deviceModel + "\","
                + "c_eq_os:\"" + osVersion + "\","
                + "c_imei:\"" + imei + "\","
                + "c_app_version:\"" + appVersion + "\","
                + "c_market_sources:\"" + marketSource + "\","
                + "c_offer:\"Android\",c_sex:\"\",c_city:\"\",c_province:\"\",c_reg_src:\"\",c_ydmb:\"\",c_height:\"\",c_weight:\"\",c_birthday:\"\""
                + "}}";

        try {
            loginJson = new JSONObject(loginStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("英文自动登录 = " + loginJson.toString());
        RequestSender.sendBody(context, WatchUtils.baseUrl, TAG, loginJson,  new BaseRequest(context, BaseRequest.successListener, BaseRequest.errorListener) {

                    @Override
                    public void onSuccessResponse(JSONObject s) {
                        System.out.println("英文自动登录 = result = " + s.toString());
                        LogUtil.log(TAG, s.toString());
                        String status = s.optString("result");
                        if ("1".equals(status)) {
                            try {
                                // Each getString throws JSONException when its key is missing,
                                // which skips to the catch; fields read before that keep their new
                                // values, later ones keep their old values, and all of them are
                                // still saved below.
                                uid = s.getJSONObject("data").getString("c_uid");
                                username = s.getJSONObject("data").getString("c_name");
                                birthday = s.getJSONObject("data").getString("c_birthday");
                                height = s.getJSONObject("data").getString("c_height");
                                weight = s.getJSONObject("data").getString("c_weight");
                                sex = s.getJSONObject("data").getString("c_sex");
                                mobile = s.getJSONObject("data").getString("c_mobile");
                                caloryTarget = s.getJSONObject("data").getString("c_ydmb");
                                nickname = s.getJSONObject("data").getString("c_nick");
                                createTime = s.getJSONObject("data").getString("c_crt_tm");
                                password = s.getJSONObject("data").getString("c_password");

                                //血压等级
                                bloodPressureLevel = s.getJSONObject("data").getString("c_blood_pressure_level");
                                //校准心率
                                calibrationHeart = s.getJSONObject("data").getString("c_calibration_heart");
                                //校准舒张压
                                calibrationDiastolic = s.getJSONObject("data").getString("c_calibration_diastolic");
                                //校准收缩压
                                calibrationSystolic = s.getJSONObject("data").getString("c_calibration_systolic");

                                System.out.println("登陆返回 = blood_level = " + bloodPressureLevel);
                                System.out.println("登陆返回 = calibration_heart = " + calibrationHeart);
                                System.out.println("登陆返回 = calibration_systolic = " + calibrationSystolic);
                                System.out.println("登陆返回 = calibration_diastolic = " + calibrationDiastolic);

                                //手腕设置
                                String wearWay = s.optJSONObject("data").optString("c_wear_way");
                                if (wearWay != null) {
                                    if (wearWay.equals("0")) {
                                        settings.setWearWay(0);
                                    } else {
                                        settings.setWearWay(1);
                                    }
                                }


                                // Height and weight may come back as decimals, so they are parsed
                                // as float and truncated: "170.8" stores 170; "" and "0" leave the
                                // stored value unchanged.
                                if ((height != null) && !height.equals("") && !height.equals("0")) {
                                    settings.setHeight((int) Float.parseFloat(height));
                                }
                                if ((weight != null) && !weight.equals("") && !weight.equals("0")) {
                                    settings.setWeight((int) Float.parseFloat(weight));
                                }
                                // Empty calibration values fall back to fixed defaults: heart 70,
                                // systolic 120, diastolic 70.
                                if ((calibrationHeart != null) && !calibrationHeart.equals("")) {
                                    settings.setCalibrationHeart(Integer.valueOf(calibrationHeart));
                                } else {
                                    settings.setCalibrationHeart(70);
                                }
                                if ((calibrationSystolic != null) && !calibrationSystolic.equals("")) {
                                    settings.setCalibrationSystolic(Integer.valueOf(calibrationSystolic));
                                } else {
                                    settings.setCalibrationSystolic(120);
                                }
                                if ((calibrationDiastolic != null) && !calibrationDiastolic.equals("")) {
                                    settings.setCalibrationDiastolic(Integer.valueOf(calibrationDiastolic));
                                } else {
                                    settings.setCalibrationDiastolic(70);
                                }


                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }

                            // 把登录信息保存到本地
                            PrefsUtil.save(this.context, "uid", uid);
                            PrefsUtil.save(this.context, "username", username);
                            PrefsUtil.save(this.context, "birthday", birthday);
                            PrefsUtil.save(this.context, "height", height);
                            PrefsUtil.save(this.context, "weight", weight);
                            PrefsUtil.save(this.context, "sex", sex);
                            PrefsUtil.save(this.context, "mobile", mobile);
                            PrefsUtil.save(this.context, "calory_target", caloryTarget);
                            PrefsUtil.save(this.context, "nickname", nickname);
                            PrefsUtil.save(this.context, "year", createTime);
                            PrefsUtil.save(this.context, "password", password);

                            // A height of "", "0" or "10" counts as an unfinished profile and
                            // sends the user to profile setup with intent_type "0"; for example
                            // "175" goes straight to the home screen.
                            if ((height != null) && !height.equals("") && !height.equals("0") && !height.equals("10")) {
                                startActivity(new Intent(SplashActivity.this, HomeActivity.class));
                                // Both branches finish every activity tracked by the manager, not
                                // just this one, so the new screen becomes the only tracked
                                // activity.
                                manager.finishAllActivity();
                            } else {
                                Intent intent = new Intent(SplashActivity.this, ProfileInitActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("intent_type", "0");
                                bundle.putString("intent_name", "");
                                intent.putExtras(bundle);
                                startActivity(intent);
                                manager.finishAllActivity();
                            }
                        } else {
                            // A non-"1" result is handled the same way as a network error,
                            // spending one attempt from retryCount.
                            loginFailed = true;
                            if(retryCount > 0) {
                                autoLogin();
                            }
                        }


                    }

                    @Override
                    public void onErrorResponse(NetworkError volleyError) {
                        loginFailed = true;
                        if(retryCount > 0) {
                            autoLogin();
                        }
                        System.out.println("英文自动登录error = " + volleyError.toString());
                        LogUtil.log(TAG, "error");
                    }
                }

        );
    }


    /**
     * Reports device, network and app details with method "upd"; the result only affects logging,
     * and navigation does not wait for it.
     */
    private void uploadDeviceInfo() {

        String source = "{c:\"ctl000001\",m:\"upd\",t:\"" + System.currentTimeMillis() + "\",data:{"
                + "c_phone_type:\"" + phoneType + "\","
                + "c_eq_type:\"" + deviceModel + "\","
                + "c_eq_os:\"" + osVersion + "\","
                + "c_internet_type:\"" + internetType + "\","
                + "c_imei:\"" + imei + "\","
                + "c_app_version:\"" + appVersion + "\","
                + "c_sim_type:\"" + simType + "\","
                + "c_ip:\"" + ip + "\","
                + "c_market_sources:\"" + marketSource + "\"}}";
        try {
            uploadJson = new JSONObject(source);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        System.out.println("上传设备信息 123 = " + uploadJson.toString());
        LogUtil.log("上传的数据为--------------", phoneType + ":" + deviceModel + ":" + osVersion + ":" + internetType + ":" + imei + ":" + appVersion + ":" + simType + ":" + ip + ":" + marketSource);
        LogUtil.log("手机的imei为-------------", imei);

        RequestSender.sendBody(context, WatchUtils.baseUrl, TAG, uploadJson,  new BaseRequest(context, BaseRequest.successListener, BaseRequest.errorListener) {

            @Override
            public void onSuccessResponse(JSONObject s) {
                LogUtil.log(TAG, s.toString());
                String status = s.optString("result");
                if ("1".equals(status)) {
                    LogUtil.log(TAG, "success");
                } else {
                    LogUtil.log(TAG, "failed");
                }
            }

            @Override
            public void onErrorResponse(NetworkError volleyError) {
                LogUtil.log(TAG, "error");
            }
        });
    }


    /**
     * Reads the whole response body and parses as JSON the text between the first and second "="
     * characters, taking its "cip" field as the IP; every failure path, including a non-200
     * status, empty body or parse error, sets ip to "".
     */
    private void fetchIp() {
        try {
            URL infoUrl = new URL("http://pv.sohu.com/cityjson?ie=utf-8");

            URLConnection connection = infoUrl.openConnection();
            connection.setUseCaches(false);
            HttpURLConnection conn = (HttpURLConnection) connection;
            int responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = conn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder rs = new StringBuilder();

                String line;
                while ((line = reader.readLine()) != null) {
                    // Line breaks are put back so the text keeps its line structure before it is
                    // split.
                    rs.append(line + "\n");
                }

                if (StringUtil.isEmpty(rs.toString())) {
                    ip = "";
                    LogUtil.log("获取IP接口为------------", "empty");
                    return;
                }

                JSONObject rsJson = new JSONObject(rs.toString().split("=")[1]);

                ip = rsJson.getString("cip");
                LogUtil.log("获取IP接口为------------", ip);
            } else {
                ip = "";
                Log.e("提示", "网络连接异常，无法获取IP地址！");
            }
        } catch (Exception e) {
            ip = "";
            Log.e("提示", "获取IP地址时出现异常，异常信息是：" + e.toString());
        }

    }


    /**
     * Clears the stored uid and opens the login screen; this activity is not finished here.
     */
    private void logout() {
        PrefsUtil.putString(context, "uid", "");
        startActivity(new Intent(context, LoginActivity.class));
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (BaseApplication.getInstance() != null) {
            // Passes the same string as TAG, the tag under which this activity's requests are
            // sent, so leaving the screen cancels them, including an upload or login still in
            // flight.
            BaseApplication.getInstance().cancelPendingRequests("SplashActivity");
        }
    }


    private void initDeviceInfo() {
        // imei is set to an empty string, so the c_imei value sent in both requests is empty.
        imei = "";
        // Brand and model are joined with two spaces; for example brand "Acme" and model "X1" give
        // "Acme  X1".
        deviceModel = android.os.Build.BRAND + "  " + android.os.Build.MODEL;
        osVersion = android.os.Build.VERSION.RELEASE;
        appVersion = WatchUtils.getAppVersionName(context);
        phoneType = android.os.Build.BRAND;
        model = android.os.Build.MODEL;
        internetType = WatchUtils.getNetworkType(context);
        simType = "";
        // The market source comes from an application meta-data entry; the checks below turn an
        // empty or missing result into "" so it is never written into a request body as "null".
        marketSource = WatchUtils.getMetaData(context, "UMENG_CHANNEL");

        if (StringUtil.isEmpty(imei)) {
            imei = "";
        }
        if (StringUtil.isEmpty(deviceModel)) {
            deviceModel = "";
        }

        if (StringUtil.isEmpty(osVersion)) {
            osVersion = "";
        }

        if (StringUtil.isEmpty(appVersion)) {
            appVersion = "";
        }

        if (StringUtil.isEmpty(marketSource)) {
            marketSource = "";
        }
    }

    /**
     * Device fields filled by initDeviceInfo and shared by both request builders; package-private
     * rather than private, unlike the fields above.
     */
    String imei;
    String deviceModel;
    String osVersion; // Android版本
    String appVersion; // APP版本
    String phoneType;
    String model;
    String internetType;
    String simType;
    /**
     * Written by the background thread in fetchIp and read on the main thread in uploadDeviceInfo,
     * which ipFetcher posts only after fetchIp returns.
     */
    String ip;
    String marketSource;
    /**
     * Holds the last upload body; it is rebuilt on each uploadDeviceInfo call.
     */
    private JSONObject uploadJson;

}
