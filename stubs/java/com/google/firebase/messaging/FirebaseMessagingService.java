package com.google.firebase.messaging;

/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessagingService of the 2016-17 era (that
 * version is not served, and the push service itself is not rebuilt). Each start intent becomes
 * one message: its extras are the data, except RemoteMessage.EXTRA_BODY, the notification body.
 */

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public class FirebaseMessagingService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Map<String, String> data = new HashMap<String, String>();
            Bundle extras = intent.getExtras();
            if (extras != null) {
                for (String key : extras.keySet()) {
                    if (!RemoteMessage.EXTRA_BODY.equals(key)) {
                        data.put(key, String.valueOf(extras.get(key)));
                    }
                }
            }
            onMessageReceived(new RemoteMessage(data, intent.getStringExtra(RemoteMessage.EXTRA_BODY)));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
