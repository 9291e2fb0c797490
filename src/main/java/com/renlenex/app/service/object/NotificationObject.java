/*
 * Maintains the foreground playback notification for MediaPlayerService: a custom RemoteViews
 * layout with song, singer, an asynchronously loaded thumbnail, and previous, play/pause, next and
 * close buttons. Each button fires a broadcast with a plain action string. The nested receiver
 * registered in the constructor turns that broadcast into a toast and a service call. As a media
 * state listener, the object swaps the play button icon on start and pause and re-posts the
 * notification. Teardown takes two calls: unregisterReceiver, which needs service, must come
 * before destroy, which sets service to null.
 */
package com.renlenex.app.service.object;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.renlenex.app.MyLog;
import com.renlenex.app.R;
import com.renlenex.app.activity.MainActivity;
import com.renlenex.app.pojo.PlayList;
import com.renlenex.app.pojo.VideoInfo;
import com.renlenex.app.service.MediaPlayerService;
import com.renlenex.app.service.MediaPlayerService.OnMediaStateChangeListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class NotificationObject implements OnMediaStateChangeListener {

    /**
     * startForeground rebuilds this object on each call. The state callbacks and the image loader
     * re-post this same instance after changing remoteViews.
     */
    Notification notification;
    private NotificationManager mNotificationManager;
    /**
     * One id is shared by notify, startForeground and cancel, so all of them address a single
     * notification.
     */
    private final int NotificationManager_ID = 19881111;

    private Intent notificationIntent;
    private PendingIntent contentIntent;

    /**
     * The action strings are bare rather than package-qualified. The intent filter and the button
     * intents must use identical values for clicks to arrive.
     */
    private final String PREVIOUSIntent = "PREVIOUS";
    private final String PLAYIntent = "PLAY";
    private final String NEXTIntent = "NEXT";
    private final String CLOSEIntent = "CLOSE";
    private IntentFilter filter;
    private RenleNexBroadcastReceive renleNexBroadcastReceive;

    /**
     * Content view of the current notification. Changing it and then notifying again is how icon
     * and thumbnail updates reach the screen.
     */
    RemoteViews remoteViews;
    MediaPlayerService service;

    public NotificationObject(MediaPlayerService service) {
        this.service = service;
        mNotificationManager = (NotificationManager) service
                .getSystemService(Context.NOTIFICATION_SERVICE);

        notificationIntent = new Intent(service, MainActivity.class);
        // SINGLE_TOP reuses a MainActivity already on top of the stack instead of creating a
        // second one when the notification is tapped.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_TASK_ON_HOME);

        contentIntent = PendingIntent.getActivity(service, 0,
                notificationIntent, 0);

        filter = new IntentFilter();
        filter.addAction(PREVIOUSIntent);
        filter.addAction(PLAYIntent);
        filter.addAction(NEXTIntent);
        filter.addAction(CLOSEIntent);

        renleNexBroadcastReceive = new RenleNexBroadcastReceive(this);
        // The receiver stays registered on the service context until unregisterReceiver runs.
        // destroy does not remove it.
        service.registerReceiver(renleNexBroadcastReceive, filter);

        // This listener registration is static on the service class. destroy removes it; until
        // then this object keeps receiving state callbacks.
        MediaPlayerService.addOnMediaStateChangeListener(this);

    }

    public void unregisterReceiver() {
        this.service.unregisterReceiver(renleNexBroadcastReceive);
    }

    /**
     * A static nested class that reaches its owner through an explicit reference. It reads the
     * owner's private action constants and its service.
     */
    public static class RenleNexBroadcastReceive extends BroadcastReceiver {

        final NotificationObject owner;

        public RenleNexBroadcastReceive(NotificationObject notificationObject) {
            owner = notificationObject;
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            MyLog.info(RenleNexBroadcastReceive.class.getSimpleName(), "onReceive", "NotificationObject's inner class, intent action=" + intent.getAction());

            // Only the four actions added to the filter arrive here. Each one maps to one toast
            // and one service call.
            if (intent.getAction().equals(owner.PREVIOUSIntent)) {

                owner.toast(owner.service.getString(R.string.app_name) + ": "
                        + owner.service.getString(R.string.event_Previous));
                owner.service.previousVideo();

            } else if (intent.getAction().equals(owner.PLAYIntent)) {

                // Toggles playback: a playing player is paused, and any other state, including a
                // stopped player, is started.
                if (owner.service != null
                        && owner.service.isMediaPlayerPlaying()) {
                    owner.toast(owner.service.getString(R.string.app_name)
                            + ": " + owner.service.getString(R.string.event_Pause));
                    owner.service.pauseMedia();

                } else {
                    owner.toast(owner.service.getString(R.string.app_name)
                            + ": " + owner.service.getString(R.string.event_Play));
                    owner.service.playMedia();

                }

            } else if (intent.getAction().equals(owner.NEXTIntent)) {

                owner.toast(owner.service.getString(R.string.app_name) + ": "
                        + owner.service.getString(R.string.event_Next));
                owner.service.nextVideo();

            } else if (intent.getAction().equals(owner.CLOSEIntent)) {

                MyLog.info(RenleNexBroadcastReceive.class.getSimpleName(), "onReceive", "intent.getAction().equals(CLOSEIntent)");

                owner.toast(owner.service.getString(R.string.app_name) + ": "
                        + owner.service.getString(R.string.event_CloseAll));
                owner.service.stopMedia();

            }

        }

    }

    public void toast(String message) {
        Toast.makeText(service, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds a new notification for the given video and makes the service foreground with it. A
     * null or empty singer falls back to the app name as the second line. The thumbnail loads
     * asynchronously. Once decoded, it is written into remoteViews and the notification is
     * re-posted through startForeground.
     */
    public void startForeground(VideoInfo videoinfo) {

        String singer;

        if (videoinfo.getSinger() != null
                && !videoinfo.getSinger().equals(""))
            singer = videoinfo.getSinger();
        else
            singer = service.getString(R.string.app_name);

        // Uses the older Notification constructor, which takes an icon, ticker text and timestamp.
        // The contentView assigned below replaces the standard layout.
        notification = new Notification(R.drawable.ic_stat_renlenex,
                videoinfo.getSong(), System.currentTimeMillis());

        remoteViews = new RemoteViews(service.getPackageName(),
                R.layout.notification_layout);
        remoteViews.setTextViewText(R.id.song_title, videoinfo.getSong());
        remoteViews.setTextViewText(R.id.singer, singer);

        // All four button intents use request code 0. Their actions differ, so each one still gets
        // a distinct pending intent.
        Intent previousIntent = new Intent(PREVIOUSIntent);
        PendingIntent previousPendingIntent = PendingIntent.getBroadcast(service, 0,
                previousIntent, 0);

        remoteViews.setOnClickPendingIntent(R.id.notification_previousBtn,
                previousPendingIntent);

        Intent playIntent = new Intent(PLAYIntent);
        PendingIntent playPendingIntent = PendingIntent.getBroadcast(service, 0,
                playIntent, 0);

        remoteViews.setOnClickPendingIntent(R.id.notification_playBtn,
                playPendingIntent);

        Intent nextIntent = new Intent(NEXTIntent);
        PendingIntent nextPendingIntent = PendingIntent.getBroadcast(service, 0,
                nextIntent, 0);

        remoteViews.setOnClickPendingIntent(R.id.notification_nextBtn,
                nextPendingIntent);

        Intent closeIntent = new Intent(CLOSEIntent);
        PendingIntent closePendingIntent = PendingIntent.getBroadcast(service, 0,
                closeIntent, 0);

        remoteViews.setOnClickPendingIntent(R.id.notification_closeBtn,
                closePendingIntent);

        notification.contentView = remoteViews;
        notification.contentIntent = contentIntent;

        // FLAG_NO_CLEAR keeps the notification from being removed by a clear-all action.
        notification.flags |= Notification.FLAG_NO_CLEAR;

        notification.flags |= 0x20000000;

        // notify and then startForeground post the same notification under the same id.
        // startForeground also ties it to the service's foreground state.
        if (mNotificationManager != null && notification != null)
            mNotificationManager.notify(NotificationManager_ID, notification);
        service.startForeground(NotificationManager_ID, notification);

        // load the video thumbnail into the notification once it is available
        ImageLoader.getInstance().loadImage(videoinfo.getImageUrl(),
                new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    // If loading fails, the notification simply stays without a loaded thumbnail.
                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap bitmap) {

                        // Both fields are checked again because destroy may null them before the
                        // load finishes. A load that completes after destroy is then dropped.
                        if (remoteViews != null)
                            remoteViews.setImageViewBitmap(R.id.videothumb,
                                    bitmap);
                        // Re-posting under the same id refreshes the displayed notification so the
                        // thumbnail appears.
                        if (service != null)
                            service.startForeground(NotificationManager_ID,
                                    notification);

                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });

    }

    public void cancel() {
        // Removes only this notification. The service's foreground state is left unchanged here.
        mNotificationManager.cancel(NotificationManager_ID);
    }

    public void destroy() {

        // The listener is removed first, so no state callback touches the fields that are nulled
        // below.
        MediaPlayerService.removeOnMediaStateChangeListener(this);
        if (mNotificationManager != null)
            mNotificationManager.cancel(NotificationManager_ID);

        filter = null;
        remoteViews = null;
        notification = null;

        // Cancelling the pending intent makes the tap target unusable, even if a copy of the
        // notification is still shown.
        if (contentIntent != null)
            contentIntent.cancel();
        contentIntent = null;
        notificationIntent = null;

        // cancelAll also removes any other notification this app posted, such as the push
        // notifications under id 1.
        if (mNotificationManager != null)
            mNotificationManager.cancelAll();
        mNotificationManager = null;
        renleNexBroadcastReceive = null;
        service = null;
    }

    @Override
    public void onServiceConnect() {

    }

    @Override
    public void onStartVideoInfo() {

    }

    @Override
    public void onMediaStart() {
        // The empty catch absorbs calls made before startForeground or after destroy, when
        // remoteViews or the manager is null.
        try {
            // While playing, the button shows the pause icon, which is the action the next press
            // will take.
            remoteViews.setImageViewResource(R.id.notification_playBtn,
                    R.drawable.notification_pause);
            mNotificationManager.notify(NotificationManager_ID, notification);
        } catch (Exception e) {

        }
    }

    @Override
    public void onMediaPause() {
        try {
            // While paused, the button shows the play icon.
            remoteViews.setImageViewResource(R.id.notification_playBtn,
                    R.drawable.notification_play);
            mNotificationManager.notify(NotificationManager_ID, notification);
        } catch (Exception e) {

        }
    }

    @Override
    public void onMediaStop() {

    }

    @Override
    public void onPlayListChange(PlayList data) {

    }

}
