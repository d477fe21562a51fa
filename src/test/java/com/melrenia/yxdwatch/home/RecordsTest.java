/*
 * Robolectric tests of the exercise and sleep record screens against a local BackendServer. Data
 * reaches the server in one of two ways. In a real sync, FakeWatch is placed in the default
 * Bluetooth adapter and BleService reconnects and sends the end-sleep command. Otherwise
 * WatchUtils.uploadDailyHealth is called directly. Either way the test waits until
 * server.healthReports grows. The record activities are then built, and their Day, Week and Month
 * fragments, found by tag, are polled until their text views show the values fetched back from the
 * server. Each wait runs the main looper and sleeps, so results from background requests have time
 * to land.
 */
package com.melrenia.yxdwatch.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarEntry;
import com.google.gson.JsonObject;
import com.melrenia.yxdwatch.R;
import com.melrenia.yxdwatch.application.BaseApplication;
import com.melrenia.yxdwatch.home.exercise.ExerciseRecordActivity;
import com.melrenia.yxdwatch.home.sleep.SleepRecordActivity;
import com.melrenia.yxdwatch.service.BleService;
import com.melrenia.yxdwatch.setting.SettingsFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.store.AppPreferences;
import app.store.UserSettings;
import app.util.WatchUtils;
import records.SportDataHolder;
import server.BackendServer;
import util.PrefsUtil;
import watch.FakeWatch;

