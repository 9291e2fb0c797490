/*
 * Handles Parse pushes by reading the com.parse.Data JSON extra with Gson into a
 * ParseNotification. When that object carries data, the code posts a notification that shows the
 * pagename and opens MainActivity with objectid and pagetype. Receiving, the default notification
 * and opening all defer to the Parse base class; opening adds only a log line. onPushReceive does
 * not call the superclass, so the base class's receive handling is replaced entirely by the code
 * here.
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

import com.google.gson.Gson;
import com.renlenex.app.R;
import com.renlenex.app.activity.MainActivity;
import com.renlenex.app.pojo.ParseNotification;
import com.parse.ParsePushBroadcastReceiver;

public class ChocoParsePushBroadcastReceiver extends ParsePushBroadcastReceiver{
	
	private static final String TAG = ChocoParsePushBroadcastReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
	}


	@Override
	protected Notification getNotification(Context context, Intent intent) {
		return super.getNotification(context, intent);
	}

	@Override
	protected void onPushOpen(Context context, Intent intent) {
		// The base class's open handling runs first, and a log entry follows.
		super.onPushOpen(context, intent);
		Log.d(TAG, "push open");
	}

	@Override
	public void onPushReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Gson returns null when the extra is null or empty, and the check below covers that case.
        // Malformed JSON throws from this call instead.
        ParseNotification parseNotification = new Gson().fromJson(intent.getStringExtra("com.parse.Data"), ParseNotification.class);

        // A push without a data section is dropped silently and posts no notification.
        if(parseNotification != null && parseNotification.getData() != null) {

            Intent openIntent = new Intent(context, MainActivity.class );
            // Unlike the Firebase receiver, missing fields pass through as null extras rather than
            // as empty strings.
            openIntent.putExtra("objectid", parseNotification.getData().getObjectid());
            openIntent.putExtra("pagetype", parseNotification.getData().getPagetype());

            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addParentStack(MainActivity.class);
            stackBuilder.addNextIntent(openIntent);
            // Request code 0 with FLAG_UPDATE_CURRENT, together with notification id 1 below,
            // means each push replaces the previous notification and overwrites the pending
            // intent's extras.
            PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

            //NOTIFY

            Notification notification = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.ic_stat_renlenex)
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText(parseNotification.getData().getPagename())
                    .setPriority(Notification.PRIORITY_MAX)
                    .setOngoing(false)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setDefaults(Notification.DEFAULT_VIBRATE)
                    .build();

            // Get an instance of the NotificationManager service
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Issue the notification with notification manager.
            notificationManager.notify(1, notification);
        }

	}
	

}
