package com.renlenex.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import com.renlenex.app.activity.MainActivity;
import com.renlenex.app.service.MediaPlayerService;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Test helper that plays the part of the system: it starts the stand-in server, creates the player service
 * when the app binds it, starts the launcher activity and runs the main looper while the app's background
 * threads and the server work.
 */
public final class AppRunner {
    private AppRunner() {
    }

    /** Starts the stand-in server of stubs/server in this JVM (the hosts file points the app's hosts at it). */
    public static void startServer() throws Exception {
        stub.server.StubServer.start();
    }

    /** Creates MediaPlayerService as the system would, so that the app's bindService reaches it. */
    public static MediaPlayerService providePlayerService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, MediaPlayerService.class);
        MediaPlayerService service = Robolectric.buildService(MediaPlayerService.class, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MediaPlayerService.class), service.onBind(intent));
        return service;
    }

    /** Starts the app from its launcher intent (or the given intent to MainActivity) and lets it load. */
    public static ActivityController<MainActivity> launch(Intent intent) throws Exception {
        startServer();
        providePlayerService();
        Application app = RuntimeEnvironment.getApplication();
        if (intent == null) {
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        }
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent);
        controller.setup().visible();
        settle(3000);
        return controller;
    }

    /** Idles the main looper, over and over, for about the given time, so posted results reach the screens. */
    public static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
