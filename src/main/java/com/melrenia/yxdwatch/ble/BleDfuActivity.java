/*
 * Runs a firmware update for the user's paired band over Bluetooth LE. It asks a server whether a
 * newer firmware exists and downloads it as ww.zip. A success broadcast then loads that file.
 * Loading a valid file writes the enter-update command through the bound BleService and starts a
 * scan that matches the band by the first 14 characters of its MAC address. A match can hand the
 * file path and device address to the Nordic DFU library's DfuServiceInitiator, which runs
 * DfuService; that library's progress callbacks drive the progress views and the closing toasts.
 * filePath, fileValid, targetDevice, autoStart and scanning are shared across these steps, and
 * startUpload needs both a valid file and a matched device.
 */
package com.melrenia.yxdwatch.ble;

import com.android.volley.NetworkError;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.LoaderManager;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melrenia.yxdwatch.R;
import com.melrenia.yxdwatch.service.BleService;
import com.melrenia.yxdwatch.service.CommandBuilder;

import app.net.request.BaseRequest;
import app.net.request.RequestSender;

import app.store.UserSettings;

import download.AppDownloader;

import util.PrefsUtil;
import app.util.WatchUtils;
import app.util.StepLimits;
import app.util.LogUtil;

import java.io.File;

import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loader callbacks resolve a picked file's name and size, the click listener serves every button
 * in the layout, and UploadCancelFragment reports a confirmed cancel through onUploadCancelled.
 */
