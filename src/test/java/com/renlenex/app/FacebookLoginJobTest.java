/*
 * Checks the Facebook login and logout path. A profile file named by
 * SimpleFacebook.PROFILE_PROPERTY supplies member 1001. Clicking the left action bar group while
 * logged out logs in; the test then checks the local favorite database, the hash in the member's
 * SharedPreferences and the MemberManager state. It then opens the member's own page, logs out
 * from settings and checks that each of these is cleared.
 */
package com.renlenex.app;

import static com.renlenex.app.JobUi.row;
import static com.renlenex.app.JobUi.texts;
import static com.renlenex.app.JobUi.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;
import com.renlenex.app.activity.MainActivity;
import com.renlenex.app.database.FavoriteDataBase;
import com.renlenex.app.manager.MemberManager;
import com.sromku.simple.fb.SimpleFacebook;
import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.List;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Facebook login through the stand-in registers, posts the profile and caches the hash; logout clears them. */
@RunWith(RobolectricTestRunner.class)
public class FacebookLoginJobTest {
    @BeforeClass
    public static void server() throws Exception {
        AppRunner.startServer();
    }

    @Test
    public void loginRegistersAndLogoutClears() throws Exception {
        // member 1001 of the stand-in server, who owns two playlists there
        File profile = File.createTempFile("member", ".properties");
        // The profile file is removed when the JVM exits.
        profile.deleteOnExit();
        Files.write(profile.toPath(), "id=1001\nname=Ming\nemail=ming@example.com\ntoken=token-1001\n".getBytes("UTF-8"));
        System.setProperty(SimpleFacebook.PROFILE_PROPERTY, profile.getPath());
        final MainActivity a = AppRunner.launch(null).get();
        View burger = a.findViewById(R.id.actionBarLeftGroup);
        burger.performClick(); // logged out: the burger logs in
        final FavoriteDataBase favorites = new FavoriteDataBase(a);
        // The login is counted as done once the local "my" favorites hold the member's two
        // playlists pulled from the server.
        until("my playlists", () -> favorites.findData("my").size() == 2);
        SharedPreferences sp = a.getSharedPreferences("1001", Context.MODE_PRIVATE);
        // The expected hash is SHA-256 of the token, written as 64 hex digits (%064x keeps leading
        // zeros, and signum 1 keeps the BigInteger positive), of which the first 32 digits are
        // kept.
        byte[] sha = MessageDigest.getInstance("SHA-256").digest("token-1001".getBytes("UTF-8"));
        assertEquals(String.format("%064x", new BigInteger(1, sha)).substring(0, 32), sp.getString("hash", null));
        // MemberManager's member data holds the same hash that was written to the preferences.
        assertEquals(sp.getString("hash", null), MemberManager.getInstance().getMemberData().getChocoHash());

        burger.performClick(); // logged in: my own page, with the name the backend now has and my pulled playlists
        final TextView title = a.findViewById(R.id.titleView);
        until("my page", () -> "Ming".equals(title.getText().toString()));
        List<String> texts = texts(a.findViewById(R.id.main_container));
        // The texts are printed in the failure message, so a failed check shows what the page
        // held.
        assertTrue(texts.toString(), texts.contains("通勤歌單") && texts.contains("私人"));

        // The settings screen is given two seconds to appear before its logout row is looked up by
        // its key.
        shadowOf(a).clickMenuItem(R.id.action_setting);
        AppRunner.settle(2000);
        row(a, "facebook_logout").performClick();
        until("logout", () -> favorites.findData("my").isEmpty());
        AppRunner.settle(1000);
        // Logout leaves the hash as an empty string; a removed key would read as null and fail
        // this check.
        assertEquals("", sp.getString("hash", null));
        assertFalse(MemberManager.getInstance().isLogin());
        // The login row goes back to showing the default Facebook label.
        assertEquals(a.getString(R.string.type_facebook_face), ((TextView) row(a, "facebook_login").findViewById(R.id.title_text)).getText());
    }
}
