/*
 * Resolves a video's stream URLs in up to three network steps. getVideoInfo fetches ytp plus the
 * video id through DataManager. onGetData encrypts that content and posts it to an API, and
 * getVideoUrl decrypts the returned URL list. If the list is empty, getLiveSteamURL scrapes the
 * watch page for an HLS manifest and picks one variant. Each step reads and updates videoInfoNow,
 * and the outcome reaches either the static success listener or, after a delay, the static error
 * listener.
 */
package com.renlenex.app.factory;

import android.content.Context;
import android.os.Handler;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.renlenex.app.manager.VolleyManager;
import com.renlenex.app.pojo.VideoInfo;
import com.renlenex.app.utils.CLDecryptAES;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.evderen.tools.datamanager.DataCallback;
import tw.evderen.tools.datamanager.DataManager;

public class GetVideoInfo_Youyube extends GetVideoInfo implements DataCallback{
    private final String TAG = this.getClass().getSimpleName();

    /**
     * Both statics must be assigned before getVideoInfo runs: ytp is prepended verbatim to the
     * video id, and ytp_version is sent as the version form field.
     */
    public static String ytp;
    public static String ytp_version;

    /**
     * The current target, written by setVideoInfo and updated in place with URIs and the live flag
     * before listeners receive it.
     */
    VideoInfo videoInfoNow;
    /**
     * Holds only the latest live-stream request, which is the one destroy can cancel.
     */
    StringRequest stringRequest;

    public GetVideoInfo_Youyube(Context context) {
        super(context);
    }

    @Override
    public void setVideoInfo(VideoInfo videoInfo){
        videoInfoNow= videoInfo;
    }

    @Override
    public void getVideoInfo() {
        DataManager dataManager= new DataManager(mContext);
        dataManager.setCacheEnabled(true).setCallback(this);
        // Throws a NullPointerException if setVideoInfo was not called first.
        dataManager.execute(new String[]{ytp+(videoInfoNow.getVid())});
    }

    @Override
    public void onGetData(boolean isresult, Object result) {
        // isresult is not checked, so whatever content DataManager hands back is encrypted and
        // posted.
        final String encryptedPack = CLDecryptAES.encryptAesWithResult(DataManager.getContent(result));
        Volley.newRequestQueue(mContext).add(new StringRequest(Request.Method.POST, "https://api.example/api/v2/ytp", new Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Exceptions thrown here, such as a failed decrypt, end in the delayed error
                    // callback; JSONException is caught inside getVideoUrl and does not reach this
                    // catch.
                    getVideoUrl(response);
                }
                catch(Exception e) {
                    onError(videoInfoNow);
                }
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onError(videoInfoNow);
            }
        }) {
            @Override
            protected HashMap<String, String> getParams() {
                // Posting parameters
                HashMap<String, String> params = new HashMap<String, String>();
                // Volley sends these as form-encoded POST fields.
                params.put("pack", encryptedPack);
                params.put("os", "1");
                params.put("version", ytp_version);

                return params;
            }

        });
    }

    /**
     * Decrypts the "url" of each "video" entry in order. A JSONException stops the loop but keeps
     * the URLs already decoded, so a response with two good entries and a broken third still
     * succeeds with two.
     */
    final void getVideoUrl(String response) {

        ArrayList<String> videoUrls= new ArrayList();

        try {
            JSONObject jObj = new JSONObject(response);
            JSONArray videos= jObj.getJSONArray("video");
            for(int i=0, num=videos.length(); i<num; i++) {
                videoUrls.add(CLDecryptAES.decryptAesWithResult(videos.getJSONObject(i).getString("url")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // An empty list, including one from an unparsable response, is treated as a possible live
        // stream rather than as an error.
        if(videoUrls.size()>0) {
            videoInfoNow.setVideoUri(videoUrls);
            if(mOnGetVideoInfoListener!=null) {
                mOnGetVideoInfoListener.onGetVideoInfo(GetVideoInfo_Youyube.this, videoInfoNow);
            }
        } else {
            getLiveSteamURL(videoInfoNow.getVid());
        }
    }

    @Override
    public void onMissConnect() {
        onError(videoInfoNow);
    }

    /**
     * Reports failure after 3000 ms. new Handler() binds to the calling thread's Looper, so this
     * must be called on a thread that has one, such as the main thread where Volley delivers its
     * callbacks.
     */
    final void onError(final VideoInfo videoInfo) {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if(mOnErrorListener!=null) {
                    mOnErrorListener.onError(GetVideoInfo_Youyube.this, videoInfo);
                }
            }
        }, 3000);
    }

    @Override
    public void destroy() {
        if(stringRequest!=null) {
            stringRequest.cancel();
        }
    }

    /**
     * Makes two chained GETs: the watch page, sent with a browser User-Agent, and then the HLS
     * manifest found inside it.
     */
    private void getLiveSteamURL(String id) {

        // Shared RequestQueue instance
        final RequestQueue requestQueue = VolleyManager.getInstance(mContext).getRequestQueue();

        final String requestUrl ="https://www.youtube.com/watch?v="+id;

        // Initialize a new StringRequest
        stringRequest = new StringRequest(
                requestUrl,
                new Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Extract the HLS manifest URL from the watch page
                        Pattern pattern= Pattern.compile("(?is)\"hlsvp\":\"(.*?)\"");
                        Matcher matcher = pattern.matcher(response);
                        // Stays empty when the page has no hlsvp key.
                        String hlsVPUrl="";
                        if(matcher.find()) {
                            hlsVPUrl = matcher.group(1).replace("\\","");
                        }

                        final RequestQueue requestQueue = VolleyManager.getInstance(mContext).getRequestQueue();
                        // Initialize a new StringRequest
                        stringRequest = new StringRequest(
                                hlsVPUrl,
                                new Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        // Pick the middle stream variant of the playlist
                                        String[] array= response.split("#EXT-X-STREAM-INF:BANDWIDTH=");
                                        // Element 0 of the split is the playlist header. Each
                                        // later element is one variant, with its attributes on its
                                        // first line and its URI on its second. With three
                                        // variants the array has 4 elements, and 4/2=2 selects the
                                        // second variant; with four variants the length is 5 and
                                        // index 2 is still chosen.
                                        String targetUri=array[array.length/2].split("\n")[1];

                                        ArrayList<String> videoUrls= new ArrayList<>();
                                        videoUrls.add(targetUri);
                                        videoInfoNow.setVideoUri(videoUrls);
                                        // Marks the video as live so that consumers can tell a
                                        // manifest stream from the API's plain URLs.
                                        videoInfoNow.setLive(true);
                                        if(mOnGetVideoInfoListener!=null) {
                                            mOnGetVideoInfoListener.onGetVideoInfo(GetVideoInfo_Youyube.this, videoInfoNow);
                                        }
                                    }
                                },
                                new ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        onError(videoInfoNow);
                                    }
                                }
                        );
                        requestQueue.add(stringRequest);
                    }
                },
                new ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onError(videoInfoNow);
                    }
                }
        ) {
                @Override
                public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
                    // The default headers are copied first so that adding User-Agent keeps them.
                    Map<String, String> headersSys = super.getHeaders();
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.putAll(headersSys);
                    headers.put("User-Agent", "Mozilla/5.0");
                    return headers;
                }
            };
            requestQueue.add(stringRequest);
    }

}