public class BleDfuActivity extends Activity
		implements
		LoaderManager.LoaderCallbacks<Cursor>,
		View.OnClickListener,
		UploadCancelFragment.UploadCancelListener  {
	
	/**
	 * Request code for the system prompt that asks the user to turn Bluetooth on.
	 */
	private static final int REQUEST_ENABLE_BT = 0;
	/**
	 * Request code for the chooser that showFileInfo opens when the user wants an init file for a
	 * HEX or BIN image.
	 */
	private static final int REQUEST_PICK_FILE = 2;
	public final int dfuMode = 0x02;
	public BluetoothAdapter defaultAdapter = null;

	/**
	 * Band matched during the scan and used as the upload target; kept across recreation and
	 * cleared only by resetUi(true).
	 */
	private BluetoothDevice targetDevice;

	/**
	 * Key under which onCreateLoader expects the content URI of the chosen file.
	 */
	private static final String URI_KEY = "uri";
	private static final String INIT_FILE_PATH_KEY = "init_file_path";
	private static final String INIT_FILE_STREAM_KEY = "init_file_stream";
	private static final String STATUS_KEY = "status";

	private static final String TAG = "DfuActivity";

	/**
	 * Written by startUpload and read back by bindViews, so a screen recreated while DfuService is
	 * still running can show the same labels.
	 */
	private static final String PREF_DEVICE_NAME = "no.nordicsemi.android.nrftoolbox.dfu.PREFS_DEVICE_NAME";
	private static final String PREF_FILE_NAME = "no.nordicsemi.android.nrftoolbox.dfu.PREFS_FILE_NAME";
	private static final String PREF_FILE_TYPE = "no.nordicsemi.android.nrftoolbox.dfu.PREFS_FILE_TYPE";
	private static final String PREF_FILE_SIZE = "no.nordicsemi.android.nrftoolbox.dfu.PREFS_FILE_SIZE";

	/**
	 * Bundle keys that onSaveInstanceState writes and onCreate reads back.
	 */
	private static final String DEVICE_KEY = "device";
	private static final String FILE_TYPE_KEY = "file_type";
	private static final String FILE_TYPE_TMP_KEY = "file_type_tmp";
	private static final String FILE_PATH_KEY = "file_path";
	private static final String FILE_STREAM_KEY = "file_stream";

	private TextView deviceNameView;
	private TextView fileNameView, fileTypeView, fileSizeView, fileStatusView;
	private TextView progressTextView, uploadingTextView;
	private ProgressBar progressBar;
	private TextView titleView;
	/**
	 * DfuService type constant; TYPE_AUTO selects the zip path in startUpload and the ZIP check in
	 * showFileInfo, while any other value uses setBinOrHex.
	 */
	private int fileType;
	private int fileTypeTmp;
	/**
	 * Absolute path of the firmware image that is passed to the DFU starter; resetUi and the
	 * loader reset it to null.
	 */
	private String filePath;
	private Uri fileStreamUri;
	private String initFilePath;
	private Uri initFileStreamUri;

	/**
	 * True only when the chosen file's extension fits the current fileType; startUpload refuses to
	 * start without it.
	 */
	private boolean fileValid;

	/**
	 * A scan stops on its own 20 seconds after toggleScan(true) posts its timeout.
	 */
	private static final long SCAN_TIMEOUT_MS = 20000L;
	private Button downloadButton, oneUpdateButton,fileHandleButton;

	private Handler scanTimeoutHandler;
	private JSONObject requestJson;
	/**
	 * Values from the server's version reply, used by the update dialog and the download step;
	 * forceUpdate "1" makes declining the update close the screen.
	 */
	private String newVersion, downloadUrl,updateContentEn,updateContentZh,forceUpdate;
	private Dialog updateDialog;
	private LinearLayout updateDialogBg;
	private TextView updateTitleView, updateMessageView;
	private Button cancelButton, confirmButton;
	private Display display;
	private String userId;

	/**
	 * Message code for deviceMatchHandler, sent by notifyDeviceFound for every scan result that
	 * arrives while scanning.
	 */
	public static final   int MSG_DEVICE_FOUND = 101;

	/**
	 * Created while the activity is constructed on the main thread, so runnables posted to it run
	 * on the UI thread.
	 */
	private Handler mainHandler = new Handler();

	/**
	 * Supplies the stored MAC address that scan results are compared against.
	 */
	private UserSettings deviceInfo;
	
	/**
	 * Acquired anew in each onResume and released in onPause.
	 */
	PowerManager.WakeLock wakeLock = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		 setContentView(R.layout.activity_ble_dfu); // activity_ble_dfu.xml
		
		 // toggleScan uses this adapter for every scan, so it must be set before any button can
		 // start one.
		 bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		 deviceInfo=new UserSettings(this);
		 
		 // Falls back to an empty id when no user id is stored; it is sent as c_uid in the version
		 // request.
		 userId = PrefsUtil.getString(this, "uid", "");

		 // Registered here and unregistered in onDestroy, so the download-success broadcast is
		 // heard for the whole life of the activity.
		 registerUpdateReceiver();
		 // 创建初始化
		 initViews();
		 // 绑定View
		 bindViews();

		// finish() only schedules the close, so the rest of onCreate still runs on a device
		// without BLE.
		checkBleSupport();
		
		if (!isBluetoothEnabled())
			requestEnableBluetooth();

		// Default for a fresh start; a saved state replaces it below.
		fileType = DfuService.TYPE_AUTO;
		if (savedInstanceState != null) {
			fileType = savedInstanceState.getInt(FILE_TYPE_KEY);
			fileTypeTmp = savedInstanceState.getInt(FILE_TYPE_TMP_KEY);
			filePath = savedInstanceState.getString(FILE_PATH_KEY);
			fileStreamUri = savedInstanceState.getParcelable(FILE_STREAM_KEY);
			initFilePath = savedInstanceState.getString(INIT_FILE_PATH_KEY);
			initFileStreamUri = savedInstanceState.getParcelable(INIT_FILE_STREAM_KEY);
			targetDevice = savedInstanceState.getParcelable(DEVICE_KEY);
			// ORed with the current value because bindViews has already set fileValid to true if
			// an upload is still in progress.
			fileValid = savedInstanceState.getBoolean(STATUS_KEY) || fileValid;
			System.out.println("DFU 升级 = 回复？savedInstanceState = mFileType = " + fileType);
		}

		// loadDefaultFirmware reads ww.zip from this directory, so it is created up front; the
		// result of mkdirs is not checked.
		File firmwareDir = new File(StepLimits.FIRMWARE_DIR); // 固件目录
		if (!firmwareDir.exists()) {
			firmwareDir.mkdirs(); // 创建文件夹
		}
	}
	

	@Override
	protected void onStart() {
		super.onStart();
	}

	// 屏蔽返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false without calling super stops the default back handling, so the screen
		// closes only through the header back button or the finish paths.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Wires every button and creates both handlers; it must run before any scan, because
	 * toggleScan posts to scanTimeoutHandler and scan results go through deviceMatchHandler.
	 */
	void initViews() {
		downloadButton=(Button)findViewById(R.id.down_dfu_zip);
		downloadButton.setOnClickListener(this);
		titleView=(TextView)findViewById(R.id.public_head_title);
		titleView.setText(getString(R.string.firmware_update));  // 远程升级
		findViewById(R.id.input_dfu_mode).setOnClickListener(this); // 进入升级
		findViewById(R.id.scanf_dfu_device).setOnClickListener(this);  // 扫描
		findViewById(R.id.load_dfu_ble_device).setOnClickListener(this); // 加载目标设备
		findViewById(R.id.start_dfu_update).setOnClickListener(this); // 开始升级
		oneUpdateButton=(Button)findViewById(R.id.one_update_device); // 一键升级
		oneUpdateButton.setOnClickListener(this);
		
		fileHandleButton= (Button)findViewById(R.id.one_update_device_file_headle);  // 一键升级
		fileHandleButton.setOnClickListener(this);
		
		findViewById(R.id.loading_dfu_zip).setOnClickListener(this);  // 加载固件
		findViewById(R.id.public_head_back).setOnClickListener(this);
		// Also used for the 20 second scan timeout.
		scanTimeoutHandler = new Handler();
		createDeviceMatchHandler();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.loading_dfu_zip: // 加载固件
			loadDefaultFirmware();
			break;
		case R.id.input_dfu_mode:  // 进入升级
			// 说明已经连接
			if (BleService.getConnectionState() == BluetoothProfile.STATE_CONNECTED) {
				bleService.writeData(CommandBuilder.enterDfuMode());
                System.out.println("DFU 脸上了222");
			} else {
                System.out.println("DFU 断开了222");
			}
			break;
		case R.id.scanf_dfu_device: // 扫描
            // A manual scan only records the matched band; the upload then needs the load and
            // start buttons.
            autoStart = false;
			toggleScan(true);
			break;
		case R.id.load_dfu_ble_device:  // 加载目标设备
			showTargetDevice();
			break;
		case R.id.start_dfu_update: // 开始升级
			startUpload();
			break;
		case R.id.one_update_device: // 一键升级
			// 说明已经连接  
			if (BleService.getConnectionState() == BluetoothProfile.STATE_CONNECTED) {
				bleService.writeData(CommandBuilder.enterDfuMode());
                System.out.println("DFU 脸上了111");
                // After the command is written, the scan starts at once with autoStart, so a match
                // shows the device and starts the upload.
                autoStart = true;
				toggleScan(true);
			} else {
                System.out.println("DFU 断开了111");
			}
			break;
		case R.id.one_update_device_file_headle: // 一键升级
			// Starts an auto-upload scan without writing the enter-update command first.
			autoStart = true;
			toggleScan(true);
			break;
		case R.id.down_dfu_zip:   // 检测软件更新
			// The model and firmware version last reported by BleService become c_model and
			// c_upgrade_version in the request.
			requestFirmwareVersion(BleService.deviceType,BleService.deviceVersion);
			break;
		case R.id.public_head_back:
			finish();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		// Every field that onCreate reads back is written here, including targetDevice and
		// fileValid.
		super.onSaveInstanceState(outState);
        System.out.println("DFU 升级 = 保存onSaveInstanceState");
		outState.putInt(FILE_TYPE_KEY, fileType);
		outState.putInt(FILE_TYPE_TMP_KEY, fileTypeTmp);
		outState.putString(FILE_PATH_KEY, filePath);
		outState.putParcelable(FILE_STREAM_KEY, fileStreamUri);
		outState.putString(INIT_FILE_PATH_KEY, initFilePath);
		outState.putParcelable(INIT_FILE_STREAM_KEY, initFileStreamUri);
		outState.putParcelable(DEVICE_KEY, targetDevice);
		outState.putBoolean(STATUS_KEY, fileValid);
	}

	private void bindViews() {
		deviceNameView = (TextView) findViewById(R.id.device_name);
		fileNameView = (TextView) findViewById(R.id.file_name);
		fileTypeView = (TextView) findViewById(R.id.file_type);
		fileSizeView = (TextView) findViewById(R.id.file_size);
		fileStatusView = (TextView) findViewById(R.id.file_status);
		progressTextView = (TextView) findViewById(R.id.textviewProgress);
		uploadingTextView = (TextView) findViewById(R.id.textviewUploading);
		progressBar = (ProgressBar) findViewById(R.id.progressbar_file);

		// When DfuService is still running, the labels saved by startUpload are restored and the
		// file is treated as valid; the listener registered in onResume then keeps the progress
		// views current.
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		if(isDfuServiceRunning()) {
			deviceNameView.setText(preferences.getString(PREF_DEVICE_NAME, ""));
			fileNameView.setText(preferences.getString(PREF_FILE_NAME, ""));
			fileTypeView.setText(preferences.getString(PREF_FILE_TYPE, ""));
			fileSizeView.setText(preferences.getString(PREF_FILE_SIZE, ""));
			fileStatusView.setText(R.string.dfu_file_status_ok);
			fileValid = true;
			showUploadProgress();
		}
	}

	private BleService bleService;

	/**
	 * 绑定BLEService
	 */
	void bindBleService() {
		// The guard prevents binding twice; bleService stays null until onServiceConnected runs
		// asynchronously.
		if (bleService == null)
			bindService(new Intent(this, BleService.class), serviceConnection, Context.BIND_AUTO_CREATE);
	}

	private final ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder service) {
			// The cast to LocalBinder works only because BleService runs in this process and
			// returns its local binder.
			bleService = ((BleService.LocalBinder) service).getService();
			if (bleService.bluetoothAdapter != null) {
				if (BleService.getConnectionState() == BluetoothProfile.STATE_CONNECTED) {
					System.out.println("DFU 脸上了");
				} else {
					System.out.println("DFU 断开了");
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Cleared so that onDestroy does not unbind a connection that was lost.
			bleService = null;
		}
	};


	@Override
	protected void onResume() {
		super.onResume();
		
		// SCREEN_BRIGHT_WAKE_LOCK keeps the screen on while the screen is visible, and
		// ON_AFTER_RELEASE keeps it lit briefly after onPause releases the lock.
		final PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, TAG);
		wakeLock.acquire();
        // 绑定BLEService
		bindBleService();

		// Paired with the unregister in onPause, so progress callbacks reach the views only while
		// the activity is in the foreground.
		DfuServiceListenerHelper.registerProgressListener(this, progressListener);
	}

	@Override
	protected void onPause() {
		super.onPause();
		DfuServiceListenerHelper.unregisterProgressListener(this, progressListener);
		wakeLock.release();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate.
		unregisterReceiver(updateReceiver);
		// 解绑BLEService
		if (bleService != null)
			unbindService(serviceConnection);
	}


	private void checkBleSupport() {
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			showToast(R.string.dfu_no_ble);
			finish();
		}
	}

	private boolean isBluetoothEnabled() {
		// Returns false both when the device has no adapter and when the adapter is turned off.
		final BluetoothManager manager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
		final BluetoothAdapter adapter = manager.getAdapter();
		return adapter != null && adapter.isEnabled();
	}

	private void requestEnableBluetooth() {
		final Intent enableBluetoothIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		startActivityForResult(enableBluetoothIntent, REQUEST_ENABLE_BT);
	}

	// Called when a file is selected
	@Override
	public android.content.Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
		// Expects a Bundle holding the URI under URI_KEY; the null projection asks for all
		// columns, which is why updateFileInfo looks columns up by name.
		final Uri uri = args.getParcelable(URI_KEY);
		return new CursorLoader(this, uri, null, null, null, null);
	}

	@Override
	public void onLoaderReset(final android.content.Loader<Cursor> loader) {
		// Clears the file and marks it invalid when the loader's data goes away.
		fileNameView.setText(null);
		fileTypeView.setText(null);
		fileSizeView.setText(null);
		filePath = null;
		fileStreamUri = null;
		fileValid = false;

	}


	@Override
	public void onLoadFinished(final android.content.Loader<Cursor> loader, final Cursor data) {
		updateFileInfo(loader, data);
	}

	public void updateFileInfo(final android.content.Loader<Cursor> loader, final Cursor data) {
		// Reads only the first row; moveToNext moves from before-first to row 0, and an empty or
		// null cursor takes the error branch.
		if (data != null && data.moveToNext()) {
			/*
			 * Here we have to check the column indexes by name as we have requested for all. The order may be different.
			 */
			final String fileName = data.getString(data.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME)/* 0 */);
			final int fileSize = data.getInt(data.getColumnIndex(MediaStore.MediaColumns.SIZE)/* 1 */);
			// Providers that have no DATA column return -1, and the path then keeps its previous
			// value.
			final int dataIndex = data.getColumnIndex(MediaStore.MediaColumns.DATA);
			String filePath = null;
			if (dataIndex != -1)
				filePath = data.getString(dataIndex /* 2 */);
			// Only a non-empty path replaces the stored one.
			if (!TextUtils.isEmpty(filePath))
				this.filePath = filePath;
			System.out.println("DFU 升级 = updateFileInfo()222");
			// Passes the current fileType field, which also decides which extensions showFileInfo
			// accepts.
			showFileInfo(fileName, fileSize, fileType); // 显示文件信息
		} else {
			// An unreadable file clears all file fields and shows the error status.
			fileNameView.setText(null);
			fileTypeView.setText(null);
			fileSizeView.setText(null);
			filePath = null;
			fileStreamUri = null;
			fileStatusView.setText(R.string.dfu_file_status_error);
			fileValid = false;
		}
	}

	
	/**
	 * Validates the file, shows its details and, for a valid file, starts the enter-update command
	 * and the auto-upload scan.
	 */
	private void showFileInfo(final String fileName, final long fileSize, final int fileType) {
		fileNameView.setText(fileName);
		fileSizeView.setText(getString(R.string.dfu_file_size_text, fileSize));
		// The regex depends on the fileType field: TYPE_AUTO accepts only zip, and other types
		// accept hex or bin, all case-insensitive; for example "ww.zip" gives the extension "zip",
		// which matches "(?i)ZIP".
		final String regex=this.fileType == DfuService.TYPE_AUTO ? "(?i)ZIP" : "(?i)HEX|BIN";
		final String extension = MimeTypeMap.getFileExtensionFromUrl(fileName); // file extension
		// Only the extension is checked, not the size or the contents, and a name without an
		// extension fails the match.
		fileValid = extension.matches(regex);
		fileStatusView.setText(fileValid ? R.string.dfu_file_status_ok : R.string.dfu_file_status_invalid);
        oneUpdateButton.setEnabled(fileValid);

		// For a valid HEX or BIN image the user may add an init file: No clears the init fields,
		// and Yes opens a chooser for any binary file under REQUEST_PICK_FILE.
		if (fileValid == true && fileType != DfuService.TYPE_AUTO) {
				new AlertDialog.Builder(this).setTitle(R.string.dfu_file_init_title).setMessage(R.string.dfu_file_init_message)
						.setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
                                initFilePath = null;
                                initFileStreamUri = null;
							}
						}).setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Show a file chooser
								final Intent action = new Intent(Intent.ACTION_GET_CONTENT);
								action.setType("application/octet-stream");
								action.addCategory(Intent.CATEGORY_OPENABLE);
								startActivityForResult(action, REQUEST_PICK_FILE);
							}
						}).show();
			}
		// Any valid file starts the whole chain: the enter-update command is written now, and 500
		// ms later a scan with autoStart begins, posted on the main thread.
		if (fileValid == true){
			// 向后台写入开始升级
			bleService.writeData(CommandBuilder.enterDfuMode());
			mainHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					System.out.println("DFU 脸上了111");
					autoStart = true;
	                toggleScan(true);
				}
			},500);
			}
		}

	void loadDefaultFirmware() {
		// Both type fields are set to TYPE_AUTO, so showFileInfo expects a zip and startUpload
		// uses setZip.
		int fileType1 = DfuService.TYPE_AUTO;
		fileType = fileType1;
		fileTypeTmp = fileType1;

		// Same name that downloadFirmware gives the downloader, so a finished download is what
		// gets loaded here.
		String filePath = StepLimits.FIRMWARE_DIR + "/ww.zip"; // 地址：SD卡

		System.out.println("DFU 加载固件 SDCARD　= " + filePath);
		File file = new File(filePath);
		this.filePath = filePath;
		// The size shown comes from file.length(); validity depends only on the name, which is
		// always ww.zip here.
		showFileInfo(file.getName(), file.length(), fileType);
		
	}

    private Handler deviceMatchHandler;

    void createDeviceMatchHandler(){
        // Runs on the main thread, so targetDevice, the scanning flag and the upload start are
        // touched only there.
        deviceMatchHandler = new Handler() {
            @Override
            public void handleMessage(Message msg)
            {
                if(msg.what == MSG_DEVICE_FOUND){
                    BluetoothDevice device = (BluetoothDevice) msg.obj;

                    // 只比较MAC地址的前14个字符
                    String old_mac = deviceInfo.getBraceletMac().substring(0,14);
                    String now_mac = device.getAddress().substring(0,14);
                    // Matches still queued when the scan stopped are dropped, so one scan starts one upload.
                    if(scanning && old_mac.equals(now_mac)){
                        System.out.println("DFU 找到了old_mac = "+old_mac+"  now_mac = "+now_mac);

                        // The device is stored before the scan stops, so startUpload below finds
                        // it.
                        targetDevice=device;

                        // 找到目标设备后，停止扫描。
                        toggleScan(false);

                        // Without autoStart the match is only recorded, and the user continues
                        // with the load and start buttons.
                        if (autoStart) {
                            showTargetDevice();
                            startUpload();

                        }

                    }else {
                        System.out.println("DFU 没找到old_mac = "+old_mac+"  now_mac = "+now_mac);
                    }
                }
                super.handleMessage(msg);
            }
        };
    }

	void showTargetDevice() {
		// Shows the target's name, or the not-available text when there is no target or it reports
		// no name.
		defaultAdapter = BluetoothAdapter.getDefaultAdapter();
		if (targetDevice == null) {
			deviceNameView.setText(R.string.dfu_not_available);
			return;
		}
		final String deviceName = targetDevice.getName();
		deviceNameView.setText(deviceName != null ? deviceName : getString(R.string.dfu_not_available));
		System.out.println("DFU 升级 001 address = " + targetDevice.getAddress() + "  name = " + targetDevice.getName());
	}

    /**
     * Public one-argument View handler of the form used for layout onClick attributes; it does the
     * same as the start button.
     */
    public void onUploadClicked(final View view) {

        startUpload();

    }

    void startUpload() {

        // Acts as a toggle: while DfuService runs, the same call pauses the upload and asks about
        // cancelling instead of starting a second one.
        if (isDfuServiceRunning()) {
            cancelUpload();
        } else {

            // Both preconditions are checked before any state is saved or shown: a valid file and
            // a matched device.
            if (!fileValid) {
                Toast.makeText(this, R.string.dfu_file_status_invalid_message, Toast.LENGTH_LONG).show();
                return;
            }
            if (targetDevice == null) {
                Toast.makeText(this, R.string.dfu_no_device_message, Toast.LENGTH_LONG).show();
                return;
            }

            // Save current state to preferences
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            final SharedPreferences.Editor editor = preferences.edit();
            editor.putString(PREF_DEVICE_NAME, targetDevice.getName());
            editor.putString(PREF_FILE_NAME, fileNameView.getText().toString());
            editor.putString(PREF_FILE_TYPE, fileTypeView.getText().toString());
            editor.putString(PREF_FILE_SIZE, fileSizeView.getText().toString());
            editor.apply();

            showUploadProgress();

            // Packet receipt notifications are turned on only below Android 6.0 (API 23).
            final boolean packetReceiptNotificationEnabled = Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
			  String s  =String.valueOf(DfuServiceInitiator.DEFAULT_PRN_VALUE);
            // The string round trip parses the default back, so numberOfPackets is
            // DEFAULT_PRN_VALUE either way.
            int numberOfPackets;
            try {
                numberOfPackets = Integer.parseInt(s);
            } catch (final NumberFormatException e) {
                numberOfPackets = DfuServiceInitiator.DEFAULT_PRN_VALUE;
            }

            // Targets the matched address without keeping the bond or forcing DFU, and allows the
            // buttonless secure DFU path.
            final DfuServiceInitiator starter = new DfuServiceInitiator(targetDevice.getAddress())
                    .setDeviceName(targetDevice.getName()) //
                    .setKeepBond(false) //
                    .setForceDfu(false) //
                    .setPacketsReceiptNotificationsEnabled(packetReceiptNotificationEnabled) //
                    .setPacketsReceiptNotificationsValue(numberOfPackets) //
                    .setUnsafeExperimentalButtonlessServiceInSecureDfuEnabled(true);
            // Zip images go through setZip with no URI and the stored filePath; other types pass
            // the type, the stream or path, and the optional init file.
            if (fileType == DfuService.TYPE_AUTO) {
                // 地址：SD卡                "文件类型 zip"
                String  path2 = Environment.getExternalStorageDirectory() + "/BleHeart/ww.zip";
                File file = new File(path2);
                starter.setZip(null,filePath);
                System.out.println("DFU 升级 = mFileStreamUri1 " + fileStreamUri);
                System.out.println("DFU 升级 = mFilePath1 " + filePath);
            } else {
                starter.setBinOrHex(fileType, fileStreamUri, filePath).setInitFile(initFileStreamUri, initFilePath);
            }

            // Launches DfuService; from here on progress arrives only through progressListener.
            starter.start(this, DfuService.class); // 开始升级

        }
    }

    private void cancelUpload() {
        // Asks the running DfuService to pause through a local broadcast, then shows the fragment
        // where the user confirms or resumes.
        final LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
        final Intent intent = new Intent(DfuService.BROADCAST_ACTION);
        intent.putExtra(DfuService.EXTRA_ACTION, DfuService.ACTION_PAUSE);
        manager.sendBroadcast(intent);

        final UploadCancelFragment fragment = UploadCancelFragment.getInstance();
        fragment.show(getFragmentManager(), TAG);
    }

    @Override
    public void onUploadCancelled() {
        // Shows an indeterminate aborting state; the final result arrives later through
        // onDfuAborted.
        progressBar.setIndeterminate(true);
        uploadingTextView.setText(R.string.dfu_status_aborting);
        progressTextView.setText(null);
    }

    private void showUploadProgress() {
        // Makes the progress views visible and resets them to the plain uploading text.
        progressBar.setVisibility(View.VISIBLE);
        progressTextView.setVisibility(View.VISIBLE);
        progressTextView.setText(null);
        uploadingTextView.setText(R.string.dfu_status_uploading);
        uploadingTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Receives callbacks from the DFU library; connection and mode phases show an indeterminate
     * bar, and only onProgressChanged shows a percentage.
     */
    private final DfuProgressListener progressListener = new DfuProgressListenerAdapter() {
        @Override
        public void onDeviceConnecting( String deviceAddress) {
            progressBar.setIndeterminate(true);
            progressTextView.setText(R.string.dfu_status_connecting);
        }

        @Override
        public void onDfuProcessStarting( String deviceAddress) {
            progressBar.setIndeterminate(true);
            progressTextView.setText(R.string.dfu_status_starting);
        }

        @Override
        public void onEnablingDfuMode( String deviceAddress) {
            progressBar.setIndeterminate(true);
            progressTextView.setText(R.string.dfu_status_switching_to_dfu);
        }

        @Override
        public void onFirmwareValidating( String deviceAddress) {
            progressBar.setIndeterminate(true);
            progressTextView.setText(R.string.dfu_status_validating);
        }

        @Override
        public void onDeviceDisconnecting(final String deviceAddress) {
            progressBar.setIndeterminate(true);
            progressTextView.setText(R.string.dfu_status_disconnecting);
        }

        @Override
        public void onDfuCompleted( String deviceAddress) {
            progressTextView.setText(R.string.dfu_status_completed);
            // let's wait a bit until we cancel the notification. When canceled immediately it will be recreated by service again.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // finishSuccess closes the screen with RESULT_OK before the notification is
                    // cancelled; the Runnable still runs because it was posted to a Handler.
                    finishSuccess();
                    // if this activity is still open and upload process was completed, cancel the notification
                    final NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    manager.cancel(DfuService.NOTIFICATION_ID);
                }
            }, 200);
        }

        @Override
        public void onDfuAborted( String deviceAddress) {
            progressTextView.setText(R.string.dfu_status_aborted);
            // let's wait a bit until we cancel the notification. When canceled immediately it will be recreated by service again.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // finishAborted keeps the screen open and the matched device, so the user can
                    // start again.
                    finishAborted();
                    // if this activity is still open and upload process was completed, cancel the notification
                    final NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    manager.cancel(DfuService.NOTIFICATION_ID);
                }
            }, 200);
        }

        @Override
        public void onProgressChanged( String deviceAddress, int percent, float speed, float avgSpeed, int currentPart, int partsTotal) {
            // Switches the bar to a determinate value; percent is shown both on the bar and in the
            // text.
            progressBar.setIndeterminate(false);
            progressBar.setProgress(percent);
            progressTextView.setText(getString(R.string.dfu_uploading_percentage, percent));
            // Uploads with more than one part name the current part, for example part 1 of 2 when
            // the zip holds two images.
            if (partsTotal > 1)
                uploadingTextView.setText(getString(R.string.dfu_status_uploading_part, currentPart, partsTotal));
            else
                uploadingTextView.setText(R.string.dfu_status_uploading);
        }

        @Override
        public void onError( String deviceAddress, int error, int errorType,  String message) {
            // onUploadError clears the file state and closes the screen; the notification is
            // cancelled 200 ms later.
            onUploadError(message);

            // let's wait a bit until we cancel the notification. When canceled immediately it will be recreated by service again.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    final NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    manager.cancel(DfuService.NOTIFICATION_ID);
                }
            }, 200);
        }
    };


	private void finishSuccess() {
		// Passing true also forgets the device, so a later update has to scan again.
		resetUi(true);
		showToast(R.string.dfu_success);
		setResult(RESULT_OK);
		finish();// 关闭当前的Activity
	}

	public void finishAborted() {
		resetUi(false);
		showToast(R.string.dfu_aborted);
	}

	private void onUploadError(final String message) {
		// The library's error message is shown as-is before the screen closes.
		resetUi(false);
		showToastText("Upload failed: " + message);
		finish();
	}

	private void resetUi(final boolean clearDevice) {
		// Hides the progress views and clears every file field; clearDevice decides whether
		// targetDevice survives.
		progressBar.setVisibility(View.INVISIBLE);
		progressTextView.setVisibility(View.INVISIBLE);
		uploadingTextView.setVisibility(View.INVISIBLE);
		if (clearDevice) {
			targetDevice = null;
			deviceNameView.setText("");
		}
		fileNameView.setText(null);
		fileTypeView.setText(null);
		fileSizeView.setText(null);
		fileStatusView.setText(R.string.dfu_file_status_no_file);
		filePath = null;
		fileStreamUri = null;
		initFilePath = null;
		initFileStreamUri = null;
		fileValid = false;
	}

	private void showToast(final int messageResId) {
		Toast.makeText(this, messageResId, Toast.LENGTH_SHORT).show();
	}

	private void showToastText(final String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 判断 Service 是否在运行
	 */
	private boolean isDfuServiceRunning() {
		// Matches running services by class name only; it is used both when restoring the screen
		// and when deciding whether startUpload starts or cancels.
		final ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		for (final ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
			if (DfuService.class.getName().equals(service.service.getClassName()))
				return true;
		return false;
	}

	private void requestFirmwareVersion(int model,int firmwareVersion){
		// The check button is hidden so the request cannot be sent twice.
		downloadButton.setEnabled(false);
		downloadButton.setVisibility(View.GONE);
		// Builds the request with unquoted keys, which org.json's parser accepts; for example
		// model 3 and version 12 give data:{c_uid:"…",c_upgrade_version:"12",c_model:"3"}.
		String jsonStr  = "{c:\"ctl000001\",m:\"getCheckedFirmwareVersion\",data:{c_uid:\""+userId
				+"\",c_upgrade_version:\""+firmwareVersion
				+"\",c_model:\""+model
				+"\"}}";
		try {
			 requestJson=new JSONObject(jsonStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Posts the body to WatchUtils.baseUrl, tagged with TAG; the overridden callbacks below
		// handle the reply.
		RequestSender.sendBody(BleDfuActivity.this, WatchUtils.baseUrl,
				TAG,
				requestJson,
				new BaseRequest(BleDfuActivity.this, BaseRequest.successListener , BaseRequest.errorListener ) {
					@Override
					public void onSuccessResponse(final JSONObject result) {
						LogUtil.log("请求服务器版本结果---------------", result.toString());
						// An update is offered only when result is "1" and isupdate is "yes";
						// every other reply shows the already-newest toast and closes the screen.
						String resultCode=result.optString("result");
						if("1".equals(resultCode)){
							System.out.println("DFU 测试结果001 = result"+result);
							newVersion=result.optString("firmware_new_version");
							String  isupdate =result.optString("isupdate");
							// 是否可以升级
							if(isupdate.equals("yes")){
								downloadUrl=result.optString("firmware_download");
								updateContentEn = result.optString("update_content_en");
								updateContentZh = result.optString("update_content_zh_cn");
								forceUpdate = result.optString("force_update");
								
								System.out.println("DFU 测试结果001 = version = "+newVersion);
								System.out.println("DFU 测试结果001 = downloadAddress = "+downloadUrl);
								
								System.out.println("固件升级 08 手环管理 = version = "+ newVersion);


								// > BleService.deviceVersion 当前版本
								
								if(BleService.deviceType>= 1 && BleService.deviceVersion >=1 && Integer.valueOf(newVersion) >=1 &&Integer.valueOf(newVersion) > BleService.deviceVersion){// 08
									// Reached only when the device type, the current version and
									// the server version are all at least 1 and the server version
									// is greater; for example current 5 and server 6 download,
									// while server 5 takes the else branch.
									System.out.println("固件升级 08 手环管理 需要升级 ");

									// The download offer appears only after initDownloader has
									// built the downloader.
									initDownloader();

									
								}else{
									System.out.println("固件升级 08 手环管理 不需要升级 ");
									Toast.makeText(BleDfuActivity.this, getString(R.string.already_new), Toast.LENGTH_SHORT).show();
									finish();
								}
								
							}else{

								Toast.makeText(BleDfuActivity.this, getString(R.string.already_new), Toast.LENGTH_SHORT).show();
								finish();
							}
						}else{

							Toast.makeText(BleDfuActivity.this, getString(R.string.already_new), Toast.LENGTH_SHORT).show();
							finish();
						}
					}
					@Override
					public void onErrorResponse(final NetworkError e) {
						// Any network error closes the screen after a toast.
						Toast.makeText(BleDfuActivity.this, getString(R.string.net_worse_try_again), Toast.LENGTH_SHORT).show();
						finish();
					}
				});
	}

	/**
	 * Main-thread handler; message 2 opens the update dialog and is sent by initDownloader. The
	 * same handler is also passed to AppDownloader.download.
	 */
	private Handler downloadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 2) {
				showUpdateDialog();
			}
		}
	};


	AppDownloader downloader;

	/**
	 * Builds the downloader on a background thread, then sends message 2 so the dialog is created
	 * on the UI thread; downloadFirmware needs this field to be set already.
	 */
	private void initDownloader() {

		new Thread() {

			public void run() {
				try {
					downloader = new AppDownloader(BleDfuActivity.this);
					downloadHandler.sendEmptyMessage(2);
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}
	
	
	private void showUpdateDialog(){
		LayoutInflater inflater = LayoutInflater.from(this);
		View v = inflater.inflate(R.layout.update_dialog, null);

		// The display is read so the dialog can be sized to a share of the screen width.
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
		
		updateDialogBg=(LinearLayout)v.findViewById(R.id.update_dialog_bg);
		updateTitleView=(TextView)v.findViewById(R.id.tv_update_title);  // 升级标题字符串
		updateMessageView=(TextView)v.findViewById(R.id.tv_updata_msg); // 升级数据内容
		cancelButton=(Button)v.findViewById(R.id.btn_update_cancle); // 升级取消按钮
		confirmButton=(Button)v.findViewById(R.id.btn_updata_ok); // 升级确定按钮
		updateDialog = new Dialog(this, R.style.AlertDialogStyle);
		updateDialog.setContentView(v);
		updateDialog.setCanceledOnTouchOutside(false);

		// The dialog is 85% of the screen width; for example 1080 px gives 918.
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) (display.getWidth() * 0.85),
				FrameLayout.LayoutParams.WRAP_CONTENT);
		updateDialogBg.setLayoutParams(layoutParams);
		updateTitleView.setText(getString(R.string.version_title) + newVersion);

		// Chooses the Chinese or English release notes by the device locale.
		if(WatchUtils.isChineseLocale(BleDfuActivity.this)) {
			updateMessageView.setText(updateContentZh);
		}else{
			updateMessageView.setText(updateContentEn);
		}

		cancelButton.setText(R.string.dialog_no);  // no
		confirmButton.setText(R.string.dialog_yes);  // yes

		cancelButton.setOnClickListener(new UpdateDialogClickListener());
		confirmButton.setOnClickListener(new UpdateDialogClickListener());

		updateDialog.show();
		
		// Back closes the whole screen when the update is forced ("1"); otherwise it only
		// dismisses the dialog. Returning false lets the key continue to the dialog's own
		// handling.
		updateDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if ("1".equals(forceUpdate)) {
						finish();
					} else {
						dialog.dismiss();
					}

				}
				return false;
			}
		});
		
	}
	
	/**
	 * Cancel ends the screen for a forced update or dismisses the dialog; confirm dismisses it and
	 * downloads only if external storage is mounted; any other view closes the screen.
	 */
	class UpdateDialogClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_update_cancle:
				
				if ("1".equals(forceUpdate)) {
					finish();
				} else {
					updateDialog.dismiss();
				}
				
				break;

			case R.id.btn_updata_ok:
				
				updateDialog.dismiss();
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					downloadFirmware(downloadUrl);
				} else {
					Toast.makeText(BleDfuActivity.this,R.string.sd_card, Toast.LENGTH_SHORT).show();
				}
				break;

			default:
				finish();
				break;
			}
		}
	}
	
	private ProgressDialog progressDialog;
	/**
	 * Same storage check as the dialog's confirm button, then the download.
	 */
	void downloadIfStorageReady() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			downloadFirmware(downloadUrl);
		} else {
			Toast.makeText(this, R.string.sd_card, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Shows a progress dialog that cannot be cancelled and passes it, the handler and the file
	 * name ww.zip to the downloader created by initDownloader.
	 */
	void downloadFirmware(String url) {
		progressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setProgressDrawable(getResources().getDrawable(
				R.drawable.progressbar_updatadialog));
		progressDialog.setTitle(getString(R.string.download_title));
		progressDialog.setMessage(getString(R.string.loading0));
		progressDialog.setCancelable(false);
		progressDialog.setProgress(0);
		progressDialog.show();
		downloader.download(url, progressDialog, downloadHandler, "ww.zip");
	}

	// 下载完成 读取数据
	private void registerUpdateReceiver() {
		// Listens for the download-success action; the priority matters only for ordered
		// broadcasts.
		IntentFilter filter = new IntentFilter();
		filter.addAction("TAG_UPDATE_DEVICE_FILE_STATE_SUCCESS");
		filter.setPriority(1000);
		registerReceiver(updateReceiver, filter);
	}

	/**
	 * 开启蓝牙相关的
	 */

	boolean autoStart =false;
	/**
	 * Set in onCreate and used for every start and stop of a scan.
	 */
	@SuppressLint("NewApi")
	public BluetoothAdapter bluetoothAdapter = null;
	/**
	 * Set by startScanning and cleared by stopScanning; the scan callback and deviceMatchHandler
	 * both check it on the main thread, so results that arrive after a stop are dropped.
	 */
	private boolean scanning = false;
	// Device scan callback.
	@SuppressLint("NewApi")
	private BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (scanning) {
						notifyDeviceFound(device);
					}
				}
			});
		}
	};

	private void toggleScan(boolean enable) {
		if (enable) {
			// Turns the adapter on if needed before scanning.
			if (!bluetoothAdapter.isEnabled()) {
				bluetoothAdapter.enable();
			}

			// Every scan start posts its own 20 second timeout, which clears the flag and stops
			// the callback.
			scanTimeoutHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
                    System.out.println("DFU  = 停止扫描=");
					stopScanning();
					bluetoothAdapter.stopLeScan(scanCallback);
				}
			}, SCAN_TIMEOUT_MS);

            System.out.println("DFU  = 开始扫描=");
			// The flag is set before startLeScan so the first results are not dropped.
			startScanning();
			bluetoothAdapter.startLeScan(scanCallback);
		} else {
            System.out.println("DFU  = 停止扫描=");
			// Clearing the flag first makes both the callback and the match handler ignore results
			// still queued.
			stopScanning();
			bluetoothAdapter.stopLeScan(scanCallback);

		}
	}

	// 停止蓝牙扫描
	void stopScanning() {
		scanning = false;
	}

	// 开始蓝牙扫描
	void startScanning() {
		scanning = true;
        System.out.println("DFU  = 开始扫描=");
	}

	void notifyDeviceFound(BluetoothDevice device) {
		// Sends the device as a MSG_DEVICE_FOUND message; it is handled after the current UI task,
		// and the handler then checks the scanning flag again.
		Message msg = new Message();
		msg.what = MSG_DEVICE_FOUND;
		msg.obj = device;
        deviceMatchHandler.sendMessage(msg);
	}
	
	/**
	 * A success broadcast loads ww.zip, and through showFileInfo this sends the enter-update
	 * command and starts the auto-upload scan.
	 */
	private  BroadcastReceiver  updateReceiver = new BroadcastReceiver() {


		@SuppressLint("NewApi")
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			switch (action) {
				case "TAG_UPDATE_DEVICE_FILE_STATE_SUCCESS":
					System.out.println("DFU 收到下载固件成功！");
					loadDefaultFirmware();
					break;
				default:
					break;
			}
		}
	};

}
