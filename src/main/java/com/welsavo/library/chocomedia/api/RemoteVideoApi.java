package com.welsavo.library.chocomedia.api;

import com.squareup.okhttp.Callback;
import com.welsavo.library.chocomedia.http.HttpClient;

/**
 * Fetches video pages and HLS playlists. All requests share one client, so cancel reaches any of
 * them; each request is tagged with its URL.
 */
public class RemoteVideoApi {
    static final String WATCH_URL = "https://www.youtube.com/watch?v=";
    private static final HttpClient client = new HttpClient();

    /**
     * Takes a full URL, or a bare video id whose watch page is fetched.
     */
    public static void get(String urlOrId, Callback callback) {
        client.get(urlOrId.startsWith("http") ? urlOrId : WATCH_URL + urlOrId, callback);
    }

    public static void getPlaylist(String hlsUrl, Callback callback) {
        client.get(hlsUrl, callback);
    }

    public static void cancel(String tag) {
        client.cancel(tag);
    }
}
