/*
 * Checks ArticleAdapter and Article directly, with no server. The article helper builds an Article
 * from JSON through Gson, with a chosen number of songs, the given comment objects and one other
 * album. The rows helper renders each position as view type and header id, so that folding and
 * sections can be compared as one string. The remaining tests check the order of merged other
 * albums and the playlist built when a comment's video is clicked.
 */
package com.renlenex.app;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;
import com.google.gson.Gson;
import com.renlenex.app.adapter.ArticleAdapter;
import com.renlenex.app.adapter.ItemClickBaseAdapter;
import com.renlenex.app.pojo.Album;
import com.renlenex.app.pojo.Article;
import com.renlenex.app.pojo.PlayList;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The rules of the article page: its row sections and fold, the other albums merged in, a comment's video list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ArticleRulesTest {
    static Article article(int songs, String comments) {
        StringBuilder s = new StringBuilder();
        // For songs = 2 this yields {"vid":"v0"},{"vid":"v1"}; a comma is added only before every
        // element after the first.
        for (int i = 0; i < songs; i++) s.append(i > 0 ? "," : "").append("{\"vid\":\"v").append(i).append("\"}");
        return new Gson().fromJson("{\"album\":{\"_id\":\"al\",\"type\":\"album\",\"songs\":[" + s + "],\"comments\":[" + comments
                + "]},\"otherAlbums\":[{\"_id\":\"o1\"}]}", Article.class);
    }

    static String rows(ArticleAdapter adapter) {
        StringBuilder s = new StringBuilder();
        // Each position becomes "type/section", separated by spaces; rows without a section show
        // -1, as 0/-1 does for the header.
        for (int i = 0; i < adapter.getItemCount(); i++) s.append(adapter.getItemViewType(i)).append('/').append(adapter.getHeaderId(i)).append(' ');
        return s.toString().trim();
    }

    @Test
    public void rowsFoldToFourSongsAndKeepACommentRow() {
        ArticleAdapter adapter = new ArticleAdapter();
        adapter.setArticle(article(6, ""));
        // row type/section: header, body, 4 of the 6 songs, 1 other album, the "no comments" row
        assertEquals("0/-1 1/-1 2/1 2/1 2/1 2/1 3/2 5/3", rows(adapter));
        View header = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.view_article_header_header, null);
        // A click on the header of section 1 at position 2 returns false, and afterwards all six
        // songs are listed instead of four.
        assertEquals(false, adapter.onHeaderClick(header, 2, 1));
        assertEquals("0/-1 1/-1 2/1 2/1 2/1 2/1 2/1 2/1 3/2 5/3", rows(adapter));
        adapter.setArticle(article(2, "{\"_id\":\"c1\"},{\"_id\":\"c2\"}"));
        // With two comments there are three type-4 rows and no type-5 "no comments" row, and the
        // song section has only two rows, so no fold applies.
        assertEquals("0/-1 1/-1 2/1 2/1 3/2 4/3 4/3 4/3", rows(adapter)); // two comments take three rows
    }

    @Test
    public void otherAlbumsPutAlbumsFirstSingersLastAndNoTwice() {
        // Five albums are added, and theme t is added twice.
        Article article = new Article(new Album());
        Gson gson = new Gson();
        for (String album : new String[]{"{\"_id\":\"s\",\"type\":\"singer\"}", "{\"_id\":\"t\",\"type\":\"theme\"}",
                "{\"_id\":\"a\",\"type\":\"album\"}", "{\"_id\":\"t\",\"type\":\"theme\"}", "{\"_id\":\"b\",\"type\":\"album\"}"})
            article.addOtherAlbum(gson.fromJson(album, Album.class));
        List<String> ids = new ArrayList<>();
        for (Album album : article.getOtherAlbums()) ids.add(album.getId());
        // The albums come first, with b before a (the later one added first), then the theme and
        // then the singer; the second t is not added again.
        assertEquals("[b, a, t, s]", ids.toString());
    }

    @Test
    public void commentVideoPlaysTheCommentsVideosFromTheClickedOne() {
        ArticleAdapter adapter = new ArticleAdapter();
        // c1 and c3 share video x, c2 has no video and c4 has video y.
        Article article = article(1, "{\"_id\":\"c1\",\"video\":{\"vid\":\"x\"}},{\"_id\":\"c2\"},{\"_id\":\"c3\",\"video\":{\"vid\":\"x\"}},"
                + "{\"_id\":\"c4\",\"video\":{\"vid\":\"y\"}}");
        adapter.setArticle(article);
        // A one-element array lets the anonymous listener hand back what it received.
        final Object[] played = new Object[1];
        adapter.setOnItemClickListener(new ItemClickBaseAdapter.OnItemClickListener<Object>() {
            @Override
            public void onClick(View v, Object data) {
                played[0] = data;
            }
        });
        // The adapter takes the clicked comment from the view's tag, so a bare View tagged with c4
        // is enough to trigger the click.
        View row = new View(RuntimeEnvironment.getApplication());
        row.setTag(article.getComments().get(3));
        adapter.onClick(row);
        PlayList list = (PlayList) played[0];
        // Three comments carry videos, yet the list holds two, so the repeated x is kept once and
        // c2 adds nothing.
        assertEquals(2, list.size());
        // The list starts at the clicked comment's video y rather than at the first one.
        assertEquals("y", list.getNowVideoInfo().getVid());
        assertEquals(PlayList.ListType.comment, list.getListType());
    }
}
