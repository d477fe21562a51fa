/*
 * Exercises settings screens whose results go to a local backend started for each test, and in two
 * cases also to the watch. Each test runs as the fixture's signed-in account, and tearDown stops
 * the server. Screens act on clicks. Tests then use SettingsFixture.await until the reply has
 * reached the screen, and read the stored account, the feedback list, preferences or the watch.
 */
package com.melrenia.yxdwatch.setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melrenia.yxdwatch.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;

import app.store.AppPreferences;
import server.BackendServer;
import util.PrefsUtil;

/** Settings screens that talk to the backend stand-in: update check, feedback, step and sleep targets. */
@RunWith(RobolectricTestRunner.class)
public class SettingsServerTest {

    private SettingsFixture fixture;
    /**
     * Backend for the current test. Its users map and settings hold what the app sent.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        fixture = new SettingsFixture();
        server = SettingsFixture.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * The account the app writes to, keyed by the signed-in UID.
     */
    private JsonObject account() {
        return server.users.get(SettingsFixture.UID);
    }

    /** Drags a picker up by the given number of rows and lets go. */
    private static void dragUp(View picker, int rows) {
        // Touch positions are in pixels, so 40 dp is scaled by density. The drag assumes each
        // picker row is that tall.
        float rowHeight = 40 * picker.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        // All three events share one timestamp and x position, so the gesture is a straight
        // vertical drag that takes no time.
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300, 0));
        // Moving up by rows times rowHeight advances the value by that many steps. For example,
        // two rows of the step picker take 8000 to 10000.
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 300 - rows * rowHeight, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 300 - rows * rowHeight, 0));
    }

    private AboutActivity openAboutAndCheck() throws Exception {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        TextView state = about.findViewById(R.id.tv_app_upload_version_state);
        // The screen checks the version when it is created. Waiting for the status text keeps that
        // answer from racing the click below.
        SettingsFixture.await(() -> state.getText().length() > 0);
        about.findViewById(R.id.rl_about_check_upload_app).performClick();
        SettingsFixture.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return about;
    }

    @Test
    public void newerVersionShowsUpdateDialogAndDownloadWritesFile() throws Exception {
        // SDK_INT is a static field, so it is saved here and restored in finally. Otherwise later
        // tests would run as Android P.
        int sdk = Build.VERSION.SDK_INT;
        // Below Android Q the update button downloads the APK inside the app instead of opening
        // the browser.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        try {
            // The permission and a mounted storage state are both set so the download has
            // somewhere to write.
            shadowOf(fixture.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            AboutActivity about = openAboutAndCheck();
            assertEquals(about.getString(R.string.device_new_version),
                    ((TextView) about.findViewById(R.id.tv_app_upload_version_state)).getText().toString());
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The dialog title names the version the backend offers.
            assertEquals("New version: 1.0.54", ((TextView) dialog.findViewById(R.id.tv_update_title)).getText().toString());
            dialog.findViewById(R.id.btn_updata_ok).performClick();

            // The download is saved in the app's external downloads folder, with the version in
            // the file name.
            File apk = new File(fixture.app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "yxdwatch-1.0.54.apk");
            byte[] expected;
            try (InputStream in = BackendServer.class.getResourceAsStream("yxdwatch-1.0.54.apk")) {
                expected = in.readAllBytes();
            }
            // The install intent is started after the download, so it is waited for before the
            // file is read.
            SettingsFixture.await(() -> shadowOf(fixture.app).peekNextStartedActivity() != null);
            assertArrayEquals(expected, java.nio.file.Files.readAllBytes(apk.toPath()));
            // The started intent carries the APK MIME type, which the package installer opens.
            assertEquals("application/vnd.android.package-archive", shadowOf(fixture.app).getNextStartedActivity().getType());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void updateChoices() throws Exception {
        // from Android Q the link opens in the browser
        AboutActivity about = openAboutAndCheck();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_updata_ok).performClick();
        Intent browser = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The browser link ends with the same file name the in-app download uses.
        assertTrue(browser.getDataString().endsWith("/download/yxdwatch-1.0.54.apk"));

        // a forced update: cancel leaves the app
        server.settings.appVersion.setProperty("force_update", "1");
        about = openAboutAndCheck();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_update_cancle).performClick();
        // With force_update set to 1, cancelling closes the About screen itself.
        assertTrue(about.isFinishing());

        // no newer version
        server.settings.appVersion.setProperty("and_ver", "1.0.53");
        // Offering 1.0.53, the same version the app reports in feedback, gives the up-to-date
        // text.
        AboutActivity upToDate = Robolectric.buildActivity(AboutActivity.class).setup().get();
        TextView state = upToDate.findViewById(R.id.tv_app_upload_version_state);
        SettingsFixture.await(() -> state.getText().length() > 0);
        assertEquals(upToDate.getString(R.string.already_new), state.getText().toString());
    }

    @Test
    public void aboutLinksOpenTheirScreens() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // Links and screens pair by index. getNextStartedActivity consumes each intent, so each
        // click is checked on its own.
        int[] links = {R.id.rl_about_instructions, R.id.rl_about_common_problem, R.id.rl_about_feedback,
                R.id.tv_user, R.id.tv_privacy, R.id.rela_weixin};
        Class<?>[] screens = {InstructionsActivity.class, CommonProblemActivity.class, FeedBackActivity.class,
                UserProtocolActivity.class, PrivacyProtocolActivity.class, WeixinActivity.class};
        for (int i = 0; i < links.length; i++) {
            about.findViewById(links[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
        }
        // The last screen is also built, to check that it starts without failing.
        Robolectric.buildActivity(WeixinActivity.class).setup();
    }

    /**
     * Fills both fields and submits without waiting, so callers wait for the toast or the backend
     * themselves.
     */
    private FeedBackActivity feedback(String advice, String email) {
        FeedBackActivity screen = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.ed_feedback_advice)).setText(advice);
        ((EditText) screen.findViewById(R.id.et_feedback_email)).setText(email);
        screen.findViewById(R.id.bt_feedback_submit).performClick();
        return screen;
    }

    @Test
    public void feedbackWithEmptyEmailIsRefusedAndGoodOneIsKept() throws Exception {
        // An email of only a space counts as empty and is refused before any request is made.
        feedback("The strap is great", " ");
        assertEquals(fixture.app.getString(R.string.input_your_email), toast());

        FeedBackActivity screen = feedback("The strap is great", "ann@example.com");
        // Waits for both the stored entry and the closed screen, because either alone could come
        // first.
        SettingsFixture.await(() -> !server.settings.feedbacks.isEmpty() && screen.isFinishing());
        JsonObject kept = server.settings.feedbacks.get(0);
        assertEquals("The strap is great", kept.get("c_feekback").getAsString());
        assertEquals("ann@example.com", kept.get("c_email").getAsString());
        // The app version is sent with a leading v.
        assertEquals("v1.0.53", kept.get("c_app_version").getAsString());
        assertEquals(fixture.app.getString(R.string.conmit_ok), toast());
    }

    @Test
    public void feedbackRefusals() throws Exception {
        feedback("", "ann@example.com");
        assertEquals(fixture.app.getString(R.string.feedback_null), toast());
        // An address with no @ fails the format check.
        feedback("Nice", "ann.example.com");
        assertEquals(fixture.app.getString(R.string.wrong_input_format_email), toast());

        // uid 7 has no account on the backend, so the request is refused and the screen stays open
        // for another try.
        PrefsUtil.putString(fixture.app, "uid", "7");
        FeedBackActivity unknown = feedback("Nice", "ann@example.com");
        SettingsFixture.await(() -> fixture.app.getString(R.string.conmit_defeat).equals(toast()));
        assertFalse(unknown.isFinishing());

        // With the backend down, the network error gets its own toast and nothing is stored.
        server.stop();
        feedback("Nice", "ann@example.com");
        SettingsFixture.await(() -> fixture.app.getString(R.string.net_worse_try_again).equals(toast()));
        assertTrue(server.settings.feedbacks.isEmpty());
    }

    @Test
    public void stepTargetIsKeptByServerAndWatch() throws Exception {
        // The screen starts from the step target passed as an extra.
        TargetStepActivity screen = Robolectric.buildActivity(TargetStepActivity.class,
                new Intent().putExtra("target_steps", "8000")).setup().get();
        // Two rows up turns 8000 into 10000.
        dragUp(screen.findViewById(R.id.pv_target_steps), 2);
        assertEquals("10000", ((TextView) screen.findViewById(R.id.tv_target_steps_seekbar)).getText().toString());
        screen.findViewById(R.id.bton_target_step_ok).performClick();
        SettingsFixture.await(screen::isFinishing);

        // The target reaches the account as c_ydmb, the watch as a number and the caller as the
        // stepTarget result extra.
        assertEquals("10000", account().get("c_ydmb").getAsString());
        assertEquals(10000, fixture.watch.targetSteps);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("10000", shadowOf(screen).getResultIntent().getStringExtra("stepTarget"));
    }

    @Test
    public void stepTargetWithServerDownStaysLocal() throws Exception {
        server.stop();
        // Without an extra the screen keeps its default of 8000.
        TargetStepActivity screen = Robolectric.buildActivity(TargetStepActivity.class).setup().get();
        screen.findViewById(R.id.bton_target_step_ok).performClick();
        // A failed save shows change_defeat and leaves the screen open.
        SettingsFixture.await(() -> fixture.app.getString(R.string.change_defeat).equals(toast()));

        assertFalse(screen.isFinishing());
        // The local preference and the watch still hold 8000 after the failure.
        assertEquals("8000", new AppPreferences(fixture.app).getTargetSteps());
        assertEquals(8000, fixture.watch.targetSteps);
    }

    @Test
    public void sleepTargetIsKeptByServer() throws Exception {
        SleepTargetActivity screen = Robolectric.buildActivity(SleepTargetActivity.class,
                new Intent().putExtra("target_sleep_hour", "8").putExtra("target_sleep_min", "0")).setup().get();
        // Two rows up on the minute picker turns 0 into 2.
        dragUp(screen.findViewById(R.id.pv_target_sleep_min), 2);
        screen.findViewById(R.id.bton_sleep_target_ok).performClick();
        SettingsFixture.await(screen::isFinishing);

        // The target is stored in minutes, 8 × 60 + 2 = 482, in both the account and local
        // preferences. The result returns hour and minute separately.
        assertEquals("482", account().get("c_sleep_target").getAsString());
        assertEquals("482", new AppPreferences(fixture.app).getSleepTarget());
        assertEquals("8", shadowOf(screen).getResultIntent().getStringExtra("target_sleep_hour"));
        assertEquals("2", shadowOf(screen).getResultIntent().getStringExtra("target_sleep_min"));
    }
}
