/*
 * Signs a user in with a phone number or email and a password. onClick reads and trims the fields,
 * login validates them and posts a "login" request, and the success callback stores the returned
 * profile and opens the next screen. Profile fields are saved in two places: plain string prefs
 * keyed by PROFILE_KEYS, and typed values in AppPreferences. Requests are tagged with TAG so
 * onStop can cancel any still pending. Once the next screen is started, every screen registered in
 * AppManager is finished.
 */
package com.melrenia.yxdwatch;

import com.android.volley.NetworkError;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melrenia.yxdwatch.application.BaseApplication;
import com.melrenia.yxdwatch.forget.EmailForgetPswActivity;
import com.melrenia.yxdwatch.forget.ForgetPswActivity;
import com.melrenia.yxdwatch.register.EmailRegistActivity;
import com.melrenia.yxdwatch.register.RegistActivity;
import com.melrenia.yxdwatch.setting.ProfileInitActivity;

import app.net.request.BaseRequest;
import app.net.request.RequestSender;
import app.store.AppPreferences;
import app.util.AppManager;
import app.util.StringUtil;
import app.util.WatchUtils;
import dialog.LoadingDialog;
import util.PrefsUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号（手机号或邮箱）密码登录。成功后像启动页的自动登录一样保存用户资料，
 * 进入主界面；身高未填（空、"0" 或注册时的 "10"）时进入资料初始化。
 */
public class LoginActivity extends Activity implements View.OnClickListener {

    /**
     * Also tags the outgoing request, so onStop can cancel it by this name.
     */
    private static final String TAG = "LoginActivity";
    /** 本地键与应答 data 中的字段 */
    private static final String[][] PROFILE_KEYS = {{"uid", "c_uid"}, {"username", "c_name"}, {"birthday", "c_birthday"},
            {"height", "c_height"}, {"weight", "c_weight"}, {"sex", "c_sex"}, {"mobile", "c_mobile"},
            {"calory_target", "c_ydmb"}, {"nickname", "c_nick"}, {"registTime", "c_crt_tm"}, {"password", "c_password"}};

