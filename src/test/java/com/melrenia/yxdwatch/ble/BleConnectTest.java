/*
 * Drives BleConnectActivity under Robolectric with the shadow Bluetooth adapter, a shadow location
 * manager and granted runtime permissions, checking its device scan from start to result. Each
 * test fixes permissions and the GPS provider before the activity is built, because the screen
 * reacts to them during setup. FakeWatch instances are placed in the default adapter and
 * advertise, and the main looper clock is advanced by fixed durations so delayed scan work runs.
 * Results are read back from the device ListView, a result broadcast, the adapter's registered LE
 * scan callbacks and the next started activity. One test installs the SlowBluetooth shadow so the
 * adapter starts off.
 */
package com.melrenia.yxdwatch.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;
import android.os.Looper;
import android.widget.ListView;

import com.melrenia.yxdwatch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import watch.FakeWatch;

/** Finding the watch: BleConnectActivity opened as the Mine tab opens it, the watch stand-in advertising. */
@RunWith(RobolectricTestRunner.class)
public class BleConnectTest {

    /**
     * Robolectric gives each test a fresh application, so permissions, providers and receivers set
     * up in one test do not carry into the next.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void scanListsTheWatchAndATapHandsItBack() {
        // Location permissions and an enabled GPS provider keep the screen from stopping at the
        // dialogs the second test provokes, so setup goes straight to scanning.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        FakeWatch watch = new FakeWatch("C0:11:22:33:44:66").placeIn(BluetoothAdapter.getDefaultAdapter()).advertise();
        // The anonymous subclass's initializer block sets name before placeIn and advertise run,
        // so this second device advertises as OtherBand; the single-row assertion below expects
        // the screen to leave it out of the list.
        new FakeWatch("C0:11:22:33:44:77") { { name = "OtherBand"; } }.placeIn(BluetoothAdapter.getDefaultAdapter()).advertise();
        List<BluetoothDevice> picked = new ArrayList<>();
        // Registered before the activity is built so the device handed back on a tap is captured;
        // if no broadcast arrives, picked stays empty and picked.get(0) fails the test with an
        // IndexOutOfBoundsException.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                picked.add(intent.getParcelableExtra("device"));
            }
        }, new IntentFilter("TAG_RESULT_BLE_DEVICE_ACTION"));

        BleConnectActivity screen = Robolectric.buildActivity(BleConnectActivity.class, new Intent(app, BleConnectActivity.class))
                .setup().get();
        // Advancing the paused main looper three seconds lets scan results and any delayed list
        // updates run before the list is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        ListView list = screen.findViewById(R.id.bleconnect_device_list);
        assertEquals(1, list.getAdapter().getCount());
        // Taps the first and only row; the 400 ms that follow let any delayed handoff of the
        // device run before the broadcast is checked.
        shadowOf(list).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));

        assertEquals(watch.address, picked.get(0).getAddress());
        // An empty callback list shows the scan was stopped once a device was chosen, and
        // isFinishing shows the screen closed itself.
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void gpsOffAndRefusedPermissionEachLeadToTheirSettings() {
        // No BLUETOOTH_CONNECT here, and GPS is turned off, so the GPS prompt appears during
        // setup.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        BleConnectActivity screen = Robolectric.buildActivity(BleConnectActivity.class).setup().get();
        // The latest dialog is the one the screen raised in setup; it is cast because its message
        // and buttons are read.
        AlertDialog gps = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.open_gps), shadowOf(gps).getMessage());
        gps.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", shadowOf(screen).getNextStartedActivity().getAction());

        // Calls the permission callback directly, as if the system had answered a request with
        // code 101 by denying fine location, which should raise a second dialog in place of the
        // GPS one.
        screen.onRequestPermissionsResult(101, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog denied = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.setting_dialog_location), shadowOf(denied).getMessage());
        denied.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity pops the queue, so after the GPS intent was taken above this
        // returns the app-details settings intent, whose data URI names this package.
        Intent settings = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
    }

    @Test
    public void leavingTheScreenStopsTheScan() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // After setup with permissions and GPS on, exactly one LE scan callback must be registered
        // with the adapter.
        ActivityController<BleConnectActivity> screen = Robolectric.buildActivity(BleConnectActivity.class).setup();
        assertEquals(1, shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().size());

        // Running the full pause, stop, destroy sequence must leave no callback behind, so a scan
        // is not left running after the screen is gone.
        screen.pause().stop().destroy();
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
    }

    /** A phone's Bluetooth: enable() returns before the adapter is on. */
    @Implements(BluetoothAdapter.class)
    public static class SlowBluetooth extends ShadowBluetoothAdapter {
        /**
         * Returns true but leaves the shadow adapter's state untouched, so the adapter stays off
         * until the test sets STATE_ON itself, as a real adapter does after enable() returns.
         */
        @Implementation
        @Override
        protected boolean enable() {
            return true;
        }
    }

    @Test
    @Config(shadows = SlowBluetooth.class)
    public void bluetoothOffAtOpenScansOnceItIsOn() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The adapter starts off, and with BLE scanning not always available no scan can succeed
        // until the state changes.
        shadowOf(adapter).setState(BluetoothAdapter.STATE_OFF);
        shadowOf(adapter).setBleScanAlwaysAvailable(false);
        new FakeWatch("C0:11:22:33:44:66").placeIn(adapter).advertise();
        BleConnectActivity screen = Robolectric.buildActivity(BleConnectActivity.class).setup().get();

        // The state is set before the broadcast so anything the screen queries from the adapter in
        // its receiver already sees it on.
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        // Three seconds of looper time after the broadcast must be enough for the screen to start
        // scanning and list the one advertising watch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertEquals(1, ((ListView) screen.findViewById(R.id.bleconnect_device_list)).getAdapter().getCount());
    }
}
