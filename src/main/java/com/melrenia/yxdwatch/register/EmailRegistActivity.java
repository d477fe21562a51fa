/*
 * Runs the email sign-up screen. It validates the typed email and two password entries, asks the
 * server whether the email is already registered, and if it is not, sends a registration request
 * built from the email, password, fixed profile defaults and device details. A second chain sends
 * a code to the email, with a 120-second countdown on the button, then verifies the code before
 * registering. Both chains end in registerAccount. The email, code and password fields are set by
 * the validation methods before the request builders read them, and every request carries TAG so
 * onStop can cancel them together.
 */
package com.melrenia.yxdwatch.register;

import com.android.volley.NetworkError;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melrenia.yxdwatch.R;
import com.melrenia.yxdwatch.application.BaseApplication;
import com.melrenia.yxdwatch.setting.PrivacyProtocolActivity;
import com.melrenia.yxdwatch.setting.ProfileInitActivity;
import com.melrenia.yxdwatch.setting.UserProtocolActivity;

import database.UserDatabase;

import dialog.LoadingDialog;

import app.net.request.BaseRequest;
import app.net.request.RequestSender;

import app.util.AppManager;
import util.PrefsUtil;
import app.util.StringUtil;
import app.util.WatchUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EmailRegistActivity extends Activity implements OnClickListener {

	/**
	 * Passed with every request and to cancelPendingRequests in onStop, so all requests from this
	 * screen are cancelled as a group when it stops.
	 */
	protected static final String TAG = "RegistActivity";


	/**
	 * Registered with this activity in onCreate; the back button closes the screen through it, and
	 * finishAll runs after a successful registration.
	 */
	private AppManager appManager;
	
	Context context;

	TextView sendCodeButton;
	
	EditText emailEdit, codeEdit, passwordEdit1, passwordEdit2;

	private CheckBox newPwdCheck, againPwdCheck;

	private RelativeLayout registerRela;
	private LinearLayout changeLayout;//切换注册方式
	private TextView changeText;

	private View registerView;
	private ImageView backButton;

	/**
	 * code and password hold the last inputs that passed validation. nickname is written to
	 * preferences and to the user database, while username is sent as both c_name and c_nick.
	 */
	String code, password, nickname = "nickname";

	private UserDatabase userDatabase;

	private LoadingDialog loadingDialog;

	/**
	 * Filled by initDeviceInfo, where any value StringUtil.isEmpty reports empty is replaced with
	 * an empty string so the registration body gets blank fields.
	 */
	String deviceId, deviceType, deviceOs, appVersion, marketChannel, phoneBrand;

	/**
	 * checkEmailJson is shared by both email-check methods and replaced on each call.
	 */
	private JSONObject registerJson, sendCodeJson, verifyCodeJson, checkEmailJson;

	String username = "username";

	/**
	 * Shared between the countdown worker thread, which decrements it, and countdownHandler, which
	 * reads it and resets it to 120 when the countdown ends.
	 */
	int countdownSeconds = 120;
	
	/**
	 * Built with the no-argument Handler constructor while the activity is constructed on the main
	 * thread, so handleMessage updates the button on the UI thread. Message 1 shows the remaining
	 * seconds, for example resend(120). Message 2 restores the send label, makes the button
	 * clickable again and resets the counter.
	 */
	Handler countdownHandler = new Handler(){
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				sendCodeButton.setText(getString(R.string.resend)+"("+countdownSeconds+")");
			} else if (msg.what == 2) {
				sendCodeButton.setText(R.string.send_code);
				sendCodeButton.setClickable(true);
				countdownSeconds = 120;
			}
		};
	};
	
	/**
	 * Set by requestCode, submitWithCode and submitRegister once the format check passes, and read
	 * when the request bodies are built.
	 */
	String email;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);

		// context must be assigned first because LoadingDialog, UserDatabase and initDeviceInfo
		// all use it.
		context = this;
		loadingDialog = new LoadingDialog(context);

		appManager = AppManager.getInstance();
		appManager.addActivity(this);
		
		userDatabase = new UserDatabase(context);
		
		initDeviceInfo();
		
		initViews();
	}
	
	/**
	 * Gathers the device description sent with registration: brand, model, OS release, app version
	 * name and a channel value read from the app's metadata.
	 */
	private void initDeviceInfo(){
		// deviceId is set to empty here, so c_eq_id and c_imei are both sent as empty strings.
		deviceId = "";
		// Brand and model are joined by two spaces, for example brand X and model Y give "X  Y".
		deviceType = Build.BRAND+"  "+Build.MODEL;
		phoneBrand = Build.BRAND;
		deviceOs = Build.VERSION.RELEASE;
		appVersion = WatchUtils.getAppVersionName(context);
		
		marketChannel = WatchUtils.getMetaData(context,"UMENG_CHANNEL");
		
		if (StringUtil.isEmpty(deviceId)) {
			deviceId = "";
		}
		
		if (StringUtil.isEmpty(deviceType)) {
			deviceType = "";
		}
		
		if (StringUtil.isEmpty(deviceOs)) {
			deviceOs = "";
		}
		
		if (StringUtil.isEmpty(appVersion)) {
			appVersion = "";
		}
		
		if (StringUtil.isEmpty(marketChannel)) {
			marketChannel = "";
		}
		
		if (StringUtil.isEmpty(phoneBrand)) {
			phoneBrand = "";
		}
	}

	/**
	 * Binds the views and hides the register view, the register layout and the send-code button at
	 * startup. It wires the click and checkbox listeners and replaces the email field's hint with
	 * the email prompt.
	 */
	private void initViews() {
		backButton=(ImageView) findViewById(R.id.iv_regist_back);
		
		passwordEdit1 = (EditText) findViewById(R.id.regist_et_password1);
		passwordEdit2 = (EditText) findViewById(R.id.regist_et_password2);
		emailEdit = (EditText) findViewById(R.id.et_phone_number);
		sendCodeButton = (TextView) findViewById(R.id.btn_regist_get_code);
		codeEdit = (EditText) findViewById(R.id.activity_regist_msgcode);
		newPwdCheck = (CheckBox) findViewById(R.id.cb_regist_checkbox_new);
		againPwdCheck = (CheckBox) findViewById(R.id.cb_regist_checkbox_again);
		registerView = findViewById(R.id.register_view);
		registerRela=(RelativeLayout) findViewById(R.id.register_rela);
		registerView.setVisibility(View.GONE);
		registerRela.setVisibility(View.GONE);
		
		sendCodeButton.setVisibility(View.GONE);

		findViewById(R.id.btn_regist_ok).setOnClickListener(this);
		
		backButton.setOnClickListener(this);
		sendCodeButton.setOnClickListener(this);

		// Each checkbox switches its own password field between visible text and masked input
		// without changing its content.
		newPwdCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					passwordEdit1.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					passwordEdit1.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
				}
			}
		});

		againPwdCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					passwordEdit2.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					passwordEdit2.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
				}
			}
		});
		
		emailEdit.setHint(getString(R.string.input_your_email));
		changeText = (TextView) findViewById(R.id.text_getister_change);
		changeText.setText(getString(R.string.register_change_phone));
		changeLayout = (LinearLayout) findViewById(R.id.lin_getister_change);
		changeLayout.setOnClickListener(this);
		// The link to the phone registration screen is shown only when WatchUtils.isChineseLocale
		// returns true.
		if (WatchUtils.isChineseLocale(context)) {
			changeLayout.setVisibility(View.VISIBLE);
		}else {
			changeLayout.setVisibility(View.GONE);
		}
		
		
		
		findViewById(R.id.tv_user).setOnClickListener(this);
		findViewById(R.id.tv_privacy).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.tv_user:
			startActivity(new Intent(this,
					UserProtocolActivity.class));
			break;
		case R.id.tv_privacy:
			startActivity(new Intent(this,
					PrivacyProtocolActivity.class));
			break;
		case R.id.iv_regist_back:
			// Closes through AppManager, the same manager this activity registered with in
			// onCreate.
			appManager.finishActivity(EmailRegistActivity.this);
			break;
		case R.id.btn_regist_get_code:
			
			requestCode(emailEdit.getText().toString().trim());
			break;
		case R.id.btn_regist_ok:
			// All three inputs are trimmed, so surrounding spaces don't count toward the password
			// length. For example, " abc123 " becomes 6 characters and passes.
			String emailInput = emailEdit.getText().toString().trim(); 
			String pass1 = passwordEdit1.getText().toString().trim(); 
			String pass2 = passwordEdit2.getText().toString().trim();
			
			submitRegister(emailInput, pass1, pass2);
			
			break;
		case R.id.lin_getister_change:
			startActivity(new Intent(this,RegistActivity.class));
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Rejects an empty email, then an email that fails StringUtil.isEmail. Only after both checks
	 * pass does it store the email and start the check-then-send chain.
	 */
	void requestCode(String emailInput) {
		if (emailInput.equals("")) {
			WatchUtils.showToast(context,R.string.input_your_email);
			return;
		}

		if(!StringUtil.isEmail(emailInput)){
			WatchUtils.showToast(context, R.string.wrong_input_format_email);
			return;
		}
		
		email = emailInput;
		
		checkEmailThenSendCode();
		
	}
	
	/**
	 * Disables the button at once, then a background thread posts message 1 and sleeps one second
	 * per step. Starting at 120, the labels run from 120 down to 1, the loop exits at 0, and
	 * message 2 restores the button. An interrupted sleep is only logged, and the count still
	 * decreases.
	 */
	private void startCountdown() {
		sendCodeButton.setClickable(false);
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (countdownSeconds > 0) {
					countdownHandler.sendEmptyMessage(1);

					if(countdownSeconds <= 0){
						break;
					}

					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					countdownSeconds --;
				}

				countdownHandler.sendEmptyMessage(2);
			}
			
		}).start();
	}
	/**
	 * 邮箱验证注册之前判断邮箱有没有被使用
	 */
	private void checkEmailThenSendCode(){
		// The body is concatenated as text with unquoted keys, which the org.json parser accepts.
		// The email goes through JSONObject.quote, so quotes or backslashes in it are escaped.
		loadingDialog.show(getString(R.string.loading0));
		String strbody = 
				"{c:\"ctl000001\","
						+ "m:\"gCM\","
						+ "data:{c_mail:"+JSONObject.quote(email)+"}}";
		
		try {
			checkEmailJson = new JSONObject(strbody);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		RequestSender.sendBody(context, WatchUtils.baseUrl, TAG, checkEmailJson, new BaseRequest(context, BaseRequest.successListener, BaseRequest.errorListener) {
			@Override
			public void onSuccessResponse(JSONObject json) {
				// A result of "1" means the email is already taken. Any other value, including a
				// missing key because optString returns "", goes on to send the code.
				if ("1".equals(json.optString("result"))) {
					WatchUtils.showToast(context,R.string.user_already_exists);
					loadingDialog.dismiss();
				} else {
					// The loading dialog stays open here; sendEmailCode's callbacks dismiss it.
					sendEmailCode();
					System.out.println("邮箱 没有注册的过");
				}
			}

			@Override
			public void onErrorResponse(NetworkError networkError) {
				loadingDialog.dismiss();
				WatchUtils.showToast(context, R.string.net_worse_try_again);
			}
		});
	}
	
	
	/**
	 * Runs the same availability query as checkEmailThenSendCode, but a free email leads straight
	 * to registerAccount, which dismisses the dialog when its own response arrives.
	 */
	private void checkEmailThenRegister(){
		loadingDialog.show(getString(R.string.loading0));
		String strbody = 
				"{c:\"ctl000001\","
						+ "m:\"gCM\","
						+ "data:{c_mail:"+JSONObject.quote(email)+"}}";
		
		try {
			checkEmailJson = new JSONObject(strbody);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		RequestSender.sendBody(context, WatchUtils.baseUrl, TAG, checkEmailJson, new BaseRequest(context, BaseRequest.successListener, BaseRequest.errorListener) {
			@Override
			public void onSuccessResponse(JSONObject json) {
				if ("1".equals(json.optString("result"))) {
					WatchUtils.showToast(context,R.string.user_already_exists);
					loadingDialog.dismiss();
				} else {
					registerAccount();
					
					System.out.println("邮箱 没有注册的过");
				}
			}

			@Override
			public void onErrorResponse(NetworkError networkError) {
				loadingDialog.dismiss();

				WatchUtils.showToast(context, R.string.net_worse_try_again);
			}
		});
	}


	/**
	 * The countdown starts before the request is sent, so the button stays locked for the whole
	 * interval whatever the server answers. A result of "1" just closes the dialog; anything else
	 * also shows the send-failure toast.
	 */
	private void sendEmailCode(){
		startCountdown();
		
		String strbody = 
				"{c:\"ctl000001\","
						+ "m:\"sendEmailCode\","
						+ "data:{c_mail:"+JSONObject.quote(email)+"}}";
		
		try {
			sendCodeJson = new JSONObject(strbody);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestSender.sendBody(context, WatchUtils.baseUrl, TAG, sendCodeJson, new BaseRequest(context, BaseRequest.successListener, BaseRequest.errorListener) {

			@Override
			public void onSuccessResponse(JSONObject json) {
				String result = json.optString("result");
				
				if("1".equals(result)){
					loadingDialog.dismiss();
				}else{
					WatchUtils.showToast(context,R.string.code_get_wrong);
					loadingDialog.dismiss();
				}
			}

			@Override
			public void onErrorResponse(NetworkError networkError) {
				WatchUtils.showToast(context, R.string.net_worse_try_again);
				loadingDialog.dismiss();
			}
		});
	}
	/**
	 * 校验邮箱、验证码和密码后验证邮箱验证码
	 * @param emailInput
	 * @param code
	 * @param password
	 * @param passwordConfirm
	 */
	void submitWithCode(String emailInput, String code, String password, String passwordConfirm) {
		// Checks in order: email present, email format, code present, password present, password
		// length from 6 to 20 inclusive (5 fails, 20 passes, 21 fails), then both passwords equal.
		// email and code are stored as each passes, so they can change even when a later check
		// fails.
		if (TextUtils.isEmpty(emailInput)) {
			WatchUtils.showToast(context,R.string.input_your_email);
			return;
		}

		if(!StringUtil.isEmail(emailInput)){
			WatchUtils.showToast(context, R.string.wrong_input_format_email);
			return;
		}
		
		email = emailInput;
		
		if (TextUtils.isEmpty(code)) {
			WatchUtils.showToast(context,R.string.input_your_pas);
			return;
		}
		
		this.code = code;
		
		if (TextUtils.isEmpty(password)) {
			WatchUtils.showToast(context,R.string.input_your_pas);
			return;
		}
		if (password.length() < 6 || password.length() > 20) {
			WatchUtils.showToast(context,R.string.password_size_wrong);
			return;
		}
		if (!password.equals(passwordConfirm)) {
			WatchUtils.showToast(context,R.string.password_not_same);
			return;
		}
		
		this.password = password;
		
		loadingDialog.show(getString(R.string.loading0));
		
		verifyMailCode();
		
	}
	/**
	 *  验证注册
	 * @param emailInput
	 * @param password
	 * @param passwordConfirm
	 */
	void submitRegister(String emailInput, String password, String passwordConfirm) {
		// Same checks as submitWithCode without the code. On success it shows the loading dialog
		// and moves to the email availability check.
		if (TextUtils.isEmpty(emailInput)) {
			WatchUtils.showToast(context,R.string.input_your_email);
			return;
		}

		if(!StringUtil.isEmail(emailInput)){
			WatchUtils.showToast(context, R.string.wrong_input_format_email);
			return;
		}
		
		email = emailInput;
		
		if (TextUtils.isEmpty(password)) {
			WatchUtils.showToast(context,R.string.input_your_pas);
			return;
		}
		if (password.length() < 6 || password.length() > 20) {
			WatchUtils.showToast(context,R.string.password_size_wrong);
			return;
		}
		if (!password.equals(passwordConfirm)) {
			WatchUtils.showToast(context,R.string.password_not_same);
			return;
		}
		
		this.password = password;
		
		loadingDialog.show(getString(R.string.loading0));
		// 第一步：判断邮箱有没有被使用
		
		checkEmailThenRegister();
		
	}

	/**
	 * Writes fixed profile values to preferences before sending: height "10", calorie target
	 * "10000", and empty sex, weight, birthday and year. The stored mobile value is read and
	 * written back unchanged.
	 */
	private void registerAccount() {
		PrefsUtil.getString(context, "sex","");
		PrefsUtil.getString(context, "height","");
		PrefsUtil.getString(context, "weight","");
		PrefsUtil.getString(context, "birthday","");

		String mobile = PrefsUtil.getString(context, "mobile","");
		
		PrefsUtil.getString(context, "calory_target","");
		String calory = "10000";
		String sex = "";
		String height = "10";
		String weight ="";
		String birthday = "";
		String year = "";
		if (!TextUtils.isEmpty("")) {
			if("".contains("-")){
				year = "".split("-")[0];
			} else {
				year = "".split("\\.")[0];
				birthday = "".split("\\.")[0] + "-" + "".split("\\.")[1] + "-" + "".split("\\.")[2];
			}
		}
		if (!TextUtils.isEmpty(weight)) {
			if (weight.toLowerCase().contains("kg")) {
				weight = weight.split("kg")[0];
			} else {
				weight = (int) Float.parseFloat(weight) + "";
			}
		}
		// These preference writes happen before the request, so they remain even if registration
		// later fails.
		PrefsUtil.putString(context, "birthday", birthday);
		PrefsUtil.putString(context, "height", height);
		PrefsUtil.putString(context, "weight", weight);
		PrefsUtil.putString(context,"sex", sex);
		PrefsUtil.putString(context,"mobile", mobile);
		PrefsUtil.putString(context,"username", username);
		PrefsUtil.putString(context,"nickname", nickname);
		PrefsUtil.putString(context,"calory_target", calory);
		PrefsUtil.putString(context,"year", year);

		// Only password and email go through JSONObject.quote. Every other value is placed between
		// literal quotes as it is.
		StringBuffer strbody = new StringBuffer();
		strbody.append("{c:\"ctl000001\",");
		strbody.append("m:\"rU\",");
		strbody.append("data:{c_name:\""+username+"\"," +
				"c_nick:\""+username+"\"," +
				"c_password:"+JSONObject.quote(password)+"," +
				"c_height:\""+height+"\"," +
				"c_sex:\""+sex+"\"," +
				"c_weight:\""+weight+"\"," +
				"c_birthday:\""+birthday+"\"," +
				"c_offer:\"Android\"," +
				"c_mail:"+JSONObject.quote(email)+"," +
				"c_eq_id:\""+deviceId+"\"," +
				"c_ydmb:\""+calory+"\"," +
				"c_eq_type:\""+deviceType+"\"," +
				"c_eq_os:\""+deviceOs+"\"," +
				"c_imei:\""+deviceId+"\"," +
				"c_app_version:\""+appVersion+"\"," +
				"c_phone_type:\"" + phoneBrand + "\"," +
				"c_market_sources:\"" + marketChannel + "\"" +
				"}}");

		try {
			registerJson = new JSONObject(strbody.toString());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		RequestSender.sendBody(context, WatchUtils.baseUrl, TAG, registerJson, new BaseRequest(context, BaseRequest.successListener, BaseRequest.errorListener) {
			@Override
			public void onSuccessResponse(JSONObject json) {
				loadingDialog.dismiss();
				
				// On result "1", c_uid is read with getString. If the key is missing, the
				// exception is logged and null is stored as uid.
				if ("1".equals(json.optString("result"))) {
					String uid = null;
					try {
						uid = json.getString("c_uid");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					PrefsUtil.putString(context, "uid", uid);

					// Takes the first entry of the uid column as the login id and sets its
					// nickname. This expects the user table to hold at least one row, since get(0)
					// on an empty list throws.
					List<String> loginNameList = userDatabase.query(new String[]{"uid"});
				    String loginId = loginNameList.get(0);
				    ContentValues values = new ContentValues();
				    values.put("nickname", nickname);
				    userDatabase.update(loginId, values);

					PrefsUtil.putString(context, "password", password);
					
					Toast.makeText(context, R.string.regist_ok, Toast.LENGTH_SHORT).show();

					// ProfileInitActivity gets intent_type "1" and an empty intent_name. It is
					// started before finishAll closes every activity AppManager tracks, this one
					// included.
					Intent intent = new Intent(context, ProfileInitActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("intent_type", "1");
					bundle.putString("intent_name", "");
					intent.putExtras(bundle);
					startActivity(intent);

					appManager.finishAll();
					
				} else {
					Toast.makeText(context, R.string.regist_defeat, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onErrorResponse(NetworkError networkError) {
				loadingDialog.dismiss();

				Toast.makeText(context, R.string.net_worse_try_again, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Sends the email and code, both escaped with JSONObject.quote, under ctl000002. A result of
	 * "1" keeps the dialog open and continues to registerAccount; any other result closes it and
	 * asks the user to retry.
	 */
	private void verifyMailCode(){
		String strbody = 
				"{c:\"ctl000002\","
						+ "m:\"checkMailCode\","
						+ "data:{c_mail:"+JSONObject.quote(email)+","
								+ "c_tmp_cde:"+JSONObject.quote(code)+"}}";
		
		try {
			verifyCodeJson = new JSONObject(strbody);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestSender.sendBody(context, WatchUtils.baseUrl, TAG, verifyCodeJson, new BaseRequest(context, BaseRequest.successListener, BaseRequest.errorListener) {

			@Override
			public void onSuccessResponse(JSONObject json) {
				String result = json.optString("result");
				
				if ("1".equals(result)) {
					registerAccount();
				} else {
					loadingDialog.dismiss();
					WatchUtils.showToast(context,R.string.code_wrong_try_again);
				}
			}

			@Override
			public void onErrorResponse(NetworkError networkError) {
				loadingDialog.dismiss();

				WatchUtils.showToast(context, R.string.net_worse_try_again);
			}
		});
		
	}
	
	/**
	 * Cancels every pending request tagged with TAG through the application object, and skips this
	 * when no application instance is available.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (BaseApplication.getInstance() != null) {
			BaseApplication.getInstance().cancelPendingRequests(TAG);
		}
	}
	
	}
