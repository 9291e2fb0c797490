/*
 * Logs in and works through the playlists in one ordered session: it creates a playlist, collects
 * an album with the heart, and adds songs from the list's favorite icons. It then renames the
 * playlist and makes it public, removes its song and deletes it. Each step is checked both on
 * screen and in the server's data, which ask() fetches from /userAlbum or /userCollection. mine()
 * finds a playlist by name in the latest server answer.
 */
package com.renlenex.app;

import static com.renlenex.app.JobUi.all;
import static com.renlenex.app.JobUi.texts;
import static com.renlenex.app.MemberSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import com.renlenex.app.activity.MainActivity;
import com.renlenex.app.adapter.ArticleListAdapter;
import java.util.Arrays;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Collect with the heart; create, fill, edit and delete my playlists. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class PlaylistJobTest {
    @BeforeClass
    public static void server() throws Exception {
        AppRunner.startServer();
    }

    @Test
    public void playlists() throws Exception {
        MainActivity a = launchAndLogin();
        View root = a.getWindow().getDecorView();
        burger(a, 3000);
        menu(a, R.id.action_add_favorite, 500);
        Dialog d = ShadowDialog.getLatestDialog();
        // Confirming with an empty name shows the blank-input toast and keeps the dialog open.
        click(d.findViewById(R.id.textView_yes), 500);
        assertEquals("輸入不能是空白", ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        ((EditText) d.findViewById(R.id.title_textView)).setText("Night Drive");
        ((EditText) d.findViewById(R.id.editText_intro)).setText("for the road");
        // Once filled in, the dialog closes and the list shows exactly the one new name; the
        // server stores it as private, with the intro.
        click(d.findViewById(R.id.textView_yes), 3000);
        assertFalse(d.isShowing());
        assertEquals(Arrays.asList("Night Drive"), texts(root, R.id.tv_album_name));
        assertEquals("private", mine("Night Drive").getString("publicity"));
        assertEquals("for the road", mine("Night Drive").getString("intro"));

        burger(a, 2000);
        // The second row of the article list is opened; its favorite action must add th01 to
        // /userCollection.
        click(list(root, ArticleListAdapter.class).getChildAt(1), 4000);
        menu(a, R.id.action_favorite, 3000);
        assertEquals("已收藏「放鬆一下」", ShadowToast.getTextOfLatestToast());
        assertTrue(ask("GET", "/userCollection", null).contains("\"_id\":\"th01\""));

        // The first favorite icon in view order is clicked; the playlist row is clicked through
        // the name text's grandparent.
        click(all(root, View.class).stream().filter(v -> v.getId() == R.id.view_video_list_item_favorite).findFirst().get(), 1000);
        Dialog pick = ShadowDialog.getLatestDialog();
        click((View) text(pick.getWindow().getDecorView(), "Night Drive").getParent().getParent(), 3000);
        assertEquals("已將「放空」加入「Night Drive」", ShadowToast.getTextOfLatestToast());
        assertFalse(pick.isShowing());
        // The second icon's dialog has no Rainy Day list, so one is created there first, and the
        // dialog stays open for its row to be picked.
        click(all(root, View.class).stream().filter(v -> v.getId() == R.id.view_video_list_item_favorite).skip(1).findFirst().get(), 1000);
        pick = ShadowDialog.getLatestDialog();
        ((EditText) pick.findViewById(R.id.editText)).setText("Rainy Day");
        click(pick.findViewById(R.id.textView_yes), 2000);
        assertEquals("已建立歌單「Rainy Day」", ShadowToast.getTextOfLatestToast());
        click((View) text(pick.getWindow().getDecorView(), "Rainy Day").getParent().getParent(), 3000);
        // The server gets the first song of each list: vid05 in Night Drive and vid08 in Rainy
        // Day.
        assertEquals("vid05", mine("Night Drive").getJSONArray("songs").getJSONObject(0).getString("vid"));
        assertEquals("vid08", mine("Rainy Day").getJSONArray("songs").getJSONObject(0).getString("vid"));

        a.onBackPressed();
        AppRunner.settle(1000);
        burger(a, 3000);
        // The playlist is opened through its name text's parent.
        click((View) text(root, "Night Drive").getParent(), 4000);
        menu(a, R.id.action_editName, 1000);
        d = ShadowDialog.getLatestDialog();
        // The edit dialog opens filled with the current name; renaming it and turning the switch
        // on makes the server store the list as public.
        assertEquals("Night Drive", ((EditText) d.findViewById(R.id.title_textView)).getText().toString());
        ((EditText) d.findViewById(R.id.title_textView)).setText("Night Ride");
        ((Switch) d.findViewById(R.id.switch_publicity)).setChecked(true);
        click(d.findViewById(R.id.textView_yes), 3000);
        assertEquals("Night Ride", ((TextView) a.findViewById(R.id.titleView)).getText().toString());
        assertEquals("public", mine("Night Ride").getString("publicity"));

        menu(a, R.id.action_edit, 3000);
        // Edit mode shows a song count in its header: one before the delete and none after it.
        assertEquals("共 1 首", ((TextView) shown(root, R.id.favoriteAlbumPlaylistHeader_albumTitle)).getText().toString());
        click(shown(root, R.id.check_box), 500);
        menu(a, R.id.menu_my_album_playlist_delete, 1000);
        // Deleting asks for confirmation, and the server's song list ends up empty.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialogYesButton), 3000);
        assertEquals("已刪除：放空", ShadowToast.getTextOfLatestToast());
        assertEquals("共 0 首", ((TextView) shown(root, R.id.favoriteAlbumPlaylistHeader_albumTitle)).getText().toString());
        assertEquals(0, mine("Night Ride").getJSONArray("songs").length());

        menu(a, R.id.menu_my_album_playlist_delete_playlist, 1000);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialogYesButton), 4000);
        // After the delete, the screen and the server both hold only Rainy Day.
        assertEquals(Arrays.asList("Rainy Day"), texts(root, R.id.tv_album_name));
        JSONArray left = new JSONArray(ask("GET", "/userAlbum", null));
        assertEquals(1, left.length());
        assertEquals("Rainy Day", left.getJSONObject(0).getString("name"));
    }

    /** My playlist of this name as the server has it. */
    private static JSONObject mine(String name) throws Exception {
        // The list is fetched again on each call, so it shows the server's state at that moment;
        // the first list with the name wins, and a missing name fails with all the lists in the
        // message.
        JSONArray lists = new JSONArray(ask("GET", "/userAlbum", null));
        for (int i = 0; i < lists.length(); i++)
            if (name.equals(lists.getJSONObject(i).getString("name"))) return lists.getJSONObject(i);
        throw new AssertionError("no playlist " + name + " in " + lists);
    }
}
