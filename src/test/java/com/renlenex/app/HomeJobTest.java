/*
 * Three Robolectric tests run against the stub server's home data. The first covers the recommend
 * feed with its banner, date headers and paging, plus the category page and the news feed tab. The
 * second sends push intents that open an article and then an album over it. The third checks the
 * header view ArticleAdapter builds for each kind of article. Views are reached through JobUi's
 * top and page helpers, and Parse is ended after each test.
 */
package com.renlenex.app;

import static com.renlenex.app.JobUi.page;
import static com.renlenex.app.JobUi.text;
import static com.renlenex.app.JobUi.texts;
import static com.renlenex.app.JobUi.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.privetix.widget.StickyHeaderDecoration;
import com.renlenex.app.activity.MainActivity;
import com.renlenex.app.adapter.ArticleAdapter;
import com.renlenex.app.fragment.ArticleFragment;
import com.renlenex.app.fragment.CategoryFragment;
import com.renlenex.app.fragment.HomeFragment;
import com.renlenex.app.fragment.NewsFeedFragment;
import com.renlenex.app.fragment.RecommendFragment;
import com.renlenex.app.pojo.Article;
import com.renlenex.app.view.BannerView;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import stub.server.StubServer;

/**
 * The home screen's tabs, a push intent and the article headers of each
 * kind, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class HomeJobTest {

    @BeforeClass
    public static void server() throws Exception {
        AppRunner.startServer();
    }

    @Test
    public void homeTabsFillFromTheServer() throws Exception {
        MainActivity activity = AppRunner.launch(null).get();
        HomeFragment home = (HomeFragment) top(activity);

        RecyclerView feed = page(home, RecommendFragment.class).findViewById(R.id.recyclerView);
        assertEquals(1 + 5, feed.getAdapter().getItemCount()); // the banner row, then the first page
        LinearLayoutManager rows = (LinearLayoutManager) feed.getLayoutManager();
        // Position 0 is the banner, so articles start at adapter position 1.
        assertTrue(rows.findViewByPosition(0) instanceof BannerView);
        assertTrue(texts(feed).contains("雨天聽什麼"));
        // one day header above the first article of the day, none above the next one
        StickyHeaderDecoration days = (StickyHeaderDecoration) feed.getItemDecorationAt(0);
        assertEquals("2023-11-16", text(days.getHeaderView(feed, 1), R.id.tv_date));
        // The first article of the day gets a top decoration for its header; the second, from the
        // same day, gets none.
        assertTrue(rows.getTopDecorationHeight(rows.findViewByPosition(1)) > 0);
        assertEquals(0, rows.getTopDecorationHeight(rows.findViewByPosition(2)));
        // scrolling to the last article asks for the page after it, again after a failed ask
        StubServer.stop();
        // With the server down, reaching the last article asks for more and fails, so the count
        // stays at six.
        feed.scrollToPosition(5);
        AppRunner.settle(2000);
        assertEquals(1 + 5, feed.getAdapter().getItemCount());
        StubServer.start();
        // Scrolling away and back makes the feed ask again, this time successfully: three more
        // articles give 1 + 8 rows.
        feed.scrollBy(0, -10000);
        AppRunner.settle(500);
        feed.scrollBy(0, 10000);
        AppRunner.settle(2000);
        assertEquals(1 + 8, feed.getAdapter().getItemCount());

        RecyclerView groups = page(home, CategoryFragment.class).findViewById(R.id.recycle_view);
        assertEquals(1 + 3 + 1, groups.getAdapter().getItemCount()); // banner, the server's groups, the charts
        // The charts row is last, at position 4; scrolling there lays it out so its titles can be
        // read.
        groups.scrollToPosition(4);
        AppRunner.settle(500);
        assertTrue(texts(groups).contains("全球排行榜"));
        assertTrue(texts(groups).contains("華語新歌榜"));

        ViewGroup tabs = (ViewGroup) ((ViewGroup) home.getView().findViewById(R.id.fragmentIndicator)).getChildAt(0);
        // Child 2 of the indicator strip is the news feed tab, and the settle lets its page load.
        tabs.getChildAt(2).performClick();
        AppRunner.settle(500);
        List<String> news = texts(page(home, NewsFeedFragment.class));
        assertTrue(news.contains("通勤歌單"));
        assertTrue(news.contains("Amy's picks"));
        assertFalse(news.contains("私人")); // a private playlist stays out of the feed
    }

    /** A push names an article, then (to the running app) an album: each opens on top. */
    @Test
    public void pushIntentOpensTheNamedArticle() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The objectid and pagetype extras name what the push opens, here the article ar5.
        Intent push = new Intent(app, MainActivity.class).putExtra("objectid", "ar5").putExtra("pagetype", "article");
        ActivityController<MainActivity> controller = AppRunner.launch(push);
        MainActivity activity = controller.get();
        AppRunner.settle(2000);
        assertTrue(top(activity) instanceof ArticleFragment);
        List<String> shown = texts(top(activity).getView());
        assertTrue(shown.contains("林小安專訪"));
        assertTrue(shown.toString().contains("新專輯的靈感"));

        // newIntent hands the second push to the already running activity, which opens album al02
        // above the article.
        controller.newIntent(new Intent(app, MainActivity.class).putExtra("objectid", "al02").putExtra("pagetype", "album"));
        AppRunner.settle(3000);
        shown = texts(top(activity).getView());
        assertTrue(shown.contains("海邊"));
        assertTrue(shown.contains("陳雨"));
        // Back pops the album and shows the article again.
        activity.onBackPressed();
        AppRunner.settle(1000);
        assertTrue(texts(top(activity).getView()).contains("林小安專訪"));
    }

    /** ArticleAdapter's header for each article the server lists, by its type and its album's type. */
    @Test
    public void articleHeaderOfEachKind() throws Exception {
        MainActivity activity = AppRunner.launch(null).get();
        RecyclerView feed = page((HomeFragment) top(activity), RecommendFragment.class).findViewById(R.id.recyclerView);
        // Scrolling to the last row loads the second page, so articles after the first five are in
        // the adapter too.
        feed.scrollToPosition(5);
        AppRunner.settle(2000);
        RecyclerView.Adapter list = feed.getAdapter();
        Map<String, String> shown = new LinkedHashMap<>();
        // Starts at 1 to skip the banner, then creates and binds each row directly through the
        // adapter instead of by layout, so every position is read whether or not it is on screen.
        for (int i = 1; i < list.getItemCount(); i++) {
            RecyclerView.ViewHolder row = list.createViewHolder(feed, list.getItemViewType(i));
            list.bindViewHolder(row, i);
            // The bound row carries its Article as the item view's tag.
            Article article = (Article) row.itemView.getTag();
            ArticleAdapter adapter = new ArticleAdapter();
            adapter.setArticle(article);
            RecyclerView.Adapter headers = adapter;
            // A single-article ArticleAdapter builds its header at position 0 with view type 0;
            // the recorded value is the header view's class plus its two info texts.
            RecyclerView.ViewHolder header = headers.createViewHolder(feed, 0);
            headers.bindViewHolder(header, 0);
            shown.put(article.getId(), header.itemView.getClass().getSimpleName() + ": "
                    + text(header.itemView, R.id.textView_info) + " / " + text(header.itemView, R.id.textView_info_sub));
        }
        assertEquals("ThemeArticleHeaderView: 雨天聽什麼 / 五首慢歌", shown.get("ar1"));
        assertEquals("AlbumArticleHeaderView: 本週推薦 / 多位歌手", shown.get("ar3"));
        assertEquals("SingerArticleHeaderView: 認識陳雨 / 陳雨", shown.get("ar4"));
        assertEquals("SingerInterviewArticleHeaderView: 林小安專訪 / 林小安", shown.get("ar5"));
        // For ar6 only the header class and the title are checked; the subtitle is left open.
        assertTrue(shown.get("ar6").startsWith("SingerRecommendSongArticleHeaderView: "));
        assertTrue(shown.get("ar6").contains("阿吉推薦的歌"));
        assertEquals("AlbumArticleHeaderView: 白日 / 白日樂團", shown.get("ar7"));
    }

    /**
     * Each test launches a new application that sets Parse up again, so Parse is ended after every
     * test.
     */
    @After
    public void endProcess() throws Exception {
        AppRunner.endParse();
    }
}
