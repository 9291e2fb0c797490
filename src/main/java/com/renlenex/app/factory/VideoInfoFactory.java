/*
 * Maps a VideoSource to a GetVideoInfo implementation; every source, including unlisted ones
 * through default, yields a new GetVideoInfo_Youyube sharing this Context.
 */
package com.renlenex.app.factory;

import android.content.Context;

import com.renlenex.app.pojo.VideoInfo.VideoSource;

public class VideoInfoFactory {

    Context mContext;
    public VideoInfoFactory(Context context) {
        mContext=context;
    }

    public GetVideoInfo GetVideoInfo(VideoSource videoSource) {
        switch (videoSource) {
            case youtube:
            default:
                return new GetVideoInfo_Youyube(mContext);
        }
    }
}
