/*
 * Bracelet management screen. It opens the alarm, notification, watch-face and firmware screens,
 * and shows the bound MAC together with the firmware version and battery level. It reads the link
 * state from BleService's static accessor.
 */
package com.melrenia.yxdwatch.mine;

import android.app.Activity;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melrenia.yxdwatch.R;
import com.melrenia.yxdwatch.ble.BleDfuActivity;
import com.melrenia.yxdwatch.service.BleService;
import com.melrenia.yxdwatch.setting.AlarmClockActivity;
import com.melrenia.yxdwatch.setting.BraceletNoticeActivity;
import com.melrenia.yxdwatch.setting.DeviceThemeActivity;

import app.store.UserSettings;
import util.PrefsUtil;

/**
 * 手环管理：绑定手环的 MAC、固件版本与电量，以及闹钟、通知与提醒、表盘、固件升级的入口
 */
public class BraceletManagersActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bracelet_managers);
        ((TextView) findViewById(R.id.public_head_title)).setText(R.string.home_bracelet_manage);
        findViewById(R.id.public_head_back).setOnClickListener(this);
        findViewById(R.id.rl_bracelet_alarm).setOnClickListener(this);
        findViewById(R.id.rl_bracelet_notice).setOnClickListener(this);
        findViewById(R.id.rl_bracelet_theme).setOnClickListener(this);
        findViewById(R.id.rl_bracelet_firmware).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Version and battery are shown only while connected. Otherwise both show the placeholder
        // string, because the values may be out of date.
        boolean connected = BleService.getConnectionState() == BluetoothProfile.STATE_CONNECTED;
        ((TextView) findViewById(R.id.bracelet_manage_mac)).setText(new UserSettings(this).getBraceletMac());
        ((TextView) findViewById(R.id.bracelet_manage_version)).setText(connected
                ? String.valueOf(BleService.deviceVersion) : getString(R.string.sleep_gang));
        ((TextView) findViewById(R.id.bracelet_manage_battery)).setText(connected
                ? PrefsUtil.getString(this, "battery", "") + "%" : getString(R.string.sleep_gang));
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.rl_bracelet_alarm) {
            startActivity(new Intent(this, AlarmClockActivity.class));
        } else if (id == R.id.rl_bracelet_notice) {
            startActivity(new Intent(this, BraceletNoticeActivity.class));
        } else if (id == R.id.rl_bracelet_theme) {
            startActivity(new Intent(this, DeviceThemeActivity.class));
        } else if (id == R.id.rl_bracelet_firmware) {
            startActivity(new Intent(this, BleDfuActivity.class));
        } else {
            // The only other registered click target is the header back button.
            finish();
        }
    }
}
