/*
 * Tests the watch test bench screen against a FakeWatch reached through BleService. setUp places
 * the watch in the default Bluetooth adapter, saves its MAC as the bracelet and builds the
 * service. It registers the service's binder so the bench's bindService gets this instance, then
 * reconnects and idles before opening the bench. Each test types into fields, clicks buttons and
 * picks dialog rows, idling after each so queued work completes. It then checks what the watch
 * recorded: goals, switches, clock, weather, alarms, received packets or find count.
 */
package com.melrenia.yxdwatch.test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.melrenia.yxdwatch.R;
import com.melrenia.yxdwatch.service.BleService;
import com.melrenia.yxdwatch.service.CommandBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Map;

import app.store.UserSettings;
import watch.FakeWatch;

/** The watch test bench, opened as HomeActivity opens it, with the watch stand-in on the BLE link. */
@RunWith(RobolectricTestRunner.class)
public class TestBenchTest {

    private static final String MAC = "C0:11:22:33:44:77";

    private final Application app = RuntimeEnvironment.getApplication();
    private FakeWatch watch;
    private TestActivity bench;

    @Before
    public void setUp() {
        // BLUETOOTH_CONNECT is granted so the service may connect.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        watch = new FakeWatch(MAC).placeIn(BluetoothAdapter.getDefaultAdapter());
        watch.capabilities[3] = 1; // no blood-pressure measurement
        // The service reconnects to the saved bracelet address, so this must equal the watch's
        // MAC.
        new UserSettings(app).setBraceletMac(MAC);
        IBinder binder = Robolectric.buildService(BleService.class).create().get()
                .onBind(new Intent(app, BleService.class));
        // Later bindService calls for BleService, including the bench's, receive this same binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BleService.class), binder);
        ((BleService.LocalBinder) binder).getService().reconnect();
        idle();
        bench = Robolectric.buildActivity(TestActivity.class, new Intent(app, TestActivity.class)).setup().get();
        idle();
    }

    private static void idle() {
        // Runs every task already due without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        bench.findViewById(id).performClick();
        idle();
    }

    private void type(int id, String text) {
        ((EditText) bench.findViewById(id)).setText(text);
    }

    private static void pickRow(int row) {
        // Clicks the given row in the list of the latest AlertDialog.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(row);
        idle();
    }

    @Test
    public void typedGoalsAndSwitchesBecomeTheWatchSettings() {
        type(R.id.edit_text_set_step, "12000");
        click(R.id.button_device_set_step);
        type(R.id.edit_text_set_sbp, "135");
        type(R.id.edit_text_set_dbp, "85");
        click(R.id.button_device_set_bp);
        click(R.id.button_device_up_open);

        assertEquals(12000, (int) watch.goals.get(1));
        // Blood pressure travels as one goal, with systolic in the high byte and diastolic in the
        // low: 135 << 8 | 85 = 34645.
        assertEquals(135 << 8 | 85, (int) watch.goals.get(5));
        // raise to wake is on, and the connection check wrote no switch of its own (no 12/24 h)
        assertEquals(Map.of(2, 1), watch.switches);
    }

    @Test
    public void typedTimeSyncSetsTheWatchClock() {
        click(R.id.textView1);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months start at 0, so 2 is March.
        date.updateDate(2027, 2, 15);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        click(R.id.textView2);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(9, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        click(R.id.textView3);
        // Row 5 of the seconds list gives the 5 seconds expected below.
        pickRow(5);
        click(R.id.button_device_sync);

        Calendar expected = Calendar.getInstance();
        expected.set(2027, 2, 15, 9, 30, 5);
        // Compared in whole seconds, since the expected Calendar keeps the current milliseconds.
        assertEquals(expected.getTimeInMillis() / 1000, watch.clock.getTimeInMillis() / 1000);
    }

    @Test
    public void notificationPushReachesTheWatchAsItsNotifyPacket() throws Exception {
        // The text mixes ASCII, a question mark and a Chinese character so the packet encoding is
        // covered.
        type(R.id.edit_notiface, "Lunch at 12? 好");
        click(R.id.button_notiface);
        pickRow(2);

        // The last packet must match CommandBuilder's output byte for byte for the same text.
        assertArrayEquals(CommandBuilder.buildWechatNotify("Lunch at 12? 好", 1),
                watch.received.get(watch.received.size() - 1));
        assertEquals(CommandBuilder.NOTIFY_WECHAT, watch.notifyType);
        assertEquals("Lunch at 12? 好", watch.notifyText);
    }

    @Test
    public void weatherFieldsAndFactoryResetReachTheWatch() {
        click(R.id.button_weather_low_temp);
        // Rows start at -127, so row 119 is -8.
        pickRow(127 - 8);
        click(R.id.button_weather_type);
        pickRow(5);
        Calendar today = Calendar.getInstance();
        assertArrayEquals(new int[]{today.get(Calendar.YEAR) - 2000, today.get(Calendar.MONTH) + 1,
                today.get(Calendar.DAY_OF_MONTH), 5, 0, -8, 0}, watch.weather.get(0));

        click(R.id.button_device_clock);
        assertEquals(1, watch.alarms.size());
        click(R.id.button_device_set_reset);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertTrue(watch.alarms.isEmpty() && watch.weather.isEmpty());
        assertEquals(null, watch.clock);
    }

    @Test
    public void controlWhileDisconnectedSendsNothingAndSaysSo() {
        watch.goOutOfRange();
        idle();
        // Packet count before the click, to show that the find command added none.
        int before = watch.received.size();
        click(R.id.button_device_find);

        assertEquals(app.getString(R.string.no_connection_notification), ShadowToast.getTextOfLatestToast());
        assertEquals(before, watch.received.size());
        assertEquals(0, watch.findCount);
    }

    @Test
    public void deviceInfoShowsAndSharesTheFlagsTheWatchReported() {
        click(R.id.button_device_info);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String info = shadowOf(dialog).getMessage().toString();

        assertTrue(info.contains("设备名称 = YXD-W1\n设备地址 = " + MAC + "\n设备版本 = 12\n版本全称 = YXD-W1-V42\n"));
        // Blood pressure reads NO because setUp set capability 3 to 1.
        assertTrue(info.contains("血压检测 = NO\n心率检测 = YES\n心率检测 = 连续心率\n"));
        assertTrue(info.contains("屏幕宽度 = 240\n屏幕高度 = 240\n时间宽度 = 120\n时间高度 = 60\n屏幕类型 = 圆形\n"));
        assertTrue(info.contains("类型 = 1\n"));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent chooser = shadowOf(bench).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Sharing passes the dialog text unchanged.
        assertEquals(info, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void goalWithNoNumberOrNoLinkSendsNothing() {
        // An empty field and "12k" are not numbers, so neither goal is sent.
        type(R.id.edit_text_set_step, "");
        click(R.id.button_device_set_step);
        type(R.id.edit_text_target, "12k");
        click(R.id.button_device_set_target);
        assertTrue(watch.goals.isEmpty());

        // With the link down, even a valid number gives the no-connection toast and sends no goal.
        watch.goOutOfRange();
        idle();
        type(R.id.edit_text_set_step, "12000");
        click(R.id.button_device_set_step);
        assertEquals(app.getString(R.string.no_connection_notification), ShadowToast.getTextOfLatestToast());
        assertTrue(watch.goals.isEmpty());
    }
}
