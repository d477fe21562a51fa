/*
 * Robolectric tests of BleService against a FakeWatch placed in the default Bluetooth adapter
 * under the stored bracelet address. setUp grants the permissions, registers the watch and stores
 * its MAC before the service is created, so reconnect can find it. connect() then runs the main
 * looper so the link's callbacks have finished before any assertion. The tests cover the device
 * information stored on connect, ECG heart broadcasts, forwarding of notifications and incoming
 * calls as commands from CommandBuilder, and writes failing without a link. Commands that reached
 * the watch are read from watch.received, newest last.
 */
package com.melrenia.yxdwatch.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;

import com.melrenia.yxdwatch.MyNotificationsListenerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.store.UserSettings;
import util.PrefsUtil;
import watch.FakeWatch;

/** BleService on the BLE link to the watch stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BleServiceTest {

    private static final String MAC = "C0:11:22:33:44:55";

    private Application app;
    private FakeWatch watch;
    private BleService service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_CALL_LOG);
        // Placing the watch in the adapter before the service exists lets the first reconnect find
        // it.
        watch = new FakeWatch(MAC).placeIn(BluetoothAdapter.getDefaultAdapter());
        new UserSettings(app).setBraceletMac(MAC);
        service = ((BleService.LocalBinder) Robolectric.buildService(BleService.class).create().get()
                .onBind(new Intent(app, BleService.class))).getService();
    }

    private void connect() {
        service.reconnect();
        // Runs the queued callbacks, so the link is up when this returns and tests can assert
        // right after.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void connectsToWatchAndStoresItsDeviceInfo() {
        connect();

        // 2 is the state after connecting; 0 is the state read once the watch leaves range.
        assertEquals(2, BleService.getConnectionState());
        assertEquals("YXD-W1", BleService.deviceName);
        assertEquals(3, BleService.deviceType);
        assertEquals(12, BleService.deviceVersion);
        UserSettings settings = new UserSettings(app);
        assertEquals(26, settings.getHardwareVersion());
        assertEquals(42, settings.getSoftwareVersion());
        assertEquals(1, settings.getAlgorithmType());
        assertEquals(1, settings.getPushType());
        assertTrue(settings.isWeatherSupported());
        // The battery level is kept as a preference string.
        assertEquals("80", PrefsUtil.getString(app, "battery", ""));
    }

    @Test
    public void ecgHeartValuesArriveAsBroadcastUntilStopped() {
        connect();
        List<Integer> hearts = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // -1 marks a broadcast that carries no ecg_heart extra.
                hearts.add(intent.getIntExtra("ecg_heart", -1));
            }
        }, new IntentFilter("TAG_SEND_HEART_ACTION"));
        watch.heartRate = 81;

        assertTrue(service.startEcg());
        // 2.5 s of looper time yields three broadcasts, each with the watch's heart rate of 81.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(List.of(81, 81, 81), hearts);

        service.stopEcg();
        // After stopEcg, another 3 s brings no new broadcast, and the watch is no longer running
        // ECG.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(watch.isEcgRunning());
        assertEquals(3, hearts.size());
    }

    @Test
    public void postedNotificationReachesWatchOnlyWhileItsAppIsSwitchedOn() throws Exception {
        connect();
        // Only the switch for the first package below is turned on.
        new UserSettings(app).setWhatsappEnabled(true);
        MyNotificationsListenerService listener = Robolectric.buildService(MyNotificationsListenerService.class)
                .create().get();
        Notification notification = new Notification.Builder(app, "chat")
                .setContentTitle("Ann").setContentText("lunch at 12?").build();
        listener.onNotificationPosted(new StatusBarNotification("com.whatsapp", "com.whatsapp", 1, null,
                Process.myUid(), 0, notification, Process.myUserHandle(), null, 0));
        shadowOf(Looper.getMainLooper()).idle();

        // The watch receives the title and text joined by a colon, and the last command received
        // is the newest.
        assertArrayEquals(CommandBuilder.buildWhatsappNotify("Ann:lunch at 12?", 1),
                watch.received.get(watch.received.size() - 1));

        // A notification from a package whose switch is off adds no command.
        int before = watch.received.size();
        listener.onNotificationPosted(new StatusBarNotification("com.tencent.mm", "com.tencent.mm", 2, null,
                Process.myUid(), 0, notification, Process.myUserHandle(), null, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, watch.received.size());
    }

    @Test
    public void incomingCallReachesWatchOnlyWhileCallSwitchIsOn() throws Exception {
        connect();
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        int before = watch.received.size();

        // Ringing while the call switch is off sends nothing.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, watch.received.size());

        new UserSettings(app).setCallEnabled(true);
        // With the switch on, the call returns to idle and rings again; this ring is forwarded as
        // a call command carrying the number.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550123");
        shadowOf(Looper.getMainLooper()).idle();

        assertArrayEquals(CommandBuilder.buildCallNotify("5550123"), watch.received.get(watch.received.size() - 1));
    }

    @Test
    public void writeIsRefusedWhileDisconnected() {
        // Before any connect, writeData refuses the command.
        assertFalse(service.writeData(CommandBuilder.findDeviceCommand()));

        connect();
        // goOutOfRange drops the link, and the idle delivers the disconnect to the service.
        watch.goOutOfRange();
        shadowOf(Looper.getMainLooper()).idle();
        int before = watch.received.size();

        assertEquals(0, BleService.getConnectionState());
        assertFalse(service.writeData(CommandBuilder.findDeviceCommand()));
        // Nothing reaches the watch after the refused write.
        assertEquals(before, watch.received.size());
    }
}
