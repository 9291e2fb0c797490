/*
 * Drives the app end to end against the test server: the burger logs in, the first home article
 * opens, it is shared to Facebook, and one of its songs is shared by intent. The text of that song
 * share is then turned back into a deep-link intent and delivered to the running activity, which
 * must build a deep-link playlist and start playing. The second half needs the share text from the
 * first, so the steps must run in this order.
 */
package com.renlenex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import com.renlenex.app.activity.MainActivity;
import com.renlenex.app.adapter.ArticleListAdapter;
import com.renlenex.app.pojo.PlayList;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Share a song and an article, then open the shared link, which plays the song. */
@RunWith(RobolectricTestRunner.class)
public class ShareJobTest {
    @BeforeClass
    public static void server() throws Exception {
        AppRunner.startServer();
    }

    @Test
    public void shareThenOpenTheLink() throws Exception {
        // Every data source reports a 1000 ms length with no preparation delay, so whatever URL
        // the player gets can prepare and isMediaPlaying can turn true.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0)); // the device plays what it gets
        ActivityController<MainActivity> c = AppRunner.launch(null);
        MainActivity a = c.get();
        a.findViewById(R.id.actionBarLeftGroup).performClick(); // the burger logs in
        AppRunner.settle(3000);
        RecyclerView home = (RecyclerView) a.findViewById(R.id.recyclerView);
        assertTrue(home.getAdapter() instanceof ArticleListAdapter);
        home.getChildAt(1).performClick(); // the first article (0 is the banner)
        AppRunner.settle(4000);

        a.findViewById(R.id.html_fb_share).performClick();
        // SimpleFacebook.publish logs each post under this tag as "post by <id>: <feed>" instead
        // of sending it, so entry 0 is this share, the first post since launch.
        String post = ShadowLog.getLogsForTag("SimpleFacebook").get(0).msg;
        assertTrue(post, post.endsWith(": 雨天聽什麼 | 五首慢歌 | null")); // the article's title, subtitle and link

        // The share button sits three parents below the article's list; walking up finds the
        // RecyclerView so it can be scrolled to the song rows.
        RecyclerView article = (RecyclerView) a.findViewById(R.id.html_fb_share).getParent().getParent().getParent();
        // Position 2 brings the first song's row into layout, so findViewById can reach its
        // favorite button.
        article.scrollToPosition(2);
        AppRunner.settle(500);
        a.findViewById(R.id.view_video_list_item_favorite).performClick(); // the first song's add dialog
        ShadowDialog.getLatestDialog().findViewById(R.id.imageButton).performClick(); // its share button
        // The send intent is started from the application context, so it is read from the
        // application's shadow, not the activity's.
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("放空", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = sent.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("https://renlenex.example/renleNex.html?renlenex://player/play?keyword="));
        assertFalse(a.isMediaPlaying());

        // the link's page opens the app with the renlenex:// part; the system pauses the activity around a new intent
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(text.substring(text.indexOf('?') + 1)))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // Proves the manifest routes a browsable VIEW intent with this scheme to MainActivity
        // before it is delivered by hand.
        assertEquals(MainActivity.class.getName(), a.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        c.pause().newIntent(view).resume();
        AppRunner.settle(5000);
        PlayList playing = a.getVideoUrlList();
        assertEquals(PlayList.ListType.deeplink, playing.getListType());
        assertEquals("vid05", playing.getNowVideoInfo().getVid());
        assertEquals(3, playing.getNowVideoInfo().getVideoUri().size());
        assertTrue(a.isMediaPlaying());
    }
}
