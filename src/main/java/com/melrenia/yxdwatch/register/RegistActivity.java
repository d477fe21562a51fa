/*
 * Phone-number sign-up screen. Tapping the code button first checks that the number is not yet
 * registered, and only then asks for an SMS code and starts a 120-second resend countdown.
 * Submitting checks the input locally, verifies the code with the server, and then registers the
 * account. Each reply passes through onReply, which uses the method name to pick the next step, so
 * the requests always run in the order gCM, gTC or cTC, then rU. On success the login details are
 * saved, profile setup starts, and every tracked activity is closed.
 */
package com.melrenia.yxdwatch.register;

import com.android.volley.NetworkError;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.melrenia.yxdwatch.R;
import com.melrenia.yxdwatch.application.BaseApplication;
import com.melrenia.yxdwatch.setting.PrivacyProtocolActivity;
import com.melrenia.yxdwatch.setting.ProfileInitActivity;
import com.melrenia.yxdwatch.setting.UserProtocolActivity;

import app.net.request.BaseRequest;
import app.net.request.RequestSender;
import app.util.AppManager;
import app.util.StringUtil;
import app.util.WatchUtils;
import dialog.LoadingDialog;
import util.PrefsUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机号注册（中文环境）：手机号未注册（gCM）才发短信验证码（gTC，120 秒后可重发），
 * 提交时先校验验证码（cTC），再注册（rU），然后进入资料初始化。邮箱注册见 EmailRegistActivity。
 */
public class RegistActivity extends Activity implements View.OnClickListener {

	protected static final String TAG = "RegistActivity";

