/*
 * Stand-in for the phone's camera module (com.android.mycamera, not available here). It shows a
 * plain screen in place of the viewfinder and counts a shot each time the watch's shutter key
 * arrives (a CMD_CAMERA notification from the watch, seen in BleService's ACTION_DATA_AVAILABLE
 * broadcast). When it closes it sends TAG_CLOSE_PHOTO_ACTION, as the app's screens expect.
 */
package com.android.mycamera;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.widget.TextView;

import com.melrenia.yxdwatch.service.BleService;
import com.melrenia.yxdwatch.service.CommandBuilder;

public class CameraActivity extends Activity {

    /** Shots taken since the screen opened. */
    public int shots;
    private TextView status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        status = new TextView(this);
        status.setGravity(Gravity.CENTER);
        status.setText("Camera: 0 photos");
        setContentView(status);
        LocalBroadcastManager.getInstance(this).registerReceiver(shutter,
                new IntentFilter(BleService.ACTION_DATA_AVAILABLE));
    }

    private final BroadcastReceiver shutter = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            byte[] data = intent.getByteArrayExtra("data");
            if (data != null && data[0] == (byte) (CommandBuilder.CMD_CAMERA | 0x80)) {
                shots++;
                status.setText("Camera: " + shots + " photos");
            }
        }
    };

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(shutter);
        sendBroadcast(new Intent("TAG_CLOSE_PHOTO_ACTION").setPackage(getPackageName()));
        super.onDestroy();
    }
}
