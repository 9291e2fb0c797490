/*
 * Exercises the album page's comment flow from start to end. The test launches the app and opens
 * article ar3 and album al01, then sends comments through the bottom edit box and send button,
 * attaches videos through the picker dialog, replies on the reply page and opens a commenter's
 * page. The static field a holds the activity, so that the comment, video, send and pick helpers
 * can reach its views; CommentView rows are searched under JobUi's root. The steps must run in
 * order: the first real send logs in, and every later comment relies on that login.
 */
package com.renlenex.app;

import static com.renlenex.app.JobUi.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.renlenex.app.activity.MainActivity;
import com.renlenex.app.adapter.ArticleAdapter;
import com.renlenex.app.adapter.ArticleListAdapter;
import com.renlenex.app.manager.MemberManager;
import com.renlenex.app.view.article.CommentView;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * On an album page, an empty comment, a comment (logging in first), one with a song of the album and one
 * with a YouTube search hit; a reply; the commenter's page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class CommentJobTest {
    @BeforeClass
    public static void server() throws Exception {
        AppRunner.startServer();
    }

    static MainActivity a;

    /**
     * Returns the first CommentView whose content text equals the given text exactly, or null when
     * there is none, so until can poll it as a condition.
     */
    static CommentView comment(String content) {
        for (CommentView c : all(root, CommentView.class))
            if (((TextView) c.findViewById(R.id.comment_content)).getText().toString().equals(content)) return c;
        return null;
    }

    /** The song attached to the comment, or null. */
    static String video(String content) {
        // A comment without a song keeps its video group at layout height 0; any other height
        // means a song is attached, and its title is read.
        View group = comment(content).findViewById(R.id.comment_video_group);
        return group.getLayoutParams().height == 0 ? null : ((TextView) group.findViewById(R.id.comment_video_title)).getText().toString();
    }

    static void send(String text) throws Exception {
        ((EditText) a.findViewById(R.id.articleBottomEditText)).setText(text);
        click(a.findViewById(R.id.articleBottomSendButton));
    }

    /** Opens the video picker, optionally searches YouTube, and picks the first row. */
    static void pick(String search) throws Exception {
        // The picker shows as a dialog, so it is fetched as the latest dialog after the image
        // button is clicked.
        click(a.findViewById(R.id.articleBottomImage));
        Dialog d = ShadowDialog.getLatestDialog();
        // Passing true submits the query, which starts the YouTube search.
        if (search != null) ((SearchView) d.findViewById(R.id.search_view)).setQuery(search, true);
        RecyclerView rows = (RecyclerView) d.findViewById(R.id.recyclerView);
        // After a search, the wait lasts until exactly one row remains, so that row 0 is the hit
        // and not a row left from the list shown before the search.
        until("picker rows", () -> rows.getChildCount() > 0 && (search == null || rows.getChildCount() == 1));
        click(rows.getChildAt(0));
        // Picking a row has to close the dialog.
        assertFalse(d.isShowing());
    }

    @Test
    public void commentsWithVideosAndReplies() throws Exception {
        a = AppRunner.launch(null).get();
        on(a);
        click(row(ArticleListAdapter.class, "ar3"));
        until("ar3", () -> row(ArticleAdapter.class, "al01") != null);
        click(row(ArticleAdapter.class, "al01"));
        until("al01's comment", () -> comment("夜車最好聽") != null);

        // An empty text is refused with the empty-message toast, and the member is still logged
        // out afterwards.
        send("");
        assertEquals(a.getString(R.string.message_empty_alter), ShadowToast.getTextOfLatestToast());
        assertFalse(MemberManager.getInstance().isLogin());
        send("好聽"); // not logged in: logs in and keeps the text
        until("login", () -> MemberManager.getInstance().isLogin());
        click(a.findViewById(R.id.articleBottomSendButton));
        until("my comment", () -> comment("好聽") != null);
        assertTrue(text().contains("Test Member|2 樓"));
        // A plain comment gets no song; the picks below attach one to the next comment sent.
        assertEquals(null, video("好聽"));

        pick(null);
        send("配歌");
        until("comment with a song", () -> comment("配歌") != null);
        // With no search, the picker's first row is the song checked here.
        assertEquals("晴天的歌", video("配歌"));
        pick("Lantern");
        send("搜尋");
        until("comment with a search hit", () -> comment("搜尋") != null);
        assertEquals("Lantern", video("搜尋"));

        click(comment("夜車最好聽").findViewById(R.id.comment_reply_button));
        EditText reply = a.findViewById(R.id.reply_comment_edit_text);
        // The reply page counts as shown once its edit box is visible and the original comment's
        // text is on screen.
        until("reply page", () -> reply.isShown() && text().contains("夜車最好聽"));
        reply.setText("同意");
        click(a.findViewById(R.id.reply_comment_edit_text_send));
        until("reply", () -> text().contains("Test Member|1 樓") && text().contains("|同意|"));
        // Back returns to the album page, where the original comment's name opens that commenter's
        // page.
        a.onBackPressed();
        AppRunner.settle(300);
        click(comment("夜車最好聽").findViewById(R.id.comment_name));
        until("Ken's page", () -> text().contains("Ken|追蹤"));
    }
}
