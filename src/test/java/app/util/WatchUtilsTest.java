/*
 * Tests the network calls of WatchUtils end to end against a local backend. Each test checks what
 * the server stored, the shared preferences, the views passed in and the latest toast. The
 * fixture's server already holds user 42, and the calls act for that account without taking a uid
 * argument. The last test instead points baseUrl at a plain HTTP server to reach the
 * unreadable-reply path.
 */
package app.util;

import static com.melrenia.yxdwatch.setting.SettingsFixture.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melrenia.yxdwatch.R;
import com.melrenia.yxdwatch.application.BaseApplication;
import com.melrenia.yxdwatch.setting.SettingsFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import server.BackendServer;
import util.PrefsUtil;

/** WatchUtils' own server calls, through RequestSender and Volley, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WatchUtilsTest {

    private BackendServer server;
    private BaseApplication app;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = SettingsFixture.startServer();
        // Seeds a known old name so that a change shows up on the server.
        server.users.get("42").addProperty("c_name", "old name");
        app = BaseApplication.getInstance();
        // A real activity is needed to host the dialog and text views that the calls update.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String toast() {
        // Toasts arrive asynchronously, so tests wait until this is non-null before asserting.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void nicknameChangeIsKeptByServerAndShown() throws Exception {
        Dialog dialog = new Dialog(activity);
        dialog.show();
        TextView name = new TextView(activity);
        WatchUtils.changeNickname(activity, "Lena", dialog, name);
        await(() -> toast() != null);

        assertEquals(app.getString(R.string.change_ok), toast());
        // One success updates four places: the server record, the stored username, the TextView
        // passed in, and the dialog, which is dismissed.
        assertEquals("Lena", server.users.get("42").get("c_name").getAsString());
        assertEquals("Lena", PrefsUtil.getString(app, "username", ""));
        assertEquals("Lena", name.getText().toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void nicknameChangeForUnknownAccountShowsFailure() throws Exception {
        // Switches the stored uid to 7, an account the server answers with a failure.
        PrefsUtil.putString(app, "uid", "7");
        TextView name = new TextView(activity);
        name.setText("old name");
        WatchUtils.changeNickname(activity, "Lena", new Dialog(activity), name);
        await(() -> toast() != null);

        assertEquals(app.getString(R.string.change_defeat), toast());
        // On failure nothing local changes: the view keeps its text and no username is stored.
        assertEquals("old name", name.getText().toString());
        assertEquals("", PrefsUtil.getString(app, "username", ""));
    }

    @Test
    public void nicknameChangeWithServerDownShowsNetworkError() throws Exception {
        // Stopping the server before the call makes it a connection failure, which shows the
        // generic network toast.
        server.stop();
        WatchUtils.changeNickname(activity, "Lena", new Dialog(activity), new TextView(activity));
        await(() -> toast() != null);

        assertEquals(app.getString(R.string.net_worse_try_again), toast());
    }

    @Test
    public void warmTipComesFromServer() throws Exception {
        TextView tip = new TextView(activity);
        WatchUtils.loadWarmTip("sleep", tip);
        // Waits for any text, then checks that it matches the server's tip for the same key.
        await(() -> tip.getText().length() > 0);

        assertEquals(server.tips.getProperty("sleep"), tip.getText().toString());
    }

    @Test
    public void sportUploadIsKeptByServer() throws Exception {
        WatchUtils.uploadSportData("m1", "2026-12-01 08:00", "2026-12-01 08:30", "1200", "0.9", "65",
                "1800", "110", "150", "Park Road", "1", "31.2", "121.4",
                "1", "2", "3", "4", "5", "6", "7");
        await(() -> !server.sportRecords.isEmpty());

        // The server keeps the session under mData, with the first value at data_array[0], and the
        // place under pData.
        JsonObject session = server.sportRecords.get(0).getAsJsonArray("mData").get(0).getAsJsonObject();
        assertEquals("42", session.get("c_uid").getAsString());
        assertEquals("1200", session.getAsJsonArray("data_array").get(0).getAsJsonObject().get("c_value").getAsString());
        assertEquals("Park Road", server.sportRecords.get(0).getAsJsonArray("pData").get(0).getAsJsonObject()
                .get("c_address").getAsString());
    }

    @Test
    public void answerThatCannotBeReadShowsNetworkError() throws Exception {
        // a server that answers in plain text, not with the encrypted result the app reads
        HttpServer plain = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // The context at / answers every path, including the /zh prefix added to baseUrl.
        plain.createContext("/", exchange -> {
            byte[] answer = "{\"result\":\"not encrypted\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        plain.start();
        try {
            // baseUrl is a static field, so this redirect holds until something assigns it again.
            WatchUtils.baseUrl = "http://127.0.0.1:" + plain.getAddress().getPort() + "/zh";
            WatchUtils.changeNickname(activity, "Lena", new Dialog(activity), new TextView(activity));
            await(() -> toast() != null);
            // A 200 reply that is not the expected encrypted result is reported the same way as a
            // network failure.
            assertEquals(app.getString(R.string.net_worse_try_again), toast());
        } finally {
            // Stopping with no delay releases the port before the next test runs.
            plain.stop(0);
        }
    }
}
