/*
 * Checks the app's start against the test server: launching MainActivity must leave the
 * application-wide set-up in place and show the home fragment with its three tabs in order. The
 * first test then fills the history table past its limit, models a new process by calling
 * AppRunner.endParse and then Application.onCreate again on the same database file, and checks
 * that the start kept only the newest 1000 rows. endProcess calls AppRunner.endParse after each
 * test so one test's state does not reach the next.
 */
package com.renlenex.app;

import static com.renlenex.app.JobUi.text;
import static com.renlenex.app.JobUi.texts;
import static com.renlenex.app.JobUi.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.DisplayMetrics;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renlenex.app.activity.MainActivity;
import com.renlenex.app.factory.GetVideoInfo_Youyube;
import com.renlenex.app.fragment.HomeFragment;
import com.renlenex.app.manager.MemberManager;

import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The app's start: RenlenexApplication's set-up, then the
 * home screen from the launcher intent.
 */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

    @BeforeClass
    public static void server() throws Exception {
        AppRunner.startServer();
    }

    @Test
    public void startSetsUpTheAppAndShowsHomeTabs() throws Exception {
        MainActivity activity = AppRunner.launch(null).get();
        assertTrue(ImageLoader.getInstance().isInited());
        assertNotNull(MemberManager.getInstance());
        assertNotNull(RenlenexApplication.noAnimationOptions);
        // The YouTube watch prefix that GetVideoInfo_Youyube holds must be set by the time the
        // first screen is up.
        assertEquals("https://www.youtube.com/watch?v=", GetVideoInfo_Youyube.ytp);
        HomeFragment home = (HomeFragment) top(activity);
        assertEquals(activity.getString(R.string.action_home), text(activity, R.id.titleView));
        List<String> tabs = texts(home.getView().findViewById(R.id.fragmentIndicator));
        assertEquals(3, tabs.size());
        assertEquals(activity.getString(R.string.recommend), tabs.get(0));
        assertEquals(activity.getString(R.string.category_title), tabs.get(1));
        assertEquals(activity.getString(R.string.newsfeed), tabs.get(2));

        // 1005 songs played; the process's next start keeps the newest 1000
        Application app = RuntimeEnvironment.getApplication();
        SQLiteDatabase db = app.openOrCreateDatabase("renleNexDataBase.db", 0, null);
        // CreateDate is the loop index, so rows run 0 to 1004; keeping the newest 1000 drops 0 to
        // 4, which is why the count is 1000 and the minimum is 5.
        for (int i = 0; i < 1005; i++)
            db.execSQL("insert into HistoryList (VideoID, CreateDate) values (?, ?)", new Object[]{"v" + i, i});
        db.close();
        AppRunner.endParse();
        // Running onCreate again repeats the start-up on the same database, and that start is
        // where the trim must happen.
        app.onCreate();
        // Gives the start-up's work time to finish before the table is counted.
        AppRunner.settle(1500);
        db = app.openOrCreateDatabase("renleNexDataBase.db", 0, null);
        Cursor c = db.rawQuery("select count(*), min(CreateDate) from HistoryList", null);
        c.moveToFirst();
        assertEquals(1000, c.getInt(0));
        assertEquals(5, c.getInt(1));
        c.close();
        db.close();
    }

    @Test
    @Config(qualifiers = "land")
    public void startInLandscapeLeavesTheScreenSizeAsItIs() throws Exception {
        // With the landscape qualifier the window is wider than tall; the start must not swap or
        // force the screen size.
        DisplayMetrics dm = AppRunner.launch(null).get().getResources().getDisplayMetrics();
        assertTrue(dm.widthPixels > dm.heightPixels);
    }

    @After
    public void endProcess() throws Exception {
        AppRunner.endParse();
    }
}
