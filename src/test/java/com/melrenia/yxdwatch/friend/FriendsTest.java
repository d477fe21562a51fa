/*
 * Exercises the friend ranking, search, request, contacts, friend page and rank history screens
 * against a BackendServer whose in-memory collections (users, healthReports, healthData, friends)
 * are seeded per test and inspected afterwards. setUp points WatchUtils.baseUrl at the server,
 * adds three users with a step report for today, and stores uid 42 so screens act as that user.
 * Helpers build the ranking fragment in a plain FragmentActivity, follow a click to the activity
 * it starts and build that, and read TextViews in list rows. Tests wait for screen state with
 * SettingsFixture.await and settle the looper with idle instead of assuming when a reply lands.
 * Some tests hold the server's monitor to keep a request pending while the UI is driven.
 */
package com.melrenia.yxdwatch.friend;

import static com.melrenia.yxdwatch.setting.SettingsFixture.await;
import static com.melrenia.yxdwatch.setting.SettingsFixture.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melrenia.yxdwatch.R;
import com.melrenia.yxdwatch.healthy.heart.HeartHistoryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.List;

import app.store.UserSettings;
import app.util.DateUtils;
import app.util.WatchUtils;
import server.BackendServer;
import util.PrefsUtil;

/** The friend screens with the backend stand-in: me (42), Ann (7) and Bob (9). */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 asks for any free port; url() then gives the address the screens must use.
        server = new BackendServer(0).start();
        // baseUrl is static, so it must point at this test's server before any screen is built.
        WatchUtils.baseUrl = server.url();
        user("42", "Me", "13800000042", 5000);
        user("7", "Ann", "13800000007", 3000);
        user("9", "Bob", "13800000009", 9000);
        // The stored uid decides which user every screen acts for; the request test later switches
        // it to 7 to act as Ann.
        PrefsUtil.putString(app, "uid", "42");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void rankingShowsFriendsInStepOrderAndLikeReachesServer() throws Exception {
        // One link is from 42 and the other to 42, so links in either direction make a friend: the
        // ranking holds all three users.
        befriend("42", "7");
        befriend("9", "42");
        ListView list = rankingList(ranking().get());

        // Rows run by today's steps, highest first: Bob 9000, Me 5000, Ann 3000, so the header
        // shows 5000 steps at rank 2.
        assertEquals("Bob", rowText(list, 0, R.id.tv_friend_rank_name));
        assertEquals("Me", rowText(list, 1, R.id.tv_friend_rank_name));
        assertEquals("3000", rowText(list, 2, R.id.tv_friend_rank_steps));
        assertEquals("5000", text(list.getRootView(), R.id.tv_friend_my_step));
        assertEquals("2", text(list.getRootView(), R.id.tv_friend_my_rank));
        // Row 2 is Ann; the like count becomes 1 and the server records the like keyed by today's
        // date, liker 42 and liked 7.
        list.getChildAt(2).findViewById(R.id.rl_friend_rank_item_like).performClick();
        await(() -> "1".equals(rowText(list, 2, R.id.tv_friend_rank_item_like)));
        assertTrue(server.friends.likes.contains(LocalDate.now() + "|42|7"));

        list.getRootView().findViewById(R.id.iv_friend_search).performClick();
        // The search popup is a separate window, so it is taken as the last view
        // WindowManagerGlobal holds.
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        View popup = windows.get(windows.size() - 1);
        EditText box = popup.findViewById(R.id.edit_search);
        box.setText("An");
        // Only Ann of the three matches "An", so one result shows and the no-data layout stays
        // hidden.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView found = popup.findViewById(R.id.lv_search_result);
        assertEquals(1, found.getAdapter().getCount());
        assertEquals(View.GONE, popup.findViewById(R.id.null_data_layout_seek_friend).getVisibility());
    }

    @Test
    public void searchedUserGetsRequestAndAcceptingMakesFriends() throws Exception {
        AddAndSearchActivity search = Robolectric.buildActivity(AddAndSearchActivity.class).setup().get();
        EditText box = search.findViewById(R.id.edit_friend_search);
        box.setText("Ann");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView results = search.findViewById(R.id.lv_search_listview);
        await(() -> results.getAdapter() != null && results.getAdapter().getCount() == 1);
        // Lets pending main-thread work, such as laying out the rows, run before a row is clicked.
        idle();
        results.getChildAt(0).findViewById(R.id.rl_search_friend_status).performClick();
        await(() -> app.getString(R.string.already_issued).equals(rowText(results, 0, R.id.tv_search_friend_status)));

        // The same server keeps the request, so rebuilding the screen with uid 7 shows it to Ann
        // as one pending new friend.
        PrefsUtil.putString(app, "uid", "7");
        AddAndSearchActivity asAnn = Robolectric.buildActivity(AddAndSearchActivity.class).setup().get();
        await(() -> "1".equals(text(asAnn.getWindow().getDecorView(), R.id.add_friend_size)));
        NewFriendActivity newFriends = open(asAnn, R.id.lin_add_new_from_contact, NewFriendActivity.class);
        ListView requests = newFriends.findViewById(R.id.new_friend_list);
        await(() -> requests.getChildCount() == 1);
        assertEquals("Me", rowText(requests, 0, R.id.tv_new_friend_name));
        // Tapping the request accepts it; the screen finishes with the already-added toast and the
        // stored friendship's state becomes "1".
        requests.getChildAt(0).performClick();
        await(newFriends::isFinishing);
        assertEquals(app.getString(R.string.already_added), ShadowToast.getTextOfLatestToast());
        assertEquals("1", server.friends.friendships.get(0).get("c_state").getAsString());
    }

    @Test
    public void contactsSplitIntoJoinedAndInvited() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Registers PhoneBook under the contacts authority so the screen's contact query reaches
        // it.
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new PhoneBook());
        ContactFriendActivity contacts = Robolectric.buildActivity(ContactFriendActivity.class).setup().get();
        ListView joined = contacts.findViewById(R.id.lv_contact_join_listview);
        await(() -> joined.getAdapter() != null);
        idle();

        // Only Annie's number belongs to a registered user, so the joined list shows one row with
        // the account name Ann and the contact name in parentheses.
        assertEquals(1, joined.getAdapter().getCount());
        assertEquals("Ann", rowText(joined, 0, R.id.tv_contact_username));
        assertEquals("(Annie)", rowText(joined, 0, R.id.tv_contact_join_name));
        contacts.findViewById(R.id.tv_contact_invite_bengxin).performClick();
        ListView invited = contacts.findViewById(R.id.lv_search_contact_listview);
        idle();
        assertEquals(1, invited.getAdapter().getCount());
        assertEquals("Zoe", rowText(invited, 0, R.id.tv_contact_friend_name));
        invited.getChildAt(0).findViewById(R.id.rl_contact_status).performClick();
        // Confirming the invite must reach the server, which stores Zoe's number as the invite's
        // destination mobile.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> app.getString(R.string.send_email_ok).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("13900000000", server.friends.invites.get(0).get("c_des_mobile").getAsString());
    }

    @Test
    public void friendsPageShowsTheirDayAndDeletingEndsFriendship() throws Exception {
        befriend("42", "7");
        JsonObject measurement = new JsonObject();
        measurement.addProperty("c_uid", "7");
        // A heart reading for Ann taken today, which her page should show as 72.
        measurement.addProperty("c_date", DateUtils.getToday() + " 08:00:00");
        measurement.addProperty("c_heart", "72");
        server.healthData.add(measurement);
        ActivityController<FragmentActivity> home = ranking();
        ListView list = rankingList(home.get());
        // Only 42 and 7 are linked, so the rows are Me then Ann and position 1 opens Ann's page.
        list.performItemClick(list.getChildAt(1), 1, 1);
        FriendRankInfoActivity page = Robolectric.buildActivity(FriendRankInfoActivity.class,
                shadowOf(home.get()).getNextStartedActivity()).setup().get();
        await(() -> "72".equals(text(page.getWindow().getDecorView(), R.id.friend_healthy_heart)));

        assertEquals("Ann", text(page.getWindow().getDecorView(), R.id.public_head_title));
        assertEquals("3000", text(page.getWindow().getDecorView(), R.id.tv_friend_info_steps));
        // The sleep field is checked against 30, the value the page shows for the c_sleep of 450
        // every report carries.
        assertEquals("30", text(page.getWindow().getDecorView(), R.id.tv_friend_sleep_second));
        HeartHistoryActivity history = open(page, R.id.friend_healthy_heart_rela, HeartHistoryActivity.class);
        assertEquals("7", history.getIntent().getStringExtra("HealthyUID"));
        // This confirmation is a support-library AlertDialog, unlike the platform dialogs
        // elsewhere, so it needs its own cast.
        page.findViewById(R.id.bton_friendinfo_delete).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(page::isFinishing);
        assertTrue(server.friends.friendships.isEmpty());
        // Pausing and resuming the ranking makes it reload, and with the friendship gone it shows
        // the add-a-friend text.
        home.pause().resume();
        await(() -> app.getString(R.string.rank_no_friend_add).equals(text(list.getRootView(), R.id.tv_friend_rank_frag)));
    }

    @Test
    public void emptyRankHistoryShowsTextThatRetries() throws Exception {
        FriendRecordActivity records = Robolectric.buildActivity(FriendRecordActivity.class).setup().get();
        TextView empty = records.findViewById(R.id.tv_friend_record_nodata);
        await(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.no_data), empty.getText().toString());

        // A report for yesterday gives the history one entry once the empty text is tapped to
        // retry the load.
        report("42", LocalDate.now().minusDays(1).toString(), 6000);
        empty.performClick();
        await(() -> empty.getVisibility() == View.GONE);
        android.support.v7.widget.RecyclerView list = records.findViewById(R.id.recycleView_friend_record);
        assertEquals(1, list.getAdapter().getItemCount());
    }

    /** The ranking tab in a plain support FragmentActivity, as HomeActivity holds it. */
    private static ActivityController<FragmentActivity> ranking() {
        // commitNow attaches the fragment synchronously, so its views exist as soon as this
        // returns.
        ActivityController<FragmentActivity> home = Robolectric.buildActivity(FragmentActivity.class).setup();
        home.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new FriendRankFragment()).commitNow();
        return home;
    }

    /**
     * Waits until the ranking has an adapter, then idles so its rows are laid out before callers
     * read them.
     */
    private static ListView rankingList(Activity home) throws InterruptedException {
        ListView list = home.findViewById(R.id.lv_friends_my);
        await(() -> list.getAdapter() != null);
        idle();
        return list;
    }

    /**
     * Stores the user keyed by uid and adds a report for today with the given steps.
     */
    private void user(String uid, String name, String mobile, int steps) {
        JsonObject user = new JsonObject();
        user.addProperty("c_nick", name);
        user.addProperty("c_mobile", mobile);
        server.users.put(uid, user);
        report(uid, DateUtils.getToday(), steps);
    }

    /**
     * Every report carries the same c_sleep of 450; only date and steps vary.
     */
    private void report(String uid, String date, int steps) {
        JsonObject report = new JsonObject();
        report.addProperty("c_uid", uid);
        report.addProperty("c_date", date);
        report.addProperty("c_step", String.valueOf(steps));
        report.addProperty("c_sleep", "450");
        server.healthReports.add(report);
    }

    /**
     * The id joins both uids, so befriend("42", "7") gives "427"; state "1" is what an accepted
     * request holds in the request test.
     */
    private void befriend(String src, String des) {
        JsonObject link = new JsonObject();
        link.addProperty("c_fid", src + des);
        link.addProperty("c_src_uid", src);
        link.addProperty("c_des_uid", des);
        link.addProperty("c_state", "1");
        server.friends.friendships.add(link);
    }

    /** A phone book with Ann's number (as "Annie") and Zoe, who is not registered. */
    public static class PhoneBook extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Columns follow whatever projection the screen asks for, and MatrixCursor.addRow
            // throws if a row's length differs from the column count, so the screen must request
            // exactly four columns in this order.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[] {"Annie", "13800000007", 0, 1});
            cursor.addRow(new Object[] {"Zoe", "13900000000", 0, 2});
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Clicks the view, checks that the next started activity is the expected class, and builds it
     * from that same intent so its extras carry over.
     */
    private static <T extends Activity> T open(Activity from, int viewId, Class<T> screen) {
        from.findViewById(viewId).performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Returns null while the row is not laid out yet, so await conditions keep polling instead of
     * throwing.
     */
    private static String rowText(ListView list, int row, int id) {
        return list.getChildCount() <= row ? null : text(list.getChildAt(row), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void tappingAnEarlierHitWhileSearchingAgainRequestsThatUser() throws Exception {
        AddAndSearchActivity search = Robolectric.buildActivity(AddAndSearchActivity.class).setup().get();
        EditText box = search.findViewById(R.id.edit_friend_search);
        ListView results = search.findViewById(R.id.lv_search_listview);
        box.setText("Ann");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(() -> "Ann".equals(rowText(results, 0, R.id.tv_search_friend_name)));
        synchronized (server) { // the new search is still out when the user taps a row of the earlier one
            box.setText("Bob");
            box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            // The tap lands on the row still showing Ann from the earlier search, so the request
            // must go to uid 7 even after Bob's results replace the list.
            results.getChildAt(0).findViewById(R.id.rl_search_friend_status).performClick();
        }
        await(() -> "Bob".equals(rowText(results, 0, R.id.tv_search_friend_name)));
        await(() -> server.friends.friendships.size() == 1);
        assertEquals("7", server.friends.friendships.get(0).get("c_des_uid").getAsString());
    }

    @Test
    public void searchingTheRankingOfflineFindsNoFriend() throws Exception {
        // With no active network the ranking shows the retry text and loads no friends.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        FragmentActivity home = ranking().get();
        assertEquals(app.getString(R.string.net_worse_try_again), text(home.getWindow().getDecorView(), R.id.tv_friend_rank_frag));
        home.findViewById(R.id.iv_friend_search).performClick();
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        View popup = windows.get(windows.size() - 1);
        EditText box = popup.findViewById(R.id.edit_search);
        box.setText("An");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // With no friends loaded, a search that would match Ann online shows the no-data layout.
        assertEquals(View.VISIBLE, popup.findViewById(R.id.null_data_layout_seek_friend).getVisibility());
    }

    @Test
    public void friendsPageWithoutDistanceShowsTheRestOfTheDay() throws Exception {
        // Unit type 0 is stored before the page opens, and its sleep fields must still fill in.
        new UserSettings(app).setUnitType(0);
        Intent ann = new Intent(app, FriendRankInfoActivity.class).putExtra("friend_uid", "7");
        View miles = Robolectric.buildActivity(FriendRankInfoActivity.class, ann).setup().get().getWindow().getDecorView();
        await(() -> "30".equals(text(miles, R.id.tv_friend_sleep_second)));
        // With no reports left the page has no day data, and the sleep hour field shows the
        // placeholder.
        server.healthReports.clear();
        View noDay = Robolectric.buildActivity(FriendRankInfoActivity.class, ann).setup().get().getWindow().getDecorView();
        await(() -> "- -".equals(text(noDay, R.id.tv_friend_sleep_hour)));
    }

    /** The server stand-in answers nothing while its lock is held, so each screen stops with its request out. */
    @Test
    public void screensLeftWhileLoadingFinishTheLoad() throws Exception {
        befriend("42", "7");
        report("42", LocalDate.now().minusDays(1).toString(), 6000);
        ActivityController<FriendRecordActivity> records;
        synchronized (server) {
            // Built and stopped while the lock is held, so the screen is stopped before its
            // request can return.
            records = Robolectric.buildActivity(FriendRecordActivity.class).setup().pause().stop();
        }
        // The loading dialog closes only once the reply has been handled, even though the screen
        // was stopped meanwhile.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        android.support.v7.widget.RecyclerView list = records.restart().resume().get().findViewById(R.id.recycleView_friend_record);
        assertEquals(1, list.getAdapter().getItemCount());

        Intent ann = new Intent(app, FriendRankInfoActivity.class).putExtra("friend_uid", "7");
        ActivityController<FriendRankInfoActivity> page;
        synchronized (server) {
            page = Robolectric.buildActivity(FriendRankInfoActivity.class, ann).setup().pause().stop();
        }
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("3000", text(page.restart().resume().get().getWindow().getDecorView(), R.id.tv_friend_info_steps));

        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new PhoneBook());
        // Runs AsyncTasks inline on the calling thread, so the contacts screen's background work
        // happens within setup.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ActivityController<ContactFriendActivity> contacts;
        synchronized (server) {
            contacts = Robolectric.buildActivity(ContactFriendActivity.class).setup().pause().stop();
        }
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        ListView invited = contacts.restart().resume().get().findViewById(R.id.lv_search_contact_listview);
        // After restart the invite list must hold the one unregistered contact, showing the load
        // finished while the screen was stopped.
        assertEquals(1, invited.getAdapter().getCount());
    }

}
