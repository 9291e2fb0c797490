/*
 * Walks one logged-in session through 小明's followers, my following list and my Facebook friends
 * list, tapping row follow buttons and checking both the button label and the server's /userFollow
 * answer. The lists share one follow state, so the steps depend on their order: taps made on one
 * list decide what the next one shows. The test ends offline to check that a failed load still
 * hides the progress bar.
 */
package com.renlenex.app;

import static com.renlenex.app.JobUi.texts;
import static com.renlenex.app.MemberSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;
import com.renlenex.app.activity.MainActivity;
import com.renlenex.app.adapter.NewsFeedAdapter;
import com.renlenex.app.adapter.UserFollowAdapter;
import java.util.Arrays;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import stub.server.StubServer;

/** Following, followers and Facebook friends lists, each row with its follow button. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class FollowListJobTest {
    @BeforeClass
    public static void server() throws Exception {
        AppRunner.startServer();
    }

    @Test
    public void followFromTheLists() throws Exception {
        MainActivity a = launchAndLogin();
        View root = a.getWindow().getDecorView();
        tab(a, 2, 3000);
        click(text(list(root, NewsFeedAdapter.class), "小明"), 4000);
        // Following 小明 here is why he heads my following list later on.
        click(shown(root, R.id.buttonUserTracking), 3000);
        click(shown(root, R.id.viewUserCountFansGroup), 4000);
        // 小明's followers; my own row has no follow button
        assertEquals(Arrays.asList("Amy", "Ken", "Test Member"), texts(root, R.id.user_name));
        assertEquals(Arrays.asList("追蹤", "追蹤"), texts(root, R.id.user_tracking));
        click(button(root, "Amy"), 3000);
        assertEquals("追蹤中", button(root, "Amy").getText().toString());
        // The server's follow list now holds the id of Amy's row, and the unfollow further down
        // checks that it leaves again.
        assertTrue(ask("GET", "/userFollow", null).contains("\"1002\""));

        a.onBackPressed();
        AppRunner.settle(1000);
        a.onBackPressed();
        AppRunner.settle(1000);
        burger(a, 4000);
        click(a.findViewById(R.id.viewUserCountFollowingGroup), 4000);
        // The order matches the taps: 小明 was followed first, then Amy.
        assertEquals(Arrays.asList("小明", "Amy"), texts(root, R.id.user_name));
        assertEquals(Arrays.asList("追蹤中", "追蹤中"), texts(root, R.id.user_tracking));

        // The friends list opens from the menu with neither friend followed yet.
        menu(a, R.id.userStudio_noFriend, 4000);
        assertEquals(Arrays.asList("Friend One", "Friend Two"), texts(root, R.id.user_name));
        click(button(root, "Friend One"), 3000);
        assertTrue(ask("GET", "/userFollow", null).contains("\"100000000000002\""));

        a.onBackPressed();
        AppRunner.settle(4000);
        // Going back reloads the following list, which now ends with the friend followed on the
        // friends list.
        assertEquals(Arrays.asList("小明", "Amy", "Friend One"), texts(root, R.id.user_name));
        click(button(root, "Amy"), 3000);
        assertEquals("追蹤", button(root, "Amy").getText().toString());
        assertFalse(ask("GET", "/userFollow", null).contains("\"1002\""));
        // the friends list takes the follow state the following list shows
        menu(a, R.id.userStudio_noFriend, 4000);
        assertEquals("追蹤中", button(root, "Friend One").getText().toString());
        assertEquals("追蹤", button(root, "Friend Two").getText().toString());
        // a toggle there keeps its state when the row is bound again
        click(button(root, "Friend One"), 3000);
        list(root, UserFollowAdapter.class).getAdapter().notifyDataSetChanged();
        AppRunner.settle(500);
        assertEquals("追蹤", button(root, "Friend One").getText().toString());

        a.onBackPressed();
        AppRunner.settle(1000);
        a.onBackPressed();
        AppRunner.settle(1000);
        StubServer.stop(); // offline the followers list fails and loading ends
        click(a.findViewById(R.id.viewUserCountFansGroup), 4000);
        assertEquals(View.GONE, a.getProgressBar().getVisibility());
        // Brings the server back up after the offline check.
        StubServer.start();
    }

    /**
     * Goes from the view showing the name up to its parent and down to user_tracking there, so the
     * name and its button must share a parent.
     */
    private static TextView button(View root, String name) {
        return ((View) text(root, name).getParent()).findViewById(R.id.user_tracking);
    }
}
