/*
 * Drives the action bar's SearchView: the drop-down first shows no history, then suggestions for a
 * partial query, then results for a submitted query. The results show which hits the score filter
 * keeps. A second opening then lists the submitted query as history. searchView finds the view in
 * the toolbar's menu, and popup reads the drop-down's items.
 */
package com.renlenex.app;

import static com.renlenex.app.JobUi.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.renlenex.app.activity.MainActivity;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Search from the action bar; SearchItemUtils keeps only the album hits over the score. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobTest {
    @BeforeClass
    public static void server() throws Exception {
        AppRunner.startServer();
    }

    @Test
    public void suggestionsHistoryAndResults() throws Exception {
        // The property is set before the activity launches, so the search answers come one video
        // to a page.
        System.setProperty("stub.pageSize", "1"); // the stand-in's YouTube answers one video a page
        MainActivity a = AppRunner.launch(null).get();
        SearchView search = searchView(a);
        search.setIconified(false);
        AppRunner.settle(500);
        assertEquals(Collections.emptyList(), popup()); // no history yet
        // Passing false only types the query, so suggestions show without a search.
        search.setQuery("Pa", false);
        AppRunner.settle(2000);
        assertEquals(Arrays.asList("Paper Boats"), popup());

        // Passing true submits the search, and the page title becomes the query.
        search.setQuery("Nora", true);
        AppRunner.settle(5000);
        assertEquals("Nora", ((TextView) a.findViewById(R.id.titleView)).getText().toString());
        // the backend also answers 放鬆一下 and 本週推薦 (a Nora song each) under SearchResultFragment's 0.5
        assertEquals(Arrays.asList("Paper Boats"), texts(a.findViewById(R.id.recyclerview), R.id.album_name));
        // The playlist row shows both playlists.
        assertEquals(Arrays.asList("Paper Boats", "Blue Hour"), texts(a.findViewById(R.id.recyclerview), R.id.play_list_name));

        searchView(a).setIconified(false);
        AppRunner.settle(500);
        // The submitted query now appears in the drop-down as history.
        assertEquals(Arrays.asList("Nora"), popup());
    }

    static SearchView searchView(MainActivity a) {
        // The SearchView is the action view of the toolbar's search menu item.
        return (SearchView) ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView();
    }

    /** The items of the search drop-down, which must be showing. */
    static List<String> popup() {
        // Reads the latest popup window, asserts it is showing, and converts each adapter item
        // with String.valueOf.
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(p.isShowing());
        ListAdapter items = ((ListView) p.getContentView()).getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < items.getCount(); i++) out.add(String.valueOf(items.getItem(i)));
        return out;
    }
}
