/*
 * Checks that favorite changes made while the server is down are kept in the APIQueue table of the
 * app's database and are sent in order once the server answers again. The test logs in and waits
 * for the queue to empty, stops StubServer, then collects two articles, uncollects the first and
 * opens the member's page twice. It asserts the queued calls, restarts the server, opens the
 * member's page to trigger a send, and finally asks the server for the member's collection. The
 * queue helper reads the table straight from the database file.
 */
package com.renlenex.app;

import static com.renlenex.app.JobUi.all;
import static com.renlenex.app.JobUi.until;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import com.renlenex.app.activity.MainActivity;
import com.renlenex.app.pojo.Favorite;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import stub.server.StubServer;

/** Favorites changed offline wait in the API queue and reach the server, in order, once it answers. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp") // tall enough for two recommended articles
public class FavoritesSyncJobTest {
    @BeforeClass
    public static void server() throws Exception {
        AppRunner.startServer();
    }

    @Test
    public void offlineChangesAreSentInOrder() throws Exception {
        final MainActivity a = AppRunner.launch(null).get();
        View burger = a.findViewById(R.id.actionBarLeftGroup);
        burger.performClick(); // log in, which also asks for my lists
        // No profile property is set in this class, so the logged-in member is 100000000000001; a
        // non-empty hash for that member means the login is done.
        until("the hash", () -> !a.getSharedPreferences("100000000000001", Context.MODE_PRIVATE).getString("hash", "").isEmpty());
        AppRunner.settle(3000);
        // The queue must start empty, so that the assertion below sees only the calls made while
        // offline.
        until("the queue sent", () -> queue(a).isEmpty());

        StubServer.stop();
        // The hearts are found by id among the descendants of the main container; the configured
        // height has to show at least two articles, or get(1) fails.
        List<View> hearts = all(a.findViewById(R.id.main_container), View.class).stream()
                .filter(v -> v.getId() == R.id.viewArticleAddFavorite).collect(Collectors.toList());
        // Each heart's Favorite tag gives the album id that appears in the queued paths.
        String first = ((Favorite) hearts.get(0).getTag()).getFavoriteId(), second = ((Favorite) hearts.get(1).getTag()).getFavoriteId();
        for (View heart : Arrays.asList(hearts.get(0), hearts.get(1), hearts.get(0))) { // collect two, uncollect the first
            heart.performClick();
            AppRunner.settle(1500);
        }
        for (int i = 0; i < 2; i++) { // my page asks for my lists twice: the later GET replaces the earlier
            burger.performClick();
            AppRunner.settle(1500);
            a.onBackPressed();
            AppRunner.settle(1500);
        }
        // The three changes stay separate and keep their click order, so the DELETE does not
        // cancel the earlier POST for the same album; the two GETs leave a single entry.
        assertEquals(Arrays.asList("POST /album/" + first + "/collect", "POST /album/" + second + "/collect",
                "DELETE /album/" + first + "/collect", "GET /userAlbum"), queue(a));

        StubServer.start();
        burger.performClick(); // my page again: the next change sends the queue
        until("the queue sent", () -> queue(a).isEmpty());
        // The collection is asked of the server directly, so that the check shows what the server
        // ended up with rather than the app's local data.
        JSONObject collection = new JSONObject(MemberSteps.ask("GET", "/userCollection", null));
        JSONArray albums = collection.getJSONArray("albums");
        assertEquals(1, albums.length());
        // Only the second album remains, because the first was collected and then uncollected.
        assertEquals(second, albums.getJSONObject(0).getString("_id"));
    }

    /** The queued calls, oldest first. */
    private static List<String> queue(Context c) {
        // The database is opened read-only by its path, so the check does not go through the app's
        // own code.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(c.getDatabasePath("renleNexDataBase.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // Ordering by Id gives the calls oldest first.
        Cursor cursor = db.rawQuery("SELECT Method, ApiFunction FROM APIQueue ORDER BY Id", null);
        List<String> rows = new ArrayList<>();
        while (cursor.moveToNext()) rows.add(cursor.getString(0) + " " + cursor.getString(1));
        cursor.close();
        db.close();
        return rows;
    }
}
