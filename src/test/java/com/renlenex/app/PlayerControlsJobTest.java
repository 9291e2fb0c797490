/*
 * Runs one Robolectric session of the main activity through the on-screen player controls, reading
 * each result from the ShadowMediaPlayer that player(players) returns and from the
 * MediaPlayerService's own state. The steps build on one another in a fixed order: an album is
 * played, then play/pause, seeking, next and previous, the play modes, the quality switch, adding
 * to a playlist, reporting, full screen and a sleep timer. The activity is then stopped and the
 * media keeps playing in a floating window. The seek and tap helpers make the listener calls and
 * touch events by hand, because a click alone does not produce them.
 */
package com.renlenex.app;

import static com.renlenex.app.PlaySupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;
import com.afollestad.materialdialogs.MaterialDialog;
import com.renlenex.app.activity.MainActivity;
import com.renlenex.app.service.MediaPlayerService;
import java.time.Duration;
import java.util.List;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/** The player's controls, from play/pause to the floating window in the background. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PlayerControlsJobTest {

    /**
     * AppRunner.startServer runs once for the whole class, before the test.
     */
    @BeforeClass
    public static void server() throws Exception {
        AppRunner.startServer();
    }

    @Test
    public void thePlayerControlsWork() throws Exception {
        // The players list is taken before the activity launches; every player(players) check
        // below reads from this list.
        List<ShadowMediaPlayer> players = watchPlayers();
        // Three sources are set up; vid01/1 is the one the quality step expects later.
        media("vid01/2", "vid02/2", "vid01/1");
        ActivityController<MainActivity> c = AppRunner.launch(null);
        MainActivity a = c.get();
        MediaPlayerService service = service();
        playTheAlbum(a, players);
        Context app = RuntimeEnvironment.getApplication();

        // One view toggles pause and play; each click is checked at once with no wait, so the
        // toggle takes effect within performClick.
        View start = a.findViewById(R.id.video_layout_control_start);
        start.performClick();
        assertEquals(State.PAUSED, player(players).getState());
        start.performClick();
        assertEquals(State.STARTED, player(players).getState());

        SeekBar bar = a.findViewById(R.id.video_layout_control_seekBar);
        // The helper waits until playback is running again at or past 60000 ms.
        seek(bar, players, 60000);

        a.findViewById(R.id.video_layout_control_next).performClick();
        // Next and previous load a new data source, so the check waits for the source and the
        // STARTED state together; previous goes back to vid01/2.
        assertTrue(until(() -> source("vid02/2").equals(player(players).getDataSource()) && player(players).getState() == State.STARTED, 30000));
        a.findViewById(R.id.video_layout_control_previous).performClick();
        assertTrue(until(() -> source("vid01/2").equals(player(players).getDataSource()) && player(players).getState() == State.STARTED, 30000));

        // shuffle, then single repeat (the end of the song plays it again), then in order
        View mode = a.findViewById(R.id.video_layout_function_1);
        // The same button steps through shuffle, single repeat and in order, so three clicks bring
        // it back to the first mode.
        mode.performClick();
        assertTrue(service.isRandom());
        // The default passed here is false, so this passes only if true was written to the
        // VIDEOPLAYER_SETTING preferences.
        assertTrue(app.getSharedPreferences("VIDEOPLAYER_SETTING", 0).getBoolean("isRandom", false));
        mode.performClick();
        assertTrue(service.isSingleRepeat());
        seek(bar, players, 190000); // near the end
        run(1500);
        // The completion is fired by hand, since the player is never run to its real end; with
        // single repeat the same vid01 must be STARTED again.
        player(players).invokeCompletionListener();
        run(500);
        assertEquals(State.STARTED, player(players).getState());
        assertEquals("vid01", service.getVideoInfoNow().getVid());
        run(2500);
        // The extra 2500 ms gives the progress bar time to show if the replay had brought it back.
        assertEquals(View.GONE, a.findViewById(R.id.video_layout_progressBar).getVisibility()); // no spinner while it replays
        mode.performClick();
        assertFalse(service.isRandom() || service.isSingleRepeat());

        // HQ off: the same song again at the middle quality, and the setting kept
        a.findViewById(R.id.video_layout_function_2).performClick();
        // With HQ off, the same song is reloaded from its vid01/1 source.
        assertTrue(until(() -> source("vid01/1").equals(player(players).getDataSource()) && player(players).getState() == State.STARTED, 30000));
        // The default here is true, so only a stored false passes.
        assertFalse(app.getSharedPreferences("VIDEOPLAYER_SETTING", 0).getBoolean("highQuality", true));

        // add to a new playlist of mine
        a.findViewById(R.id.video_layout_function_3).performClick();
        run(1000);
        // The latest dialog is the add dialog; typing a name and confirming creates the list, then
        // a click on its "Drive" row adds the song.
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.editText)).setText("Drive");
        add.findViewById(R.id.textView_yes).performClick();
        run(1000);
        click(add.getWindow().getDecorView(), "Drive");
        assertTrue(ShadowToast.showedToast(a.getString(R.string.notification_add_to_, "晴天的歌", "Drive")));

        // report
        a.findViewById(R.id.video_layout_function_5).performClick();
        run(500);
        // The report dialog is a MaterialDialog, and its first reason is clicked with a row view
        // built by the list's adapter.
        ListView reasons = ((MaterialDialog) ShadowDialog.getLatestDialog()).getListView();
        reasons.performItemClick(reasons.getAdapter().getView(0, null, reasons), 0, 0);
        run(1000);
        assertTrue(ShadowToast.showedToast(a.getString(R.string.report_thanks)));

        // full screen: the player asks for landscape, and the turned screen shows only the player
        a.findViewById(R.id.video_layout_control_fullscreen).performClick();
        // Robolectric does not rotate the screen on request, so the landscape qualifier and the
        // configuration change are applied by hand.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        c.configurationChange();
        run(500);
        assertFalse(a.getSupportActionBar().isShowing());
        // In landscape the player view is as wide as the display.
        assertEquals(a.getResources().getDisplayMetrics().widthPixels, a.findViewById(R.id.player_view).getLayoutParams().width);

        // sleep timer of 10 minutes
        a.findViewById(R.id.video_layout_function_4).performClick();
        PopupMenu sleep = ShadowPopupMenu.getLatestPopupMenu();
        // The sleep menu item is fired through the popup's click listener.
        shadowOf(sleep).getOnMenuItemClickListener().onMenuItemClick(sleep.getMenu().findItem(R.id.sleep_time_10));
        // The sleep text shows the chosen minutes.
        assertEquals("10", ((TextView) a.findViewById(R.id.video_layout_sleep_text)).getText().toString());

        // the app goes to the background: the player moves into its floating window; a tap there opens the app
        c.pause().stop();
        // onUnbind is called directly after stop; the checks below then find the start view in a
        // window other than the activity's.
        service.onUnbind(new Intent(app, MediaPlayerService.class));
        run(500);
        View window = start.getRootView();
        assertNotSame(a.getWindow().getDecorView(), window);
        assertEquals(View.VISIBLE, window.getVisibility());
        assertEquals(State.STARTED, player(players).getState());
        // A tap at (10, 10) in the floating window starts MainActivity again.
        tap(window, 10, 10);
        run(1000);
        assertEquals(MainActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // after a drag, a tap where the close target showed (bottom centre of the 1280x720 screen) keeps the media playing
        long t = SystemClock.uptimeMillis();
        // A down, a move 300 ms later to (100, 100) and an up make a drag.
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        run(300);
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_MOVE, 100, 100, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 350, MotionEvent.ACTION_UP, 100, 100, 0));
        run(1000);
        // The tap lands where the comment above places the close target, and the player must still
        // be STARTED afterwards.
        tap(window, 640, 490);
        run(1000);
        assertEquals(State.STARTED, player(players).getState());

        // Ten minutes of main-looper time run out the sleep timer set earlier, which clears the
        // playlist and shows its toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        run(1000);
        assertNull(service.getPlayList()); // the sleep timer stopped the playback
        assertTrue(ShadowToast.showedToast(a.getString(R.string.close_alarm_stop_music)));
    }

    /** Drags the seek bar to the position and waits until the player plays from there. */
    private static void seek(SeekBar bar, List<ShadowMediaPlayer> players, int ms) throws InterruptedException {
        // The tracking callbacks wrap setProgress in the order a real drag gives, so the code
        // reacting when tracking stops sees the new position.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        bar.setProgress(ms);
        drag.onStopTrackingTouch(bar);
        assertTrue(until(() -> player(players).getState() == State.STARTED && player(players).getCurrentPositionRaw() >= ms, 30000));
    }

    /** A finger down and up again at one point of the floating window. */
    private static void tap(View window, int x, int y) {
        // Down and up use the same point and the same downTime, 50 ms apart, with no move in
        // between.
        long t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
