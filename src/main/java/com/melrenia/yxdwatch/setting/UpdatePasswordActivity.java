/*
 * Changes the account password using three masked fields, each with a checkbox that switches it to
 * visible text. On the OK click the fields pass through a chain of checks, and only a fully valid
 * entry reaches a confirmation dialog. Confirming posts the new password to the server. On a "1"
 * result the new value is saved to preferences, the login screen is started and
 * AppManager.finishAll is called. newPassword is the state shared between the click handler that
 * fills it and submitNewPassword, which reads it after the dialog.
 */
package com.melrenia.yxdwatch.setting;

import com.android.volley.NetworkError;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melrenia.yxdwatch.LoginActivity;
import com.melrenia.yxdwatch.R;
import com.melrenia.yxdwatch.application.BaseApplication;

import app.net.request.BaseRequest;
import app.net.request.RequestSender;

import app.util.AppManager;
import util.PrefsUtil;
import app.util.WatchUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePasswordActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "UpdatePasswordActivity";
	/**
	 * Bound to a second back icon; both this icon and the header back remove the screen through
	 * AppManager.
	 */
	public ImageView backButton;
	private EditText oldPasswordEdit;
	private EditText newPasswordEdit;
	private EditText confirmPasswordEdit;
	private Button okButton;
	private Context context;
	private AppManager activityManager;
	/**
	 * Set by the OK click after trimming; submitNewPassword reads newPassword later, so a value
	 * reaches the server only after passing every check.
	 */
	private String oldPassword, newPassword, confirmPassword;
	private JSONObject requestJson;
	private CheckBox oldPasswordToggle, newPasswordToggle, confirmPasswordToggle;
	private TextView titleText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_psw);
		context = this;
		activityManager = AppManager.getInstance();
		activityManager.addActivity(this);
		initViews();
		initData();
		initListeners();
	}

	/** 界面初始化 */
	private void initViews() {
		backButton = (ImageView) findViewById(R.id.iv_update_pass_back);
		titleText = (TextView) findViewById(R.id.public_head_title);
		titleText.setText(getString(R.string.modefy_password));
		findViewById(R.id.public_head_back).setOnClickListener(this);
		oldPasswordEdit = (EditText) findViewById(R.id.mine_modefine_number_old);
		newPasswordEdit = (EditText) findViewById(R.id.mine_modefine_number_new);
		confirmPasswordEdit = (EditText) findViewById(R.id.mine_modefine_number_newagain);
		okButton = (Button) findViewById(R.id.bt_mine_modefy_pasw_ok);

		oldPasswordToggle = (CheckBox) findViewById(R.id.cb_update_pass_old);
		newPasswordToggle = (CheckBox) findViewById(R.id.cb_update_pass_new);
		confirmPasswordToggle = (CheckBox) findViewById(R.id.cb_update_pass_again);

	}

	/** 初始化数据 */
	private void initData() {}

	/** 初始化监听器 */
	private void initListeners() {
		backButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		// Checked switches the field to visible-password input and unchecked switches it back to
		// masked; the three listeners differ only in the field they change.
		oldPasswordToggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					oldPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					oldPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
			}
		});

		newPasswordToggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					newPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					newPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
			}
		});

		confirmPasswordToggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					confirmPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					confirmPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.public_head_back:
			activityManager.removeActivity(this);
			break;
		case R.id.iv_update_pass_back:
			activityManager.removeActivity(this);
			break;
		case R.id.bt_mine_modefy_pasw_ok: {
			// 检查控件输入的格式是否正确
			oldPassword = oldPasswordEdit.getText().toString().trim();
			newPassword = newPasswordEdit.getText().toString().trim();
			confirmPassword = confirmPasswordEdit.getText().toString().trim();
			// Stored value that PrefsUtil.digest of the typed old password must equal; it is empty
			// when nothing is stored.
			String password = PrefsUtil.getString(context, "password", "");
			System.out.println("修改密码");
			// Checks run in a fixed order, and the first failure shows its toast and returns, so
			// an empty old password never reaches the digest comparison.
			if (TextUtils.isEmpty(oldPassword)) {
				Toast.makeText(context, R.string.input_old_pass, Toast.LENGTH_SHORT).show();
				return;
			}
			if (!PrefsUtil.digest(oldPassword).equals(password)) {
				Toast.makeText(context, R.string.old_password_wrong, Toast.LENGTH_SHORT).show();
				return;
			}
			if (TextUtils.isEmpty(newPassword)) {
				Toast.makeText(context, R.string.new_password_null, Toast.LENGTH_SHORT).show();
				return;
			}
			// Length bounds are inclusive: 5 characters is rejected, 6 and 20 pass, 21 is
			// rejected.
			if (newPassword.length() < 6 || newPassword.length() > 20) {
				Toast.makeText(context, R.string.password_size_wrong, Toast.LENGTH_SHORT).show();
				return;
			}
			// The confirm field must match exactly after trimming, and the next check requires the
			// new password to differ from the old one in plain text.
			if (!newPassword.equals(confirmPassword)) {
				Toast.makeText(context, R.string.password_not_same, Toast.LENGTH_SHORT).show();
				return;
			}
			if (newPassword.equals(oldPassword)) {
				Toast.makeText(context, R.string.password_old_to_new, Toast.LENGTH_SHORT).show();
				return;
			}
			// 提交新密码
			 showConfirmDialog();
		}
			break;
		}
	}

	/**
	 * The negative button does nothing, so the dialog just closes and the fields keep their text
	 * for another attempt.
	 */
	void showConfirmDialog() {
		new AlertDialog.Builder(context)
				.setTitle(getString(R.string.dialog_prompt))
				.setMessage(getString(R.string.is_change_password))
				.setPositiveButton(getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						submitNewPassword();
					}
				}).setNegativeButton(getString(R.string.dialog_no), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	void submitNewPassword() {
		// The uid is inserted raw between quotes, while JSONObject.quote adds quotes around the
		// password and escapes it, so any character in the password keeps the body valid JSON.
		String data = "{c:\"ctl000001\",m:\"uPWD\",data:{c_uid:\"" + PrefsUtil.getString(context, "uid", "") + "\",c_password:" + JSONObject.quote(newPassword)
				+ "}}";
		// On a JSONException, requestJson keeps its previous value, which is null on the first
		// submit.
		try {
			requestJson = new JSONObject(data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// 发送请求
		RequestSender.sendBody(context, WatchUtils.baseUrl, TAG, requestJson,
				new BaseRequest(context, BaseRequest.successListener, BaseRequest.errorListener) {

					@Override
					public void onErrorResponse(NetworkError ne) {
						// A network failure gets its own retry message, separate from the
						// server-rejection toast below.
						Toast.makeText(context, R.string.net_worse_try_again, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccessResponse(JSONObject response) {
						// Only result "1" counts as success; otherwise the fields stay filled and
						// the screen stays open.
						if ("1".equals(response.optString("result"))) {
							Toast.makeText(context, R.string.change_ok, Toast.LENGTH_SHORT).show();
							// 将修改的密码（摘要），保存起来
							PrefsUtil.putString(context, "password", newPassword);
							// 重新登录
							startActivity(new Intent(context, LoginActivity.class));
							// Runs after startActivity, so the login screen has already been
							// requested when finishAll is called.
							activityManager.finishAll();
						} else {
							Toast.makeText(context, R.string.change_defeat, Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Unregisters this page's TAG only when an application instance exists.
		if (BaseApplication.getInstance() != null) {
			BaseApplication.getInstance().unregisterPage(TAG);
		}
	}
}
