package com.renlenex.app.utils;

import android.content.Context;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.renlenex.app.RenlenexApplication;

/**
 * Sends Analytics events and screen views through the application's app tracker. A null context
 * (a detached fragment) falls back to the context kept by Utils.init.
 */
public class TrackerUtils {

    public static void sendGAEven(Context context, String category, String action, String label) {
        getTracker(context).send(new HitBuilders.EventBuilder()
                .setCategory(category).setAction(action).setLabel(label).build());
    }

    public static void sendGAScreen(Context context, Class<?> screen) {
        sendGAScreen(context, screen.getSimpleName());
    }

    public static void sendGAScreen(Context context, String screenName) {
        Tracker tracker = getTracker(context);
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    private static Tracker getTracker(Context context) {
        Context app = context != null ? context.getApplicationContext() : Utils.getAppContext();
        return ((RenlenexApplication) app).getTracker(RenlenexApplication.TrackerName.APP_TRACKER);
    }
}
