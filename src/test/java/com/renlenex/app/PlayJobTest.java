package com.renlenex.app;

import static com.renlenex.app.PlaySupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import com.renlenex.app.activity.MainActivity;
import com.renlenex.app.pojo.PlayList;
import com.renlenex.app.service.MediaPlayerService;
import java.util.Calendar;
import java.util.List;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;

/** Play a song, an album and a chart from their rows; the URL comes from the ytp exchange or the live playlist. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PlayJobTest {

    @BeforeClass
    public static void server() throws Exception {
        AppRunner.startServer();
    }

    @Test
    public void playsAnAlbumASongAndAChartFromTheirRowsAndMovesOnAfterAnError() throws Exception {
        List<ShadowMediaPlayer> players = watchPlayers();
        media("vid01/2", "vid02/2", "vid05/2"); // the device knows no file of vid03
        ActivityController<MainActivity> c = AppRunner.launch(null);
        MainActivity a = c.get();
        MediaPlayerService service = service();
        playTheAlbum(a, players); // play the whole album
        run(1000);
        assertEquals(1f, a.findViewById(R.id.playlist_view_bg).getAlpha(), 0f); // the list under the shown player is back
        assertEquals(source("vid01/2"), player(players).getDataSource()); // the ytp URLs, top quality last
        PlayList album = service.getPlayList();
        assertEquals(PlayList.ListType.album, album.getListType());
        assertEquals("晴天", album.getListName());

        click(a, "夜車"); // a song row of the album
        assertTrue(until(() -> source("vid02/2").equals(player(players).getDataSource())
                && player(players).getState() == State.STARTED, 30000));
        assertEquals(1, service.getPlayList().getPlayIndex());

        a.onBackPressed();
        a.onBackPressed();
        run(1000);
        click(a, "華語新歌榜");
        click(a, "陳雨-海邊"); // vid03 of the chart: the device fails, the service moves on to vid05
        assertTrue(until(() -> source("vid05/2").equals(player(players).getDataSource())
                && player(players).getState() == State.STARTED, 30000));
        assertEquals(PlayList.ListType.rank, service.getPlayList().getListType());
        assertEquals("vid05", service.getVideoInfoNow().getVid());
        assertTrue(ShadowToast.showedToast(a.getString(R.string.error_get_video_info, "海邊")));
        assertEquals(List.of("vid05", "vid03", "vid02", "vid01"), history());
        Calendar yesterday = Calendar.getInstance(), lastYear = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        lastYear.add(Calendar.YEAR, -1);
        SQLiteDatabase db = a.openOrCreateDatabase("renleNexDataBase.db", 0, null);
        db.execSQL("update HistoryList set CreateDate = ? where VideoID = ?", new Object[]{yesterday.getTimeInMillis(), "vid03"});
        db.execSQL("update HistoryList set CreateDate = ? where VideoID = ?", new Object[]{lastYear.getTimeInMillis(), "vid01"});
        db.close();
        assertEquals(List.of("vid05", "vid02", "vid03", "vid01"), history()); // the same day a year ago keeps its own list

        // a video the server has no URL for plays the middle stream of the watch page's live playlist
        media("live1/1");
        c.pause().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("renlenex://player/play?keyword=" + Uri.encode(
                "{\"vid\":\"live1\",\"song\":\"Live Session\",\"singer\":\"白日樂團\",\"source\":\"youtube\"}")))).resume();
        assertTrue(until(() -> source("live1/1").equals(player(players).getDataSource())
                && player(players).getState() == State.STARTED, 30000));
        assertTrue(service.getVideoInfoNow().isLive());
    }
}
