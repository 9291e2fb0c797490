/*
 * Runs on LooperThread and routes each playVideo request by the type string in msg.obj; the
 * address is under video_url in the data bundle. Both streaming types go to
 * runYoutubeLiveStreamUrl, and video_youtube goes to the two-step resolution. video_mp4,
 * video_m3u8 and any other type go straight to setPlayChangeNormal. The view is held weakly, and
 * messages that arrive after it is collected are dropped.
 */
package com.welsavo.library.chocomedia;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class VideoTypeHandler extends Handler
{

    private final WeakReference controllerRef;

    VideoTypeHandler(ChocoVideoBaseControllerView controller)
    {
        controllerRef = new WeakReference(controller);
    }

    public void handleMessage(Message msg)
    {
        ChocoVideoBaseControllerView controller = (ChocoVideoBaseControllerView)controllerRef.get();
        if (controller != null) {

            switch (msg.obj.toString()) {
                case "video_youtube_streaming":
                    controller.runYoutubeLiveStreamUrl(msg.getData().getString("video_url"));
                    break;
                case "video_youtube":
                    ChocoVideoBaseControllerView.startYouTubeVideo(controller, msg.getData().getString("video_url"));
                    break;
                case "video_mp4":
                    controller.setPlayChangeNormal(msg.getData().getString("video_url"));
                    break;
                case "video_m3u8":
                    controller.setPlayChangeNormal(msg.getData().getString("video_url"));
                    break;
                case "video_titanium_streaming":
                    controller.runYoutubeLiveStreamUrl(msg.getData().getString("video_url"));
                    break;
                default:
                    controller.setPlayChangeNormal(msg.getData().getString("video_url"));
                    break;
            }
        }
    }
}
