/*
 * The app's start command on this host (see README): Robolectric stands in for the phone. It starts
 * the backend stand-in (server.BackendServer) and the watch stand-in (watch.FakeWatch), points
 * WatchUtils.baseUrl at the server, launches SplashActivity as the launcher icon would, follows every
 * screen the app starts to the one the user lands on, prints that screen's visible texts and writes
 * its screenshot. -Dapp.user=fresh (the first start: the agreement), new (default: agreed, not signed
 * in: the entry screen) or known (an account the app is signed in to, with its watch: home);
 * -Dapp.screenshot=<absolute png path> (default target/screen.png of the project).
 */
package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melrenia.yxdwatch.SplashActivity;
import com.melrenia.yxdwatch.service.BleService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import app.store.AppPreferences;
import app.store.UserSettings;
import app.util.WatchUtils;
import server.BackendServer;
import util.PrefsUtil;
import watch.FakeWatch;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    private static final String MAC = "C0:11:22:33:44:55";

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BackendServer server = new BackendServer(0).start();
        WatchUtils.baseUrl = server.url();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.READ_PHONE_STATE);
        ShadowEnvironment.addExternalDir("external");
        FakeWatch watch = new FakeWatch(MAC).placeIn(BluetoothAdapter.getDefaultAdapter());
        watch.steps = 6420;
        watch.calories = 250;
        watch.distance = 4600;
        watch.sleepMinutes = 430;
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        IBinder binder = Robolectric.buildService(BleService.class).create().get().onBind(new Intent(app, BleService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BleService.class), binder);
        String mode = System.getProperty("app.user", "new");
        new AppPreferences(app).setAgreementAccepted(!mode.equals("fresh"));
        if (mode.equals("known")) {
            JsonObject user = new JsonObject();
            for (String[] field : new String[][]{{"c_uid", "10001"}, {"c_name", "demo@example.com"},
                    {"c_nick", "Demo"}, {"c_password", "demo123"}, {"c_height", "172"}, {"c_weight", "66"},
                    {"c_ydmb", "8000"}}) {
                user.addProperty(field[0], field[1]);
            }
            server.users.put("10001", user);
            PrefsUtil.putString(app, "uid", "10001");
            PrefsUtil.putString(app, "username", "Demo");
            new AppPreferences(app).setLoggedIn(true);
            new UserSettings(app).setBraceletMac(MAC);
        }

        Activity screen = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).setClass(app, SplashActivity.class)).setup().get();
        for (int quiet = 0; quiet < 40; quiet++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(50);
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                screen = Robolectric.buildActivity(type, next).setup().get();
                System.out.println("[start] -> " + type.getSimpleName());
                quiet = 0;
            }
        }

        StringBuilder texts = new StringBuilder();
        collect(screen.getWindow().getDecorView(), texts);
        System.out.println("[start] landed on " + screen.getClass().getSimpleName() + "\n[start] texts:" + texts);
        View root = screen.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        File file = new File(System.getProperty("app.screenshot",
                new File(System.getProperty("basedir", "."), "target/screen.png").getPath())).getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[start] screenshot " + file);
        server.stop();
    }

    /** The texts of the views the user can see, in layout order. */
    private static void collect(View view, StringBuilder texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n[start]   ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
