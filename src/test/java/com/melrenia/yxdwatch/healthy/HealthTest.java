/*
 * Robolectric tests for the health screen, the ECG measurement and calibration screens, and the
 * heart, blood and measure history lists. They run against a BackendServer and a FakeWatch taken
 * from SettingsFixture. Each test seeds server.healthData through keep and opens activities
 * through Robolectric. It then moves the main looper on and polls with SettingsFixture.await until
 * background loads land. Checks cover views, dialogs, toasts, the records the server holds and the
 * values the watch recorded. setUp starts a server before every test and tearDown stops it.
 */
package com.melrenia.yxdwatch.healthy;

import static com.melrenia.yxdwatch.setting.SettingsFixture.await;
import static com.melrenia.yxdwatch.setting.SettingsFixture.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melrenia.yxdwatch.R;
import com.melrenia.yxdwatch.healthy.blood.BloodHistoryActivity;
import com.melrenia.yxdwatch.healthy.heart.HeartHistoryActivity;
import com.melrenia.yxdwatch.healthy.mesure.MesureHistoryActivity;
import com.melrenia.yxdwatch.setting.SettingsFixture;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Locale;

import app.store.AppPreferences;
import app.util.DateUtils;
import server.BackendServer;
import util.PrefsUtil;
import watch.FakeWatch;