/** Exercise and sleep records: the watch's day reaching the server, and the record screens reading it back. */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {

    /**
     * The same address is given to FakeWatch and stored as the bracelet MAC, so reconnect finds
     * the watch.
     */
    private static final String MAC = "C0:11:22:33:44:66";

    private BackendServer server;
    /**
     * Taken from BaseApplication.getInstance, so the preferences the tests write are the ones the
     * screens read.
     */
    private BaseApplication app;

    @Before
    public void setUp() throws Exception {
        server = SettingsFixture.startServer();
        app = BaseApplication.getInstance();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls up to 500 times. Each round runs everything queued on the main looper, checks, then
     * sleeps 20 ms so background threads can answer. After about 10 s of sleeping, one last check
     * fails with "no answer in time" unless it passes.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        assertTrue("no answer in time", done.getAsBoolean());
    }

    /** The watch syncs its day through BleService; waits until the server holds it. */
    private void syncWith(FakeWatch watch) throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.READ_PHONE_STATE);
        watch.placeIn(BluetoothAdapter.getDefaultAdapter());
        // The stored MAC is the device reconnect looks for, so it must match the watch placed in
        // the adapter.
        new UserSettings(app).setBraceletMac(MAC);
        BleService service = ((BleService.LocalBinder) Robolectric.buildService(BleService.class).create().get()
                .onBind(new Intent(app, BleService.class))).getService();
        // The idle after reconnect runs the connect callbacks before the end-sleep command is
        // written.
        service.reconnect();
        shadowOf(Looper.getMainLooper()).idle();
        // The command must be accepted; the day's report then reaches the server later, which is
        // why the wait is on healthReports.
        assertTrue(service.sendEndSleepCommand());
        await(() -> !server.healthReports.isEmpty());
    }

    /** Uploads one day the way the sync does. */
    private void upload(LocalDate date, int steps, int calories, String km, int sleepMinutes, int awakeMinutes)
            throws Exception {
        // Reports are counted first so the wait is for exactly one more, whatever earlier uploads
        // did.
        int before = server.healthReports.size();
        // Builds three sleep stages: state 2 at 23:00, state 0 when sleep ends, and state 0 again
        // after the awake minutes. Hours wrap past midnight with % 24. For 480 and 20 the first
        // end is (1380 + 480) / 60 % 24 = 7 with 480 % 60 = 0, so 07:00, and the next is 07:20.
        // The minutes can use sleepMinutes % 60 alone because 23 * 60 is a whole number of hours.
        String stages = "{*sleepDataItems*:[{*startTime*:*23:00*,*sleepState*:2},{*startTime*:*"
                + String.format("%02d:%02d", (23 * 60 + sleepMinutes) / 60 % 24, sleepMinutes % 60)
                + "*,*sleepState*:0},{*startTime*:*" + String.format("%02d:%02d",
                (23 * 60 + sleepMinutes + awakeMinutes) / 60 % 24, (sleepMinutes + awakeMinutes) % 60) + "*,*sleepState*:0}]}";
        // Sends the day for user "42"; the fields upload takes no argument for are the same for
        // every day.
        WatchUtils.uploadDailyHealth("42", date.toString(), km, "", String.valueOf(sleepMinutes), String.valueOf(steps),
                "0", "60,70,0", "0", String.valueOf(calories), stages, "0", "3:70");
        await(() -> server.healthReports.size() == before + 1);
    }

    private static View page(FragmentActivity activity, String tag, int id) {
        // Looks a page up by its fragment tag; this throws a NullPointerException if the page was
        // never added or has no view yet, so a page is read only after its tab has been opened.
        return activity.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(id);
    }

    private static String text(FragmentActivity activity, String tag, int id) {
        return ((TextView) page(activity, tag, id)).getText().toString();
    }

    private static void click(FragmentActivity activity, String tag, int id) {
        page(activity, tag, id).performClick();
    }

    /** Once a month page has answered, steps it back to the month of date if that is the month before. */
    private static void showMonthOf(FragmentActivity activity, String tag, int valueId, int leftId, LocalDate date)
            throws Exception {
        // Waits for the month page's first answer so the comparison starts from a real value.
        await(() -> !text(activity, tag, valueId).isEmpty());
        // Only the month is compared, not the year; callers pass a date less than two weeks back,
        // so it is this month or the one before.
        if (date.getMonth() != LocalDate.now().getMonth()) {
            String thisMonth = text(activity, tag, valueId);
            click(activity, tag, leftId);
            // Stepping back counts as done once the text differs from this month's.
            await(() -> !text(activity, tag, valueId).equals(thisMonth));
        }
    }

    @Test
    public void syncedDayReachesServerAndDayViewShowsItsStepsAndHourlyBars() throws Exception {
        // 3500 steps, 140 calories, distance 2100 and hourly counts at 8 and 9 o'clock are what
        // the day view must show.
        FakeWatch watch = new FakeWatch(MAC);
        watch.steps = 3500;
        watch.calories = 140;
        watch.distance = 2100;
        watch.hourlySteps[8] = 1200;
        watch.hourlySteps[9] = 2300;
        syncWith(watch);

        JsonObject day = server.healthReports.get(0);
        assertEquals("3500", day.get("c_step").getAsString());
        assertEquals(LocalDate.now().toString(), day.get("c_date").getAsString());
        // The sync also leaves the steps in SportDataHolder as text.
        assertEquals("3500", SportDataHolder.getSteps());

        ExerciseRecordActivity activity = Robolectric.buildActivity(ExerciseRecordActivity.class).setup().get();
        String tag = "recordDayFragment";
        // The other fields are read once the steps have arrived.
        await(() -> text(activity, tag, R.id.tv_exercise_record_steps).equals("3500"));
        assertEquals("140", text(activity, tag, R.id.tv_exercise_record_calory));
        // Distance 2100 shows as "2.10", in thousands with two decimals.
        assertEquals("2.10", text(activity, tag, R.id.tv_exercise_record_distance));
        // 3500 of the 8000 target is 43.75%, shown cut off as 43%.
        assertEquals("43%", text(activity, tag, R.id.tv_exercise_record_percent));
        // 8000 here differs from the 10000 shown when the server is down or the stored target is
        // blank.
        assertEquals("Step target 8000 steps", text(activity, tag, R.id.tv_exercise_record_steps_target));
        List<BarEntry> bars = ((BarChart) page(activity, tag, R.id.exercise_record_barchart)).getData()
                .getDataSetByIndex(0).getYVals();
        // There is one bar per hour, indexed by hour, and hours with no steps hold 0.
        assertEquals(24, bars.size());
        assertEquals(1200f, bars.get(8).getVal(), 0);
        assertEquals(2300f, bars.get(9).getVal(), 0);
        assertEquals(0f, bars.get(10).getVal(), 0);
    }

    @Test
    public void emptyDayShowsNoDataAndDaysOutsideRegistrationToTodayAreRefused() throws Exception {
        // Registering today makes today both the first and the last day that can be shown.
        PrefsUtil.putString(app, "registTime", LocalDate.now() + " 08:00:00");
        ExerciseRecordActivity activity = Robolectric.buildActivity(ExerciseRecordActivity.class).setup().get();
        String tag = "recordDayFragment";
        // An empty day hides the chart and shows the no-data panel with "--" as its steps.
        await(() -> page(activity, tag, R.id.lin_exercise_record_nodata).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, page(activity, tag, R.id.exercise_record_barchart).getVisibility());
        assertEquals("--", text(activity, tag, R.id.tv_exercise_record_steps));

        // Going right from today is refused with the next-day toast, and going left from the
        // registration day with the no-earlier-data toast; the date stays on today.
        click(activity, tag, R.id.btn_exercise_day_right);
        assertEquals(app.getString(R.string.next_day_is_coming), ShadowToast.getTextOfLatestToast());
        click(activity, tag, R.id.btn_exercise_day_left);
        assertEquals(app.getString(R.string.no_data_in_front), ShadowToast.getTextOfLatestToast());
        assertEquals(LocalDate.now().toString(), text(activity, tag, R.id.tv_exercise_day_date));
    }

    @Test
    public void dayViewWithServerDownShowsNetworkErrorAndDefaultTarget() throws Exception {
        // Stopping the server first makes the day request fail.
        server.stop();
        ExerciseRecordActivity activity = Robolectric.buildActivity(ExerciseRecordActivity.class).setup().get();
        await(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals(app.getString(R.string.net_worse_try_again), ShadowToast.getTextOfLatestToast());
        // Without an answer from the server, the target falls back to 10000.
        assertEquals("Step target 10000 steps", text(activity, "recordDayFragment", R.id.tv_exercise_record_steps_target));
        assertEquals(View.VISIBLE, page(activity, "recordDayFragment", R.id.lin_exercise_record_nodata).getVisibility());
    }

    @Test
    public void weekAndMonthAddUpUploadedDaysAndGoalDays() throws Exception {
        // Monday of last week; the uploads land in that week, so this week stays empty and the
        // week page first shows "--".
        LocalDate lastMonday = LocalDate.now().with(DayOfWeek.MONDAY).minusWeeks(1);
        int[] days = {0, 2, 6};
        int[] steps = {9000, 7000, 12000};
        int monthSteps = 0;
        for (int i = 0; i < days.length; i++) {
            LocalDate date = lastMonday.plusDays(days[i]);
            // Monday, Wednesday and Sunday: steps 9000 + 7000 + 12000 = 28000, calories 200 + 300
            // + 400 = 900, and km 6.10 + 4.90 + 8.00 = 19.00.
            upload(date, steps[i], 100 * (i + 2), new String[] {"6.10", "4.90", "8.00"}[i], 0, 0);
            // Only days in Monday's month count toward the month total, because the month page is
            // stepped to that month and Sunday may fall in the next one.
            monthSteps += date.getMonth() == lastMonday.getMonth() ? steps[i] : 0;
        }
        // Tuesday's steps are blank: they add nothing and leave its bar empty.
        int before = server.healthReports.size();
        // Tuesday gets blank steps and blank stages; upload cannot be used for this because it
        // always sends numbers.
        WatchUtils.uploadDailyHealth("42", lastMonday.plusDays(1).toString(), "0.00", "", "0", "", "0", "60,70,0", "0", "0",
                "", "0", "3:70");
        await(() -> server.healthReports.size() == before + 1);
        ExerciseRecordActivity activity = Robolectric.buildActivity(ExerciseRecordActivity.class).setup().get();
        ViewGroup tabs = activity.findViewById(R.id.new_segment_record_item_date);

        // Tab 1 is the week page and tab 2 the month page.
        tabs.getChildAt(1).performClick();
        String week = "recordWeekFragment";
        // This week holds no uploads, so its page shows "--" before it is stepped back one week.
        await(() -> text(activity, week, R.id.tv_exercise_record_steps).equals("--"));
        click(activity, week, R.id.btn_exercise_day_left);
        await(() -> !text(activity, week, R.id.tv_exercise_record_steps).equals("--"));
        assertEquals("28000", text(activity, week, R.id.tv_exercise_record_steps));
        assertEquals("900", text(activity, week, R.id.tv_exercise_record_calory));
        assertEquals("19.00", text(activity, week, R.id.tv_exercise_record_distance));
        // The week's percent field counts goal days: 9000 and 12000 reach the 8000 target and 7000
        // does not, giving 2.
        assertEquals("2", text(activity, week, R.id.tv_exercise_record_percent));
        List<BarEntry> bars = ((BarChart) page(activity, week, R.id.exercise_record_barchart)).getData()
                .getDataSetByIndex(0).getYVals();
        // Bars are indexed from Monday: 0 is Monday, 1 the blank Tuesday and 6 Sunday.
        assertEquals(9000f, bars.get(0).getVal(), 0);
        assertEquals(0f, bars.get(1).getVal(), 0);
        assertEquals(12000f, bars.get(6).getVal(), 0);

        tabs.getChildAt(2).performClick();
        String month = "recordMonthFragment";
        showMonthOf(activity, month, R.id.tv_exercise_record_steps, R.id.btn_exercise_day_left, lastMonday);
        assertEquals(String.valueOf(monthSteps), text(activity, month, R.id.tv_exercise_record_steps));
    }

    @Test
    public void syncedNightShowsItsStageTimesOnSleepDayView() throws Exception {
        FakeWatch watch = new FakeWatch(MAC);
        // 23:00 light, 23:40 deep, 01:10 awake, 01:25 light, 05:00 deep, 06:30 up
        watch.sleepStages = new int[][] {{1380, 1}, {1420, 2}, {70, 0}, {85, 1}, {300, 2}, {390, 0}};
        watch.sleepMinutes = 435;
        watch.hourlyHeartRates[3] = 66;
        // 120 falls at noon, outside the night, and the top heart rate shown is the 66 from hour
        // 3.
        watch.hourlyHeartRates[12] = 120;
        syncWith(watch);

        SleepRecordActivity activity = Robolectric.buildActivity(SleepRecordActivity.class).setup().get();
        String tag = "sleepDayRecordFragment";
        await(() -> !text(activity, tag, R.id.tv_day_sleep_deep_hour).isEmpty());
        assertEquals("7 15", text(activity, tag, R.id.tv_day_sleep_time_hour) + " " + text(activity, tag, R.id.tv_day_sleep_time_min));
        assertEquals("3 0", text(activity, tag, R.id.tv_day_sleep_deep_hour) + " " + text(activity, tag, R.id.tv_day_sleep_deep_min));
        assertEquals("4 15", text(activity, tag, R.id.tv_day_sleep_light_hour) + " " + text(activity, tag, R.id.tv_day_sleep_light_min));
        assertEquals("0 15", text(activity, tag, R.id.tv_day_sleep_stayup_hour) + " " + text(activity, tag, R.id.tv_day_sleep_stayup_min));
        // The single awake stage between sleep stages counts as one waking.
        assertEquals("1", text(activity, tag, R.id.tv_day_sleep_woke_count));
        assertEquals("66", text(activity, tag, R.id.tv_day_sleep_top_heart));

        // An hour in, the seek bar is over the deep sleep from 23:40 to 01:10.
        ((SeekBar) page(activity, tag, R.id.sleep_seek_bar)).setProgress(60);
        assertEquals(app.getString(R.string.sleep_state_deep), text(activity, tag, R.id.tv_sleep_state));
        assertEquals("23:40 01:10", text(activity, tag, R.id.tv_sleep_state_start_time) + " " + text(activity, tag, R.id.tv_sleep_state_end_time));
    }

    @Test
    public void sleepWeekAndMonthAverageNightsWithSleep() throws Exception {
        // Nights of 480 min with 20 awake on Monday, and 420 min with 10 awake on Wednesday.
        LocalDate lastMonday = LocalDate.now().with(DayOfWeek.MONDAY).minusWeeks(1);
        upload(lastMonday, 0, 0, "0", 480, 20);
        upload(lastMonday.plusDays(2), 0, 0, "0", 420, 10);
        SleepRecordActivity activity = Robolectric.buildActivity(SleepRecordActivity.class).setup().get();
        ((ViewGroup) activity.findViewById(R.id.my_segment_record_item_date)).getChildAt(1).performClick();
        String week = "sleepWeekRecordFragment";
        await(() -> text(activity, week, R.id.tv_week_sleep_time_hour).equals("--"));

        click(activity, week, R.id.btn_sleep_week_left);
        await(() -> !text(activity, week, R.id.tv_week_sleep_time_hour).equals("--"));
        // (480 + 420) / 2 = 450 min, shown as 7 h 30, and the awake minutes 20 + 10 show as 0 h
        // 30.
        assertEquals("7 30", text(activity, week, R.id.tv_week_sleep_time_hour) + " " + text(activity, week, R.id.tv_week_sleep_time_min));
        assertEquals("0 30", text(activity, week, R.id.tv_week_sleep_stayup_hour) + " " + text(activity, week, R.id.tv_week_sleep_stayup_min));
        assertEquals("65", text(activity, week, R.id.tv_week_sleep_average_heart));
        assertEquals("1", text(activity, week, R.id.tv_week_sleep_target_count));

        // Wednesday's night may be in another month than Monday's.
        ((ViewGroup) activity.findViewById(R.id.my_segment_record_item_date)).getChildAt(2).performClick();
        String month = "sleepMonthRecordFragment";
        showMonthOf(activity, month, R.id.tv_week_sleep_time_hour, R.id.btn_sleep_week_left, lastMonday);
        // If Wednesday is in the next month, only Monday's night counts: 8 h 0 and 0 h 20.
        boolean bothNights = lastMonday.plusDays(2).getMonth() == lastMonday.getMonth();
        assertEquals(bothNights ? "7 30" : "8 0", text(activity, month, R.id.tv_week_sleep_time_hour) + " "
                + text(activity, month, R.id.tv_week_sleep_time_min));
        assertEquals(bothNights ? "0 30" : "0 20", text(activity, month, R.id.tv_week_sleep_stayup_hour) + " "
                + text(activity, month, R.id.tv_week_sleep_stayup_min));
    }

    @Test
    public void blankStoredStepTargetCountsAsTenThousandOnDayWeekAndMonth() throws Exception {
        // With a blank stored target, 10000 is used, so 3500 / 10000 gives 35%.
        new AppPreferences(app).setTargetSteps("");
        upload(LocalDate.now(), 3500, 140, "2.10", 0, 0);
        ExerciseRecordActivity activity = Robolectric.buildActivity(ExerciseRecordActivity.class).setup().get();
        await(() -> text(activity, "recordDayFragment", R.id.tv_exercise_record_steps).equals("3500"));
        assertEquals("35%", text(activity, "recordDayFragment", R.id.tv_exercise_record_percent));
        assertEquals("Step target 10000 steps", text(activity, "recordDayFragment", R.id.tv_exercise_record_steps_target));

        ViewGroup tabs = activity.findViewById(R.id.new_segment_record_item_date);
        tabs.getChildAt(1).performClick();
        await(() -> text(activity, "recordWeekFragment", R.id.tv_exercise_record_steps).equals("3500"));
        // Week and month count days that reach the target; 3500 is below 10000, giving 0.
        assertEquals("0", text(activity, "recordWeekFragment", R.id.tv_exercise_record_percent));
        tabs.getChildAt(2).performClick();
        await(() -> text(activity, "recordMonthFragment", R.id.tv_exercise_record_steps).equals("3500"));
        assertEquals("0", text(activity, "recordMonthFragment", R.id.tv_exercise_record_percent));
    }

    @Test
    public void nightOfOneStageShowsItsSleepTime() throws Exception {
        // One stage only, with 30 sleep minutes and no later stage to end it.
        WatchUtils.uploadDailyHealth("42", LocalDate.now().toString(), "0", "", "30", "0", "0", "60,70,0", "0", "0",
                "{*sleepDataItems*:[{*startTime*:*23:00*,*sleepState*:1}]}", "0", "3:70");
        await(() -> server.healthReports.size() == 1);

        SleepRecordActivity activity = Robolectric.buildActivity(SleepRecordActivity.class).setup().get();
        String tag = "sleepDayRecordFragment";
        await(() -> !text(activity, tag, R.id.tv_day_sleep_deep_hour).isEmpty());
        assertEquals("0 30", text(activity, tag, R.id.tv_day_sleep_time_hour) + " " + text(activity, tag, R.id.tv_day_sleep_time_min));
        // The chart draws one child view for the single stage.
        assertEquals(1, ((ViewGroup) page(activity, tag, R.id.rl_sleep_chart_view)).getChildCount());
    }

    /** The pages of a record screen, Day, Week or Month, each marked whether it is hidden. */
    private static String pages(FragmentActivity activity) {
        List<String> pages = new ArrayList<>();
        // Lists every fragment the manager holds, in its order, so a page left over after recreate
        // shows up as well.
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            pages.add(page.getTag() + (page.isHidden() ? " hidden" : ""));
        }
        return pages.toString();
    }

    @Test
    public void recordScreensRecreatedShowOnlyTheDayPage() throws Exception {
        ActivityController<ExerciseRecordActivity> exercise = Robolectric.buildActivity(ExerciseRecordActivity.class).setup();
        ((ViewGroup) exercise.get().findViewById(R.id.new_segment_record_item_date)).getChildAt(1).performClick();
        // recreate rebuilds the activity from its saved state, and the idle lets the restored
        // fragments settle.
        exercise.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // With the week tab chosen before recreate, the day page is shown and the week page comes
        // back hidden; no month page was ever added.
        assertEquals("[recordDayFragment, recordWeekFragment hidden]", pages(exercise.get()));

        ActivityController<SleepRecordActivity> sleep = Robolectric.buildActivity(SleepRecordActivity.class).setup();
        ((ViewGroup) sleep.get().findViewById(R.id.my_segment_record_item_date)).getChildAt(1).performClick();
        sleep.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[sleepDayRecordFragment, sleepWeekRecordFragment hidden]", pages(sleep.get()));
    }
}