	private Context context;
	private AppManager appManager;
	private LoadingDialog loadingDialog;
	private EditText phoneEdit, codeEdit, passwordEdit1, passwordEdit2;
	private TextView sendCodeButton;
	/**
	 * Set by checkMobile and by the submit click, and read later by the reply handlers, so the
	 * values sent in the next request are the ones the user entered when tapping.
	 */
	private String mobile, password;
	/**
	 * Seconds left before the code can be resent. It is reset to 120 when the countdown ends.
	 */
	private int countdownSeconds = 120;
	/**
	 * Created on the main thread, so the countdown runs there and may change the button directly.
	 */
	private final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);
		context = this;
		loadingDialog = new LoadingDialog(context);
		appManager = AppManager.getInstance();
		// Registered with AppManager so that finishAllActivity after sign-up also closes this
		// screen.
		appManager.addActivity(this);

		phoneEdit = (EditText) findViewById(R.id.et_phone_number);
		codeEdit = (EditText) findViewById(R.id.activity_regist_msgcode);
		passwordEdit1 = (EditText) findViewById(R.id.regist_et_password1);
		passwordEdit2 = (EditText) findViewById(R.id.regist_et_password2);
		sendCodeButton = (TextView) findViewById(R.id.btn_regist_get_code);
		showPassword(R.id.cb_regist_checkbox_new, passwordEdit1);
		showPassword(R.id.cb_regist_checkbox_again, passwordEdit2);
		((TextView) findViewById(R.id.text_getister_change)).setText(R.string.register_change_email);
		for (int id : new int[]{R.id.iv_regist_back, R.id.btn_regist_get_code, R.id.btn_regist_ok,
				R.id.lin_getister_change, R.id.tv_user, R.id.tv_privacy}) {
			findViewById(id).setOnClickListener(this);
		}
	}

	private void showPassword(int checkBoxId, final EditText edit) {
		((CheckBox) findViewById(checkBoxId)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checked shows the password as plain text, unchecked masks it. Each box controls
				// only its own field.
				edit.setInputType(isChecked ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
						: InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_regist_back:
			appManager.finishActivity(this);
			break;
		case R.id.tv_user:
			startActivity(new Intent(this, UserProtocolActivity.class));
			break;
		case R.id.tv_privacy:
			startActivity(new Intent(this, PrivacyProtocolActivity.class));
			break;
		case R.id.lin_getister_change:
			startActivity(new Intent(this, EmailRegistActivity.class));
			// Finished after starting the email screen, so back from there does not return to this
			// one.
			finish();
			break;
		case R.id.btn_regist_get_code:
			// Sends nothing when the number is empty or fails the format check. The toast explains
			// why.
			if (checkMobile()) {
				loadingDialog.show(getString(R.string.loading0));
				send("ctl000001", "gCM", "c_mobile", mobile);
			}
			break;
		case R.id.btn_regist_ok:
			String code = codeEdit.getText().toString().trim();
			password = passwordEdit1.getText().toString().trim();
			// The number is checked first, and then code, password, length and match, in that
			// order, and only the first failing check is reported.
			if (!checkMobile()) {
				return;
			}
			if (TextUtils.isEmpty(code)) {
				WatchUtils.showToast(context, R.string.input_code);
			} else if (TextUtils.isEmpty(password)) {
				WatchUtils.showToast(context, R.string.input_your_pas);
			} else if (password.length() < 6 || password.length() > 20) {
				WatchUtils.showToast(context, R.string.password_size_wrong);
			} else if (!password.equals(passwordEdit2.getText().toString().trim())) {
				WatchUtils.showToast(context, R.string.password_not_same);
			} else {
				loadingDialog.show(getString(R.string.loading0));
				send("ctl000002", "cTC", "c_mobile", mobile, "c_tmp_cde", code);
			}
			break;
		}
	}

	private boolean checkMobile() {
		mobile = phoneEdit.getText().toString().trim();
		if (TextUtils.isEmpty(mobile)) {
			WatchUtils.showToast(context, R.string.input_your_mobile);
			return false;
		}
		if (!StringUtil.isPhoneNumber(mobile)) {
			WatchUtils.showToast(context, R.string.wrong_input_format_phone);
			return false;
		}
		return true;
	}

	/** 发送 {c, m, data}，data 为成对的键和值；应答交给 onReply */
	private void send(String c, final String m, String... keysAndValues) {
		JSONObject request = new JSONObject();
		try {
			JSONObject data = new JSONObject();
			for (int i = 0; i < keysAndValues.length; i += 2) {
				data.put(keysAndValues[i], keysAndValues[i + 1]);
			}
			request.put("c", c).put("m", m).put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestSender.sendBody(context, WatchUtils.baseUrl, TAG, request, new BaseRequest(context, BaseRequest.successListener, BaseRequest.errorListener) {
			@Override
			public void onSuccessResponse(JSONObject response) {
				// m is captured from this call so that onReply knows which request the reply
				// belongs to. result "1" counts as success.
				onReply(m, "1".equals(response.optString("result")), response);
			}

			@Override
			public void onErrorResponse(NetworkError error) {
				// The loading dialog is dismissed on a network failure as well, so it never stays
				// on screen.
				loadingDialog.dismiss();
				WatchUtils.showToast(context, R.string.net_worse_try_again);
			}
		});
	}

	private void onReply(String m, boolean ok, JSONObject response) {
		loadingDialog.dismiss();
		if (m.equals("gCM")) {
			// 已注册的手机号不能再注册
			if (ok) {
				WatchUtils.showToast(context, R.string.user_already_exists);
			} else {
				// The button is disabled before the code request, so repeated taps during the
				// countdown cannot send more codes.
				sendCodeButton.setClickable(false);
				handler.post(countdown);
				send("ctl000002", "gTC", "c_mobile", mobile);
			}
		} else if (m.equals("gTC") && !ok) {
			WatchUtils.showToast(context, R.string.code_get_wrong);
		} else if (m.equals("cTC")) {
			if (ok) {
				// The dialog was just dismissed at the top of this method, so it is shown again
				// for the registration request.
				loadingDialog.show(getString(R.string.loading0));
				// The login name, nickname and mobile are all the phone number. Height "10" and
				// step goal "10000" are defaults that profile setup may change later.
				send("ctl000001", "rU", "c_name", mobile, "c_nick", mobile, "c_password", password, "c_mobile", mobile,
						"c_height", "10", "c_ydmb", "10000", "c_offer", "Android", "c_phone_type", Build.BRAND,
						"c_eq_type", Build.BRAND + "  " + Build.MODEL, "c_eq_os", Build.VERSION.RELEASE,
						"c_app_version", WatchUtils.getAppVersionName(context));
			} else {
				WatchUtils.showToast(context, R.string.code_wrong_try_again);
			}
		} else if (m.equals("rU")) {
			if (ok) {
				// The new user id from the reply, together with the password and number, is saved
				// so later screens can send the uid as c_uid.
				PrefsUtil.putString(context, "uid", response.optString("c_uid"));
				PrefsUtil.putString(context, "password", password);
				PrefsUtil.putString(context, "mobile", mobile);
				PrefsUtil.putString(context, "height", "10");
				Toast.makeText(context, R.string.regist_ok, Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(context, ProfileInitActivity.class);
				intent.putExtra("intent_type", "1");
				intent.putExtra("intent_name", "");
				startActivity(intent);
				// Closes every activity tracked by AppManager, this one included, leaving profile
				// setup as the only screen.
				appManager.finishAllActivity();
			} else {
				Toast.makeText(context, R.string.regist_defeat, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/** 重发倒计时，每秒一次 */
	private final Runnable countdown = new Runnable() {
		@Override
		public void run() {
			if (countdownSeconds > 0) {
				// Post-decrement shows the current value and then lowers it. The button reads 120
				// down to 1, once a second, and re-enables on the following tick.
				sendCodeButton.setText(getString(R.string.resend) + "(" + countdownSeconds-- + ")");
				handler.postDelayed(this, 1000);
			} else {
				sendCodeButton.setText(R.string.send_code);
				sendCodeButton.setClickable(true);
				// Reset so that the next code request starts a full 120-second countdown again.
				countdownSeconds = 120;
			}
		}
	};

	@Override
	protected void onStop() {
		super.onStop();
		if (BaseApplication.getInstance() != null) {
			// Cancels requests tagged with TAG, so replies for a screen that has left the
			// foreground are not handled. getInstance is null only before the application's
			// onCreate.
			BaseApplication.getInstance().cancelPendingRequests(TAG);
		}
	}
}
