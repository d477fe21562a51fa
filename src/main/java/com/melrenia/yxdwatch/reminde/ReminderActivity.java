/*
 * Base for the reminder pages: a subclass calls this onCreate with its layout and title, uses the
 * shared "ntf_usp" store, and implements save to store its fields and return the command bytes.
 * The page binds the Bluetooth service while it is open. Tapping OK saves the settings, then
 * writes the command if the bracelet is connected, or shows a toast if it is not.
 */
package com.melrenia.yxdwatch.reminde;

import android.app.Activity;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.melrenia.yxdwatch.R;
import com.melrenia.yxdwatch.service.BleService;

import app.util.PrefStore;

/**
 * 提醒设置页面的共同部分：提醒设置存于 "ntf_usp"（与 BraceletNoticeActivity 相同的键），
 * 保存后把提醒指令写入手环
 */
public abstract class ReminderActivity extends Activity implements View.OnClickListener {

    protected PrefStore noticePrefs;
    private BleService bleService;

    protected void onCreate(Bundle savedInstanceState, int layout, int title) {
        super.onCreate(savedInstanceState);
        setContentView(layout);
        noticePrefs = new PrefStore(getApplicationContext(), "ntf_usp");
        ((TextView) findViewById(R.id.public_head_title)).setText(title);
        findViewById(R.id.public_head_back).setOnClickListener(this);
        findViewById(R.id.bt_reminder_ok).setOnClickListener(this);
        // Binding completes asynchronously, so bleService stays null until onServiceConnected
        // runs; a tap on OK before then takes the toast path.
        bindService(new Intent(this, BleService.class), connection, Context.BIND_AUTO_CREATE);
    }

    /** 保存页面上的设置并返回提醒指令 */
    protected abstract byte[] save();

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_reminder_ok) {
            // Settings are saved before the connection check, so they stay stored even when
            // nothing is sent to the bracelet.
            byte[] command = save();
            // Both a bound service and the static connection state are needed; the write itself
            // can still be refused inside writeData if discovery has not finished.
            if (bleService != null && BleService.getConnectionState() == BluetoothProfile.STATE_CONNECTED) {
                bleService.writeData(command);
            } else {
                Toast.makeText(this, R.string.no_connection_notification, Toast.LENGTH_SHORT).show();
            }
        }
        // This runs for every click, so both OK and the back button close the page.
        finish();
    }

    @Override
    protected void onDestroy() {
        if (bleService != null) {
            unbindService(connection);
        }
        super.onDestroy();
    }

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            bleService = ((BleService.LocalBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            bleService = null;
        }
    };
}
