package com.renlenex.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import com.renlenex.app.activity.MainActivity;
import com.renlenex.app.service.MediaPlayerService;
import java.lang.reflect.Method;
import java.time.Duration;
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

    /**
     * Lets the app run for about the given time with the main looper's clock moving along, so that posted
     * results reach the screens and work posted with a delay comes due.
     */
    public static void settle(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(50))
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Parse keeps its set-up in statics and refuses a second one; when the tests of one class share a JVM,
     * each test's end clears it, as the end of a process would, before the next test's application starts.
     */
    public static void endParse() throws Exception {
        Method reset = Class.forName("com.parse.ParsePlugins").getDeclaredMethod("reset");
        reset.setAccessible(true);
        reset.invoke(null);
    }
}
