/*
 * Drives the phone-number branch of password recovery: the user asks for a code, then submits the
 * code with a new password. Asking for a code first checks the account, then stores its uid in
 * preferences, starts a 120-second resend countdown and requests the code. Submitting validates
 * the form locally, then checks the code with the server, then sends the new password for the
 * stored uid and returns to login. Both chains chain their requests through callbacks, and the
 * loading dialog stays up until the last request of a chain answers. The fields mobile, verifyCode
 * and newPassword carry values from one step to the next.
 */
package com.melrenia.yxdwatch.forget;

import com.android.volley.NetworkError;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrenia.yxdwatch.LoginActivity;
import com.melrenia.yxdwatch.R;
import com.melrenia.yxdwatch.application.BaseApplication;

import dialog.LoadingDialog;

import app.net.request.BaseRequest;
import app.net.request.RequestSender;

import app.util.AppManager;
import util.PrefsUtil;
import app.util.StringUtil;
import app.util.WatchUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPswActivity extends Activity implements View.OnClickListener{

	/**
	 * Request tag passed with every request; onStop uses it to cancel outstanding calls from this
	 * screen.
	 */
	private static final String TAG = "ForgetPswActivity";
	private LinearLayout emailLayout;
	private TextView sendCodeButton;
	private EditText codeInput;
	private EditText phoneInput;
	private EditText newPasswordInput, confirmPasswordInput;
	private CheckBox newPasswordCheckBox, confirmPasswordCheckBox;
	private ImageView backButton;
	/**
	 * Saved by submitForm once it passes validation, and read later by changePassword when it
	 * builds the password update.
	 */
	private String newPassword;
	/**
	 * Set by requestCode when a code is asked for; submitForm rejects any other number, so the
	 * code and the stored uid belong to this number.
	 */
	private String mobile;
	private String verifyCode;
	/**
	 * Request bodies are kept in fields but rebuilt on every call, so each send uses freshly read
	 * input.
	 */
	private JSONObject verifyCodeRequest;
	private JSONObject checkVerifyCodeRequest;
	private JSONObject accountCheckRequest;
	private JSONObject changePasswordRequest;
	private AppManager activityHelper;
	private LoadingDialog loadingDialog;
	Context context;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgetpsw);
		context = this;
		loadingDialog = new LoadingDialog(context);
		activityHelper=AppManager.getInstance();
		// Registers with AppManager so that the back button and a successful reset can close this
		// screen through finishActivity.
		activityHelper.addActivity(this);
		bindViews();
		// The two checkboxes toggle each password field between visible and masked text without
		// touching what has been typed.
		newPasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					newPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}else{
					newPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
			}
		});
		confirmPasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					confirmPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}else{
					confirmPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
			}
		});

	}

	private void bindViews() {
		backButton = (ImageView) findViewById(R.id.iv_forget_back);
		newPasswordInput = (EditText) findViewById(R.id.forget_password1);
		confirmPasswordInput = (EditText) findViewById(R.id.forget_password2);
		phoneInput = (EditText) findViewById(R.id.et_modefine_number);
		codeInput = (EditText) findViewById(R.id.activity_modefine_msgcode);
		sendCodeButton = (TextView) findViewById(R.id.btn_modefine_get_code);
		findViewById(R.id.btn_modefine_ok).setOnClickListener(this);
		newPasswordCheckBox = (CheckBox) findViewById(R.id.cb_forget_checkbox_new);
		confirmPasswordCheckBox = (CheckBox) findViewById(R.id.cb_forget_checkbox_again);
		backButton.setOnClickListener(this);
		sendCodeButton.setOnClickListener(this);
		emailLayout = (LinearLayout) findViewById(R.id.lin_forget_email);
		// Forced visible here, so the switch to email recovery is always offered alongside the
		// phone form.
		emailLayout.setVisibility(View.VISIBLE);
		emailLayout.setOnClickListener(this);
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_forget_back:
			this.activityHelper.finishActivity(this);
			break;
		case R.id.btn_modefine_get_code:
			requestCode(phoneInput.getText().toString().trim());
			break;
		case R.id.btn_modefine_ok:
			submitForm(phoneInput.getText().toString().trim(), codeInput.getText().toString().trim(), 
					newPasswordInput.getText().toString().trim(), confirmPasswordInput.getText().toString().trim());
			break;

		case R.id.lin_forget_email:
			// Replaces this screen with the email form rather than stacking it, so back does not
			// return to the phone form.
			Intent intent = new Intent(this, EmailForgetPswActivity.class);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}
	/**
	 * Checks run in order and stop at the first failure with a toast: number present and well
	 * formed, same number as the last code request, code present, password 6 to 20 characters,
	 * passwords matching.
	 */
	void submitForm(String mobile, String code, String password, String password_again) {
		if (TextUtils.isEmpty(mobile)) {
			WatchUtils.showToast(context, R.string.input_your_mobile);
			return;
		}

		else {
			if (!StringUtil.isPhoneNumber(mobile)) {
				WatchUtils.showToast(context, R.string.wrong_input_format_phone);
				return;
			}
		}
		
		// the code was sent to, and the stored uid found for, the number of the last code request
		if (!mobile.equals(this.mobile)) {
			WatchUtils.showToast(context, R.string.code_wrong_try_again);
			return;
		}
		
		if (TextUtils.isEmpty(code)) {
			WatchUtils.showToast(context, R.string.input_code);
			return;
		} 
		// Stored for completeness; checkVerifyCode reads the field again from the input before
		// sending.
		this.verifyCode = code;
		
		if (TextUtils.isEmpty(password)) {
			WatchUtils.showToast(context, R.string.input_your_pas);
			return;
		} else {
			// Length bounds are inclusive; for example 5 characters is rejected and both 6 and 20
			// are accepted.
			if (6 > password.length() || 20 < password.length()) {
				WatchUtils.showToast(context, R.string.password_size_wrong);
				return;
			}
		}

		if (!password.equals(password_again)) {
			WatchUtils.showToast(context, R.string.password_not_same);
			return;
		}
		
		// Only a password that passed every check reaches the field that changePassword sends.
		this.newPassword = password;
		checkVerifyCode();
	}

	/**
	 * 
	 * 请求验证码
	 */
	void requestCode(String mobile) {
		if (TextUtils.isEmpty(mobile)) {
			WatchUtils.showToast(context, R.string.input_your_mobile);
			return;
		} else {
			if (!StringUtil.isPhoneNumber(mobile)) {
				WatchUtils.showToast(context, R.string.wrong_input_format_phone);
				return;
			}
			// Remembered before the network call, so submitForm can compare against it even if the
			// account check later fails.
			this.mobile = mobile;
			checkAccount();
		}
	}

	private void requestVerificationCode() {
		// Body is built as a lenient JSON string with unquoted keys, which JSONObject accepts; the
		// number is inserted as typed.
		String tempBody = "{" + "c:\"ctl000002\"," + "m:\"gTC\"," + "data:" + "{" + "c_mobile:" + "\"" + mobile + "\"" + "}" + "}";
		try {
			verifyCodeRequest = new JSONObject(tempBody);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestSender.sendBody(context, WatchUtils.baseUrl, TAG, verifyCodeRequest, new BaseRequest(context, BaseRequest.successListener, BaseRequest.errorListener) {

			@Override
			public void onSuccessResponse(JSONObject response) {
				// The loading dialog, left open by checkAccount, is closed on every outcome; only
				// a result other than "1" shows an error.
				if (response.optString("result").equals("1")) {
					loadingDialog.dismiss();
				} else {
					WatchUtils.showToast(context, R.string.code_get_wrong);
					loadingDialog.dismiss();
				}
			}

			@Override
			public void onErrorResponse(NetworkError error) {
				WatchUtils.showToast(context, R.string.net_worse_try_again);
				loadingDialog.dismiss();
			}
		});
	}

	/**
	 * Seconds left before the resend label returns; the handler resets it to 120 once a run
	 * finishes.
	 */
	int countdownSeconds = 120;
	Runnable countdownRunnable = new Runnable() {

		@Override
		public void run() {

			// Runs on a background thread, so it only posts messages; the handler updates the
			// button on the main thread.
			while (countdownSeconds > 0) {
				handler.sendEmptyMessage(1);// 发送一条空信息来通知系统刷新button上的倒计时

				if (countdownSeconds <= 0) {
					break;
				}
				// 等待一秒
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// With 120 seconds the label shows 120 down to 1, one value per second, and when
				// the count reaches 0 the loop ends.
				countdownSeconds--;
			}
			// Sent once per run after the loop, to restore the label, clickability and the 120
			// count.
			handler.sendEmptyMessage(2);// 完成读秒后发送一空信息来通知系统改变button的状态为可用
		}
	};

	// 接收到消息后改变button的状态
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				// Reads the shared counter when the message arrives, so the shown number is its
				// value at that moment.
				sendCodeButton.setText(getString(R.string.resend) + "(" + countdownSeconds + ")");
			} else if (msg.what == 2) {
				sendCodeButton.setText(R.string.send_code);
				sendCodeButton.setClickable(true);
				countdownSeconds = 120;
			}
		}
	};

	private void startCountdown() {
		// Blocks repeat requests while a countdown runs; only message 2 makes the button clickable
		// again.
		sendCodeButton.setClickable(false);// 设置不可点击状态
		new Thread(countdownRunnable).start();// 开始执行线程
	}

	/**
	 * 判断手机账号在服务器是否存在
	 */
	public void checkAccount() {
		String tempBody = "{" + "c:\"ctl000001\"," + "m:\"gCM\"," + "data:" + "{" + "c_mobile:" + "\"" + mobile + "\"" + "}" + "}";
		// Dialog is shown here and left open on success, because requestVerificationCode's
		// callbacks close it.
		loadingDialog.show(getString(R.string.loading0));
		try {
			accountCheckRequest = new JSONObject(tempBody);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestSender.sendBody(context, WatchUtils.baseUrl, TAG, accountCheckRequest, new BaseRequest(context, BaseRequest.successListener, BaseRequest.errorListener) {

			@Override
			public void onSuccessResponse(JSONObject response) {
				// Countdown and uid storage happen before the code is requested, so the button
				// locks even if that second request then fails.
				if (response.optString("result").equals("1")) {
					startCountdown();
					// changePassword later reads this uid; the reset is sent for the account found
					// here, not for a number typed later.
					PrefsUtil.put(context, "uid", response.optString("c_uid"));
					requestVerificationCode();
				} else {
					loadingDialog.dismiss();
					WatchUtils.showToast(context, R.string.the_account_is_not_registered);
				}
			}

			@Override
			public void onErrorResponse(NetworkError error) {
				WatchUtils.showToast(context, R.string.net_worse_try_again);
				loadingDialog.dismiss();
			}
		});

	}

	/**
	 * 核对用户输入的验证码是否正确
	 */
	public void checkVerifyCode() {
		// Both values are reread from the inputs, which submitForm has just validated, so they
		// match what was checked.
		this.verifyCode = codeInput.getText().toString().trim();
		this.mobile = phoneInput.getText().toString().trim();
		loadingDialog.show(getString(R.string.loading0));
		try {
			JSONObject data = new JSONObject();
			data.put("c_mobile", mobile);
			data.put("c_tmp_cde", verifyCode);
			checkVerifyCodeRequest = new JSONObject();
			checkVerifyCodeRequest.put("c", "ctl000002");
			checkVerifyCodeRequest.put("m", "cTC");
			checkVerifyCodeRequest.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestSender.sendBody(context, WatchUtils.baseUrl, TAG, checkVerifyCodeRequest, new BaseRequest(context, BaseRequest.successListener, BaseRequest.errorListener) {

			@Override
			public void onSuccessResponse(JSONObject response) {
				// Only an explicit "0" counts as a wrong code; any other result moves on to
				// changePassword with the dialog still open.
				if (response.optString("result").equals("0")) {
					WatchUtils.showToast(context, R.string.code_wrong_try_again);
					loadingDialog.dismiss();
				} else {
					changePassword();
				}
			}

			@Override
			public void onErrorResponse(NetworkError error) {
				WatchUtils.showToast(context, R.string.net_worse_try_again);
				loadingDialog.dismiss();
			}
		});
	}

	/**
	 * 更改用户的登录密码
	 */
	private void changePassword() {

		// Falls back to an empty uid if no account check has stored one in preferences.
		String userID = PrefsUtil.get(context, "uid", "");
		try {
			JSONObject data = new JSONObject();
			data.put("c_uid", userID);
			data.put("c_password", newPassword);
			changePasswordRequest = new JSONObject();
			changePasswordRequest.put("c", "ctl000001");
			changePasswordRequest.put("m", "uPWD");
			changePasswordRequest.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestSender.sendBody(context, WatchUtils.baseUrl, TAG, changePasswordRequest, new BaseRequest(context, BaseRequest.successListener, BaseRequest.errorListener) {

			@Override
			public void onSuccessResponse(JSONObject response) {
				// On success the dialog is closed before opening login and finishing this screen
				// through AppManager.
				if (response.optString("result").equals("1")) {
					WatchUtils.showToast(context, R.string.change_ok);
					loadingDialog.dismiss();
					startActivity(new Intent(context, LoginActivity.class));
					activityHelper.finishActivity(ForgetPswActivity.this);
				} else {
					loadingDialog.dismiss();
					WatchUtils.showToast(context, R.string.change_defeat);
				}
			}

			@Override
			public void onErrorResponse(NetworkError error) {
				loadingDialog.dismiss();
				WatchUtils.showToast(context, R.string.net_worse_try_again);
			}
		});

	}

	@Override
	public void onStop() {
		super.onStop();
		// Guarded against a missing application instance; cancels requests still pending under
		// this screen's tag.
		if (BaseApplication.getInstance() != null)
			BaseApplication.getInstance().cancelPendingRequests(TAG);
	}

}
