/*
 * Exercises FavoriteVideoListDataBase directly against its SQLite file, with no screen. One test
 * fills a playlist to the limit and checks that one more song is refused and leaves no row in the
 * list or in the APIQueue table. The other checks that a song added to an imported list is placed
 * after the songs already there. Results come back through OnGetItemListener callbacks and are
 * read after AppRunner.settle; endParse runs after each test.
 */
package com.renlenex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.renlenex.app.database.FavoriteVideoListDataBase;
import com.renlenex.app.interfaces.OnGetItemListener;
import com.renlenex.app.pojo.Favorite;
import com.renlenex.app.pojo.PlayList;
import com.renlenex.app.pojo.VideoInfo;
import com.renlenex.app.pojo.VideoInfo.VideoSource;
import java.util.LinkedList;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A playlist holds at most 200 songs: one more is refused, and not queued for the server either; a song added keeps its place after those before it. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistLimitTest {
    @Test
    public void aFullPlaylistTakesNoMoreSongs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Favorite mine = new Favorite("Full", "my");
        LinkedList<VideoInfo> songs = new LinkedList<VideoInfo>();
        // v0 to v199 make exactly 200 songs, the limit the class comment gives.
        for (int i = 0; i < 200; i++) songs.add(new VideoInfo(VideoSource.youtube, "v" + i));
        FavoriteVideoListDataBase lists = new FavoriteVideoListDataBase(app);
        lists.addData(new PlayList(mine.getFavoriteId(), songs, PlayList.ListType.favorite));
        // A one-element array lets the anonymous listener store the result; if the listener is
        // never called, assertFalse fails with a NullPointerException when unboxing null.
        final Boolean[] added = new Boolean[1];
        lists.addData(app, mine, new VideoInfo(VideoSource.youtube, "v200"), new OnGetItemListener<Boolean>() {
            @Override
            public void onGetItem(Boolean item) {
                added[0] = item;
            }
        });
        AppRunner.settle(1000);
        assertFalse(added[0]);
        // The database file is read directly: the list must still hold 200 rows, and no queued API
        // call may end in "/songs".
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("renleNexDataBase.db").getPath(), null, 0);
        assertEquals(200, count(db, "SELECT COUNT(*) FROM FavoriteVideoList WHERE FavoriteId = ?", mine.getFavoriteId()));
        assertEquals(0, count(db, "SELECT COUNT(*) FROM APIQueue WHERE ApiFunction LIKE ?", "%/songs"));
        db.close();
    }

    private static int count(SQLiteDatabase db, String sql, String arg) {
        // Binds the single argument and reads column 0 of the first row, which a COUNT(*) query
        // always returns.
        Cursor c = db.rawQuery(sql, new String[]{arg});
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    @Test
    public void aSongAddedAfterAnImportComesLast() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FavoriteVideoListDataBase lists = new FavoriteVideoListDataBase(app);
        // A second list of three songs is stored first, so rows from another list lie in the same
        // table ahead of the imported two.
        LinkedList<VideoInfo> other = new LinkedList<VideoInfo>(), imported = new LinkedList<VideoInfo>();
        for (int i = 0; i < 3; i++) other.add(new VideoInfo(VideoSource.youtube, "o" + i));
        for (int i = 0; i < 2; i++) imported.add(new VideoInfo(VideoSource.youtube, "v" + i));
        Favorite mine = new Favorite("Road", "my");
        lists.addData(new PlayList("other", other, PlayList.ListType.favorite));
        lists.addData(new PlayList(mine.getFavoriteId(), imported, PlayList.ListType.favorite));
        lists.addData(app, mine, new VideoInfo(VideoSource.youtube, "v2"), new OnGetItemListener<Boolean>() {
            @Override
            public void onGetItem(Boolean item) {
            }
        });
        // findData is called after addData; the result is only read after the settle has let both
        // finish.
        final PlayList[] found = new PlayList[1];
        lists.findData(mine, new OnGetItemListener<PlayList>() {
            @Override
            public void onGetItem(PlayList item) {
                found[0] = item;
            }
        });
        AppRunner.settle(1000);
        // The new song v2 follows v0 and v1 at index 2.
        assertEquals("v2", found[0].get(2).getVid());
    }

    @After
    public void endProcess() throws Exception {
        AppRunner.endParse();
    }
}
