/*
 * Robolectric tests of the profile screens against a local BackendServer started by
 * SettingsFixture and a BleService reached through the shadow application. Each test drives the
 * real activities by clicking rows and then confirming or cancelling the dialogs they open. It
 * then checks what reached the server's user record, what was stored in preferences, and which
 * activity was started next. setUp builds and binds one service before any screen is created, so
 * screens that bind to BleService get that same instance. tearDown stops the server and drops any
 * link before the next test.
 */
package com.melrenia.yxdwatch.home;

import static com.melrenia.yxdwatch.home.HomeTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.support.v7.app.AlertDialog;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melrenia.yxdwatch.EasyLoginActivity;
import com.melrenia.yxdwatch.HomeActivity;
import com.melrenia.yxdwatch.R;
import com.melrenia.yxdwatch.service.BleService;
import com.melrenia.yxdwatch.setting.SettingsFixture;
import com.melrenia.yxdwatch.setting.ProfileActivity;
import com.melrenia.yxdwatch.setting.ProfileInitActivity;
import com.melrenia.yxdwatch.setting.SkinColourActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.store.AppPreferences;
import app.store.UserSettings;
import server.BackendServer;
import util.PrefsUtil;
import watch.FakeWatch;

/** The first-time profile, the profile screen and the skin colour. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Robolectric's application instance; preferences written through it here are the ones the
     * screens read.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer server;
    private BleService service;

    @Before
    public void setUp() throws Exception {
        // A fresh server per test; the entry under "42" stays empty until a profile field is sent,
        // so a size of 0 later means nothing went out.
        server = SettingsFixture.startServer();
        PrefsUtil.putString(app, "password", "secret1");
        ShadowEnvironment.addExternalDir("external");
        // Granted up front so the service and screens run as they would where Bluetooth access was
        // allowed.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        // Builds the real service and takes its binder; the same binder is handed to every screen
        // below, so the test and the screens share one instance.
        IBinder binder = Robolectric.buildService(BleService.class).create().get().onBind(new Intent(app, BleService.class));
        service = ((BleService.LocalBinder) binder).getService();
        service.release(); // the link state is static: no link left over from another test
        // Makes each bindService call for BleService from a screen return this binder rather than
        // start another service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BleService.class), binder);
    }

    @After
    public void tearDown() {
        server.stop();
        // Drops the link a test such as the skin colour one opened.
        service.release();
    }

    /** Opens a row's dialog and taps its OK. */
    private static Dialog choose(Activity screen, int row, int ok) {
        // Clicks the row, then the OK of whichever dialog was shown last, so the dialog's default
        // value is confirmed; the row must open a dialog, since the latest one shown is the one
        // clicked.
        screen.findViewById(row).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(ok).performClick();
        return dialog;
    }

    @Test
    public void firstTimeProfileIsSentAndLandsOnTheHomeTab() throws Exception {
        ProfileInitActivity init = Robolectric.buildActivity(ProfileInitActivity.class,
                new Intent(app, ProfileInitActivity.class).putExtra("intent_type", "1").putExtra("intent_name", ""))
                .setup().get();
        // Completing with nothing filled in is refused, and the user entry stays empty.
        init.findViewById(R.id.button_complete).performClick();
        assertEquals(0, server.users.get("42").size());

        // The nickname dialog needs text typed into it, so it cannot go through choose.
        init.findViewById(R.id.rl_profile_int_name).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_nick_name)).setText("Lin");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_nick_name_ok).performClick();
        // Sex, birthday, height and weight keep their dialog defaults; the height of 170 checked
        // below is that default, and systolic 120 is sent without any input here.
        choose(init, R.id.rl_profile_init_sex, R.id.tv_sex_ok);
        choose(init, R.id.rl_profile_init_birthday, R.id.tv_birthday_ok);
        choose(init, R.id.rl_profile_init_height, R.id.tv_height_ok);
        choose(init, R.id.rl_profile_init_weight, R.id.tv_weight_ok);
        init.findViewById(R.id.button_complete).performClick();

        // Sending is asynchronous, so the test waits until the screen has started its next
        // activity.
        await(() -> shadowOf(init).peekNextStartedActivity() != null);
        Intent home = shadowOf(init).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        JsonObject user = server.users.get("42");
        assertEquals("Lin", user.get("c_name").getAsString());
        assertEquals("170", user.get("c_height").getAsString());
        assertEquals("120", user.get("c_calibration_systolic").getAsString());
        assertEquals(170, new AppPreferences(app).getHeight());
        // Building HomeActivity from the very intent that was started shows which tab it opens on:
        // the sport title.
        HomeActivity tabs = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        assertEquals(app.getString(R.string.title_sport), ((TextView) tabs.findViewById(R.id.public_main_head_title)).getText());
    }

    @Test
    public void profileSendsEachFieldSwitchesUnitsAndLogsOut() throws Exception {
        // The screen is opened as a logged-in user so that logout has a state to clear.
        new AppPreferences(app).setLoggedIn(true);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        choose(profile, R.id.rl_profile_height, R.id.tv_height_ok);
        // Both the server copy and the stored "height" string are awaited, because neither is
        // written at once.
        await(() -> server.users.get("42").has("c_height"));
        await(() -> PrefsUtil.getString(app, "height", "").equals("170"));

        // imperial units are also the distance unit of the home and record screens
        profile.findViewById(R.id.bton_profile_en_unit).performClick();
        // Unit type 0 is the value the imperial button stores; 170 cm then shows as 67 in, since
        // 170 / 2.54 = 66.9 rounded.
        assertEquals(0, new UserSettings(app).getUnitType());
        assertEquals("67" + app.getString(R.string.unit_in), ((TextView) profile.findViewById(R.id.tv_profile_height)).getText().toString());

        profile.findViewById(R.id.bt_profile_exit).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> shadowOf(profile).peekNextStartedActivity() != null);
        assertEquals(EasyLoginActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        assertFalse(new AppPreferences(app).isLoggedIn());
        // Logging out also empties the stored uid.
        assertEquals("", PrefsUtil.getString(app, "uid", ""));
    }

    @Test
    public void chosenSkinColourReachesTheWatch() throws Exception {
        // The watch is placed in the default adapter before connect so the service finds it at
        // that address.
        FakeWatch watch = new FakeWatch("C0:11:22:33:44:88").placeIn(BluetoothAdapter.getDefaultAdapter());
        service.connect(watch.address);
        // 2 is the state BleServiceTest reaches after connecting; the list is opened only once the
        // link is up.
        await(() -> BleService.getConnectionState() == 2);
        SkinColourActivity skin = Robolectric.buildActivity(SkinColourActivity.class).setup().get();
        android.widget.ListView list = skin.findViewById(R.id.skin_colour_list);
        // A ListView has no child views under Robolectric until populateItems lays them out; child
        // 3 is then the fourth row.
        shadowOf(list).populateItems();
        list.getChildAt(3).performClick();
        // The fourth row sends index 3 to the watch and stores the same index in UserSettings.
        await(() -> watch.skinColour == 3);
        assertEquals(3, new UserSettings(app).getSkinColour());
    }

    @Test
    public void firstTimeProfileSendsOnlyWhatWasConfirmed() throws Exception {
        // intent_name "Lin" is the nickname already, so the name dialog is never opened.
        ProfileInitActivity init = Robolectric.buildActivity(ProfileInitActivity.class,
                new Intent(app, ProfileInitActivity.class).putExtra("intent_type", "1").putExtra("intent_name", "Lin"))
                .setup().get();
        choose(init, R.id.rl_profile_init_height, R.id.tv_height_ok);
        choose(init, R.id.rl_profile_init_weight, R.id.tv_weight_ok);
        init.findViewById(R.id.rl_profile_init_birthday).performClick();
        ((DatePicker) ShadowDialog.getLatestDialog().findViewById(R.id.dp_birthday)).updateDate(2000, 4, 6);
        // DatePicker months count from 0, so (2000, 4, 6) is confirmed as 2000-5-6, without zero
        // padding.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_birthday_ok).performClick();
        // Reopening the birthday and cancelling keeps the date confirmed before, as the final
        // checks show.
        choose(init, R.id.rl_profile_init_birthday, R.id.tv_birthday_cancel);
        // a sex tapped in the dialog but cancelled is not chosen
        init.findViewById(R.id.rl_profile_init_sex).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_boy_dialog).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sex_cancel).performClick();
        init.findViewById(R.id.button_complete).performClick();
        // With sex unconfirmed, complete shows the error toast and sends nothing.
        assertEquals(app.getString(R.string.user_par_erroe1), ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.users.get("42").size());

        // Confirming the dialog's default sex makes the profile complete.
        choose(init, R.id.rl_profile_init_sex, R.id.tv_sex_ok);
        init.findViewById(R.id.button_complete).performClick();
        await(() -> server.users.get("42").has("c_birthday"));
        assertEquals("2000-5-6", server.users.get("42").get("c_birthday").getAsString());
        // The screen shows the same date text that it sent.
        assertEquals("2000-5-6", ((TextView) init.findViewById(R.id.tv_profile_init_birthday)).getText().toString());
    }

    @Test
    public void profileKeepsAFractionalWeightAndTheBirthdayPickedFirstTime() throws Exception {
        // A stored weight of 70.6 seeds the weight dialog, whose OK then sends it unrounded.
        PrefsUtil.putString(app, "weight", "70.6");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        choose(profile, R.id.rl_profile_weight, R.id.tv_weight_ok);
        await(() -> server.users.get("42").has("c_weight"));
        assertEquals("70.6", server.users.get("42").get("c_weight").getAsString());
        // AppPreferences keeps the weight as an int: 70.6 becomes 70, cut off rather than rounded.
        assertEquals(70, new AppPreferences(app).getWeight());

        // no birthday stored yet: the date picked is the one sent
        profile.findViewById(R.id.rl_profile_birthday).performClick();
        ((DatePicker) ShadowDialog.getLatestDialog().findViewById(R.id.dp_birthday)).updateDate(1990, 4, 12);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_birthday_ok).performClick();
        await(() -> server.users.get("42").has("c_birthday"));
        // Month 4 from the picker is May, so 1990-5-12 is sent.
        assertEquals("1990-5-12", server.users.get("42").get("c_birthday").getAsString());
    }
}
