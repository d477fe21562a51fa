/*
 * Resets an account password by email through a chain of JSON requests to WatchUtils.baseUrl,
 * where each success callback starts the next request. Requesting a code runs
 * checkEmailAndRequest, then checkAccountRegistered, which stores the returned c_uid under "uid"
 * in preferences, then sendVerificationCode, which starts a 120-second resend countdown.
 * Submitting runs submitReset, then verifyCode, then changePassword, which uses the stored uid and
 * opens LoginActivity on success. The fields email, code and password and the "uid" preference
 * carry state between the two paths, so a code must be requested before a submit can pass. onStop
 * cancels pending requests tagged with logTag.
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
import android.widget.TextView;

import com.melrenia.yxdwatch.LoginActivity;
import com.melrenia.yxdwatch.R;
import com.melrenia.yxdwatch.application.BaseApplication;

import app.net.request.BaseRequest;
import app.net.request.RequestSender;

import app.util.AppManager;
import util.PrefsUtil;
import app.util.StringUtil;
import app.util.WatchUtils;

import dialog.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class EmailForgetPswActivity extends Activity implements View.OnClickListener {

	/**
	 * Every request is sent with this tag, which lets onStop cancel all pending requests from this
	 * screen at once.
	 */
	private static final String logTag = "EmailForgetPswActivity";
	Context context;
	private EditText emailEdit,codeEdit, newPasswordEdit,confirmPasswordEdit;

	private TextView sendCodeButton;
	private ImageView backButton;
	private LoadingDialog loadingDialog;
	private CheckBox newPasswordCheck,confirmPasswordCheck;
	private AppManager activityStack;
	private JSONObject accountCheckRequest, sendCodeRequest, checkCodeRequest, changePasswordRequest;
	/**
	 * email is set only by checkEmailAndRequest after validation. code and password are set only
	 * by submitReset.
	 */
	private String code, password, email;
 	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgetpsw);
		context = EmailForgetPswActivity.this;
		loadingDialog = new LoadingDialog(context);
		activityStack = AppManager.getInstance();
		// Registered with AppManager, because the back button and a successful change both leave
		// the screen through removeActivity.
		activityStack.addActivity(this);
		// initViews must run before the listeners below, since they dereference the check boxes it
		// assigns.
		initViews();
		newPasswordCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					// Checked shows the text using the visible-password variation; unchecked
					// restores masked input.
					newPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					newPasswordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
				}
			}
		});
		/**设置confirmPasswordEdit密码明文*/
		confirmPasswordCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					confirmPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					confirmPasswordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
				}
			}
		});
	}

	/**init views*/
	private void initViews() {
		backButton = (ImageView) findViewById(R.id.iv_forget_back);
		newPasswordEdit = (EditText) findViewById(R.id.forget_password1);
		confirmPasswordEdit = (EditText) findViewById(R.id.forget_password2);
		emailEdit = (EditText) findViewById(R.id.et_modefine_number);
		codeEdit = (EditText) findViewById(R.id.activity_modefine_msgcode);
		sendCodeButton = (TextView) findViewById(R.id.btn_modefine_get_code);
		findViewById(R.id.btn_modefine_ok).setOnClickListener(this);
		newPasswordCheck = (CheckBox) findViewById(R.id.cb_forget_checkbox_new);
		confirmPasswordCheck = (CheckBox) findViewById(R.id.cb_forget_checkbox_again);
		backButton.setOnClickListener(this);
		sendCodeButton.setOnClickListener(this);
		/**用户邮箱登录*/
		emailEdit.setHint(getString(R.string.input_your_email));

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.iv_forget_back:
				activityStack.removeActivity(this);
				break;
			case R.id.btn_modefine_ok:
				// All four inputs are trimmed, so spaces around a password are dropped before its
				// length is checked.
				submitReset(emailEdit.getText().toString().trim(), codeEdit.getText()
						.toString().trim(), newPasswordEdit.getText()
						.toString().trim(), confirmPasswordEdit.getText()
						.toString().trim());
				break;
			case R.id.btn_modefine_get_code:
				checkEmailAndRequest(emailEdit.getText().toString().trim());
				break;
		}

	}
	/**
	 * amend password
	 */
	void submitReset(String emailInput, String code, String newPsw,
					 String againPsw) {
		// Checks run in order, and the first one that fails shows a toast and returns without
		// sending anything.
		if (TextUtils.isEmpty(emailInput)) {
			WatchUtils.showToast(context, R.string.input_your_email);
			return;
		}
		if (!StringUtil.isValidEmail(emailInput)) {
			WatchUtils.showToast(context, R.string.wrong_input_format_email);
			return;
		}
		// the code was sent to, and the stored uid found for, the address of the last code request
		if (!emailInput.equals(email)) {
			WatchUtils.showToast(context, R.string.code_wrong_try_again);
			return;
		}
		if (TextUtils.isEmpty(code)) {
			WatchUtils.showToast(context, R.string.input_code);
			return;
		}
		// The code is stored before the password checks, so it is updated even if a later check
		// fails.
		this.code = code;
		if (TextUtils.isEmpty(newPsw)) {
			WatchUtils.showToast(context, R.string.input_your_pas);
			return;
		} else if (newPsw.length() < 6 || newPsw.length() > 20) {
			WatchUtils.showToast(context, R.string.password_size_wrong);
			return;
		}
		if (!newPsw.equals(againPsw)) {
			WatchUtils.showToast(context, R.string.password_not_same);
			return;
		}
		this.password = newPsw;
		verifyCode();
	}

	/**
	 * check email and request email code
	 */
	void checkEmailAndRequest(String email) {
		if (TextUtils.isEmpty(email)) {
			WatchUtils.showToast(context, R.string.input_your_email);
			return;
		}
		if (!StringUtil.isValidEmail(email)) {
			WatchUtils.showToast(context, R.string.wrong_input_format_email);
			return;
		}
		// The address is stored only after both checks pass; the stored value is read by all three
		// request builders.
		this.email = email;
		checkAccountRegistered();
	}

	/**gain verification code by email*/
	private void sendVerificationCode() {
		// The countdown starts before the request is sent, so the button stays disabled for the
		// full period even if sending fails.
		startCountdown();
		// JSONObject.quote escapes the address. The unquoted keys are accepted by the lenient
		// org.json parser.
		String reqJsonString = "{c:\"ctl000001\",m:\"sendEmailCode\",data:{c_mail:" + JSONObject.quote(email) + "}}";
		try {
			sendCodeRequest = new JSONObject(reqJsonString);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestSender.sendBody(context, WatchUtils.baseUrl, logTag, sendCodeRequest, new BaseRequest(context, BaseRequest.successListener, BaseRequest.errorListener) {

			@Override
			public void onSuccessResponse(JSONObject response) {
				if (response.optString("result").equals("1")) {
					// Closes the loading dialog that checkAccountRegistered opened; that dialog
					// stays visible across both requests.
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
	 * start the resend countdown
	 */
	private void startCountdown() {
		//set the button not clickable
		sendCodeButton.setClickable(false);
		new Thread(countdownTask).start();
	}

	/**
	 * check that the email is registered, then send the verification code
	 */
	public void checkAccountRegistered() {
		String reqJsonString = "{c:\"ctl000001\",m:\"gCM\",data:{c_mail:" + JSONObject.quote(email) + "}}";
		loadingDialog.show(getString(R.string.loading0));
		try {

			accountCheckRequest = new JSONObject(reqJsonString);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestSender.sendBody(context, WatchUtils.baseUrl, logTag, accountCheckRequest, new BaseRequest(context, BaseRequest.successListener, BaseRequest.errorListener) {
			@Override
			public void onSuccessResponse(JSONObject response) {
				if (response.optString("result").equals("1")) {
					// The uid is kept in preferences so that changePassword can name the account
					// later.
					PrefsUtil.putString(context, "uid", response.optString("c_uid"));
					sendVerificationCode();
				} else {
					WatchUtils.showToast(context, R.string.the_account_is_not_registered);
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
	 * check the code sent to the email
	 */
	public void verifyCode() {
		// Sends the email from the last code request together with the code entered at submit.
		String reqJsonString = "{c:\"ctl000002\",m:\"checkMailCode\",data:{c_mail:" + JSONObject.quote(email) + ",c_tmp_cde:" + JSONObject.quote(code) + "}}";
		loadingDialog.show(getString(R.string.loading0));
		try {
			checkCodeRequest = new JSONObject(reqJsonString);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestSender.sendBody(context, WatchUtils.baseUrl, logTag, checkCodeRequest, new BaseRequest(context, BaseRequest.successListener, BaseRequest.errorListener) {

			@Override
			public void onSuccessResponse(JSONObject response) {
				// Only "0" counts as a wrong code. Any other result, including the empty string
				// optString returns for a missing key, goes on to the change.
				if (response.optString("result").equals("0")) {
					WatchUtils.showToast(context, R.string.code_wrong_try_again);
					loadingDialog.dismiss();

				} else {
					// The loading dialog stays open into changePassword, which dismisses it.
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

	/**update the password of the stored uid*/
	private void changePassword() {
		// If no uid was ever stored, the empty string default is sent.
		String reqJsonString = "{c:\"ctl000001\",m:\"uPWD\",data:{c_uid:" + JSONObject.quote(PrefsUtil.getString(context, "uid", "")) + ",c_password:" + JSONObject.quote(password) + "}}";
		try {
			changePasswordRequest = new JSONObject(reqJsonString);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestSender.sendBody(context, WatchUtils.baseUrl, logTag, changePasswordRequest, new BaseRequest(context, BaseRequest.successListener, BaseRequest.errorListener) {

			@Override
			public void onSuccessResponse(JSONObject response) {
				if (response.optString("result").equals("1")) {
					WatchUtils.showToast(context, R.string.change_ok);
					loadingDialog.dismiss();
					startActivity(new Intent(context, LoginActivity.class));
					// Leaves this screen after starting the login screen.
					activityStack.removeActivity(EmailForgetPswActivity.this);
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

	/**
	 * The worker thread decrements this counter, and the handler reads it for the label and resets
	 * it to 120 when the countdown finishes.
	 */
	int countdown = 120;
	/**countdown 120 seconds gain verification code*/
	Runnable countdownTask = new Runnable() {
		public void run() {
			// Each pass posts message 1, sleeps one second, then decrements. The label therefore
			// shows 120 down to 1, and message 2 follows once the counter reaches 0.
			while (countdown > 0) {
				handler.sendEmptyMessage(1);
				if (countdown <= 0) {
					break;
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				countdown--;
			}
			handler.sendEmptyMessage(2);
		}
	};
	/**
	 * Created with the activity on the main thread, so both messages update the button on that
	 * thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// The remaining seconds are appended in parentheses to the resend text; for
				// example, 57 shows as "(57)".
				sendCodeButton.setText(getString(R.string.resend)+"("+countdown+")");
			} else if (msg.what == 2) {
				sendCodeButton.setText(R.string.send_code);
				sendCodeButton.setClickable(true);
				// Resetting to 120 lets the next code request count down again, since the thread
				// stops at 0.
				countdown = 120;
			}
		};
	};
	@Override
	public void onStop() {
		super.onStop();
		if (BaseApplication.getInstance() != null) {
			// Cancels any request still pending under this screen's tag, so callbacks stop once
			// the activity is no longer visible.
			BaseApplication.getInstance().cancelPendingRequests(logTag);

		}
	}

}
