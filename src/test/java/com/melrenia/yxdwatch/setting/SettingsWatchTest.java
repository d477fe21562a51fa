/*
 * Drives settings screens that send to the watch, and checks up to three places: the reminder
 * preferences, UserSettings or AppPreferences, and what the watch holds. Screens are built after
 * the fixture so they bind its connected service. Clicks are followed by idle() so the send runs
 * before the watch is read. reminders() opens the shared reminder store the screens write to.
 */
package com.melrenia.yxdwatch.setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Checkable;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import com.melrenia.yxdwatch.R;
import com.melrenia.yxdwatch.reminde.MeetingActivity;
import com.melrenia.yxdwatch.reminde.WaterNoticeActivity;
import com.melrenia.yxdwatch.service.BleService;
import com.melrenia.yxdwatch.service.CommandBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.store.AppPreferences;
import app.store.UserSettings;
import app.util.PrefStore;

/** Settings screens that write to the watch, with the watch stand-in on the BLE link. */
@RunWith(RobolectricTestRunner.class)
public class SettingsWatchTest {

    private SettingsFixture fixture;

    @Before
    public void setUp() {
        fixture = new SettingsFixture();
    }

    private PrefStore reminders() {
        return new PrefStore(fixture.app, "ntf_usp");
    }

    @Test
    public void reminderToggleReachesWatchAndNtfUsp() {
        BraceletNoticeActivity screen = Robolectric.buildActivity(BraceletNoticeActivity.class).setup().get();
        // Idled once so the screen's start finishes before the switch is clicked.
        SettingsFixture.idle();
        screen.findViewById(R.id.sb_notice_sit).performClick();
        SettingsFixture.idle();

        // Switching sit on stores 1 under KEY_LONG_SIT.
        assertEquals(1, reminders().getInt(BraceletNoticeActivity.KEY_LONG_SIT, 0));
        // The watch gets the sit reminder with start 8:00 and period 1. The drinking test shows
        // the first two values are the start time and the fifth is the period.
        assertArrayEquals(new int[]{8, 0, 20, 0, 1, 1}, fixture.watch.reminders.get(CommandBuilder.REMIND_SIT));
    }

    @Test
    public void appToggleIsKeptInUserSettings() {
        BraceletNoticeActivity screen = Robolectric.buildActivity(BraceletNoticeActivity.class).setup().get();
        screen.findViewById(R.id.sb_notice_whatsapp).performClick();
        // Counted after the click, so the final check covers only reopening the screen, which must
        // send nothing.
        int before = fixture.watch.received.size();

        assertTrue(new UserSettings(fixture.app).isWhatsappEnabled());
        // A newly built screen shows the switch on, read back from UserSettings.
        assertTrue(((Checkable) Robolectric.buildActivity(BraceletNoticeActivity.class).setup().get()
                .findViewById(R.id.sb_notice_whatsapp)).isChecked());
        assertEquals(before, fixture.watch.received.size());
    }

    @Test
    public void reminderScreenStoresTimesAndSendsThem() {
        // Drinking is set on in the store before the screen reads it.
        reminders().putInt(BraceletNoticeActivity.KEY_DRINKING, 1);
        WaterNoticeActivity screen = Robolectric.buildActivity(WaterNoticeActivity.class).setup().get();
        SettingsFixture.idle();
        TimePicker start = screen.findViewById(R.id.tp_reminder_start);
        start.setCurrentHour(9);
        start.setCurrentMinute(30);
        ((NumberPicker) screen.findViewById(R.id.np_reminder_period)).setValue(2);
        // OK stores the start hour, minute and period under drinking_ keys, then sends them.
        screen.findViewById(R.id.bt_reminder_ok).performClick();
        SettingsFixture.idle();

        assertEquals(9, reminders().getInt("drinking_starth", 0));
        assertEquals(30, reminders().getInt("drinking_startm", 0));
        assertEquals(2, reminders().getInt("drinking_period", 0));
        // The first two values follow the start picker and the fifth follows the period picker.
        assertArrayEquals(new int[]{9, 30, 20, 0, 2, 1}, fixture.watch.reminders.get(CommandBuilder.REMIND_DRINK));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void meetingDateIsStoredAndSent() {
        MeetingActivity screen = Robolectric.buildActivity(MeetingActivity.class).setup().get();
        SettingsFixture.idle();
        ((DatePicker) screen.findViewById(R.id.dp_meeting)).updateDate(2027, 2, 15);
        ((TimePicker) screen.findViewById(R.id.tp_meeting)).setCurrentHour(14);
        // The minute picker is left untouched, and the stored and sent minute is 0.
        screen.findViewById(R.id.bt_reminder_ok).performClick();
        SettingsFixture.idle();

        // The year is kept as its last two digits. DatePicker months count from zero, so month
        // index 2 is stored as 3.
        assertEquals(27, reminders().getInt("year", 0));
        assertEquals(3, reminders().getInt("mon", 0));
        assertEquals(15, reminders().getInt("day", 0));
        assertArrayEquals(new int[]{27, 3, 15, 14, 0, 0}, fixture.watch.reminders.get(CommandBuilder.REMIND_MEETING));
    }

    @Test
    public void reminderWhileDisconnectedIsKeptButNotSent() {
        // Idled so the service sees the link drop before the screen is built.
        fixture.watch.goOutOfRange();
        SettingsFixture.idle();
        int before = fixture.watch.received.size();
        WaterNoticeActivity screen = Robolectric.buildActivity(WaterNoticeActivity.class).setup().get();
        SettingsFixture.idle();
        ((NumberPicker) screen.findViewById(R.id.np_reminder_period)).setValue(3);
        // No idle follows, because the refusal toast and the store both happen within the click.
        screen.findViewById(R.id.bt_reminder_ok).performClick();

        assertEquals(3, reminders().getInt("drinking_period", 0));
        assertEquals(fixture.app.getString(R.string.no_connection_notification), ShadowToast.getTextOfLatestToast());
        // Nothing new reached the watch, though the period was stored.
        assertEquals(before, fixture.watch.received.size());
    }

    @Test
    public void chosenWatchFaceReachesWatch() {
        DeviceThemeActivity screen = Robolectric.buildActivity(DeviceThemeActivity.class).setup().get();
        SettingsFixture.idle();
        ListView list = screen.findViewById(R.id.device_theme_list);
        // Three faces are listed. The view for position 2 is built from the adapter and clicked
        // directly, so its own click handler picks the face.
        assertEquals(3, list.getAdapter().getCount());
        list.getAdapter().getView(2, null, list).performClick();
        SettingsFixture.idle();

        assertEquals(2, new UserSettings(fixture.app).getThemeIndex());
        // Index 2 is kept in UserSettings and sent to the watch.
        assertEquals(2, fixture.watch.theme);
    }

    @Test
    public void userInfoAndSkinColourBroadcastsReachWatch() {
        AppPreferences preferences = new AppPreferences(fixture.app);
        // The values are stored before the broadcasts are sent.
        preferences.setHeight(182);
        preferences.setWeight(77);
        new UserSettings(fixture.app).setSkinColour(4);
        // Each broadcast asks BleService to send one setting. idle() delivers them on the main
        // looper.
        fixture.app.sendBroadcast(new Intent(BleService.ACTION_NOTIFICATION_SEND_SET_USER_INFO));
        fixture.app.sendBroadcast(new Intent(BleService.ACTION_NOTIFICATION_SEND_SET_SKIN_COLOUR));
        SettingsFixture.idle();

        assertEquals(182, fixture.watch.height);
        assertEquals(77, fixture.watch.weight);
        assertEquals(4, fixture.watch.skinColour);
    }
}
