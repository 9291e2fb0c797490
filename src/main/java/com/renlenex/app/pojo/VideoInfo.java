/*
 * Describes one video entry, identified by vid and VideoSource. Getters replace null or empty vid,
 * song and singer with "" and a null source with youtube, storing the default. Duration is kept as
 * a string of seconds, parsed on read and formatted as mm:ss. Two entries are equal when vid and
 * source match.
 */
package com.renlenex.app.pojo;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class VideoInfo implements Serializable {

    private String vid;
    private String song;
    private String videoTitle;
    private String singer;
    private ArrayList<String> videoUri;
    /**
     * Filled from the JSON key "source".
     */
    @SerializedName("source")
    private VideoSource videoSource;
    /**
     * Seconds as a decimal string; getDuration parses it.
     */
    private String duration;
    private String downloadUrl;
    private String localPath;
    private boolean live;
    private int gaId;

    public VideoInfo() {
    }

    public VideoInfo(String vid, String song, String singer, VideoSource videoSource,
                     int second) {
        this.vid = vid;
        this.song = song;
        this.singer = singer;
        this.videoSource = videoSource;
        setDuration(second);
    }

    public VideoInfo(VideoSource videoSource, String vid) {
        this.vid = vid;
        this.videoSource = videoSource;
        // "0" makes getDuration return 0 and getDurationTime return "".
        duration = "0";
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public int getGaId() {
        return gaId;
    }

    public void setGaId(int gaId) {
        this.gaId = gaId;
    }

    public void setVideoSource(VideoSource videoSource) {
        this.videoSource = videoSource;
    }

    public void setVideoUri(ArrayList<String> videoUri) {
        this.videoUri = videoUri;
    }

    public void setSong(String song) {
        this.song = song;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }


    public void setVideoTitle( String videoTitle ) {
        // Fills an empty song with the title, so a song set earlier is kept.
        if ( TextUtils.isEmpty( song ) )
            song = videoTitle;
        this.videoTitle  = videoTitle;
    }

    public void setDuration(int second) {
        duration = String.valueOf(second);
    }

    public String getVid() {
        if (TextUtils.isEmpty(vid)) {
            vid = "";
        }
        return vid;
    }

    public VideoSource getVideoSource() {
        // A null source becomes youtube and is stored.
        if (videoSource == null) {
            videoSource = VideoSource.youtube;
        }
        return videoSource;
    }

    public ArrayList<String> getVideoUri() {
        return videoUri;
    }

    public String getImageUrl() {
        // Goes through getVid, so a null vid is turned into "" before it is inserted.
        return "http://i1.ytimg.com/vi/" + getVid() + "/0.jpg";
    }

    public String getSong() {
        if (TextUtils.isEmpty(song)) {
            song = "";
        }
        return song;
    }
    public String getVideoTitle() {
        // Falls back to the raw song field, so this can return null when neither title nor song is
        // set.
        if ( TextUtils.isEmpty(videoTitle) ) {
            videoTitle = song;
        }
        return videoTitle;
    }

    public String getSinger() {
        if (TextUtils.isEmpty(singer)) {
            singer = "";
        }
        return singer;
    }

    public int getDuration() {
        int time = 0;
        try {
            // A null or non-numeric duration gives 0.
            time = Integer.valueOf(duration);
        } catch (Exception e) {
        }
        return time;
    }

    public String getDurationTime() {
        // E.g. 125 seconds gives "02:05" and 6000 gives "100:00", since minutes are not folded
        // into hours; 0 gives "".
        int timeMinute = getDuration() / 60;
        String minuteStr = Integer.toString(timeMinute);
        int timeSecond = getDuration() % 60;
        String secondStr = Integer.toString(timeSecond);
        if (timeMinute == 0 && timeSecond == 0) {
            return "";
        } else {
            return (minuteStr.length() == 1 ? "0" + minuteStr : minuteStr) + ":" + (secondStr.length() == 1 ? "0" + secondStr : secondStr);
        }
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public boolean isLive() {
        return live;
    }

    public void setLive(boolean live) {
        this.live = live;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof VideoInfo)) return false;

        VideoInfo videoInfo = (VideoInfo) o;

        // TextUtils.equals treats two nulls as equal. The raw fields are compared, so a null vid
        // differs from "" and a null source differs from youtube.
        if (!TextUtils.equals(vid, videoInfo.vid)) return false;
        if (videoSource != videoInfo.videoSource) return false;

        return true;
    }

    public enum VideoSource {
        /**
         * The only source, and the default from getVideoSource.
         */
        youtube
    }
}
