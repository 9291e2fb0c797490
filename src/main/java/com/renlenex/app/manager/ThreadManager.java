/*
 * A lazily created singleton owns three Handlers: one on the main looper and two on HandlerThreads
 * started when the instance is built. Work posted to either background Handler runs one task at a
 * time, in post order, on its own thread, so slow work there never blocks the UI.
 */
package com.renlenex.app.manager;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * Posts work to the UI thread, to one background thread, and to a separate serial thread that drains the API queue
 * (APIQueueDataBase).
 */
public class ThreadManager {
    private static ThreadManager instance;
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private final Handler backgroundHandler = startThread("ThreadManager-background");
    private final Handler apiQueueHandler = startThread("ThreadManager-apiQueue");

    private ThreadManager() {
    }

    /**
     * Synchronized so that two first callers cannot each build an instance and start two extra
     * threads.
     */
    public static synchronized ThreadManager getInstance() {
        if (instance == null) {
            instance = new ThreadManager();
        }
        return instance;
    }

    /**
     * getLooper waits until the started thread has its looper, so the returned Handler runs its
     * posts on that new thread.
     */
    private static Handler startThread(String name) {
        HandlerThread thread = new HandlerThread(name);
        thread.start();
        return new Handler(thread.getLooper());
    }

    public void postToUIThread(Runnable runnable) {
        uiHandler.post(runnable);
    }

    /**
     * The delay counts from now; the runnable still runs on the main thread.
     */
    public void postToUIThread(Runnable runnable, long delayMillis) {
        uiHandler.postDelayed(runnable, delayMillis);
    }

    public void postToBackgroungThread(Runnable runnable) {
        backgroundHandler.post(runnable);
    }

    public void postToBackgroungThread(Runnable runnable, long delayMillis) {
        backgroundHandler.postDelayed(runnable, delayMillis);
    }

    public void postToAPIQueueThread(Runnable runnable) {
        apiQueueHandler.post(runnable);
    }

    /**
     * Drops the pending posts of the runnable, on every thread.
     */
    public void removeCallbacks(Runnable runnable) {
        // Only pending posts of this same Runnable object are dropped, on all three threads, so a
        // caller need not know which thread it went to; a run already in progress is not stopped.
        uiHandler.removeCallbacks(runnable);
        backgroundHandler.removeCallbacks(runnable);
        apiQueueHandler.removeCallbacks(runnable);
    }
}
