/*
 * Walks the account screens end to end under Robolectric, against a local backend started fresh
 * for each test. Each test drives real activities by typing into their fields and clicking their
 * buttons. It follows the app's own navigation by taking the next started intent and launching
 * that screen with it. Results are checked on three sides: the server's user and code maps, the
 * phone's preferences, and the toasts or dialogs shown. The third-party sign-in account is static,
 * so it is reset after every test.
 */
package com.melrenia.yxdwatch;

import static com.melrenia.yxdwatch.setting.SettingsFixture.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.melrenia.yxdwatch.forget.EmailForgetPswActivity;
import com.melrenia.yxdwatch.forget.ForgetPswActivity;
import com.melrenia.yxdwatch.register.EmailRegistActivity;
import com.melrenia.yxdwatch.register.RegistActivity;
import com.melrenia.yxdwatch.setting.ProfileInitActivity;
import com.melrenia.yxdwatch.setting.UpdatePasswordActivity;
import com.umeng.socialize.UMShareAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

import app.store.AppPreferences;
import app.util.WatchUtils;
import server.BackendServer;
import util.PrefsUtil;

/** Start and account: agreement, registration, login, password change and reset, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, and baseUrl points at it before any screen is
        // built.
        server = new BackendServer(0).start();
        WatchUtils.baseUrl = server.url();
    }

    @After
    public void tearDown() {
        server.stop();
        // Clearing the sign-in account makes the next test start with sign-in cancelled, which
        // thirdPartySignInCreatesTheAccount relies on.
        UMShareAPI.setAccount(null);
    }

    /** Waits for the next screen the app starts, checks which it is and opens it. */
    private <T extends Activity> T follow(Class<T> screen) throws InterruptedException {
        // Building the screen with the started intent passes that intent's extras to it, as a real
        // launch would.
        return Robolectric.buildActivity(screen, nextStarted(screen)).setup().get();
    }

    private Intent nextStarted(Class<?> screen) throws InterruptedException {
        // peek only waits; getNextStartedActivity then consumes the intent, so the next call sees
        // the start after it.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        // A failure here means navigation went to a different screen than the test expects.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private void awaitToast(int text) throws InterruptedException {
        // Waits for one specific text rather than any toast, since an earlier toast may still be
        // the latest.
        await(() -> app.getString(text).equals(ShadowToast.getTextOfLatestToast()));
    }

    private JsonObject account(String uid, String key, String value) {
        JsonObject user = new JsonObject();
        user.addProperty(key, value);
        // Every seeded account has password secret1, name Ann and height 170, plus the one
        // identifier the test picks.
        user.addProperty("c_password", "secret1");
        user.addProperty("c_name", "Ann");
        user.addProperty("c_height", "170");
        server.users.put(uid, user);
        return user;
    }

    @Test
    public void newUserAcceptsAgreementAndRegistersByEmail() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Advances the clock two seconds so the splash screen's delayed start fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        follow(CheckAgreementActivity.class).findViewById(R.id.btn_agreement_agree).performClick();
        // Acceptance of the agreement is persisted, so the second splash run goes on past the
        // agreement screen.
        assertTrue(new AppPreferences(app).isAgreementAccepted());

        follow(SplashActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        EasyLoginActivity entry = follow(EasyLoginActivity.class);
        // Once the entry screen is open, exactly one device must be registered with the server.
        await(() -> server.accounts.devices.size() == 1);
        entry.findViewById(R.id.tv_easy_regist).performClick();

        EmailRegistActivity regist = follow(EmailRegistActivity.class);
        type(regist, R.id.et_phone_number, "new@example.com");
        type(regist, R.id.regist_et_password1, "secret1");
        type(regist, R.id.regist_et_password2, "secret1");
        regist.findViewById(R.id.btn_regist_ok).performClick();
        // Registration hands over to profile setup with intent_type "1".
        assertEquals("1", nextStarted(ProfileInitActivity.class).getStringExtra("intent_type"));
        JsonObject user = server.users.get(PrefsUtil.getString(app, "uid", ""));
        assertEquals("new@example.com", user.get("c_mail").getAsString());
        // The server receives the password as typed, not a digest.
        assertEquals("secret1", user.get("c_password").getAsString());
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void phoneRegistrationNeedsTheSmsCode() throws Exception {
        // With the zh-rCN locale the same link opens the phone form, while the default locale
        // opened the email form in the first test.
        Robolectric.buildActivity(EasyLoginActivity.class).setup().get().findViewById(R.id.tv_easy_regist).performClick();
        RegistActivity regist = follow(RegistActivity.class);
        type(regist, R.id.et_phone_number, "13800000001");
        regist.findViewById(R.id.btn_regist_get_code).performClick();
        // Waits until the server has issued a code for this number before typing.
        await(() -> server.accounts.codes.containsKey("13800000001"));
        // A code that is not the one the server issued must be refused without creating any user.
        type(regist, R.id.activity_regist_msgcode, "1234567");
        type(regist, R.id.regist_et_password1, "secret1");
        type(regist, R.id.regist_et_password2, "secret1");
        regist.findViewById(R.id.btn_regist_ok).performClick();
        awaitToast(R.string.code_wrong_try_again);
        assertTrue(server.users.isEmpty());

        // The issued code is read straight from the server's map, so the test never depends on the
        // code's format.
        type(regist, R.id.activity_regist_msgcode, server.accounts.codes.get("13800000001"));
        regist.findViewById(R.id.btn_regist_ok).performClick();
        nextStarted(ProfileInitActivity.class);
        assertEquals("13800000001", server.users.get(PrefsUtil.getString(app, "uid", "")).get("c_mobile").getAsString());
    }

    @Test
    public void knownUserLogsInAndNextStartGoesHome() throws Exception {
        account("7", "c_mail", "ann@example.com");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_login_account, "ann@example.com");
        type(login, R.id.et_login_password, "secret1");
        login.findViewById(R.id.btn_login_ok).performClick();
        nextStarted(HomeActivity.class);
        // Login stores the server's uid and converts the height text "170" to the int 170.
        assertEquals("7", PrefsUtil.getString(app, "uid", ""));
        assertEquals(170, new AppPreferences(app).getHeight());

        // With the agreement accepted and a login stored, the splash screen goes straight to the
        // home screen.
        new AppPreferences(app).setAgreementAccepted(true);
        Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        nextStarted(HomeActivity.class);
        // the phone keeps a digest of the password, not the password
        assertFalse(PrefsUtil.getString(app, "password", "").contains("secret1"));
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        account("7", "c_mail", "ann@example.com");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_login_account, "ann@example.com");
        type(login, R.id.et_login_password, "secret2");
        login.findViewById(R.id.btn_login_ok).performClick();
        awaitToast(R.string.login_password_wrong);
        // No screen may start after a refused login.
        assertNull(shadowOf(app).peekNextStartedActivity());
        assertFalse(new AppPreferences(app).isLoggedIn());
    }

    @Test
    public void passwordChangeNeedsTheOldPassword() throws Exception {
        JsonObject user = account("7", "c_mail", "ann@example.com");
        PrefsUtil.putString(app, "uid", "7");
        PrefsUtil.putString(app, "password", "secret1");
        UpdatePasswordActivity update = Robolectric.buildActivity(UpdatePasswordActivity.class).setup().get();
        type(update, R.id.mine_modefine_number_old, "secret9");
        type(update, R.id.mine_modefine_number_new, "newpass1");
        type(update, R.id.mine_modefine_number_newagain, "newpass1");
        update.findViewById(R.id.bt_mine_modefy_pasw_ok).performClick();
        // The toast is checked right after the click without waiting, so the old-password check
        // must finish within the click itself.
        assertEquals(app.getString(R.string.old_password_wrong), ShadowToast.getTextOfLatestToast());
        // No confirmation dialog appears when the old password is wrong.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        type(update, R.id.mine_modefine_number_old, "secret1");
        update.findViewById(R.id.bt_mine_modefy_pasw_ok).performClick();
        // Confirming the dialog saves the change on the server and returns to the login screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        nextStarted(LoginActivity.class);
        assertEquals("newpass1", user.get("c_password").getAsString());
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCode() throws Exception {
        JsonObject user = account("8", "c_mobile", "13800000002");
        ForgetPswActivity forget = Robolectric.buildActivity(ForgetPswActivity.class).setup().get();
        type(forget, R.id.et_modefine_number, "13800000002");
        forget.findViewById(R.id.btn_modefine_get_code).performClick();
        // Waits until the server has issued a code for the registered number, then types that
        // code.
        await(() -> server.accounts.codes.containsKey("13800000002"));
        type(forget, R.id.activity_modefine_msgcode, server.accounts.codes.get("13800000002"));
        type(forget, R.id.forget_password1, "newpass1");
        type(forget, R.id.forget_password2, "newpass1");
        forget.findViewById(R.id.btn_modefine_ok).performClick();
        nextStarted(LoginActivity.class);
        assertEquals("newpass1", user.get("c_password").getAsString());
    }

    @Test
    public void thirdPartySignInCreatesTheAccount() throws Exception {
        EasyLoginActivity entry = Robolectric.buildActivity(EasyLoginActivity.class).setup().get();
        entry.findViewById(R.id.tv_easy_more).performClick();
        entry.findViewById(R.id.more_platform_wechat).performClick();
        // With no sign-in account set, tapping the platform reports a cancelled authorisation.
        assertEquals(app.getString(R.string.authorization_cancel), ShadowToast.getTextOfLatestToast());

        // Sets the account that the sign-in will return.
        UMShareAPI.setAccount(Map.of("uid", "wx-1", "name", "Wei", "accessToken", "t"));
        entry.findViewById(R.id.more_platform_wechat).performClick();
        // A new third-party user goes to profile setup, carrying the platform's display name.
        assertEquals("Wei", nextStarted(ProfileInitActivity.class).getStringExtra("intent_name"));
        assertEquals("wx-1", server.users.get(PrefsUtil.getString(app, "uid", ""))
                .get("c_platform_only_weixin_id").getAsString());
    }

    @Test
    public void resetCodeCountsOnlyForTheAddressItWasSentTo() throws Exception {
        JsonObject ann = account("7", "c_mail", "ann@example.com");
        JsonObject bob = account("8", "c_mail", "bob@example.com");
        EmailForgetPswActivity forget = Robolectric.buildActivity(EmailForgetPswActivity.class).setup().get();
        type(forget, R.id.et_modefine_number, "bob@example.com");
        forget.findViewById(R.id.btn_modefine_get_code).performClick();
        // Bob's code is requested first and Ann's second, so Ann's request is the latest.
        await(() -> server.accounts.codes.containsKey("bob@example.com"));
        type(forget, R.id.et_modefine_number, "ann@example.com");
        forget.findViewById(R.id.btn_modefine_get_code).performClick();
        await(() -> server.accounts.codes.containsKey("ann@example.com"));

        // the address is changed back, with the code of that address
        type(forget, R.id.et_modefine_number, "bob@example.com");
        type(forget, R.id.activity_modefine_msgcode, server.accounts.codes.get("bob@example.com"));
        type(forget, R.id.forget_password1, "newpass1");
        type(forget, R.id.forget_password2, "newpass1");
        forget.findViewById(R.id.btn_modefine_ok).performClick();
        // Bob's own code is still refused once Ann's code has been requested after it, and neither
        // password changes.
        awaitToast(R.string.code_wrong_try_again);
        assertEquals("secret1", ann.get("c_password").getAsString());
        assertEquals("secret1", bob.get("c_password").getAsString());
    }

    @Test
    public void thirdPartyAccountWithFractionalWeightSignsIn() throws Exception {
        JsonObject user = account("9", "c_platform_only_weixin_id", "wx-2");
        // A fractional weight exercises the number conversion during sign-in.
        user.addProperty("c_weight", "65.5");
        UMShareAPI.setAccount(Map.of("uid", "wx-2", "name", "Wei", "accessToken", "t"));
        EasyLoginActivity entry = Robolectric.buildActivity(EasyLoginActivity.class).setup().get();
        entry.findViewById(R.id.tv_easy_more).performClick();
        entry.findViewById(R.id.more_platform_wechat).performClick();
        nextStarted(HomeActivity.class);
        // 65.5 is truncated to 65, not rounded to 66, both in the int setting and in the stored
        // text.
        assertEquals(65, new AppPreferences(app).getWeight());
        assertEquals("65", PrefsUtil.getString(app, "weight", ""));
    }
}
