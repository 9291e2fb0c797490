package com.renlenex.app;

import static com.renlenex.app.JobUi.row;
import static com.renlenex.app.JobUi.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import com.renlenex.app.activity.MainActivity;
import com.renlenex.app.utils.YouyubeDownloader;
import java.time.Duration;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The settings rows, with the data layer under them: the fan page row is a DataManager request that the
 * fragment's callback fills, from the server and then, with the server gone, from the cache; a page that neither
 * has gets a miss-connect.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {
    @BeforeClass
    public static void server() throws Exception {
        AppRunner.startServer();
    }

    @Test
    public void settingsRows() throws Exception {
        MainActivity a = AppRunner.launch(null).get();
        // the account an earlier YouTube import signed in with
        a.getSharedPreferences("SETTING", Context.MODE_PRIVATE).edit().putString("ACCOUNT_NAME", "member@gmail.com").commit();
        View burger = a.findViewById(R.id.actionBarLeftGroup);
        burger.performClick(); // log in
        AppRunner.settle(1000);
        burger.performClick(); // my page
        AppRunner.settle(1000);
        openSettings(a);
        assertEquals("Test Member", text(row(a, "facebook_login"), R.id.title_text));
        assertEquals("member@example.com", text(row(a, "facebook_logout"), R.id.content_text));
        assertEquals("RenleNex", text(row(a, "renleNex_fans"), R.id.title_text));
        assertEquals("音樂、歌單與專輯推薦。", text(row(a, "renleNex_fans"), R.id.content_text));

        shadowOf(a).clearNextStartedActivities();
        row(a, "renleNex_fans").performClick();
        assertEquals("http://www.facebook.com/sample.fanpage", shadowOf(a).getNextStartedActivity().getDataString());
        row(a, "proposal").performClick();
        Intent mail = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"feedback@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains("4.5.14"));
        row(a, "privacy_policy").performClick();
        Intent policy = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertEquals("https://policy.example/privacy_policy.html", policy.getDataString());

        assertEquals("member@gmail.com", text(row(a, "youtube_logout"), R.id.content_text));
        row(a, "youtube_logout").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, row(a, "youtube_logout").findViewById(R.id.frame_layout).getLayoutParams().height);
        assertFalse(YouyubeDownloader.getInstance(a).isLogin());

        // the server gone: the same fan page request is answered from the cache
        stub.server.StubServer.stop();
        a.onBackPressed();
        AppRunner.settle(1000);
        openSettings(a);
        assertEquals("音樂、歌單與專輯推薦。", text(row(a, "renleNex_fans"), R.id.content_text));

        // the news feed, never loaded, is in neither: a miss-connect
        a.onBackPressed();
        a.onBackPressed();
        AppRunner.settle(1000);
        for (View tab : a.findViewById(R.id.fragmentIndicator).getTouchables())
            if (tab instanceof TextView && ((TextView) tab).getText().equals(a.getString(R.string.newsfeed))) tab.performClick();
        AppRunner.settle(3000);
        assertTrue(ShadowToast.showedToast(a.getString(R.string.not_network)));
    }

    private static void openSettings(MainActivity a) throws InterruptedException {
        shadowOf(a).clickMenuItem(R.id.action_setting);
        AppRunner.settle(3000);
    }
}
