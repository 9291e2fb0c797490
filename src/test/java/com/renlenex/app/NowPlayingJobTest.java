/*
 * Plays the album 晴天 through PlaySupport and then works the lists under the player. Tapping a row
 * in the now-playing list moves the same PlayList object to that song, and the round button
 * collects the album, which is confirmed by its selected state, a toast and the favorites
 * database. The history tab then plays an earlier song, which switches the list type to history
 * and hides the collect button. The player shadows are watched before launch, so player() returns
 * the one the service made.
 */
package com.renlenex.app;

import static com.renlenex.app.PlaySupport.*;
import static org.junit.Assert.*;

import android.support.v4.app.Fragment;
import android.view.View;
import com.renlenex.app.activity.MainActivity;
import com.renlenex.app.database.FavoriteDataBase;
import com.renlenex.app.fragment.HistoryFragment;
import com.renlenex.app.fragment.VideoListFragment;
import com.renlenex.app.interfaces.OnGetItemListener;
import com.renlenex.app.pojo.Favorite;
import com.renlenex.app.pojo.PlayList;
import com.renlenex.app.service.MediaPlayerService;
import java.util.List;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;

/** The now-playing list and history tabs under the player, and collecting the playing album. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class NowPlayingJobTest {

    @BeforeClass
    public static void server() throws Exception {
        AppRunner.startServer();
    }

    @Test
    public void theListsUnderThePlayerPlayTheirSongsAndTheRoundButtonCollectsTheAlbum() throws Exception {
        // Must come before launch, or the service's player is made without being recorded.
        List<ShadowMediaPlayer> players = watchPlayers();
        // The device can play only these two files.
        media("vid01/2", "vid02/2");
        MainActivity a = AppRunner.launch(null).get();
        MediaPlayerService service = service();
        playTheAlbum(a, players);
        PlayList album = service.getPlayList();

        click(a, "林小安-夜車"); // its row in the now-playing list
        // until polls for up to 30 s of real time while the app fetches the URL and prepares the
        // player.
        assertTrue(until(() -> source("vid02/2").equals(player(players).getDataSource()) && player(players).getState() == State.STARTED, 30000));
        // Tapping a row keeps the same list instance and only moves its play index.
        assertSame(album, service.getPlayList());
        assertEquals(1, album.getPlayIndex());

        View collect = a.findViewById(R.id.fragment_video_favorite_button);
        assertEquals(View.VISIBLE, collect.getVisibility());
        collect.performClick();
        run(1000);
        assertTrue(collect.isSelected());
        assertTrue(ShadowToast.showedToast(a.getString(R.string.notification_follow_, "晴天")));
        // The one-element array lets the anonymous callback hand back its result; the run that
        // follows gives the database lookup time to call back.
        final boolean[] stored = new boolean[1];
        new FavoriteDataBase(a).isDataExist(new Favorite(album), new OnGetItemListener<Boolean>() {
            @Override
            public void onGetItem(Boolean exists) {
                stored[0] = exists;
            }
        });
        run(1000);
        assertTrue(stored[0]);

        click(a, "播放紀錄");
        View history = null;
        // The history fragment is a child of the player's VideoListFragment, which is found by its
        // class-name tag.
        for (Fragment f : a.getSupportFragmentManager().findFragmentByTag(VideoListFragment.class.getName())
                .getChildFragmentManager().getFragments())
            if (f instanceof HistoryFragment) history = f.getView();
        // 夜車 was played earlier and so is already in the history.
        assertNotNull(find(history, "林小安-夜車"));
        click(history, "林小安-晴天的歌");
        assertTrue(until(() -> source("vid01/2").equals(player(players).getDataSource()) && player(players).getState() == State.STARTED, 30000));
        assertEquals(PlayList.ListType.history, service.getPlayList().getListType());
        // The collect button is hidden while a history list plays.
        assertEquals(View.INVISIBLE, collect.getVisibility());
    }
}
