/*
 * Lets the user scan for Bluetooth LE devices, list the ones with supported names, and pick one.
 * tryStartScan checks location permission and GPS, then calls setScanning, which turns Bluetooth
 * on if needed; stateReceiver retries once the adapter reports STATE_ON. Scan results hop from
 * leScanCallback to the UI thread, then reach messageHandler through onDeviceFound, where names
 * are filtered and rows are added to the adapter. Picking a row stops the scan and broadcasts the
 * device. The screen then closes through a delayed finishMessageCode message. The shared
 * `scanning` flag makes results that arrive outside an active scan get dropped.
 */
package com.melrenia.yxdwatch.ble;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melrenia.yxdwatch.R;
import com.melrenia.yxdwatch.setting.BleConnectProblemActivity;

import adapter.DeviceListAdapter;

import app.util.EcgUtil;
import app.util.LocationPermission;

public class BleConnectActivity extends Activity implements View.OnClickListener {
	/**
	 * 界面搜索到设备显示
	 */
	private final int deviceFoundMessageCode = 101;
	/**
	 * Message that closes the screen; it is sent 300 ms after a device is chosen.
	 */
	private final int finishMessageCode = 102;
	private TextView scanStateText;
	private LinearLayout scanLayout;
	private ListView deviceList;
	private DeviceListAdapter adapter;
	private ProgressBar scanProgress;
	/**
	 * Set by startScanUi and cleared by resetScanUi; leScanCallback ignores results while it is
	 * false.
	 */
	private boolean scanning = false;
	public BluetoothAdapter bluetoothAdapter = null;
	private Handler messageHandler;
	private Handler timeoutHandler;
	/**
	 * Scan length in milliseconds: 10000 ms, so each scan stops on its own after 10 s.
	 */
	private final static long scanTimeout = 10000;
	private Context context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.activity_bleconnect);
		context = this;
		timeoutHandler = new Handler();
		initHandler();
		// initViews must run before the isEnabled check below, because it is what assigns
		// bluetoothAdapter.
		initViews();
		setupList();
		// Registered before enable() is called so the STATE_ON broadcast that enable() leads to is
		// not missed; that broadcast restarts tryStartScan.
		registerReceiver(stateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
		if (!bluetoothAdapter.isEnabled())
			bluetoothAdapter.enable();
		// If Bluetooth is still turning on here, setScanning returns early and stateReceiver
		// starts the scan later.
		tryStartScan();

	}

	void initViews() {
		((TextView)findViewById(R.id.public_head_title)).setText(this.getString(R.string.ble_select));
		findViewById(R.id.public_head_back).setOnClickListener(this);
		deviceList = (ListView) findViewById(R.id.bleconnect_device_list);
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		findViewById(R.id.public_tishi).setVisibility(View.VISIBLE);
		findViewById(R.id.public_tishi).setOnClickListener(this);
		scanProgress = (ProgressBar) findViewById(R.id.pro_scanf_device_state);
		scanStateText = (TextView) findViewById(R.id.text_scanf_device_state);
		scanLayout = (LinearLayout) findViewById(R.id.lin_scanf_device_state);
		scanLayout.setOnClickListener(this);

	}

	void setupList() {
		adapter = new DeviceListAdapter(this);
		deviceList.setAdapter(adapter);
		deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int i,
									long id) {
				setScanning(false);
				// The clicked row index selects the matching ScannedDevice from the adapter.
				ScannedDevice scanedDevice = adapter.getScannedDevice(i);
				final Intent intent = new Intent();
				// The chosen BluetoothDevice goes out as a broadcast with this action and the
				// "device" extra; any receiver registered for the action gets it.
				intent.setAction("TAG_RESULT_BLE_DEVICE_ACTION");
				intent.putExtra("device", scanedDevice.getDevice());
				sendBroadcast(intent);
				// The screen closes 300 ms after the broadcast, through finishMessageCode, rather
				// than right away.
				messageHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						Message message = new Message();
						message.what = finishMessageCode;
						messageHandler.sendMessage(message);
					}
				}, 300);
			}

		});
	}

	@SuppressLint("HandlerLeak")
	void initHandler() {
		messageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					// arg1 carries the RSSI. A device is added only if it has a non-empty name
					// that EcgUtil accepts, so nameless devices never appear.
					case deviceFoundMessageCode:
						System.out.println("搜索到设备...........");
						BluetoothDevice device = (BluetoothDevice) msg.obj;
						int rssi = msg.arg1;
						String btName = device.getName();
						if (btName != null && btName.length() > 0){
							if(btName.length() > 0) {
								if (EcgUtil.isSupportedDeviceName(btName)) {
									ScannedDevice d = new ScannedDevice();
									d.setDevice(device);
									d.setRssi(rssi);
									adapter.addDevice(d);
									adapter.refreshDevices();
									adapter.notifyDataSetChanged();
								}
							}
						}
						break;
					case finishMessageCode :
						finish();
						break;
				}
				super.handleMessage(msg);

			}
		};
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		// This bar restarts a scan; startScanUi disables it during a scan and resetScanUi enables
		// it again.
		if (vid == R.id.lin_scanf_device_state) {
			tryStartScan();
		} else if (vid == R.id.public_head_back) {
			finish();
		} else if (vid == R.id.public_tishi) {
			Intent intent = new Intent(this, BleConnectProblemActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Packs the device into obj and the RSSI into arg1, so that filtering and list updates happen
	 * in messageHandler.
	 */
	void onDeviceFound(BluetoothDevice device, int rssi) {
		Message message = new Message();
		message.what = deviceFoundMessageCode;
		message.obj = device;
		message.arg1 = rssi;
		messageHandler.sendMessage(message);

	}
	
	@SuppressLint("NewApi") 
	private void setScanning(boolean flag) {
		// With true it starts a timed scan, or only turns Bluetooth on if it is off; with false it
		// stops the scan and resets the bar.
		if (flag) {
			// enable() returns before Bluetooth is on; stateReceiver starts the scan once it is.
			if (!bluetoothAdapter.isEnabled()) {
				bluetoothAdapter.enable();
				return;
			}
			// The timeout is posted before the scan starts. After 10 s it resets the UI and stops
			// the scan even if nothing was picked.
			timeoutHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					resetScanUi();
					bluetoothAdapter.stopLeScan(leScanCallback);
				}
			}, scanTimeout);
			startScanUi();
			bluetoothAdapter.startLeScan(leScanCallback);
		} else {
			resetScanUi();
			bluetoothAdapter.stopLeScan(leScanCallback);			
		}
	}
	
	void resetScanUi() {
		scanning = false;
		scanProgress.setVisibility(View.GONE);
		scanLayout.setEnabled(true);
		scanStateText.setText(this.getString(R.string.scanf_device));
		scanLayout.setAlpha(1);
	}
	
	/**
	 * Clears earlier results so the list shows only devices found in this scan; alpha 0.2 dims the
	 * disabled bar.
	 */
	void startScanUi() {
		adapter.clearDevices();
		scanning = true;
		scanProgress .setVisibility(View.VISIBLE);
		scanLayout.setEnabled(false);
		scanStateText.setText(this.getString(R.string.scanfing));
		scanLayout.setAlpha((float) 0.2);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@SuppressLint("NewApi")
	private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, final int rssi,
							 byte[] scanRecord) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (scanning) {
						onDeviceFound(device, rssi);
					}
				}
			});
		}
	};

	private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the STATE_ON transition starts a scan; other states, or a missing extra (which
			// defaults to 0), are ignored.
			if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0) == BluetoothAdapter.STATE_ON)
				tryStartScan();
		}
	};

	@Override
	protected void onDestroy() {
		// The scan stops, and setting scanning to false makes any late scan callbacks ignored
		// while the screen is being destroyed.
		setScanning(false);
		unregisterReceiver(stateReceiver);
		if (timeoutHandler != null) {
			// Drops a pending timeout runnable, device messages and a queued finish, so none of
			// them runs after destruction.
			timeoutHandler.removeCallbacksAndMessages(null);
		}
		if (messageHandler != null) {
			messageHandler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}

	/**
	 * Returns true when either the GPS provider or the network location provider is enabled.
	 */
	public static final boolean isLocationEnabled(Context context) {
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		boolean gpsProvider = locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean networkProvider = locationManager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		if (gpsProvider || networkProvider)
			return true;
		return false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// 101 is LocationPermission's location request code; other request codes are ignored.
		if(requestCode == 101){//操作定位权限
			// An empty grantResults array counts as a denial and shows the settings dialog.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				System.out.println("获取定位权限 回调允许");
				tryStartScan();

			} else {
				System.out.println("获取定位权限 回调拒绝");
				showPermissionDialog(this.getString(R.string.setting_dialog_location));
			}
		}

	}

	/**
	 * The Settings button opens this app's details page, where location permission can be granted;
	 * Cancel only closes the dialog.
	 */
	void showPermissionDialog(String s) {
		new AlertDialog.Builder(context)
				.setTitle(this.getString(R.string.dialog_prompt))
				.setMessage(s)
				.setPositiveButton(this.getString(R.string.setting_dialog_setting), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
						Uri uri = Uri.fromParts("package", getPackageName(), null);
						intent.setData(uri);
						startActivity(intent);
					}
				})
				.setNegativeButton(this.getString(R.string.setting_dialog_cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				})
				.show();
	}
	private void showGpsDialog() {
		new AlertDialog.Builder(this)
				.setTitle(this.getString(R.string.dialog_prompt))
				.setMessage(this.getString(R.string.open_gps))
				.setPositiveButton(this.getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// Opens the system location settings screen so GPS can be switched on.
						Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
						startActivity(intent);
					}
				})
				.setNegativeButton(this.getString(R.string.dialog_no), new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int id) {
					}
				})
				.show();
	}
	/**
	 * Every scan start goes through here: onCreate, a tap on the scan bar, the STATE_ON broadcast,
	 * and a granted permission. When the check fails, nothing more happens here; a later grant
	 * comes back through onRequestPermissionsResult.
	 */
	void tryStartScan() {
		if(LocationPermission.check(this)){// 获取位置权限
			if(EcgUtil.isGpsEnabled(this)) {// gps已打开
				setScanning(true);
			}else{
				showGpsDialog();
			}
		}else{
			System.out.println("获取定位权限 未授权");
		}
	}
}
