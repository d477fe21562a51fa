/*
 * Robolectric tests for HomeActivity and its tabs, with a BackendServer, a FakeWatch placed in the
 * default Bluetooth adapter and a BleService bound through the shadow application. setUp builds
 * the service and registers its binder, so the activity's bindService gets the instance whose
 * static link state the tests read. Most tests store the bracelet MAC in UserSettings, then wait
 * for link state 2 and for the server or watch data to arrive. They drive the tabs by clicks and
 * check views, the command packets in watch.received, the watch's fields and the lists the server
 * keeps. tearDown stops the server and releases the service.
 */
package com.melrenia.yxdwatch.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.melrenia.yxdwatch.HomeActivity;
import com.android.mycamera.CameraActivity;
import com.melrenia.yxdwatch.R;
import com.melrenia.yxdwatch.ble.BleConnectActivity;
import com.melrenia.yxdwatch.healthy.EcgJiaozhun;
import com.melrenia.yxdwatch.home.heart.NewHeartRecoedActivity;
import com.melrenia.yxdwatch.mine.BraceletManagersActivity;
import com.melrenia.yxdwatch.service.BleService;
import com.melrenia.yxdwatch.setting.SettingsFixture;
import com.melrenia.yxdwatch.test.TestActivity;
import com.melrenia.yxdwatch.service.CommandBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import app.store.AppPreferences;
import app.store.UserSettings;
import records.SportDataHolder;
import server.BackendServer;
import watch.FakeWatch;

