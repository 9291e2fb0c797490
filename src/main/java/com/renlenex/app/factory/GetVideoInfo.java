/*
 * Defines how a VideoInfo is turned into playable URLs. Callers build a subclass with a Context,
 * call setVideoInfo and then getVideoInfo, and get the outcome through one of two listeners. The
 * listeners are static, so setting one replaces it for every instance.
 */
package com.renlenex.app.factory;

import android.content.Context;

import com.renlenex.app.pojo.VideoInfo;

public abstract class GetVideoInfo {
    protected Context mContext;
    protected static OnGetVideoInfoListener mOnGetVideoInfoListener;
    protected static OnErrorListener mOnErrorListener;

    public GetVideoInfo(Context context) {
        mContext= context;
    }

    public static void setOnGetVideoInfoListener(OnGetVideoInfoListener onGetVideoInfoListener) {
        mOnGetVideoInfoListener=onGetVideoInfoListener;
    }

    public static void setOnErrorListener(OnErrorListener onErrorListener) {
        mOnErrorListener=onErrorListener;
    }

    /**
     * Implementations read their target from this, so it must be called before getVideoInfo.
     */
    abstract public void setVideoInfo(VideoInfo videoInfo);
    abstract public void getVideoInfo();
    abstract public void destroy();

    public interface OnGetVideoInfoListener {
        public void onGetVideoInfo(GetVideoInfo getVideoInfo, VideoInfo videoInfo);
    }


    public interface OnErrorListener {
        public void onError(GetVideoInfo getVideoInfo, VideoInfo videoInfo);
    }
}
