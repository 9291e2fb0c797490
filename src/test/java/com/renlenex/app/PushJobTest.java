/*
 * Delivers a Parse push broadcast and a Firebase message to the app, and checks that each posts a
 * notification under id 1. The notification's text is the page name, and its tap target opens
 * MainActivity with the page's objectid and pagetype. assertOpens does the checking for both.
 */
package com.renlenex.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import com.renlenex.app.activity.MainActivity;
import com.renlenex.app.service.object.ChocoFireBasePushBroadcastReceiver;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A Parse push and a Firebase message each post the notification that opens the page they name. */
@RunWith(RobolectricTestRunner.class)
public class PushJobTest {

    @Test
    public void pushesPostNotificationsOpeningThePage() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Parse delivers its push as a broadcast to the app's receiver
        app.sendBroadcast(new Intent("com.parse.push.intent.RECEIVE").setPackage(app.getPackageName()).putExtra("com.parse.Data",
                "{\"alert\":\"new\",\"data\":{\"objectid\":\"ar7\",\"pagetype\":\"article\",\"pagename\":\"音樂節快訊\"}}"));
        // Idling the main looper lets the receiver handle the broadcast before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertOpens(manager, "音樂節快訊", "ar7", "article");
        // Firebase starts the messaging service with the message's data; its notification takes the same place
        Intent message = new Intent().putExtra("objectid", "al01").putExtra("pagetype", "album").putExtra("pagename", "晴天");
        // The messaging service is built with the message as its intent, then created and started
        // with flags 0 and start id 1.
        Robolectric.buildService(ChocoFireBasePushBroadcastReceiver.class, message).create().startCommand(0, 1);
        assertOpens(manager, "晴天", "al01", "album");
        // Both notifications use id 1, so the second replaces the first and only one remains.
        assertEquals(1, shadowOf(manager).size());
    }

    private static void assertOpens(NotificationManager manager, String text, String objectId, String pageType) {
        Notification notification = shadowOf(manager).getNotification(1);
        assertEquals(text, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent[] intents = shadowOf(notification.contentIntent).getSavedIntents();
        // The content PendingIntent may carry several intents; the last one is the activity it
        // opens.
        Intent open = intents[intents.length - 1];
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(objectId, open.getStringExtra("objectid"));
        assertEquals(pageType, open.getStringExtra("pagetype"));
    }
}