    private Context context;
    private AppManager appManager;
    private AppPreferences settings;
    private LoadingDialog loadingDialog;
    private EditText accountEdit, passwordEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        context = this;
        appManager = AppManager.getInstance();
        appManager.addActivity(this);
        settings = new AppPreferences(this);
        loadingDialog = new LoadingDialog(this);
        ((TextView) findViewById(R.id.public_head_title)).setText(R.string.login_title);
        accountEdit = (EditText) findViewById(R.id.et_login_account);
        passwordEdit = (EditText) findViewById(R.id.et_login_password);
        for (int id : new int[]{R.id.public_head_back, R.id.btn_login_ok, R.id.tv_login_forget, R.id.tv_login_regist}) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // 与入口页一样：中文环境用手机号，其余用邮箱
        boolean chinese = WatchUtils.isChineseLocale(context);
        switch (v.getId()) {
            case R.id.public_head_back:
                appManager.finishActivity(this);
                break;
            case R.id.tv_login_forget:
                startActivity(new Intent(context, chinese ? ForgetPswActivity.class : EmailForgetPswActivity.class));
                break;
            case R.id.tv_login_regist:
                startActivity(new Intent(context, chinese ? RegistActivity.class : EmailRegistActivity.class));
                break;
            case R.id.btn_login_ok:
                // Trimming keeps stray spaces around the input from being validated or sent.
                login(accountEdit.getText().toString().trim(), passwordEdit.getText().toString().trim());
                break;
        }
    }

    void login(String account, String password) {
        if (TextUtils.isEmpty(account)) {
            WatchUtils.showToast(context, R.string.login_input_account);
            return;
        }
        // The same phone test later decides which request field carries the account.
        if (!StringUtil.isPhoneNumber(account) && !StringUtil.isEmail(account)) {
            WatchUtils.showToast(context, R.string.login_wrong_account);
            return;
        }
        if (TextUtils.isEmpty(password)) {
            WatchUtils.showToast(context, R.string.input_your_pas);
            return;
        }
        // Length is counted after trimming; 6 to 20 characters are accepted.
        if (password.length() < 6 || password.length() > 20) {
            WatchUtils.showToast(context, R.string.password_size_wrong);
            return;
        }
        JSONObject request = new JSONObject();
        try {
            // An account matching the phone pattern goes in c_mobile; anything else goes in
            // c_mail.
            JSONObject data = new JSONObject().put(StringUtil.isPhoneNumber(account) ? "c_mobile" : "c_mail", account)
                    .put("c_password", password);
            request.put("c", "ctl000001").put("m", "login").put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Both callbacks dismiss this dialog.
        loadingDialog.show(getString(R.string.loading0));
        RequestSender.sendBody(context, WatchUtils.baseUrl, TAG, request, new BaseRequest(context, BaseRequest.successListener, BaseRequest.errorListener) {
            @Override
            public void onSuccessResponse(JSONObject response) {
                loadingDialog.dismiss();
                // Only a result of "1" counts as success. Any other value, including a missing
                // one, shows the wrong-password message.
                if ("1".equals(response.optString("result"))) {
                    saveAndEnter(response.optJSONObject("data"));
                } else {
                    WatchUtils.showToast(context, R.string.login_password_wrong);
                }
            }

            @Override
            public void onErrorResponse(NetworkError error) {
                loadingDialog.dismiss();
                WatchUtils.showToast(context, R.string.net_worse_try_again);
            }
        });
    }

    private void saveAndEnter(JSONObject data) {
        for (String[] key : PROFILE_KEYS) {
            // optString returns "" for absent keys, so missing fields are saved as empty strings.
            PrefsUtil.putString(context, key[0], data.optString(key[1]));
        }
        // Only "0" gives wear way 0; a missing or different value gives 1.
        settings.setWearWay("0".equals(data.optString("c_wear_way")) ? 0 : 1);
        // A zero, missing or non-numeric height leaves the stored height unchanged.
        if (number(data, "c_height", 0) > 0) {
            settings.setHeight(number(data, "c_height", 0));
        }
        if (number(data, "c_weight", 0) > 0) {
            settings.setWeight(number(data, "c_weight", 0));
        }
        // When the reply has no calibration values, these defaults apply: heart 70, systolic 120,
        // diastolic 70.
        settings.setCalibrationHeart(number(data, "c_calibration_heart", 70));
        settings.setCalibrationSystolic(number(data, "c_calibration_systolic", 120));
        settings.setCalibrationDiastolic(number(data, "c_calibration_diastolic", 70));
        settings.setMobile(data.optString("c_mobile"));
        // The user is marked logged in only after all profile values are written.
        settings.setLoggedIn(true);

        String height = data.optString("c_height");
        // Checked on the raw text: "", "0" or "10" counts as not yet filled in and sends the user
        // to profile setup.
        if (height.equals("") || height.equals("0") || height.equals("10")) {
            Intent intent = new Intent(context, ProfileInitActivity.class);
            intent.putExtra("intent_type", "0");
            intent.putExtra("intent_name", "");
            startActivity(intent);
        } else {
            WatchUtils.showToast(context, R.string.login_ok);
            startActivity(new Intent(context, HomeActivity.class));
        }
        // Runs after startActivity, so the next screen is already requested when every registered
        // screen, this one included, is closed.
        appManager.finishAllActivity();
    }

    /** 应答中的数值（可带小数），缺少或不是数时为 def */
    private static int number(JSONObject data, String key, int def) {
        try {
            // Parses a float and truncates, so "172.5" gives 172. A missing key yields "", which
            // throws and returns def.
            return (int) Float.parseFloat(data.optString(key));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Skips the cancel when the application instance is not available.
        if (BaseApplication.getInstance() != null) {
            // Cancels any requests tagged with TAG that are still pending once this screen stops.
            BaseApplication.getInstance().cancelPendingRequests(TAG);
        }
    }
}
