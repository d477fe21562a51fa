/*
 * Drives the GPS workout screens through Robolectric. startWorkout builds an activity and idles
 * past its countdown. walk feeds fixes through the shadow LocationManager while advancing the main
 * looper's clock. holdAndStop pauses, stops and confirms, then returns the summary intent the
 * workout started, and the summary screen is built from that intent. Each test checks one chain
 * from fixes to screen text, map picture, stored record and share chooser; the latitude field
 * carries over between walk calls within a test, and records are stored and queried under the uid
 * set in setUp.
 */
package com.melrenia.yxdwatch.sport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.melrenia.yxdwatch.R;
import com.melrenia.yxdwatch.bean.GpsSportRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import app.store.AppPreferences;
import app.store.UserSettings;
import dao.SportRecordStore;
import maps.MapPicture;
import util.PrefsUtil;

/** GPS workouts on both maps, fed a walk north through Robolectric's LocationManager, their summaries and the stored list. */
@RunWith(RobolectricTestRunner.class)
public class SportTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private LocationManager locationManager;
    /**
     * Start of the walk. walk adds 0.001 after each fix, so after walk(n) this is one step past
     * the last fix sent, which is why the locate check subtracts 0.001.
     */
    private double latitude = 39.9;

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps the first test's cache folder in a static map; each test has its own folder.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // The field is private and static, so it is opened by reflection; clearing it makes
        // FileProvider resolve the share file under this test's own cache folder.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Both location permissions let the location client start updates; the permission test
        // takes them back.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Records are saved and looked up under this uid, matching queryAll("42") below.
        PrefsUtil.putString(app, "uid", "42");
    }

    /**
     * Runs the main-looper tasks due within the next millis milliseconds and advances its clock;
     * idle(0) runs only those due now.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Starts a workout as the sport tab does and waits out the 3-2-1-Go. */
    private <T extends Activity> T startWorkout(Class<T> type) {
        T sport = Robolectric.buildActivity(type, new Intent(app, type)).setup().get();
        // Right after start, the countdown shows its first digit.
        idle(0);
        assertEquals("3", text(sport, R.id.measure_daojishi_text));
        // 4.5 s of looper time lets the countdown run out, so fixes sent afterwards count toward
        // the workout.
        idle(4500);
        assertEquals(View.GONE, sport.findViewById(R.id.measure_daojishi_line).getVisibility());
        return sport;
    }

    /** One GPS fix a second, each 0.001 degrees further north, seen by 7 satellites. */
    private void walk(int fixes) {
        // Each fix is 0.001 degrees of latitude, about 111 m, north of the last, so n fixes make n
        // - 1 segments: 11 fixes give about 1110 m, shown as 1.11 km.
        for (int i = 0; i < fixes; i++) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(latitude);
            fix.setLongitude(116.3);
            fix.setTime(System.currentTimeMillis());
            // Both timestamps come from the clock that idle advances, so consecutive fixes are one
            // second apart.
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            Bundle extras = new Bundle();
            // The location client's AMapLocation reads its satellite count from this extra.
            extras.putInt("satellites", 7);
            fix.setExtras(extras);
            shadowOf(locationManager).simulateLocation(fix);
            latitude += 0.001;
            idle(1000);
        }
    }

    /** Holds the pause button until the ring is full, then stops and confirms; returns what the workout opened. */
    private Intent holdAndStop(Activity sport) {
        View pause = sport.findViewById(R.id.yundong_pause);
        // Only ACTION_DOWN is sent, so the press lasts through the following idle.
        pause.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // 1.1 s of holding fills the ring, and the bottom bar with the stop button then shows.
        idle(1100);
        assertEquals(View.VISIBLE, sport.findViewById(R.id.gps_sport_bootom_lin2).getVisibility());
        String time = text(sport, R.id.yundong_time);
        idle(2000);
        // The time is equal after two more seconds, so the workout clock is paused.
        assertEquals(time, text(sport, R.id.yundong_time));
        sport.findViewById(R.id.yundong_stop).performClick();
        // Confirms the stop dialog; without this click the workout would not finish.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(sport.isFinishing());
        // Null when the workout opened nothing, as after a single fix.
        return shadowOf(sport).getNextStartedActivity();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void workoutTracksWalkAndStopOpensStoredSummary() {
        GpsSportActivity sport = startWorkout(GpsSportActivity.class);
        walk(11);
        assertEquals("1.11", text(sport, R.id.yundong_distance));
        assertEquals("km", text(sport, R.id.yundong_unit));
        assertEquals("00:00:12", text(sport, R.id.yundong_time));
        assertEquals("0`9``", text(sport, R.id.yundong_velocity));
        MapPicture map = ((com.amap.api.maps.MapView) sport.findViewById(R.id.yundong_map)).getMap().picture;
        // One line per segment between consecutive fixes, so 11 fixes draw 10 lines.
        assertEquals(10, map.lines.size());
        View mapLayout = sport.findViewById(R.id.gps_sport_mapview);
        // The map button toggles the map layout: this click shows it, and the next one hides it
        // after an 800 ms wait.
        sport.findViewById(R.id.gps_sport_img).performClick();
        assertEquals(View.VISIBLE, mapLayout.getVisibility());
        // The locate button centres the camera on the last fix sent.
        sport.findViewById(R.id.gps_sport_lo).performClick();
        assertEquals(latitude - 0.001, map.cameraLat, 1e-9);
        sport.findViewById(R.id.gps_sport_img).performClick();
        idle(800);
        assertEquals(View.GONE, mapLayout.getVisibility());

        Intent summary = holdAndStop(sport);
        assertEquals(LocusActivity.class.getName(), summary.getComponent().getClassName());
        // The intent carries the distance in metres (1110), while the screens show kilometres.
        assertEquals("1110", summary.getStringExtra("IntentSportDistance"));

        LocusActivity locus = Robolectric.buildActivity(LocusActivity.class, summary).setup().get();
        assertEquals("1.11", text(locus, R.id.loucs_distance));
        assertEquals(summary.getStringExtra("IntentSportTime"), text(locus, R.id.loucs_time));
        assertEquals("2774", text(locus, R.id.loucs_step));
        MapPicture track = ((com.amap.api.maps.MapView) locus.findViewById(R.id.loucs_map)).getMap().picture;
        // The summary draws the whole track as one line through all 11 fixes, with two markers.
        assertEquals(11, track.lines.get(0).size());
        assertEquals(2, track.markers.size());
        // Opening the summary stored the workout once under uid 42.
        List<GpsSportRecord> stored = new SportRecordStore(app).queryAll("42");
        assertEquals(1, stored.size());
        assertEquals("1.11", stored.get(0).getDistance());

        // Share writes a file served through FileProvider, so the chooser's inner intent must
        // carry a stream.
        locus.findViewById(R.id.public_share).performClick();
        idle(0);
        Intent chooser = shadowOf(locus).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).hasExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void storedListShowsNewestFirstAndTapOpensItsTrack() {
        SportRecordStore store = new SportRecordStore(app);
        // Point data lists longitude before latitude for each point, with points separated by
        // semicolons.
        store.insert(record("2026-12-01 07:00:00", "2.50", "116.3,39.9;116.31,39.91"));
        // Though inserted second, this newer record is expected at position 0.
        store.insert(record("2026-12-02 07:00:00", "0.38", "116.3,39.9;116.302,39.901;116.305,39.904"));
        AppPreferences preferences = new AppPreferences(app);
        // With a map chosen and Google off, the tap opens the AMap summary.
        preferences.setMapChosen(true);
        preferences.setGoogleMap(false);

        RecordActivity list = Robolectric.buildActivity(RecordActivity.class, new Intent(app, RecordActivity.class)).setup().get();
        ListView rows = list.findViewById(R.id.sport_record_list);
        View newest = rows.getAdapter().getView(0, null, rows);
        assertEquals("0.38 km", ((TextView) newest.findViewById(R.id.sport_record_distance)).getText().toString());
        assertEquals("2026-12-02 07:00:00", ((TextView) newest.findViewById(R.id.sport_record_date)).getText().toString());
        rows.performItemClick(newest, 0, 0);

        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(LocusActivity.class.getName(), opened.getComponent().getClassName());
        LocusActivity locus = Robolectric.buildActivity(LocusActivity.class, opened).setup().get();
        assertEquals("2026-12-02 07:00:00", text(locus, R.id.locus_date));
        assertEquals("0.38", text(locus, R.id.loucs_distance));
        List<double[]> track = ((com.amap.api.maps.MapView) locus.findViewById(R.id.loucs_map)).getMap().picture.lines.get(0);
        assertEquals(3, track.size());
        // The third pair, 116.305,39.904, comes out as latitude at index 0 and longitude at index
        // 1.
        assertEquals(39.904, track.get(2)[0], 1e-5);
        assertEquals(116.305, track.get(2)[1], 1e-5);
        // Opening a stored record does not store it again, so the count stays two.
        assertEquals(2, new SportRecordStore(app).queryAll("42").size());
    }

    private static GpsSportRecord record(String time, String km, String points) {
        GpsSportRecord record = new GpsSportRecord();
        record.setUid("42");
        record.setTime(time);
        record.setDistance(km);
        record.setStep_value(3000);
        record.setCalories_value("110");
        record.setSport_time("00:15:00");
        record.setWith_speed("12`30``");
        record.setPoint_data(points);
        return record;
    }

    /** The map a Google MapView or MapFragment hands over. */
    private static MapPicture googleMap(com.google.android.gms.maps.MapView view) {
        // A one-element array lets the lambda hand the map out.
        final MapPicture[] picture = new MapPicture[1];
        view.getMapAsync(map -> picture[0] = map.picture);
        // Runs any callback that is due on the main looper before the value is read.
        idle(0);
        return picture[0];
    }

    @Test
    public void googleWorkoutInMilesEndsInGoogleSummaryAndList() {
        // unit_type 0 selects miles, as the mi unit below shows.
        new UserSettings(app).getPreferences().edit().putInt("unit_type", 0).apply();
        GoogleGpsSportActivity sport = startWorkout(GoogleGpsSportActivity.class);
        // 6 fixes make 5 segments, about 555 m; 555 / 1609.344 is about 0.345 mi, shown as 0.34.
        walk(6);
        assertEquals("0.34", text(sport, R.id.yundong_distance));
        assertEquals("mi", text(sport, R.id.yundong_unit));
        ViewGroup mapLayout = sport.findViewById(R.id.gps_sport_mapview);
        // The Google MapView is the map layout's first child, again with one line per segment.
        assertEquals(5, googleMap((com.google.android.gms.maps.MapView) mapLayout.getChildAt(0)).lines.size());

        Intent summary = holdAndStop(sport);
        assertEquals(GoogleLocusActivity.class.getName(), summary.getComponent().getClassName());
        GoogleLocusActivity locus = Robolectric.buildActivity(GoogleLocusActivity.class, summary).setup().get();
        idle(1000);
        assertEquals("0.34", text(locus, R.id.loucs_distance));
        // The date is made at stop time, so only its century prefix is checked.
        assertTrue(text(locus, R.id.locus_date).startsWith("20"));
        com.google.android.gms.maps.MapFragment fragment =
                (com.google.android.gms.maps.MapFragment) locus.getFragmentManager().findFragmentById(R.id.map);
        MapPicture track = googleMap((com.google.android.gms.maps.MapView) fragment.getView());
        // All 6 fixes form one line, with two markers.
        assertEquals(6, track.lines.get(0).size());
        assertEquals(2, track.markers.size());
        locus.findViewById(R.id.public_share).performClick();
        idle(0);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(locus).getNextStartedActivity().getAction());

        // no map chosen and an English locale: the list picks the Google map, as HomeActivity does
        RecordActivity list = Robolectric.buildActivity(RecordActivity.class, new Intent(app, RecordActivity.class)).setup().get();
        ListView rows = list.findViewById(R.id.sport_record_list);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        assertEquals(GoogleLocusActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void stoppingWithOneFixStoresNothing() {
        GpsSportActivity sport = startWorkout(GpsSportActivity.class);
        // A single fix makes no segment, so stopping opens no summary and stores nothing.
        walk(1);
        assertNull(holdAndStop(sport));
        assertEquals(0, new SportRecordStore(app).queryAll("42").size());
    }

    @Test
    public void workoutWithoutLocationPermissionSaysNoGps() {
        // With permission denied, the location client reports error 12 instead of fixes, and the
        // workout answers with this toast.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        startWorkout(GpsSportActivity.class);
        assertEquals("No GPS signal", ShadowToast.getTextOfLatestToast());
    }

    /** The summary a workout of two fixes opens, with the track in the given map's LatLng. */
    private Intent summary(Class<?> screen, ArrayList<? extends android.os.Parcelable> track) {
        // 111 m and two seconds fit two fixes 0.001 degrees apart; the track's LatLng type must
        // match the map the screen uses.
        return new Intent(app, screen).putParcelableArrayListExtra("IntentSportlatLngList", track)
                .putExtra("IntentSportDistance", "111").putExtra("IntentSportTime", "00:00:02").putExtra("IntentSportSpeed", "0`18``");
    }

    @Test
    public void recreatedSummariesStoreTheWorkoutOnce() {
        ArrayList<com.amap.api.maps.model.LatLng> track = new ArrayList<>();
        track.add(new com.amap.api.maps.model.LatLng(39.9, 116.3));
        track.add(new com.amap.api.maps.model.LatLng(39.901, 116.3));
        // recreate() destroys the summary and builds it again from the same intent, yet the store
        // must hold only one record.
        Robolectric.buildActivity(LocusActivity.class, summary(LocusActivity.class, track)).setup().recreate();
        assertEquals(1, new SportRecordStore(app).queryAll("42").size());
        ArrayList<com.google.android.gms.maps.model.LatLng> googleTrack = new ArrayList<>();
        googleTrack.add(new com.google.android.gms.maps.model.LatLng(39.9, 116.3));
        googleTrack.add(new com.google.android.gms.maps.model.LatLng(39.901, 116.3));
        Robolectric.buildActivity(GoogleLocusActivity.class, summary(GoogleLocusActivity.class, googleTrack)).setup().recreate();
        idle(1000);
        // Each of the two summary screens stored its workout once, for two records in all.
        assertEquals(2, new SportRecordStore(app).queryAll("42").size());
    }

    @Test
    public void googleSummaryDrawsTheTrackOnASlowMapAndShareWaitsForIt() {
        ArrayList<com.google.android.gms.maps.model.LatLng> track = new ArrayList<>();
        track.add(new com.google.android.gms.maps.model.LatLng(39.9, 116.3));
        track.add(new com.google.android.gms.maps.model.LatLng(39.901, 116.3));
        // Static on the Google MapView class: the map becomes ready only 1.5 s after it is asked
        // for.
        com.google.android.gms.maps.MapView.readyDelayMillis = 1500;
        try {
            GoogleLocusActivity locus = Robolectric.buildActivity(GoogleLocusActivity.class, summary(GoogleLocusActivity.class, track)).setup().get();
            locus.findViewById(R.id.public_share).performClick();
            idle(2000);
            // Share was clicked before the map was ready, and two seconds later no chooser has
            // been started.
            assertNull(shadowOf(locus).getNextStartedActivity());
            // Set back to 0 so googleMap gets the map at once for the track check.
            com.google.android.gms.maps.MapView.readyDelayMillis = 0;
            MapPicture map = googleMap((com.google.android.gms.maps.MapView) locus.getFragmentManager().findFragmentById(R.id.map).getView());
            assertEquals(2, map.lines.get(0).size());
            assertEquals(2, map.markers.size());
        } finally {
            // Reset even if an assertion fails, because the static value would otherwise give
            // later tests a slow map.
            com.google.android.gms.maps.MapView.readyDelayMillis = 0;
        }
    }

    @Test
    public void workoutClockCountsFromZeroInAHalfHourZone() {
        TimeZone zone = TimeZone.getDefault();
        // This zone is UTC+5:30, an offset that is not whole hours; elapsed time formatted as a
        // local time of day would be off by 5:30 here.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            GpsSportActivity sport = startWorkout(GpsSportActivity.class);
            assertEquals("00:00:01", text(sport, R.id.yundong_time));
        } finally {
            // The default zone is shared by the whole JVM, so it is restored for the other tests.
            TimeZone.setDefault(zone);
        }
    }
}
