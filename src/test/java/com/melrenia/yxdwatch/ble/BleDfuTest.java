/*
 * Runs the firmware update flow of BleDfuActivity against a BleService connected to a FakeWatch
 * and a BackendServer from SettingsFixture. setUp stores the watch address, builds BleService,
 * registers its binder so screens that bind to the service reach it, reconnects, and waits until
 * the reported firmware version matches the watch's. Tests click the screen's buttons and use
 * await, which alternately advances the main looper and sleeps the test thread so work on other
 * threads can finish. The upload test pulls the DfuService start intent from the started-service
 * queue and runs it by hand. Other tests cover the pause and abort broadcasts, the wake lock
 * across pause and resume, and a single DFU start per scanned bootloader.
 */
package com.melrenia.yxdwatch.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.melrenia.yxdwatch.R;
import com.melrenia.yxdwatch.service.BleService;
import com.melrenia.yxdwatch.setting.SettingsFixture;
import com.melrenia.yxdwatch.service.CommandBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.store.UserSettings;
import server.BackendServer;
import watch.FakeWatch;

/** Firmware update from BleDfuActivity: the server stand-in offers the firmware, the watch stand-in takes it in its bootloader. */
@RunWith(RobolectricTestRunner.class)
public class BleDfuTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Recreated in setUp for every test; the server is stopped in tearDown so each test gets its
     * own instance.
     */
    private FakeWatch watch;
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // Bluetooth permission, the BLE system feature and mounted external storage are all set
        // before the service or any screen is built.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        watch = new FakeWatch("C0:11:22:33:44:66").placeIn(BluetoothAdapter.getDefaultAdapter()).advertise();
        // The stored bracelet address is what reconnect below uses to pick the watch.
        new UserSettings(app).setBraceletMac(watch.address);
        // The service is created and onBind called directly to obtain its LocalBinder without
        // going through a real bind.
        IBinder binder = Robolectric.buildService(BleService.class).create().get().onBind(new Intent(app, BleService.class));
        // With this mapping Robolectric hands the same binder to any bindService call for the
        // BleService component, so the screen sees the already-connected service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BleService.class), binder);
        ((BleService.LocalBinder) binder).getService().reconnect();
        server = SettingsFixture.startServer();
        // A matching device version means the service has connected and read the watch's firmware
        // version before any test starts.
        await(() -> BleService.deviceVersion == watch.firmwareVersion);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void newerFirmwareIsDownloadedAndUploadedToTheBootloader() throws Exception {
        BleDfuActivity screen = Robolectric.buildActivity(BleDfuActivity.class).setup().get();
        // The download button should fetch the offer from the server; the confirmation dialog
        // appears only once a newer version is known, hence the wait.
        screen.findViewById(R.id.down_dfu_zip).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_updata_ok).performClick();

        // The library's service is started by the screen; Robolectric leaves running it to the test.
        Intent[] started = new Intent[1];
        // getNextStartedService consumes the queue, so once the DFU intent is found it is cached
        // in the array and the short-circuit stops later polls from draining it again; an array is
        // used because the lambda cannot assign a local.
        await(() -> started[0] != null || (started[0] = dfuServiceStarted()) != null);
        Intent dfu = started[0];
        // The upload targets the watch's bootloader address, not the address it normally connects
        // at.
        assertEquals(watch.bootloaderAddress(), dfu.getStringExtra(DfuService.EXTRA_DEVICE_ADDRESS));
        // Creates the service with the captured intent and delivers it through onStartCommand with
        // start id 1, which runs the upload to the watch.
        Robolectric.buildService(DfuService.class, dfu).create().get().onStartCommand(dfu, 0, 1);
        await(screen::isFinishing);

        assertEquals(app.getString(R.string.dfu_success), ShadowToast.getTextOfLatestToast());
        // After the upload the watch reports version 13, and its stored image must equal the
        // firmware resource byte for byte.
        assertEquals(13, watch.firmwareVersion);
        // The resource is resolved relative to BackendServer's package; try-with-resources closes
        // the stream even if the assertion fails.
        try (java.io.InputStream image = BackendServer.class.getResourceAsStream("firmware/watch.bin")) {
            assertArrayEquals(image.readAllBytes(), watch.image);
        }
    }

    @Test
    public void noNewerFirmwareSaysAlreadyNew() throws Exception {
        // Offering the watch's own current version means nothing newer is available, so the screen
        // should finish with the already-new toast.
        server.device.firmware.setProperty("firmware_new_version", String.valueOf(watch.firmwareVersion));
        BleDfuActivity screen = Robolectric.buildActivity(BleDfuActivity.class).setup().get();
        screen.findViewById(R.id.down_dfu_zip).performClick();
        await(screen::isFinishing);

        assertEquals(app.getString(R.string.already_new), ShadowToast.getTextOfLatestToast());
        // The first byte of each packet sent to the watch is its command, so no CMD_DFU packet
        // means the watch was never told to enter its bootloader.
        assertTrue(watch.received.stream().noneMatch(packet -> packet[0] == CommandBuilder.CMD_DFU));
    }

    @Test
    public void cancelPausesTheUploadAndAsksBeforeAborting() {
        List<Integer> actions = new ArrayList<>();
        // Records the action of every broadcast sent through LocalBroadcastManager on the
        // library's action, with -1 standing for a missing extra.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                actions.add(intent.getIntExtra(DfuService.EXTRA_ACTION, -1));
            }
        }, new IntentFilter(DfuService.BROADCAST_ACTION));
        // Reporting DfuService as running makes the screen treat an upload as in progress, so the
        // start button acts as a cancel.
        ActivityManager.RunningServiceInfo upload = new ActivityManager.RunningServiceInfo();
        upload.service = new ComponentName(app, DfuService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(upload));

        BleDfuActivity screen = Robolectric.buildActivity(BleDfuActivity.class).setup().get();
        screen.findViewById(R.id.start_dfu_update).performClick();
        // The first idle lets the pause broadcast and confirmation dialog appear; the second
        // delivers the abort after the positive button.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Order matters: the upload is paused before the dialog and aborted only after confirming,
        // and the status text switches to aborting.
        assertEquals(Arrays.asList(DfuService.ACTION_PAUSE, DfuService.ACTION_ABORT), actions);
        assertEquals(app.getString(R.string.dfu_status_aborting),
                ((TextView) screen.findViewById(R.id.textviewUploading)).getText().toString());
    }

    /**
     * Drains started services until one targets DfuService, dropping any other intents on the way;
     * returns null once the queue is empty, so a second call shows whether the service was started
     * twice.
     */
    private Intent dfuServiceStarted() {
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (DfuService.class.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    /** Runs the main looper (50 ms of its clock at a time) until done, or fails after 1000 rounds (20 s asleep). */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Each round idles the looper before sleeping so callbacks posted by background threads
        // during the last sleep run now; the check after the loop turns a timeout into an
        // assertion failure.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue("not done in time", done.getAsBoolean());
    }

    @Test
    public void leavingTheScreenReleasesTheScreenAndTheDownloadListener() {
        ActivityController<BleDfuActivity> screen = Robolectric.buildActivity(BleDfuActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The screen holds a wake lock while shown, releases it on pause and takes it again on
        // resume.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        screen.pause();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        screen.resume();
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        screen.pause().stop().destroy();
        // Sent after destroy, this download-success broadcast must no longer reach the screen, so
        // no DFU command goes to the watch.
        app.sendBroadcast(new Intent("TAG_UPDATE_DEVICE_FILE_STATE_SUCCESS"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(watch.received.stream().noneMatch(packet -> packet[0] == CommandBuilder.CMD_DFU));
    }

    @Test
    public void uploadWaitsForTheScannedWatchAndStartsOnceForIt() {
        BleDfuActivity screen = Robolectric.buildActivity(BleDfuActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // With no bootloader scanned yet, loading the device shows the not-available name, and
        // starting the update only shows a toast.
        screen.findViewById(R.id.load_dfu_ble_device).performClick();
        assertEquals(app.getString(R.string.dfu_not_available),
                ((TextView) screen.findViewById(R.id.device_name)).getText().toString());
        screen.findViewById(R.id.loading_dfu_zip).performClick();
        screen.findViewById(R.id.start_dfu_update).performClick();
        assertEquals(app.getString(R.string.dfu_no_device_message), ShadowToast.getTextOfLatestToast());

        // The scanner reports the bootloader twice before the screen handles the first report.
        screen.findViewById(R.id.one_update_device_file_headle).performClick();
        // getSingleLeScanCallback expects exactly one registered callback, the scan the handle
        // button started.
        BluetoothAdapter.LeScanCallback scan = shadowOf(BluetoothAdapter.getDefaultAdapter()).getSingleLeScanCallback();
        BluetoothDevice boot = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(watch.bootloaderAddress());
        scan.onLeScan(boot, -50, new byte[0]);
        scan.onLeScan(boot, -50, new byte[0]);
        shadowOf(Looper.getMainLooper()).idle();

        // The first call finds one DFU start for the bootloader; the second finds the queue empty,
        // proving the duplicate report did not start a second upload.
        assertEquals(watch.bootloaderAddress(), dfuServiceStarted().getStringExtra(DfuService.EXTRA_DEVICE_ADDRESS));
        assertNull(dfuServiceStarted());
    }
}
