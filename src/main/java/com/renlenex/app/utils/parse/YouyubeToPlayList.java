package com.renlenex.app.utils.parse;

import android.text.TextUtils;

import com.renlenex.app.pojo.VideoInfo;
import com.renlenex.app.pojo.VideoInfo.VideoSource;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedList;

/**
 * Reads one page of a YouTube playlistItems reply: each item's snippet.resourceId.videoId and
 * snippet.title are appended to the given list as a YouTube VideoInfo, and nextPageToken is kept
 * for the next request.
 */
public class YouyubeToPlayList {

    private final LinkedList<VideoInfo> videoInfos;
    private String nextPageToken;

    public YouyubeToPlayList(LinkedList<VideoInfo> videoInfos) {
        this.videoInfos = videoInfos;
    }

    public void putJSON(JSONObject page) throws JSONException {
        nextPageToken = page.optString("nextPageToken", null);
        JSONArray items = page.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            JSONObject snippet = items.getJSONObject(i).getJSONObject("snippet");
            VideoInfo videoInfo = new VideoInfo(VideoSource.youtube, snippet.getJSONObject("resourceId").getString("videoId"));
            videoInfo.setSong(snippet.getString("title"));
            videoInfos.add(videoInfo);
        }
    }

    public boolean isHasNext() {
        return !TextUtils.isEmpty(nextPageToken);
    }

    public String getNextPageToken() {
        return nextPageToken;
    }

    public LinkedList<VideoInfo> getVideoInfos() {
        return videoInfos;
    }
}
