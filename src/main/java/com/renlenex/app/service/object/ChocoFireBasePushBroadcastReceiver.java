/*
 * Turns each incoming Firebase data message into a system notification that opens MainActivity
 * with the message's objectid and pagetype extras. A message with an empty data map posts nothing.
 * A notification payload, if present, is only logged. The notification text is the pagename entry.
 * Every message is posted under notification id 1, so a newer push replaces the one already shown
 * instead of stacking beside it.
 */
package com.renlenex.app.service.object;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.renlenex.app.R;
import com.renlenex.app.activity.MainActivity;

public class ChocoFireBasePushBroadcastReceiver extends FirebaseMessagingService {
	
	private static final String TAG = ChocoFireBasePushBroadcastReceiver.class.getSimpleName();

	public ChocoFireBasePushBroadcastReceiver() {
		super();
	}
	
	
	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {

    	super.onMessageReceived(remoteMessage);


        // Only data messages build a notification. A missing objectid, pagetype or pagename
        // becomes an empty string, so none of these values reaches the intent or the notification
        // as null.
        if (remoteMessage.getData().size() > 0) {

            Intent intent = new Intent(this, MainActivity.class );
            intent.putExtra("objectid", remoteMessage.getData().get("objectid") == null ? "" : remoteMessage.getData().get("objectid") );
            intent.putExtra("pagetype", remoteMessage.getData().get("pagetype") == null ? "" : remoteMessage.getData().get("pagetype") );

            // The stack is built from MainActivity's declared parent activities, so pressing Back
            // after tapping the notification walks through those parents.
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            stackBuilder.addParentStack(MainActivity.class);
            stackBuilder.addNextIntent(intent);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and overwrites its
            // extras. A notification that is still showing therefore opens with the newest
            // objectid and pagetype.
            PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

            //NOTIFY

            Notification notification = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(remoteMessage.getData().get("pagename") == null ? "" : remoteMessage.getData().get("pagename") )
                    .setPriority(Notification.PRIORITY_MAX)
                    .setOngoing(false)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setDefaults(Notification.DEFAULT_VIBRATE)
                    .build();

            // Get an instance of the NotificationManager service
            NotificationManager notificationManager =
                    (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

            // Issue the notification with notification manager.
            notificationManager.notify(1, notification);

        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            // The notification payload is only written to the log; this method does not display
            // it.
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

    	

    }
}
