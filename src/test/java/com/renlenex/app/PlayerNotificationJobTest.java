/*
 * Plays an album of two sources, then delivers the events that the notification, the screen, audio
 * focus, media buttons and an unplugged headset would send. After each event it checks the source
 * or state of the current ShadowMediaPlayer. The steps run in a fixed order, and each starts from
 * the playback state the step before it left. The last step closes playback and removes the
 * notification.
 */
package com.renlenex.app;

import static com.renlenex.app.PlaySupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;
import com.renlenex.app.activity.MainActivity;
import com.renlenex.app.service.MediaPlayerService;
import java.util.List;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;

/**
 * The notification's previous/play/next/close actions, screen off, audio focus, media buttons and the
 * headset unplugged, as the system delivers them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PlayerNotificationJobTest {

    @BeforeClass
    public static void server() throws Exception {
        AppRunner.startServer();
    }

    @Test
    public void theSystemsEventsControlThePlayback() throws Exception {
        List<ShadowMediaPlayer> players = watchPlayers();
        media("vid01/2", "vid02/2");
        MainActivity a = AppRunner.launch(null).get();
        MediaPlayerService service = service();
        playTheAlbum(a, players);
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by the id the service posts it under; its ticker text is
        // the album title, and the same object is the service's foreground notification.
        Notification shown = shadowOf(nm).getNotification(19881111);
        assertEquals("晴天的歌", shown.tickerText.toString());
        assertSame(shown, shadowOf(service).getLastForegroundNotification());

        // the notification's buttons
        app.sendBroadcast(new Intent("NEXT"));
        assertTrue(until(() -> source("vid02/2").equals(player(players).getDataSource()) && player(players).getState() == State.STARTED, 30000));
        app.sendBroadcast(new Intent("PREVIOUS"));
        assertTrue(until(() -> source("vid01/2").equals(player(players).getDataSource()) && player(players).getState() == State.STARTED, 30000));
        app.sendBroadcast(new Intent("PLAY"));
        run(300);
        assertEquals(State.PAUSED, player(players).getState());
        app.sendBroadcast(new Intent("PLAY"));
        run(300);
        assertEquals(State.STARTED, player(players).getState());

        // screen off pauses, unless screen-lock play is on
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        run(300);
        assertEquals(State.PAUSED, player(players).getState());
        // Playback is resumed before the setting changes; commit writes the preference before the
        // second screen-off arrives.
        service.playMedia();
        app.getSharedPreferences("VIDEOPLAYER_SETTING", 0).edit().putBoolean("screenLockPlay", true).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        run(300);
        assertEquals(State.STARTED, player(players).getState());

        // audio focus: a call pauses and its end resumes; a short sound lowers the volume
        AudioManager.OnAudioFocusChangeListener focus = shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE))
                .getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertEquals(State.PAUSED, player(players).getState());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(State.STARTED, player(players).getState());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        // Ducking sets the left volume to 0.1, checked within 0.001.
        assertEquals(0.1f, player(players).getLeftVolume(), 0.001);

        // media buttons, and the headset unplugged
        app.sendOrderedBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT)), null);
        assertTrue(until(() -> source("vid02/2").equals(player(players).getDataSource()) && player(players).getState() == State.STARTED, 30000));
        // The headset being unplugged pauses playback, and the play/pause key then resumes it.
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        run(300);
        assertEquals(State.PAUSED, player(players).getState());
        app.sendOrderedBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)), null);
        run(300);
        assertEquals(State.STARTED, player(players).getState());

        app.sendBroadcast(new Intent("CLOSE"));
        run(300);
        // CLOSE clears the service's playlist and cancels the notification.
        assertNull(service.getPlayList());
        assertNull(shadowOf(nm).getNotification(19881111));
    }
}
