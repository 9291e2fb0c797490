/*
 * Walks a logged-in member first through another member's page and then through their own,
 * checking the title, the tab strip, the follower and following counts and the lists against what
 * the test server holds. The MemberSteps helpers tap, pick tabs and settle the app after each
 * action, and ask calls the server directly with the app's token, both to add playlists and
 * collections and to confirm a follow. The DeviceAccounts shadow answers the account request of
 * the YouTube tab without any picker screen. The single test runs in order, and each section
 * relies on the login, server data and device account left by the sections before it.
 */
package com.renlenex.app;

import static com.renlenex.app.JobUi.all;
import static com.renlenex.app.JobUi.texts;
import static com.renlenex.app.MemberSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;
import com.renlenex.app.activity.MainActivity;
import com.renlenex.app.adapter.NewsFeedAdapter;
import com.renlenex.app.database.FavoriteDataBase;
import com.renlenex.app.pojo.Favorite;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;

/** Another member's page and my own, with their counts, follow button and tabs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp", shadows = MemberPageJobTest.DeviceAccounts.class)
public class MemberPageJobTest {
    /** The device's account picker: with one account of the type, its token is asked for at once. */
    @Implements(AccountManager.class)
    public static class DeviceAccounts extends ShadowAccountManager {
        @Implementation
        protected AccountManagerFuture<Bundle> getAuthTokenByFeatures(String type, String tokenType, String[] features,
                Activity activity, Bundle addOptions, Bundle options, AccountManagerCallback<Bundle> callback, Handler handler) {
            // Takes the first account of the type, so an account has to be added before the
            // YouTube tab asks for one; with none, the index would throw.
            return getAuthToken(getAccountsByType(type)[0], tokenType, options, activity, callback, handler);
        }
    }

    /**
     * The server starts once for the class; the follow and the collections the test makes stay on
     * it from one step to the next.
     */
    @BeforeClass
    public static void server() throws Exception {
        AppRunner.startServer();
    }

    @Test
    public void memberPages() throws Exception {
        MainActivity a = launchAndLogin();
        View root = a.getWindow().getDecorView();
        // Tab 2 of the home strip holds the news feed, whose row showing 小明 opens that member's
        // page.
        tab(a, 2, 3000);
        click(text(list(root, NewsFeedAdapter.class), "小明"), 4000);
        assertEquals("小明", ((TextView) a.findViewById(R.id.titleView)).getText().toString());
        // Another member's page shows three tabs; the own page checked later adds a fourth.
        assertEquals(Arrays.asList("我的歌單", "收藏的專輯", "我的精選"), tabs(root));
        assertEquals(Arrays.asList("2", "1"), counts(root));
        assertEquals(Arrays.asList("通勤歌單"), texts(root, R.id.tv_album_name));
        // The follow button turns into its 取消追蹤 state, and the followers count goes from 2 to 3.
        click(shown(root, R.id.buttonUserTracking), 3000);
        assertEquals("取消追蹤", ((TextView) shown(root, R.id.buttonUserTracking)).getText().toString());
        assertEquals(Arrays.asList("3", "1"), counts(root));
        // Checks that the follow reached the server, not only the button.
        assertTrue(ask("GET", "/userProfile/1001", null).contains("\"followed\":true"));

        a.onBackPressed();
        AppRunner.settle(1000);
        // These are added before the own page opens, so that the page loads them when it is built.
        ask("POST", "/userAlbum/ua-je", new JSONObject("{\"name\":\"Road Trip\",\"songs\":[{\"vid\":\"vid01\"}]}"));
        ask("POST", "/album/al01/collect", null);
        ask("POST", "/album/al02/collect", null);
        // Once logged in, the burger opens the member's own page.
        burger(a, 4000);
        assertEquals(Arrays.asList("我的歌單", "收藏的專輯", "我的精選", "兌換的音樂"), tabs(root));
        assertEquals(Arrays.asList("0", "1"), counts(root));
        assertEquals(Arrays.asList("Road Trip"), texts(root, R.id.tv_album_name));
        assertEquals(Arrays.asList("1 首歌"), texts(root, R.id.tv_count));

        // the YouTube account on the device, as its account manager has it
        AccountManager am = AccountManager.get(a);
        Account account = new Account("member@gmail.com", "com.google");
        am.addAccountExplicitly(account, null, null);
        // The token is set for the exact scope string, so the token request through DeviceAccounts
        // returns it.
        am.setAuthToken(account, "oauth2:https://gdata.youtube.com", "yt-token");
        System.setProperty("stub.pageSize", "1"); // its YouTube answers one playlist or video a page
        tab(a, 2, 2000);
        click(shown(root, R.id.favoriteAlbum_Button), 3000);
        // Each call moves the main looper clock 2 s and settles, and the two rounds give the later
        // one-item pages time to load.
        later(a, 3000);
        later(a, 3000);
        // Cleared right away so that later requests get full pages.
        System.clearProperty("stub.pageSize");
        assertEquals(Arrays.asList("Workout", "My liked videos"), texts(youtube(root), R.id.tv_album_name));
        assertEquals(Arrays.asList("2 首歌", "3 首歌"), texts(youtube(root), R.id.tv_count));

        tab(a, 1, 2000);
        RecyclerView collected = shown(root, R.id.recycler_view);
        assertEquals(Arrays.asList("晴天", "海邊"), texts(collected, R.id.name));
        View row = collected.getChildAt(0);
        // The middle of the first row, in the list's own coordinates.
        float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        collected.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holds the press by running main-looper tasks until the long-press timeout plus 50 ms has
        // passed, so the long press fires and starts the drag.
        while (SystemClock.uptimeMillis() < t + ViewConfiguration.getLongPressTimeout() + 50)
            shadowOf(Looper.getMainLooper()).runOneTask();
        // A 100 ms vibration shows that the long press was taken.
        assertEquals(100, shadowOf((Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        // Twenty moves of 10 px drag the row 200 px down, past the second row.
        for (int i = 1; i <= 20; i++)
            collected.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y + i * 10, 0));
        collected.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y + 200, 0));
        AppRunner.settle(2000);
        List<String> stored = new ArrayList<String>();
        for (Favorite f : new FavoriteDataBase(a).findData("")) stored.add(f.getName());
        // The drop swaps the two albums: the stored favorites now read 海邊 and then 晴天, and the
        // list shows the same order.
        assertEquals(Arrays.asList("海邊", "晴天"), stored);
        assertEquals(stored, texts(collected, R.id.name));

        // a collection longer than the screen slides my header up as it scrolls
        for (String id : new String[]{"al03", "al04", "al05", "th01", "th02", "sg01", "sg02", "sg03", "ra01"})
            ask("POST", "/album/" + id + "/collect", null);
        // Leaving the page and opening it again makes it load the longer collection.
        a.onBackPressed();
        AppRunner.settle(1000);
        burger(a, 4000);
        tab(a, 1, 2000);
        View header = shown(root, R.id.viewUser);
        int height = header.getHeight();
        collected = shown(root, R.id.recycler_view);
        collected.scrollBy(0, 40);
        // Two scrolls of 40 px each.
        collected.scrollBy(0, 40);
        AppRunner.settle(500);
        assertTrue(header.getHeight() < height);
    }

    /** The YouTube tab's list (the playlists tab leaves the list of that id in the shared layout empty). */
    private static View youtube(View root) {
        // Picks the shown list with that id that has an adapter, since the playlists tab also
        // holds a list with that id but without one.
        for (RecyclerView r : all(root, RecyclerView.class))
            if (r.getId() == R.id.recyclerView && r.isShown() && r.getAdapter() != null) return r;
        throw new AssertionError("no YouTube list");
    }

    private static List<String> tabs(View root) {
        List<String> out = new ArrayList<String>();
        // Tab titles in their order in the shown strip.
        for (TextView v : all(shown(root, R.id.fragmentIndicator), TextView.class)) out.add(v.getText().toString());
        return out;
    }

    /** Followers, then following. */
    private static List<String> counts(View root) {
        // Fails if either count view is not shown.
        return Arrays.asList(((TextView) shown(root, R.id.textViewUserCountFans)).getText().toString(),
                ((TextView) shown(root, R.id.textViewUserCountFollowing)).getText().toString());
    }
}
