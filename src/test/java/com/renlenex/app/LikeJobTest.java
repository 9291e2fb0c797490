package com.renlenex.app;

import static com.renlenex.app.JobUi.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.TextView;
import com.renlenex.app.activity.MainActivity;
import com.renlenex.app.manager.MemberManager;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Like and unlike a member's playlist (ua01, liked by Amy), opened from the news feed; the server keeps it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class LikeJobTest {
    @BeforeClass
    public static void server() throws Exception {
        AppRunner.startServer();
    }

    /** Opens the playlist and waits for the like state that the server has; returns the heart. */
    static View open(MainActivity a, boolean liked, String count) throws Exception {
        openNewsFeedRow("ua01");
        View heart = a.findViewById(R.id.viewArticleHeaderLike);
        TextView likes = a.findViewById(R.id.viewArticleHeaderLikeCount);
        until("likes", () -> text().contains("通勤歌單|") && heart.isSelected() == liked && likes.getText().toString().equals(count));
        return heart;
    }

    @Test
    public void likesAndUnlikesMemberPlaylist() throws Exception {
        MainActivity a = AppRunner.launch(null).get();
        on(a);
        click(a.findViewById(R.id.actionBarLeftGroup)); // the burger logs in
        until("login", () -> MemberManager.getInstance().isLogin());
        click(open(a, false, "1"));
        assertEquals("2", ((TextView) a.findViewById(R.id.viewArticleHeaderLikeCount)).getText().toString());
        a.onBackPressed();
        click(open(a, true, "2"));
        assertFalse(a.findViewById(R.id.viewArticleHeaderLike).isSelected());
        a.onBackPressed();
        open(a, false, "1");
    }
}