/** The home shell with its tabs, a signed-in user and the watch linked. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * The watch answers on this MAC; tests store it as the bracelet and expect it on the screens.
     */
    private static final String MAC = "C0:11:22:33:44:77";

    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer server;
    private FakeWatch watch;
    private BleService service;

    @Before
    public void setUp() throws Exception {
        server = SettingsFixture.startServer();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.READ_PHONE_STATE);
        ShadowEnvironment.addExternalDir("external");
        // Putting the watch in the default adapter lets the app's connection and
        // getRemoteDevice(MAC) lookups reach it.
        watch = new FakeWatch(MAC).placeIn(BluetoothAdapter.getDefaultAdapter());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The binder from onBind is kept, so it can both give the service here and be handed out
        // to the app's own bind below.
        IBinder binder = Robolectric.buildService(BleService.class).create().get().onBind(new Intent(app, BleService.class));
        service = ((BleService.LocalBinder) binder).getService();
        service.release(); // the link state is static: no link left over from another test
        // Without this mapping the activity's bindService would not reach the instance built
        // above.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BleService.class), binder);
    }

    @After
    public void tearDown() {
        server.stop();
        service.release();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 100 ms looper time plus 20 ms of real sleep. The sleep lets server
        // and Bluetooth threads move on, so one wait lasts about 10 s of real time before it gives
        // up.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue("no answer in time", done.getAsBoolean());
    }

    /** The next screen the app started, passing over the system's permission prompts. */
    private static Intent started(HomeActivity home, Class<?> screen) throws InterruptedException {
        // Up to 100 rounds of 100 ms looper time. Each round takes one queued intent and drops it
        // if it has no component, as a permission prompt does.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(home).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                // The first intent that names a component must be the expected screen; any other
                // fails at once instead of being skipped.
                assertEquals(screen.getName(), next.getComponent().getClassName());
                return next;
            }
        }
        throw new AssertionError(screen.getSimpleName() + " not started");
    }

    private static String text(HomeActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    @Test
    public void pullingTheHomeTabSyncsTheWatchDayAndSendsTheCityWeather() throws Exception {
        watch.steps = 5678;
        watch.calories = 230;
        watch.distance = 4100;
        // 425 minutes show as 7 on the hours field (425 / 60 = 7, remainder 5).
        watch.sleepMinutes = 425;
        // Hour slot 9 holds the only non-zero rate, so 76 is what both the home card and the day's
        // heart list show as the latest.
        watch.hourlyHeartRates[9] = 76;
        new UserSettings(app).setBraceletMac(MAC);
        AppPreferences location = new AppPreferences(app);
        location.saveCity("Shenzhen");
        location.saveLatitude("22.5");
        location.saveLongitude("114.0");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Startup alone sends the app-info and trace posts once the link is up, before any
        // refresh.
        await(() -> BleService.getConnectionState() == 2 && server.home.traces.size() == 1);
        assertEquals("42", server.home.appInfos.get(0).get("c_uid").getAsString());

        ((HomeFragment) home.getSupportFragmentManager().getFragments().get(0)).onRefresh();
        await(() -> text(home, R.id.tv_home_exercise_step).equals("5678"));
        assertEquals("230", text(home, R.id.tv_home_exercise_calory));
        assertEquals("7", text(home, R.id.tv_home_sleep_time_hour));
        assertEquals("76", text(home, R.id.tv_home_heart));
        // the forecast of the city goes to the watch: four days, today first
        await(() -> watch.received.stream().anyMatch(p -> p[0] == CommandBuilder.CMD_WEATHER));
        byte[] weather = watch.received.stream().filter(p -> p[0] == CommandBuilder.CMD_WEATHER).findFirst().get();
        assertEquals(4, weather[2]);
        // The same 26 later shows on the sport tab as today's value.
        assertEquals(26, weather[2 + 5]);
        // the sport tab (Google map outside China) shows today's weather of the city
        home.findViewById(R.id.gps_sport).performClick();
        // The view is null until the sport tab's page is built, hence the null check inside the
        // wait.
        await(() -> home.findViewById(R.id.weatch_now) != null && text(home, R.id.weatch_now).equals("26"));
        assertEquals("30", text(home, R.id.weatch_high));
        // the heart card opens the day's heart rates (the watch reports the continuous heart mode)
        home.findViewById(R.id.report_form).performClick();
        home.findViewById(R.id.heart_module_layout).performClick();
        Activity hearts = Robolectric.buildActivity(NewHeartRecoedActivity.class,
                started(home, NewHeartRecoedActivity.class)).setup().get();
        await(() -> ((TextView) hearts.findViewById(R.id.heart_record_latest)).getText().toString().equals("76"));
    }

    @Test
    public void mineTabConnectsTheWatchFromTheScanScreenAndTakesARemotePhoto() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.mine).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // No MAC is stored in this test, so the label starts as the connect prompt.
        assertEquals(app.getString(R.string.connect_bracelet), text(home, R.id.tv_mines_connect_ble));

        home.findViewById(R.id.rl_mines_connect_ble).performClick();
        started(home, BleConnectActivity.class);
        // the scan screen hands back the watch the user tapped
        app.sendBroadcast(new Intent("TAG_RESULT_BLE_DEVICE_ACTION")
                .putExtra("device", BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC)));
        await(() -> text(home, R.id.tv_mines_connect_ble).equals(app.getString(R.string.already_connect_bracelet)));
        assertEquals(MAC, new UserSettings(app).getBraceletMac());
        assertEquals(MAC, text(home, R.id.tv_bracelet_name));

        home.findViewById(R.id.rl_mines_photo).performClick();
        Intent camera = started(home, CameraActivity.class);
        // the watch is put in camera mode, and taken out of it when the camera closes
        assertTrue(watch.received.stream().anyMatch(p -> p[0] == CommandBuilder.CMD_CAMERA && p[2] == 1));
        // Running the camera screen through to destroy is what sends the packet with flag 0.
        Robolectric.buildActivity(CameraActivity.class, camera).setup().pause().stop().destroy();
        await(() -> watch.received.stream().anyMatch(p -> p[0] == CommandBuilder.CMD_CAMERA && p[2] == 0));
    }

    @Test
    public void moreMenuSyncsOfflinePressureAndTheWatchPageShowsTheWatch() throws Exception {
        new UserSettings(app).setBraceletMac(MAC);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Waiting for a theme count above zero as well as the link means the watch's first data
        // has reached UserSettings before the menu is used.
        await(() -> BleService.getConnectionState() == 2 && new UserSettings(app).getThemeCount() > 0);

        home.findViewById(R.id.more).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.more_menu_offline_pressure).performClick();
        View banner = home.findViewById(R.id.main_off_line_sync_view);
        // Visible first and then gone, in that order. Waiting only for GONE would pass before the
        // sync had started.
        await(() -> banner.getVisibility() == View.VISIBLE);
        await(() -> banner.getVisibility() == View.GONE);

        home.findViewById(R.id.mine).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        home.findViewById(R.id.rl_mines_bracelet_manage).performClick();
        Activity page = Robolectric.buildActivity(BraceletManagersActivity.class,
                started(home, BraceletManagersActivity.class)).setup().get();
        assertEquals(MAC, ((TextView) page.findViewById(R.id.bracelet_manage_mac)).getText().toString());
        assertEquals("12", ((TextView) page.findViewById(R.id.bracelet_manage_version)).getText().toString());
        assertEquals("80%", ((TextView) page.findViewById(R.id.bracelet_manage_battery)).getText().toString());
    }

    @Test
    public void testStripShowsAndItsMuteKeyAndBenchButtonWork() throws Exception {
        new UserSettings(app).setBraceletMac(MAC);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        await(() -> BleService.getConnectionState() == 2);
        assertTrue(home.findViewById(R.id.test_device).isShown());

        home.findViewById(R.id.close_test_jignying).performClick();
        // Comparing from the Integer side makes a null entry read as not yet, rather than
        // throwing.
        await(() -> Integer.valueOf(2).equals(watch.switches.get(4)));
        home.findViewById(R.id.test_device).performClick();
        started(home, TestActivity.class);
    }

    @Test
    public void measureHomeTabShowsTheSyncedDayAndMeasuringStartsWithCalibration() throws Exception {
        // home_tab 0 makes the measure tab the first page; 1 is the home tab.
        new UserSettings(app).getPreferences().edit().putInt("home_tab", 0).apply();
        new UserSettings(app).setBraceletMac(MAC);
        watch.steps = 4321;
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        await(() -> BleService.getConnectionState() == 2 && new UserSettings(app).getThemeCount() > 0);
        // The measure page is found by type, because with home_tab 0 its position in the fragment
        // list is not fixed here.
        for (android.support.v4.app.Fragment page : home.getSupportFragmentManager().getFragments()) {
            if (page instanceof MeasureFragment) {
                ((MeasureFragment) page).onRefresh();
            }
        }
        await(() -> text(home, R.id.tv_home_two_exercise_setp).equals("4321"));
        View syncResult = home.findViewById(R.id.test_send_data);
        assertTrue(syncResult.isShown());
        syncResult.performClick();
        assertTrue(text(home, R.id.my_edit_data).startsWith("steps=4321;"));
        // No calibration flag is stored, so the measure image leads to the calibration screen.
        home.findViewById(R.id.img_mesure).performClick();
        started(home, EcgJiaozhun.class);
    }

    @Test
    public void sportTabLocateButtonAsksForThePositionAgain() throws Exception {
        new UserSettings(app).setBraceletMac(MAC);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((RadioButton) home.findViewById(R.id.gps_sport)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // no location permission: nothing asked
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        View locate = home.findViewById(R.id.testdignwei);
        assertTrue(locate.isShown());
        locate.performClick();
        // Running the queued work first registers the location request, so the simulated fix has a
        // listener to reach.
        shadowOf(Looper.getMainLooper()).idle();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.55);
        fix.setLongitude(114.07);
        shadowOf(locations).simulateLocation(fix);
        // The fix is saved as text, so the check compares "22.55" with the stored string.
        await(() -> "22.55".equals(new AppPreferences(app).getLatitude()));
        assertEquals("114.07", new AppPreferences(app).getLongitude());
    }

    @Test
    public void quotesInTheDeviceAndCityNamesReachTheServerAndTheWatch() throws Exception {
        ShadowBuild.setModel("Pixel \"7\"");
        new UserSettings(app).setBraceletMac(MAC);
        AppPreferences location = new AppPreferences(app);
        location.saveCity("Xi\"an");
        location.saveLatitude("22.5");
        location.saveLongitude("114.0");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        await(() -> BleService.getConnectionState() == 2 && server.home.traces.size() == 1);
        // endsWith, because c_phone_type carries more text before the model; the quotes must come
        // through the JSON intact.
        assertTrue(server.home.appInfos.get(0).get("c_phone_type").getAsString().endsWith("Pixel \"7\""));
        assertEquals("Xi\"an", server.home.traces.get(0).get("areaCity").getAsString());

        ((HomeFragment) home.getSupportFragmentManager().getFragments().get(0)).onRefresh();
        // The weather packet is still sent when the city name holds a quote.
        await(() -> watch.received.stream().anyMatch(p -> p[0] == CommandBuilder.CMD_WEATHER));
    }

    @Test
    public void languageKeyTakesOnlyANumberAndAClosedShellHearsNoMore() throws Exception {
        new UserSettings(app).setBraceletMac(MAC);
        ActivityController<HomeActivity> shell = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = shell.get();
        await(() -> BleService.getConnectionState() == 2);
        // The first tap comes while the field holds no number; language only becomes 3 after "3"
        // is typed and the key is tapped again.
        home.findViewById(R.id.button_lan).performClick();
        ((EditText) home.findViewById(R.id.edit_lan)).setText("3");
        home.findViewById(R.id.button_lan).performClick();
        await(() -> watch.language == 3);

        // After destroy the broadcast must find no receiver left, so the offline banner the view
        // reference still points to stays GONE.
        shell.pause().stop().destroy();
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.melrenia.myapp.ACTION_GATT_OFF_LINE_START"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, home.findViewById(R.id.main_off_line_sync_view).getVisibility());
    }

    @Test
    public void cancelledCropKeepsTheHead() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.mine).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        home.findViewById(R.id.ci_mines_head).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.albums).performClick();
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        // The album returns a content Uri, which leads the app to start a crop activity.
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
        Intent crop = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // A cancelled crop returns with null data; the head must not be uploaded.
        shadowOf(home).receiveResult(crop, Activity.RESULT_CANCELED, null);
        // Gives any upload about a second of both looper and real time to appear before the empty
        // check.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue(server.home.heads.isEmpty());
    }

    @Test
    public void sportTabsCloseCleanlyWhileStillLookingForThePosition() throws Exception {
        // With location granted, the sport tabs do ask for the position, which is what the three
        // close-early cases below race against.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // closed before the Google tab asks for the position (800 ms)
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        controller.get().findViewById(R.id.gps_sport).performClick();
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // closed while its location client connects after a Locate tap
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        controller.get().findViewById(R.id.gps_sport).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        controller.get().findViewById(R.id.testdignwei).performClick();
        // Only one task runs, so the screen is closed while the location client is still
        // connecting.
        shadowOf(Looper.getMainLooper()).runOneTask(); // the map is handed over and the client starts connecting
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // the map tab, opened from the measure page, closed before it asks
        new UserSettings(app).getPreferences().edit().putInt("home_tab", 0).apply();
        new AppPreferences(app).setMapChosen(true);
        // Map chosen but not the Google map, so the other map page opens, this time from the
        // measure tab.
        new AppPreferences(app).setGoogleMap(false);
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        controller.get().findViewById(R.id.gps_sport).performClick();
        controller.pause().stop().destroy();
        // Each case passes if idling past the pending requests after destroy throws nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void closedHomeTabsNoLongerTakeTheWatchSync() throws Exception {
        for (int homeTab : new int[] {1, 0}) { // the home tab, then the measure tab
            new UserSettings(app).getPreferences().edit().putInt("home_tab", homeTab).apply();
            ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
            // The steps view is kept before destroy, so it can be read after the shell is gone.
            TextView steps = home.get().findViewById(homeTab == 1 ? R.id.tv_home_exercise_step : R.id.tv_home_two_exercise_setp);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            home.pause().stop().destroy();
            // One day of hourly values: 24 zeros joined by commas.
            String day = String.join(",", Collections.nCopies(24, "0"));
            // The holder gets 4321 steps, then the sync broadcast that a live tab would answer by
            // showing it.
            SportDataHolder.update("4321", "100", "2.00", day, "0", day);
            LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(BleService.ACTION_DATA_SYNC_UPDATE));
            shadowOf(Looper.getMainLooper()).idle();
            // The closed tab must have stopped listening, so 4321 never reaches its steps view.
            assertNotEquals("4321", steps.getText().toString());
        }
    }
}
