/*
 * Collects a feedback message and an email address, checks them, and posts them with device and
 * app details to the watch backend. onCreate registers the screen with the shared activity stack,
 * binds the views and records brand, model and OS release. onClick validates the inputs in a fixed
 * order and only then calls submitFeedback, which builds a JSON body and hands it to
 * RequestSender. A result of "1" closes the screen, while any other result or a network error only
 * shows a toast; onStop cancels pending requests filed under TAG.
 */
package com.melrenia.yxdwatch.setting;

import com.android.volley.NetworkError;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.melrenia.yxdwatch.R;
import com.melrenia.yxdwatch.application.BaseApplication;

import app.net.request.BaseRequest;
import app.net.request.RequestSender;

import app.util.AppManager;
import app.util.LogUtil;
import util.PrefsUtil;
import app.util.StringUtil;
import app.util.WatchUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问题反馈
 *
 */
public class FeedBackActivity extends Activity implements OnClickListener {
    /**
     * Tag passed to cancelPendingRequests in onStop.
     */
    private static final String TAG = "FeedBackActivity";
    private Context context;

    /**
     * Both values are overwritten from the input fields on every submit click, so the initial
     * empty email is never sent.
     */
    private String advice, email = "";
    private String uid;
    private Button submitButton;
    private EditText adviceInput;
    private EditText emailInput;
    private AppManager activityStack;

    String phoneType;
    String systemVersion;
    /**
     * Holds the last parsed request body; if parsing throws, it keeps its previous value, which is
     * null before the first successful build.
     */
    private JSONObject requestJson;
    TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        context = this;
        activityStack = AppManager.getInstance();
        // Registering with AppManager is what lets finishActivity close this screen from both the
        // back button and the success path.
        activityStack.addActivity(this);
        initViews();
        // Device details are read once here, so they are ready before any submit can happen.
        initDeviceInfo();
    }

    private void initDeviceInfo() {
        // Brand and model are joined by two spaces, giving text like "Brand  Model".
        phoneType = Build.BRAND + " " + " " + Build.MODEL;
        systemVersion = "Android"
                + " " + Build.VERSION.RELEASE;
    }

    /**
     * Returns "v" plus the manifest versionName, e.g. "v1.2"; if the lookup throws it returns
     * null, and string concatenation then writes the text null into the request body.
     */
    public String getAppVersion() {
        String version = null;
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = "v" + pi.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * 初始化页面控件
     */
    private void initViews() {
        findViewById(R.id.public_head_back).setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.public_head_title);
        titleView.setText(getString(R.string.title_feedback));
        submitButton = (Button) findViewById(R.id.bt_feedback_submit);
        adviceInput = (EditText) findViewById(R.id.ed_feedback_advice);
        emailInput = (EditText) findViewById(R.id.et_feedback_email);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_feedback_submit:
                // Both inputs are trimmed, so text made only of spaces counts as empty in the
                // checks below.
                advice = adviceInput.getText().toString().trim();
                email = emailInput.getText().toString().trim();
                // Falls back to an empty string when no user id has been stored.
                uid = PrefsUtil.getString(context, "uid", "");

                // Checks stop at the first failure, in this order: missing advice, missing email,
                // then bad email format; only input that passes all three is sent.
                if (TextUtils.isEmpty(advice)) {
                    Toast.makeText(context, R.string.feedback_null, Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(email)) {
                    Toast.makeText(context, R.string.input_your_email, Toast.LENGTH_SHORT).show();
                } else if (!StringUtil.isEmail(email)) {
                    Toast.makeText(context, R.string.wrong_input_format_email, Toast.LENGTH_SHORT).show();
                } else {
                    submitFeedback(advice, email);

                }

                break;
            case R.id.public_head_back:
                activityStack.finishActivity(FeedBackActivity.this);
                break;

            default:
                break;
        }
    }

    /**
     * 提交反馈意见
     * arguments:
     * c_feekback:反馈信息
     * c_email：邮箱
     * c_uid：用户id
     * c_phonetype：手机型号
     * c_system_version：系统版本
     * c_app_version：软件版本
     */
    private void submitFeedback(String advice, String email) {

        // user input is quoted so that quotes and line breaks stay valid JSON
        String bodyStr = "{c:\"ctl000014\",m:\"aFB\",data:{c_feekback:" + JSONObject.quote(advice)
                + ",c_email:" + JSONObject.quote(email)
                + ",c_uid:\"" + uid
                + "\",c_phonetype:\"" + phoneType
                + "\",c_system_version:\"" + systemVersion
                + "\",c_app_version:\"" + getAppVersion() + "\"}}";


        // The body uses unquoted keys such as c and m, which org.json's parser accepts; if parsing
        // throws, only the stack trace is printed and the send below still runs.
        try {
            requestJson = new JSONObject(bodyStr);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // The tag "FeedBackActivity" is the same text as TAG, which is what lets onStop cancel
        // this request.
        RequestSender.sendBody(context,
                WatchUtils.baseUrl,
                "FeedBackActivity",
                requestJson,
                new BaseRequest(context, BaseRequest.successListener, BaseRequest.errorListener) {

                    @Override
                    public void onSuccessResponse(JSONObject response) {
                        String result;
                        result = response.optString("result");
                        // Only the exact string "1" counts as success; a missing result field
                        // gives "" from optString and lands in the failure branch.
                        if ("1".equals(result)) {
                            Toast.makeText(context, R.string.conmit_ok, Toast.LENGTH_SHORT)
                                    .show();
                            activityStack.finishActivity(FeedBackActivity.this);
                        } else {
                            Toast.makeText(context, R.string.conmit_defeat, Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }

                    @Override
                    public void onErrorResponse(NetworkError error) {
                        // On a network error the screen stays open with the inputs intact, so the
                        // user can submit again.
                        Toast.makeText(context, R.string.net_worse_try_again, Toast.LENGTH_SHORT)
                                .show();
                    }
                });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Checks for a null application instance before cancelling the requests queued under TAG.
        if (BaseApplication.getInstance() != null) {
            BaseApplication.getInstance().cancelPendingRequests(TAG);
        }
        LogUtil.log("onStop", "==========================onStop");
    }

}
