package com.renlenex.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

/** Test helper: runs the main looper while the app's background threads and the stand-in server work. */
public final class AppRunner {
    private AppRunner() {
    }

    /** Starts the stand-in server of stubs/server in this JVM (the hosts file points the app's hosts at it). */
    public static void startServer() throws Exception {
        stub.server.StubServer.start();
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
