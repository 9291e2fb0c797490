/*
 * Drives the whole app through Robolectric as a user would. A member profile file for 1001 is
 * written and named by the simplefb.profile property before the server starts. The test then
 * launches MainActivity and walks from the article list into an article, two of its albums, an
 * album with a YouTube playlist, a news item's link, another member's playlist and finally the
 * logged-in member's own playlist. Each step clicks a view found through the JobUi helpers and
 * then waits with until for the text or adapter rows that the background loads produce, so every
 * step depends on the screen the previous one left shown.
 */
package com.renlenex.app;

import static com.renlenex.app.JobUi.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import com.renlenex.app.activity.MainActivity;
import com.renlenex.app.adapter.ArticleAdapter;
import com.renlenex.app.adapter.ArticleListAdapter;
import com.renlenex.app.adapter.FavoriteListAdapter;
import com.renlenex.app.manager.MemberManager;
import com.renlenex.app.pojo.PlayList;
import java.io.File;
import java.nio.file.Files;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Open an article, an album, a member's playlist and my own playlist, from the launcher as a user goes.
 * The stand-in Facebook member is 1001, who owns ua01.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class ArticleJobTest {
    @BeforeClass
    public static void server() throws Exception {
        // The profile has to exist, and the property has to be set, before the app is launched,
        // because the login later in the test reads member 1001 from this file.
        File profile = File.createTempFile("member", ".properties");
        Files.write(profile.toPath(), "id=1001\nname=小明\ntoken=t1001\n".getBytes("UTF-8"));
        System.setProperty("simplefb.profile", profile.getPath());
        AppRunner.startServer();
    }

    @Test
    public void opensArticleAlbumAndPlaylists() throws Exception {
        MainActivity a = AppRunner.launch(null).get();
        on(a);
        click(row(ArticleListAdapter.class, "ar3"));
        // Waiting for the al04 row shows that the article's data has arrived; the text assertions
        // that follow would fail if they ran before it did.
        until("ar3's other albums", () -> row(ArticleAdapter.class, "al04") != null);
        for (String s : new String[]{"本週推薦|多位歌手", "三張好專輯。", "花火", "台北晚風", "晴天", "還沒有留言"})
            assertTrue(s, text().contains(s));
        // The favorite menu item collects the article, and the toast that confirms it carries the
        // article title checked just above.
        shadowOf(a).clickMenuItem(R.id.action_favorite);
        until("collected", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("本週推薦"));

        click(row(ArticleAdapter.class, "al04"));
        until("al04's other album al05", () -> text().contains("Debut album.") && row(ArticleAdapter.class, "al05") != null);
        click(row(ArticleAdapter.class, "al05"));
        until("al05's YouTube playlist", () -> text().contains("Quiet Storm"));
        View playAll = a.findViewById(R.id.imageButton);
        // The button is checked as enabled before it is clicked, so that a disabled button cannot
        // make the playlist assertions below fail for an unrelated reason.
        assertTrue(playAll.isEnabled());
        click(playAll);
        PlayList playing = a.getVideoUrlList();
        assertEquals("al05", playing.getId());
        // 51 ids means the two result pages were fetched and joined; stopping after the first page
        // would leave fewer.
        assertEquals(51, playing.getVideoIdList().size()); // both pages of the YouTube playlist
        // Three back presses leave al05, al04 and ar3 in turn and return to the article list,
        // where ar7 is looked up next; settle lets each pop finish first.
        for (int i = 0; i < 3; i++) {
            a.onBackPressed();
            AppRunner.settle(300);
        }

        click(row(ArticleListAdapter.class, "ar7"));
        until("ar7", () -> text().contains("音樂節將在十月舉行"));
        shadowOf(a).clickMenuItem(R.id.action_link);
        // Robolectric records the activity the link item starts instead of launching it, so the
        // URI is read from the recorded intent.
        assertEquals("https://renlenex.example/news/7", shadowOf(a).getNextStartedActivity().getDataString());
        a.onBackPressed();

        // While the member is logged out, this group starts the login; after login, the same group
        // opens the member's own page.
        click(a.findViewById(R.id.actionBarLeftGroup)); // login
        until("login", () -> MemberManager.getInstance().isLogin());
        openNewsFeedRow("ua02");
        until("Amy's playlist", () -> text().contains("Amy's picks|") && text().contains("Amy|歌曲 |2|") && text().contains("花火"));
        a.onBackPressed();
        AppRunner.settle(300);

        click(a.findViewById(R.id.actionBarLeftGroup)); // my page
        until("my playlists", () -> row(FavoriteListAdapter.class, "ua01") != null);
        click(row(FavoriteListAdapter.class, "ua01"));
        until("my playlist", () -> text().contains("通勤歌單|") && text().contains("Morning Run") && text().contains("Nice list!"));
        Menu menu = ((Toolbar) a.findViewById(R.id.toolbar)).getMenu();
        // All three owner actions show only because the logged-in member 1001 owns ua01.
        assertTrue(menu.findItem(R.id.action_editName).isVisible() && menu.findItem(R.id.action_edit).isVisible()
                && menu.findItem(R.id.action_deletePlaylist).isVisible());
        shadowOf(a).clickMenuItem(R.id.action_edit);
        // Edit mode is told apart from the normal page by the comment text disappearing while the
        // song titles stay.
        until("song editor", () -> !text().contains("Nice list!") && text().contains("Morning Run"));
    }
}
