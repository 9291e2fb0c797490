package com.renlenex.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.renlenex.app.database.HistoryListDataBase;
import com.renlenex.app.interfaces.OnGetItemListener;
import com.renlenex.app.pojo.PlayList;
import com.renlenex.app.pojo.VideoInfo;
import com.renlenex.app.service.MediaPlayerService;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Helpers of the player job tests: the clock, taps by text, the device's media and the bound player service. */
final class PlaySupport {
    private PlaySupport() {
    }

    /** Runs the main looper and its clock for about the given time, while the app's threads and the server work. */
    static void run(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Runs as above until the condition holds, for at most the given real time (the app waits on the server). */
    static boolean until(java.util.function.BooleanSupplier done, long ms) throws InterruptedException {
        for (long end = System.currentTimeMillis() + ms; !done.getAsBoolean() && System.currentTimeMillis() < end; ) run(100);
        return done.getAsBoolean();
    }

    static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        return null;
    }

    /** Opens the album 晴天 from the categories tab and plays it with its header's play-all button. */
    static void playTheAlbum(Activity a, List<ShadowMediaPlayer> players) throws InterruptedException {
        click(a, "分類");
        click(a, "華語專輯");
        click(a, "晴天");
        a.findViewById(R.id.imageButton).performClick();
        assertTrue(until(() -> player(players).getState() == ShadowMediaPlayer.State.STARTED, 30000));
    }

    /** Taps the row or button that shows the text, scrolling the lists to their ends when it is not on screen. */
    static void click(Activity a, String text) throws InterruptedException {
        click(a.getWindow().getDecorView(), text);
    }

    static void click(View root, String text) throws InterruptedException {
        View v = find(root, text);
        if (v == null) {
            scrollToEnd(root);
            run(1000);
            v = find(root, text);
        }
        assertNotNull(text, v);
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
        run(2000);
    }

    private static void scrollToEnd(View v) {
        if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() != null)
            ((RecyclerView) v).scrollToPosition(((RecyclerView) v).getAdapter().getItemCount() - 1);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) scrollToEnd(((ViewGroup) v).getChildAt(i));
    }

    /** The device can play these stand-in server media files ("vid01/2" is the top quality of vid01). */
    static void media(String... ids) {
        for (String id : ids)
            ShadowMediaPlayer.addMediaInfo(source(id), new ShadowMediaPlayer.MediaInfo(200000, 0));
    }

    static DataSource source(String id) {
        return DataSource.toDataSource("http://api.example/media/" + id + ".wav");
    }

    /** The device's player of the app (the service makes one at its start). */
    static ShadowMediaPlayer player(final List<ShadowMediaPlayer> created) {
        return created.get(created.size() - 1);
    }

    static List<ShadowMediaPlayer> watchPlayers() {
        final List<ShadowMediaPlayer> created = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((p, s) -> created.add(s));
        return created;
    }

    /** The running player service, reached through its binder as a client would. */
    static MediaPlayerService service() {
        final MediaPlayerService[] s = new MediaPlayerService[1];
        android.content.Context app = RuntimeEnvironment.getApplication();
        app.bindService(new Intent(app, MediaPlayerService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                s[0] = ((MediaPlayerService.MediaPlayerBinder) binder).getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return s[0];
    }

    /** The video ids of the history, newest first. */
    static List<String> history() throws InterruptedException {
        final List<String> ids = new ArrayList<>();
        new HistoryListDataBase(RuntimeEnvironment.getApplication()).findData(new OnGetItemListener<LinkedHashMap<String, PlayList>>() {
            @Override
            public void onGetItem(LinkedHashMap<String, PlayList> map) {
                for (PlayList p : map.values())
                    for (VideoInfo v : p.getVideoIdList()) ids.add(v.getVid());
            }
        });
        run(1000);
        return ids;
    }
}
