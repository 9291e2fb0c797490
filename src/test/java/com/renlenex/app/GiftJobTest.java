/*
 * Runs the gift flow on my page's gift tab: two codes are redeemed, each showing only the albums
 * it grants, and then my gifts list shows all three. One album row is tapped three times. Offline
 * the download fails, online it stores the track still encrypted, and once downloaded the tap
 * lists its songs. Playing a song decrypts it into tmp.mp3 in the app's cache, which the shadow
 * MediaPlayer accepts only as a WAV file. That file is removed when the activity is destroyed.
 */
package com.renlenex.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.renlenex.app.activity.MainActivity;
import com.renlenex.app.adapter.RedeemAdapter;
import com.renlenex.app.pojo.Album;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import stub.server.StubServer;

/** Redeem gift codes, list my gifts, download a gift album and play a track that the stand-in encrypted. */
@RunWith(RobolectricTestRunner.class)
public class GiftJobTest {
    @BeforeClass
    public static void server() throws Exception {
        AppRunner.startServer();
    }

    @Test
    public void redeemListDownloadAndPlay() throws Exception {
        final File tmp = new File(RuntimeEnvironment.getApplication().getCacheDir(), "tmp.mp3"); // the app's own
        // the device: it plays the decrypted track file when it holds a WAV, whose header gives the length
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            try {
                ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(tmp.toPath())).order(ByteOrder.LITTLE_ENDIAN);
                // Only the cache file qualifies, and only when the little-endian word at offset 0
                // is the RIFF tag and the one at offset 8 is the WAVE tag; any other source gets
                // no media info.
                boolean ok = source.equals(DataSource.toDataSource(tmp.getPath())) && wav.getInt(0) == 0x46464952 && wav.getInt(8) == 0x45564157;
                // Duration in ms is the data size at offset 40 times 1000, divided by the byte
                // rate at offset 28; 8000 data bytes at 8000 bytes per second give 1000 ms, the
                // duration asserted below.
                return ok ? new ShadowMediaPlayer.MediaInfo(wav.getInt(40) * 1000 / wav.getInt(28), 0) : null;
            } catch (Exception e) {
                return null;
            }
        });
        // A one-slot array lets the lambda record the most recently created player, which the song
        // taps below read.
        final MediaPlayer[] created = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((player, shadow) -> created[0] = player);

        ActivityController<MainActivity> c = AppRunner.launch(null);
        MainActivity a = c.get();
        a.findViewById(R.id.actionBarLeftGroup).performClick(); // the burger logs in,
        AppRunner.settle(3000);
        a.findViewById(R.id.actionBarLeftGroup).performClick(); // then opens my page
        AppRunner.settle(3000);
        ViewPager pager = (ViewPager) a.findViewById(R.id.fragmentViewPager);
        ((ViewGroup) ((ViewGroup) a.findViewById(R.id.fragmentIndicator)).getChildAt(0)).getChildAt(3).performClick(); // gift tab
        AppRunner.settle(1000);
        assertEquals(3, pager.getCurrentItem());

        redeem(a, "RNX-GIFT-0002");
        assertEquals(Arrays.asList("Blue Hour EP", "Paper Boats Live"), albums(a));
        redeem(a, "RNX-GIFT-0001");
        assertEquals(Arrays.asList("晴天 限定版"), albums(a));
        assertTrue(JobUi.texts(row(a, "晴天 限定版")).contains("from 林小安"));
        a.findViewById(R.id.btn_revert).performClick(); // my gifts
        AppRunner.settle(3000);
        // Compared as sets, so the order of the gifts list doesn't matter.
        assertEquals(new TreeSet<>(Arrays.asList("Blue Hour EP", "Paper Boats Live", "晴天 限定版")), new TreeSet<>(albums(a)));

        View blueHour = row(a, "Blue Hour EP");
        StubServer.stop(); // offline the download fails and its dialog closes
        blueHour.performClick();
        AppRunner.settle(2000);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        StubServer.start();
        blueHour.performClick(); // downloads the album
        AppRunner.settle(5000);
        File track = new File(Environment.getExternalStorageDirectory(), ".renleNex/902/vid08");
        // The file must be longer than a 44-byte WAV header, so the download wrote data.
        assertTrue(track.length() > 44);
        assertFalse("RIFF".equals(new String(Files.readAllBytes(track.toPath()), 0, 4, "ISO-8859-1"))); // kept encrypted
        blueHour.performClick(); // downloaded: lists its songs
        AppRunner.settle(1000);
        ListView songs = ((MaterialDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(1, songs.getAdapter().getCount());
        assertEquals("Blue Hour", songs.getAdapter().getItem(0));
        // The tap decrypts the track and starts a MediaPlayer on tmp.mp3.
        songs.performItemClick(songs.getChildAt(0), 0, 0);
        assertTrue(created[0].isPlaying()); // (for the one second that the track lasts)
        assertEquals(1000, created[0].getDuration());
        assertArrayEquals("RIFF".getBytes("ISO-8859-1"), Arrays.copyOf(Files.readAllBytes(tmp.toPath()), 4));
        assertFalse(new File(Environment.getExternalStorageDirectory(), ".renleNex/tmp.mp3").exists()); // not in shared storage
        MediaPlayer first = created[0];
        songs.performItemClick(songs.getChildAt(0), 0, 0); // the song again: its new player replaces the first
        // The END state shows that the first player was released when the second one started.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        c.pause().stop().destroy();
        assertFalse(tmp.exists()); // removed with the player
    }

    /**
     * Opens the redeem dialog, types the code into its input and confirms, then settles so the
     * server's answer can refill the album list.
     */
    private static void redeem(MainActivity a, String code) throws Exception {
        a.findViewById(R.id.btn_redeem).performClick();
        AppRunner.settle(500);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText(code);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        AppRunner.settle(3000);
    }

    /**
     * Reads the names straight from the adapter's albumList, so albums whose rows are not laid out
     * are included too.
     */
    private static List<String> albums(MainActivity a) {
        List<String> out = new ArrayList<>();
        for (Album album : ((RedeemAdapter) ((RecyclerView) a.findViewById(R.id.rv_content)).getAdapter()).albumList)
            out.add(album.getName());
        return out;
    }

    /**
     * Scrolls to the album's position first, because the RecyclerView only has children for
     * laid-out rows, then matches a child by its title text; if no row matches, the test fails
     * with the album name.
     */
    private static View row(MainActivity a, String album) throws Exception {
        RecyclerView list = (RecyclerView) a.findViewById(R.id.rv_content);
        list.scrollToPosition(albums(a).indexOf(album));
        AppRunner.settle(500);
        for (int i = 0; i < list.getChildCount(); i++)
            if (JobUi.texts(list.getChildAt(i), R.id.tv_cloud_music_title).contains(album)) return list.getChildAt(i);
        throw new AssertionError(album);
    }
}