/** The health screen, ECG measurement and calibration, and the heart history, with both stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class HealthTest {

    private Application app;
    private BackendServer server;
    /**
     * Taken from a fresh SettingsFixture; its fields (heartRate, reportHeart, calibration values)
     * are what the tests set as input and read back as output.
     */
    private FakeWatch watch;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = SettingsFixture.startServer();
        watch = new SettingsFixture().watch;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Taps a view of the screen and opens the screen it starts, as the app starts it. */
    private static <T extends Activity> T open(Activity from, int viewId, Class<T> screen) {
        from.findViewById(viewId).performClick();
        // The shadow hands back the intent the click queued, and that call consumes it, so each
        // open sees only the screen started by its own click.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Failing here on a wrong target gives a clearer message than a later missing-view error.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Building with the app's own intent passes on whatever extras it set, such as the user id
        // or measure type; setup runs create, start and resume.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Taps start and lets the 30-second run go by. */
    private static void measure(EcgMeasure ecg) {
        ecg.findViewById(R.id.start_ecg).performClick();
        // The run is 30 seconds, so 31 s of looper time also lets the callbacks posted at the
        // 30-second mark run, which show the result or the error.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void healthScreenShowsLatestMeasurementFromServer() throws Exception {
        // Two of today's records for user 42; the screen must pick the later one, so it shows 81
        // at 09:00 and not 70 at 08:00.
        keep("42", "08:00:00", "70");
        keep("42", "09:00:00", "81");
        HealthyActivity health = Robolectric.buildActivity(HealthyActivity.class).setup().get();
        await(() -> text(health, R.id.tv_healthy_heart).equals("81"));

        // keep gives every record systolic 120 and report code "0", and the screen shows that code
        // as the normal-report string.
        assertEquals("120", text(health, R.id.tv_healthy_systolic));
        assertEquals(app.getString(R.string.ecg_report_normal), text(health, R.id.tv_healthy_presentation));
    }

    @Test
    public void measurementEndsInResultIsKeptByServerAndShownInHeartHistory() throws Exception {
        // A calibration flag of 1 is what leaves the measure button enabled; the calibration test
        // shows it disabled without this.
        new AppPreferences(app).setCalibrated(1);
        PrefsUtil.putString(app, "height", "170");
        PrefsUtil.putString(app, "weight", "65");
        // 76 then comes through every step: the result dialog, the posted c_heart, the watch's
        // reportHeart and the history row.
        watch.heartRate = 76;
        ActivityController<HealthyActivity> screen = Robolectric.buildActivity(HealthyActivity.class).setup();
        EcgMeasure ecg = open(screen.get(), R.id.btn_healthy_measure, EcgMeasure.class);
        measure(ecg);
        // The post happens off the main thread, so the test waits for it before reading the dialog
        // and record.
        await(() -> !server.healthData.isEmpty());

        AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.dialog_measurement_result), shadowOf(result).getTitle().toString());
        assertTrue(shadowOf(result).getMessage().toString().startsWith(app.getString(R.string.heart) + " : 76"));
        JsonObject record = server.healthData.get(0);
        assertEquals("42", record.get("c_uid").getAsString());
        assertEquals("76", record.get("c_heart").getAsString());
        assertEquals(76, watch.reportHeart);
        // Pausing and resuming makes the health screen load again, which is how it picks up the
        // record just posted.
        screen.pause().resume();
        assertEquals("76", text(screen.get(), R.id.tv_healthy_heart));
        assertEquals("96", text(screen.get(), R.id.hrv_health_value));

        HeartHistoryActivity history = open(screen.get(), R.id.healthy_heart_intent, HeartHistoryActivity.class);
        // One row: the record this measurement posted is the only one on the server.
        await(() -> ((ListView) history.findViewById(R.id.heart_history_list)).getAdapter().getCount() == 1);
        assertEquals("76", text(history, R.id.heart_history_last));
    }

    @Test
    public void calibrationFromHealthScreenReachesServerAndWatchAndEnablesMeasuring() throws Exception {
        watch.heartRate = 130;
        ActivityController<HealthyActivity> screen = Robolectric.buildActivity(HealthyActivity.class).setup();
        // Nothing in this test sets a calibration flag, so measuring starts disabled.
        assertFalse(screen.get().findViewById(R.id.btn_healthy_measure).isEnabled());
        // open returns EcgJiaozhun into an EcgMeasure variable, so the calibration screen is an
        // EcgMeasure subclass and measure drives it the same way.
        EcgMeasure calibration = open(screen.get(), R.id.btn_healthy_jiaozhun, EcgJiaozhun.class);
        assertEquals(app.getString(R.string.jiaozhun_title), text(calibration, R.id.public_head_title));
        measure(calibration);
        // The calibration screen finishes itself once its result is saved and sent, so its
        // finishing marks the point where all the checks below can run.
        await(calibration::isFinishing);

        assertEquals(1, new AppPreferences(app).getCalibrationFlag());
        assertEquals(app.getString(R.string.jiaozhun_toast), ShadowToast.getTextOfLatestToast());
        assertEquals("110", server.users.get("42").get("c_calibration_heart").getAsString());
        assertEquals(110, watch.calibrationHeart);
        assertEquals(120, watch.calibrationSystolic);
        // Resuming rereads the now-stored flag, which enables the measure button.
        screen.pause().resume();
        assertTrue(screen.get().findViewById(R.id.btn_healthy_measure).isEnabled());
    }

    @Test
    public void heartOutOfRangeShowsErrorDialogAndPostsNothing() {
        watch.heartRate = 30;
        // Opened directly with the measure_type extra "health", because the health screen is not
        // in the path here.
        EcgMeasure ecg = Robolectric.buildActivity(EcgMeasure.class,
                new Intent(app, EcgMeasure.class).putExtra("measure_type", "health")).setup().get();
        measure(ecg);

        assertEquals(app.getString(R.string.measure_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A reportHeart still at 0 shows the failed run sent no heart value to the watch.
        assertEquals(0, watch.reportHeart);
        assertTrue(server.healthData.isEmpty());
    }

    private void keep(String uid, String time, String heart) {
        // Dates the record today, so the day views that open on today show it.
        keep(uid, DateUtils.getToday(), time, heart);
    }

    private void keep(String uid, String day, String time, String heart) {
        JsonObject record = new JsonObject();
        record.addProperty("c_uid", uid);
        // c_date joins day and time with one space, for example today's date followed by "
        // 08:00:00".
        record.addProperty("c_date", day + " " + time);
        record.addProperty("c_heart", heart);
        record.addProperty("c_systolic", "120");
        record.addProperty("c_ecg_report", "0");
        server.healthData.add(record);
    }

    private HeartHistoryActivity history(String uid, int rows) throws Exception {
        // HealthyUID picks whose records the list loads; passing a uid other than 42 opens a
        // friend's list.
        HeartHistoryActivity history = Robolectric.buildActivity(HeartHistoryActivity.class,
                new Intent(app, HeartHistoryActivity.class).putExtra("HealthyUID", uid)).setup().get();
        ListView list = history.findViewById(R.id.heart_history_list);
        // Times out through await if the list settles on any other count.
        await(() -> list.getAdapter().getCount() == rows);
        return history;
    }

    private static void longPress(HeartHistoryActivity history, int position) {
        ListView list = history.findViewById(R.id.heart_history_list);
        // Calls the listener directly with a null view and the position as id. On a friend's list
        // the listener must still be set, or this call throws before the assertNull check.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
    }

    @Test
    public void longPressDeletesOwnRecordButOffersNothingOnFriendsList() throws Exception {
        // Three records: two for user 42 and one for user 7; the own list shows only the first
        // two.
        keep("42", "08:00:00", "70");
        keep("42", "09:00:00", "80");
        keep("7", "09:30:00", "90");
        HeartHistoryActivity own = history("42", 2);
        assertEquals("80", text(own, R.id.heart_history_last));

        // Row 0 is the 09:00 record, since the last value shown is 80. Deleting it leaves 2 of the
        // 3 records on the server and makes 70 the last value.
        longPress(own, 0);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.delete_history_tip), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ListView list = own.findViewById(R.id.heart_history_list);
        await(() -> list.getAdapter().getCount() == 1);
        assertEquals(2, server.healthData.size());
        assertEquals("70", text(own, R.id.heart_history_last));

        // Clears the dialogs seen so far, so the null check sees only what the friend's long press
        // opened.
        ShadowAlertDialog.reset();
        longPress(history("7", 1), 0);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void bloodHistoryLoadsMorePagesAndMovesByDayAndCalendar() throws Exception {
        // Twelve records today (hours 10 to 21) fill more than the first page of 10, and one three
        // days back gives the calendar a non-empty day.
        for (int hour = 10; hour < 22; hour++) {
            keep("42", hour + ":00:00", "70");
        }
        keep("42", DateUtils.getDateByOffset(-3), "08:00:00", "70");
        BloodHistoryActivity blood = Robolectric.buildActivity(BloodHistoryActivity.class,
                new Intent(app, BloodHistoryActivity.class).putExtra("HealthyUID", "42")).setup().get();
        ListView list = blood.findViewById(R.id.blood_history_list);
        await(() -> list.getAdapter().getCount() == 10);

        // Selecting row 9, the last of the first page, and reporting the scroll as idle is what
        // asks for the next page.
        list.setSelection(9);
        idle();
        ((AbsListView.OnScrollListener) blood.findViewById(R.id.swipe_blood_history))
                .onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The next-page load is delayed, so 500 ms of looper time must pass before the request
        // goes out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        await(() -> list.getCount() == 12);

        // The left arrow moves one day back to yesterday, which has no records, so the no-data
        // view shows.
        blood.findViewById(R.id.public_rili_zuo).performClick();
        await(() -> blood.findViewById(R.id.blood_no_data).isShown());
        assertEquals(DateUtils.getDateByOffset(-1), text(blood, R.id.public_rili_data));

        blood.findViewById(R.id.public_rili_calender).performClick();
        MaterialCalendarView calendar = ShadowDialog.getLatestDialog().findViewById(R.id.calendarView);
        assertEquals(DateUtils.getToday(), String.format(Locale.US, "%tF", calendar.getMaximumDate().getDate()));
        CalendarDay day = CalendarDay.from(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(DateUtils.getDateByOffset(-3)));
        calendar.setSelectedDate(day);
        // Setting the selected date on the view alone does not reach the activity, so the callback
        // is called by hand.
        blood.onDateSelected(calendar, day, true);
        // The day three back holds exactly the one 08:00 record.
        await(() -> list.getAdapter().getCount() == 1);
        // The right arrow steps one day forward from the chosen day, so three back becomes two
        // back.
        blood.findViewById(R.id.public_rili_you).performClick();
        assertEquals(DateUtils.getDateByOffset(-2), text(blood, R.id.public_rili_data));
    }

    @Test
    public void measuringAgainRightAfterARunCountsDownOnceASecond() throws Exception {
        // A heart rate of 30 ends each run in the error path, so the second run starts right after
        // the first one ends.
        watch.heartRate = 30;
        EcgMeasure ecg = Robolectric.buildActivity(EcgMeasure.class,
                new Intent(app, EcgMeasure.class).putExtra("measure_type", "health")).setup().get();
        ecg.findViewById(R.id.start_ecg).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(29500));
        // 29.5 s in, the button already reads as start again.
        assertEquals(app.getString(R.string.measure_start), text(ecg, R.id.start_ecg));

        Thread.sleep(1100); // the button takes one tap a second
        ecg.findViewById(R.id.start_ecg).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // After 1.5 s of the second run the countdown reads 28, which the test name ties to one
        // step a second; extra steps a second would push it lower.
        assertEquals("28", text(ecg, R.id.measure_count_down_number));
    }

    /** Scrolls the list to its last row, with the server gone, so loading the next page fails. */
    private void failLoadingMore(Activity history, ListView list) throws Exception {
        // The same page-end trigger the blood test uses; the view with id swipe_blood_history is
        // the scroll listener on each of the three history screens.
        list.setSelection(9);
        idle();
        ((AbsListView.OnScrollListener) history.findViewById(R.id.swipe_blood_history))
                .onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The failed request shows the net_worse_try_again toast; the test waits for that text
        // rather than for any toast.
        await(() -> app.getString(R.string.net_worse_try_again).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(list.isShown());
        assertEquals(10, list.getAdapter().getCount());
    }

    @Test
    public void failedLoadMoreKeepsTheLoadedRecordsOfEachHistory() throws Exception {
        for (int hour = 10; hour < 22; hour++) {
            keep("42", hour + ":00:00", "70");
        }
        BloodHistoryActivity blood = Robolectric.buildActivity(BloodHistoryActivity.class,
                new Intent(app, BloodHistoryActivity.class).putExtra("HealthyUID", "42")).setup().get();
        ListView bloodList = blood.findViewById(R.id.blood_history_list);
        await(() -> bloodList.getAdapter().getCount() == 10);
        HeartHistoryActivity heart = history("42", 10);
        MesureHistoryActivity measures = Robolectric.buildActivity(MesureHistoryActivity.class,
                new Intent(app, MesureHistoryActivity.class).putExtra("HealthyUID", "42")).setup().get();
        ListView measureList = measures.findViewById(R.id.blood_history_list);
        await(() -> measureList.getAdapter().getCount() == 10);

        // Stopped only after all three first pages are loaded, so just the next-page requests
        // fail.
        server.stop();
        failLoadingMore(blood, bloodList);
        assertEquals("120", text(blood, R.id.blood_history_last1));
        // Resetting the toasts stops the next wait from matching the toast the previous history
        // already showed.
        ShadowToast.reset();
        failLoadingMore(heart, heart.findViewById(R.id.heart_history_list));
        assertEquals("70", text(heart, R.id.heart_history_last));
        ShadowToast.reset();
        failLoadingMore(measures, measureList);
        assertEquals("120", text(measures, R.id.mesure_history_sbp));
    }
}
