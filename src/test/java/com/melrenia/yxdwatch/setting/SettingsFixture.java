/*
 * Links the app's BleService over Bluetooth to a watch registered in the default adapter, and can
 * start a local backend signed in as one account. The constructor must run before any screen is
 * built, because it registers the service binder that screens bind to. idle() runs the main looper
 * until it is empty. await() alternates idling and sleeping for work finished on other threads.
 */
package com.melrenia.yxdwatch.setting;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.melrenia.yxdwatch.service.BleService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import app.store.UserSettings;
import app.util.WatchUtils;
import server.BackendServer;
import util.PrefsUtil;
import watch.FakeWatch;

/** The watch stand-in linked through BleService (which the screens bind), and the backend stand-in. */
public class SettingsFixture {

    /**
     * The watch's address, also stored as the bracelet MAC so the service connects to it.
     */
    static final String MAC = "C0:11:22:33:44:66";
    /**
     * The account id the backend knows and the app stores as its signed-in uid.
     */
    static final String UID = "42";

    final Application app = RuntimeEnvironment.getApplication();
    public final FakeWatch watch;

    public SettingsFixture() {
        // Required for Bluetooth connect calls on Android 12 and later, so it is granted before
        // the watch is placed.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        watch = new FakeWatch(MAC).placeIn(BluetoothAdapter.getDefaultAdapter());
        new UserSettings(app).setBraceletMac(MAC);
        // Only this service instance is used. Its binder is registered for BleService, so
        // bindService from any screen returns it.
        IBinder binder = Robolectric.buildService(BleService.class).create().get()
                .onBind(new Intent(app, BleService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BleService.class), binder);
        ((BleService.LocalBinder) binder).getService().reconnect();
        // Lets the reconnect's posted callbacks run, so the link is up when the constructor
        // returns.
        idle();
    }

    /** Starts the backend stand-in with the signed-in account UID. */
    public static BackendServer startServer() throws Exception {
        // The app is pointed at server.url(), read after start, so it reaches whatever address the
        // server ended up on.
        BackendServer server = new BackendServer(0).start();
        WatchUtils.baseUrl = server.url();
        // An empty account for UID lets settings requests be stored. A uid with no account is
        // refused, as the feedback test shows.
        server.users.put(UID, new JsonObject());
        PrefsUtil.putString(RuntimeEnvironment.getApplication(), "uid", UID);
        return server;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until Volley has delivered, or fails after 10 s. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // The condition is checked before each idle and once more after the loop, so a condition
        // already true returns at once.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
        assertTrue("no answer in time", done.getAsBoolean());
    }
}
