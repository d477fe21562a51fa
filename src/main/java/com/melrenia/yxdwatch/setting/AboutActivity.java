/*
 * Shows the app version, checks a server for a newer release and offers the update, and links to
 * the help, feedback, agreement and WeChat screens. checkForUpdate posts a JSON request and stores
 * the reply's version, link, notes and force flag in fields. startDownloader then builds an
 * AppDownloader on a worker thread and messages updateHandler back on the main thread. That
 * handler updates the labels and, for a check the user asked for, opens showUpdateDialog. The
 * dialog's buttons either download the package or hand the link to the system, and when the server
 * marks the update as forced, declining it exits the app.
 */
package com.melrenia.yxdwatch.setting;

import com.android.volley.NetworkError;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melrenia.yxdwatch.R;
import com.melrenia.yxdwatch.application.BaseApplication;

import app.net.request.BaseRequest;
import app.net.request.RequestSender;

import app.store.AppPreferences;
import app.store.UserSettings;

import download.AppDownloader;

import app.util.AppManager;
import app.util.EcgUtil;
import app.util.LocationPermission;
import app.util.LogUtil;
import app.util.WatchUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutActivity extends Activity implements View.OnClickListener{

	private AppPreferences shareHelper;
	private View weixinView;
	private RelativeLayout weixinLayout;
	private UserSettings appConfig;
	private AppManager appManager;
	TextView titleView;
	String tempText = "";
	private TextView versionView;
	private TextView uploadVersionView;
	private TextView uploadStateView;
	private TextView logView;
	private static final String TAG = "FeedBackActivity";
	public final int downloadFinishedType = 1;
	public final int versionCheckType = 2;
	/**
	 * True for the automatic check started in onCreate and false for a check started by tapping
	 * the row, so only a check the user asked for can open the update dialog.
	 */
	private boolean silentCheck = true;
	AppDownloader updateDownloader;
	private String latestVersion;
	private String downloadLink;
	private String updateContentEn;
    private String updateContentZh;
	/**
	 * Holds the server's "force_update" string, and only the exact value "1" makes cancel or back
	 * exit the whole app instead of closing the dialog.
	 */
	private String forceUpdate;

	private LinearLayout dialogBackground;
	private TextView dialogTitle, dialogMessage;
	private Button cancelButton, okButton;
	private Dialog updateDialog;
	private Display display;
	private ProgressDialog downloadDialog;
	private AppManager exitHelper;
	private JSONObject serverRequest, serverResponse;

	/**
	 * Created while the activity's fields are set up, so it is tied to the main thread's looper,
	 * and the worker in startDownloader sends it messages to update views safely.
	 */
	private Handler updateHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == versionCheckType){
				// updateDownloader must already exist here, which holds because startDownloader
				// assigns it before sending this message.
				if(updateDownloader.isNewVersion(latestVersion)){
					if(latestVersion != null && !latestVersion.equals("")){
						uploadVersionView.setText(latestVersion);
					}
					uploadStateView.setText(getString(R.string.device_new_version));
					uploadStateView.setTextColor(Color.RED);
					// The dialog also needs storage permission, and without it the labels still
					// show the new version but no dialog appears.
					if(!silentCheck){
						if (LocationPermission.hasStoragePermission(AboutActivity.this)) { // 先检查是否有写SD卡的权限

							showUpdateDialog();

							System.out.println("SD卡权限 已获取");
						} else {
							System.out.println("SD卡权限 未获取");
						}
					}
				}else{
					// No newer version, so both labels show the installed version name with the
					// up-to-date text in black.
					uploadVersionView.setText(EcgUtil.getVersionName(AboutActivity.this));
					uploadStateView.setText(getString(R.string.already_new));
					uploadStateView.setTextColor(Color.BLACK);
				}
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		appConfig = new UserSettings(this);
		appManager = AppManager.getInstance();
		// Registering with AppManager lets finishActivity and exitApp close this screen along with
		// the rest of the app.
		appManager.register(this);
		exitHelper = AppManager.getInstance();
		shareHelper = new AppPreferences(this);
		initViews();

		// Runs silently, so on opening the screen the labels update but no dialog is shown.
		checkForUpdate(true);

	}

	private void initViews() {
		findViewById(R.id.public_head_back).setOnClickListener(this);
		titleView = ((TextView)findViewById(R.id.public_head_title));
		titleView.setText(getString(R.string.about));
		versionView = ((TextView)findViewById(R.id.about_app_version));
		versionView.setText(EcgUtil.getVersionName(this));
		uploadVersionView = (TextView) findViewById(R.id.tv_app_upload_version_name);
		uploadVersionView.setText(EcgUtil.getVersionName(this));
		uploadStateView = (TextView) findViewById(R.id.tv_app_upload_version_state);
		findViewById(R.id.rl_about_check_upload_app).setOnClickListener(this);
		findViewById(R.id.rl_about_instructions).setOnClickListener(this);
		findViewById(R.id.rl_about_common_problem).setOnClickListener(this);
		findViewById(R.id.rl_about_feedback).setOnClickListener(this);
		findViewById(R.id.tv_user).setOnClickListener(this);
		findViewById(R.id.tv_privacy).setOnClickListener(this);
		weixinView =  findViewById(R.id.view_weixin);
		weixinLayout = findViewById(R.id.rela_weixin);
		weixinLayout.setOnClickListener(this);
		logView = findViewById(R.id.app_log);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.public_head_back:
			appManager.finishActivity(this);
			break;

		case R.id.rl_about_check_upload_app:
			checkForUpdate(false);
			break;
		case R.id.rl_about_instructions:
			startActivity(new Intent(this, InstructionsActivity.class));
			break;
		case R.id.rl_about_common_problem:
			startActivity(new Intent(this, CommonProblemActivity.class));
			break;
		case R.id.rl_about_feedback:
			startActivity(new Intent(this, FeedBackActivity.class));
			break;
			case R.id.rela_weixin:
			startActivity(new Intent(this, WeixinActivity.class));
			break;
			case R.id.tv_user:
				startActivity(new Intent(this, UserProtocolActivity.class));
				break;
			case R.id.tv_privacy:
				startActivity(new Intent(this, PrivacyProtocolActivity.class));
				break;
		}
	}


	protected void onResume() {
		super.onResume();

		// The WeChat row is shown again on each resume, so a token or setting changed on another
		// screen takes effect on return.
		refreshVersionInfo();
	}

	protected void onStop() {
		super.onStop();
		if(BaseApplication.getInstance() !=null){
			// Uses the same TAG that checkForUpdate passes to RequestSender.sendBody, so a version
			// request still in flight is dropped once the screen stops.
			BaseApplication.getInstance().cancelPendingRequests(TAG);
		}

		LogUtil.log("onStop","==========================onStop");
	}
	void refreshVersionInfo(){
		weixinView.setVisibility(View.GONE);
		weixinLayout.setVisibility(View.GONE);
		// Both WeChat views stay hidden when there is no token or the stored SDK level is -1, and
		// they are shown only for a Chinese locale, SDK level 23 or higher and the show flag set.
		if(appConfig.getToken()==null||appConfig.getToken().equals("")||appConfig.getSdkLevel()==-1){
		}else {

			int sdkVer = appConfig.getSdkLevel();
			if(WatchUtils.isChineseLocale(this) && sdkVer>=23&&appConfig.isShowWeixin()) {
				weixinView.setVisibility(View.VISIBLE);
				weixinLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	private void checkForUpdate(boolean isSilent) {
		// Sets the mode before the request is sent, because the handler reads this field only
		// later, once the reply arrives.
		silentCheck = isSilent;
		// 获取服务器最新版本号
		try {
			serverRequest = new JSONObject("{c:\"ctl000001\",m:\"giosv\",data:{model:\"13\"}}");

		} catch (JSONException e) {
			e.printStackTrace();
		}

		RequestSender.sendBody(this, WatchUtils.baseUrl, TAG, serverRequest, new BaseRequest(AboutActivity.this, BaseRequest.successListener, BaseRequest.errorListener) {
			@Override
			public void onSuccessResponse(JSONObject response) {


				LogUtil.log("请求服务器版本结果---------------",response.toString());
				// Any result other than the string "1" is treated as no update, and the labels are
				// reset to the installed version.
				if("1".equals(response.optString("result"))) {
					latestVersion = response.optString("and_ver");
					downloadLink = response.optString("app_download_link");
					updateContentEn = response.optString("update_content_en");
					updateContentZh = response.optString("update_content_zh_cn");
					forceUpdate = response.optString("force_update");
					// Called only after all five reply fields are stored, because the handler and
					// the dialog read them from the fields.
					startDownloader();
				} else {
					uploadVersionView.setText(EcgUtil.getVersionName(AboutActivity.this));
					uploadStateView.setText(getString(R.string.already_new));
					uploadStateView.setTextColor(Color.BLACK);
				}
			}

			@Override
			public void onErrorResponse(NetworkError error) {

			}
		});
	}

	/***
	 * 开启更新下载线程
	 */
	private void startDownloader() {
		new Thread() {@Override
		public void run() {
			try {
				// AppDownloader is built off the main thread, and the message that follows is sent
				// only if construction does not throw.
				updateDownloader = new AppDownloader(AboutActivity.this);
				updateHandler.sendEmptyMessage(versionCheckType);
			}	catch (Exception e) {e.printStackTrace();
		}
		}
		}.start();
		}

	/**
	 * 版本更新提示对话框
	 */
	@SuppressWarnings("deprecation")
	private void showUpdateDialog() {
		View dialogView = LayoutInflater.from(this).inflate(R.layout.update_dialog, null);
		display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		dialogBackground = (LinearLayout) dialogView.findViewById(R.id.update_dialog_bg);
		dialogTitle = (TextView) dialogView.findViewById(R.id.tv_update_title);
		dialogMessage = (TextView) dialogView.findViewById(R.id.tv_updata_msg);
		cancelButton = (Button) dialogView.findViewById(R.id.btn_update_cancle);
		okButton = (Button) dialogView.findViewById(R.id.btn_updata_ok);
		updateDialog = new Dialog(this, R.style.AlertDialogStyle);

		updateDialog.setContentView(dialogView);
		updateDialog.setCanceledOnTouchOutside(false);
		// The dialog is 85% of the screen width, so a 1080 px wide display gives (int)(1080 ×
		// 0.85) = 918 px.
		dialogBackground.setLayoutParams(new FrameLayout.LayoutParams((int) (display.getWidth() * 0.85),
				FrameLayout.LayoutParams.WRAP_CONTENT));
		dialogTitle.setText(getString(R.string.version_title) + latestVersion);
		if(WatchUtils.isChineseLocale(this)){
			// The release notes follow the device locale: Chinese text for a Chinese locale,
			// English for any other.
			dialogMessage.setText(updateContentZh);
		}else{
			dialogMessage.setText(updateContentEn);
		}

		cancelButton.setText(R.string.dialog_no);
		okButton.setText(R.string.dialog_yes);
		cancelButton.setOnClickListener(new UpdateDialogClickListener());
		okButton.setOnClickListener(new UpdateDialogClickListener());

		updateDialog.show();

		updateDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// When forceUpdate is "1", back exits the app; otherwise back just closes the
				// dialog, and returning false leaves the key to normal handling.
				if (keyCode == KeyEvent.KEYCODE_BACK&& "1".equals(forceUpdate)) {
					exitHelper.exitApp();
				} else if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();
				}
				return false;
			}
		});
	}

	/***
	 * 下载安装包
	 */
	@SuppressWarnings("deprecation")
	void downloadUpdate(String url) {
		downloadDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
		downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		downloadDialog.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_updatadialog));
		downloadDialog.setTitle(getString(R.string.download_title));
		downloadDialog.setMessage(getString(R.string.loading0));
		// Not cancelable, so the user cannot dismiss the progress dialog while a download runs.
		downloadDialog.setCancelable(false);
		downloadDialog.setProgress(0);
		downloadDialog.show();
		// The progress dialog and updateHandler are passed on, so the downloader can drive the
		// progress and report back on the main thread.
		updateDownloader.download(url, downloadDialog, updateHandler);
	}

	class UpdateDialogClickListener implements View.OnClickListener {
		@SuppressWarnings("deprecation")
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btn_updata_ok:
					updateDialog.dismiss();
					// Below Android Q, the package is downloaded in the app only when external
					// storage is mounted; from Q on, the link goes to whatever app handles
					// ACTION_VIEW for it.
					if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
						if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
							downloadUpdate(downloadLink);
						} else {
							Toast.makeText(AboutActivity.this, R.string.sd_card, Toast.LENGTH_SHORT).show();
						}
					}else {
						Uri uri = Uri.parse(downloadLink);
						Intent intent = new Intent(Intent.ACTION_VIEW,uri);
						startActivity(intent);

					}
					break;
				case R.id.btn_update_cancle:
					// Declining a forced update ends the whole app through AppManager instead of
					// just closing the dialog.
					if("1".equals(forceUpdate)){
						exitHelper.exitApp();
					}else{
						updateDialog.dismiss();
					}
					break;

				default:
		
					exitHelper.exitApp();
					break;
			}
		}
	}
}
