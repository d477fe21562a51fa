/*
 * Drives the alarm list screen and its editor through Robolectric, then checks each change against
 * the alarm database and the watch's alarm slots, read by position. The list starts the editor for
 * a result. edit() plays the editor, presses OK and hands the result back, so the list saves and
 * sends. row() builds a fresh row view from the list's adapter, so switch and delete taps act on
 * the current data. setUp gives each test a new fixture and list screen.
 */
package com.melrenia.yxdwatch.setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TimePicker;

import com.melrenia.yxdwatch.R;
import com.melrenia.yxdwatch.bean.AlarmClockItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import dao.AlarmDatabase;

/** The alarm list and the alarm editor, saved in AlarmDatabase and sent whole to the watch stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AlarmClockTest {

    /**
     * Holds the linked watch and the application. It is built before the list screen, so the
     * screen binds the already connected service.
     */
    private SettingsFixture fixture;
    private AlarmClockActivity alarms;

    @Before
    public void setUp() {
        fixture = new SettingsFixture();
        alarms = Robolectric.buildActivity(AlarmClockActivity.class).setup().get();
        // Runs whatever the screen posted to the main looper while starting, so each test begins
        // from a settled screen.
        SettingsFixture.idle();
    }

    /** Opens the editor as the list does, sets the time and days, presses OK and hands the result back. */
    private void edit(int hour, int minute, int... dayIds) {
        // Must follow a click on the add button or a row, because it takes the activity the list
        // started for a result. It fails if the request code is not 200.
        ShadowActivity.IntentForResult opened = shadowOf(alarms).getNextStartedActivityForResult();
        assertEquals(200, opened.requestCode);
        // The editor is built from the intent the list sent, so after a row tap it opens with that
        // alarm's time and days already set, as the second test relies on.
        AddAlarmClockActivity editor = Robolectric.buildActivity(AddAlarmClockActivity.class, opened.intent).setup().get();
        TimePicker picker = editor.findViewById(R.id.timepicker);
        picker.setCurrentHour(hour);
        picker.setCurrentMinute(minute);
        // Only the listed days are clicked. With none, an edited alarm keeps the days it opened
        // with and a new one has none, which the editor refuses.
        for (int id : dayIds) {
            editor.findViewById(id).performClick();
        }
        editor.findViewById(R.id.bton_addclock_ok).performClick();
        // A refused edit leaves the editor open, so no result is handed back and the list is left
        // as it was.
        if (editor.isFinishing()) {
            // The result is delivered against the original intent so the list's handler sees
            // request code 200. Idling then lets the save and the send to the watch complete.
            shadowOf(alarms).receiveResult(opened.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
            SettingsFixture.idle();
        }
    }

    private View row(int position) {
        ListView list = alarms.findViewById(R.id.alarmclock_listview);
        // A null convert view makes the adapter build a new row on each call, so the view reflects
        // current data but is not attached to the ListView.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void addingAlarmSavesItAndWatchHoldsIt() {
        alarms.findViewById(R.id.public_add_clock).performClick();
        // Monday and Friday become 01000100 in the database (positions 1 and 5) and the watch mask
        // 0x80 | 0x01 | 0x10 = 0x91.
        edit(7, 30, R.id.clock_monday, R.id.clock_friday);

        List<AlarmClockItem> saved = new AlarmDatabase(fixture.app).queryAll();
        assertEquals(1, saved.size());
        assertEquals("07:30", saved.get(0).timeAlarm);
        assertEquals("01000100", saved.get(0).weekDay);
        assertArrayEquals(new int[]{7, 30, 0x80 | 0x01 | 0x10}, fixture.watch.alarms.get(0));
    }

    @Test
    public void editSwitchOffAndDeleteAreSavedAndSent() {
        alarms.findViewById(R.id.public_add_clock).performClick();
        edit(7, 30, R.id.clock_monday);
        alarms.findViewById(R.id.public_add_clock).performClick();
        edit(9, 0, R.id.clock_sunday);

        ListView list = alarms.findViewById(R.id.alarmclock_listview);
        // Tapping row 0 opens the editor on the 7:30 Monday alarm. edit(6, 45) with no day clicks
        // keeps Monday, so slot 0 becomes 6, 45, 0x81.
        list.performItemClick(row(0), 0, 0);
        edit(6, 45);
        assertArrayEquals(new int[]{6, 45, 0x81}, fixture.watch.alarms.get(0));

        // Switching the 9:00 Sunday alarm off clears 0x80 from 0xC0, leaving 0x40 in slot 1.
        row(1).findViewById(R.id.sb_clcock).performClick();
        SettingsFixture.idle();
        assertArrayEquals(new int[]{9, 0, 0x40}, fixture.watch.alarms.get(1));

        // Deleting row 0 leaves one alarm. Its saved repeat still has 0x80 cleared, which shows
        // the switch state was stored, and the watch is left with one slot.
        row(0).findViewById(R.id.holder).performClick();
        SettingsFixture.idle();
        List<AlarmClockItem> saved = new AlarmDatabase(fixture.app).queryAll();
        assertEquals(1, saved.size());
        assertEquals("09:00", saved.get(0).timeAlarm);
        assertEquals(0x40, saved.get(0).getRepeat());
        assertEquals(1, fixture.watch.alarms.size());
    }

    @Test
    public void refusedAlarms() {
        // no day chosen
        alarms.findViewById(R.id.public_add_clock).performClick();
        // No day is chosen, so the editor stays open and shows the error toast.
        edit(7, 30);
        assertEquals(alarms.getString(R.string.add_alarm_error), ShadowToast.getTextOfLatestToast());

        // the watch out of range: nothing is added
        fixture.watch.goOutOfRange();
        // Idling lets the service see the lost link before the next save is tried.
        SettingsFixture.idle();
        alarms.findViewById(R.id.public_add_clock).performClick();
        edit(7, 30, R.id.clock_monday);
        assertEquals(alarms.getString(R.string.no_connection_notification), ShadowToast.getTextOfLatestToast());
        // The add is refused before saving, so the database stays empty.
        assertTrue(new AlarmDatabase(fixture.app).queryAll().isEmpty());

        // a full list of five
        AlarmDatabase db = new AlarmDatabase(fixture.app);
        // Five rows are written straight to the database, bypassing the screen and the watch, each
        // with Monday and 0x81.
        for (int i = 0; i < 5; i++) {
            AlarmClockItem item = new AlarmClockItem();
            item.setId(i);
            item.setTimeAlarm("0" + i + ":00");
            item.setWeekDay("01000000");
            item.setRepeat(0x81);
            db.insert(item);
        }
        // A new screen is needed because the first one loaded its list before these rows existed.
        AlarmClockActivity full = Robolectric.buildActivity(AlarmClockActivity.class).setup().get();
        full.findViewById(R.id.public_add_clock).performClick();
        assertEquals(alarms.getString(R.string.alarm_full), ShadowToast.getTextOfLatestToast());
        // At five alarms the add button is hidden as well as refused.
        assertEquals(View.GONE, full.findViewById(R.id.public_add_clock).getVisibility());
    }
}
