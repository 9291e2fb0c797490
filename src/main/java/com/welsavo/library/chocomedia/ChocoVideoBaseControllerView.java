/*
 * Shows a video layout that works out a playable address for each request and plays it through
 * VideoPlayer on a SurfaceView. playVideo records the request in lastState, posts the loading
 * state to stateHandler, and passes the address and type to the LooperThread's handler. That
 * handler either opens the address directly through setPlayChangeNormal or first fetches and
 * parses remote data to find one. MediaPlayer callbacks go to listeners set by the host, and
 * onPrepared hides the overlay and starts playback. Failures go to errorHandler, which shows a
 * message and then the prepare view, where a tap retries the last request.
 */
package com.welsavo.library.chocomedia;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.welsavo.library.chocomedia.api.RemoteVideoApi;
import com.welsavo.library.chocomedia.http.HttpClient;
import com.welsavo.library.chocomedia.model.VideoItem;
import com.welsavo.library.chocomedia.resolution.ResolutionPicker;
import com.welsavo.library.chocomedia.resolution.Resolutions;
import com.welsavo.library.chocomedia.util.PackEncoder;
import com.welsavo.library.chocomedia.util.YoutubeUrlParser;
import com.facebook.network.connectionclass.ConnectionClassManager;
import com.facebook.network.connectionclass.ConnectionQuality;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChocoVideoBaseControllerView extends RelativeLayout implements
        MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener,
        View.OnTouchListener,
        SeekBar.OnSeekBarChangeListener {
    private MediaPlayer.OnCompletionListener completionListener;
    private MediaPlayer.OnPreparedListener preparedListener;
    private MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener;
    private MediaPlayer.OnErrorListener errorListener;
    private MediaPlayer.OnSeekCompleteListener seekCompleteListener;
    private SeekBar.OnSeekBarChangeListener seekBarListener;
    static final String TAG = ChocoVideoBaseControllerView.class.getSimpleName();
    private FrameLayout customViewContainer;
    private VideoCallbackListener videoCallBackListener;
    private VideoPlayer player;
    private String youtubeKeyUrl = "";
    private int timeoutMs = 300;
    /**
     * Last percent reported by onBufferingUpdate; stays 0 until the first callback arrives.
     */
    private int bufferPercentage = 0;
    /**
     * Holds the latest request under last_* keys. The prepare view's tap handler replays it, and
     * the network callbacks compare last_video_url with their own address so that results for an
     * older request are dropped. last_parse_video_url stays empty until an address has been
     * resolved.
     */
    HashMap<String,String> lastState = new HashMap<String,String>();
    Activity activity;
    MediaItemView layoutHolder;
    /**
     * Background thread whose VideoTypeHandler picks the resolution path for each type, so the
     * network calls are started away from the UI thread.
     */
    private LooperThread messageThread = new LooperThread(this,this);
    /**
     * Created on the thread that builds the view; each message shows a toast for its error code
     * and then the prepare view.
     */
    ControllerErrorHandler errorHandler = new ControllerErrorHandler(this);
    /**
     * Switches the overlay between the prepare, loading and hidden states on the thread that built
     * the view.
     */
    Handler stateHandler = new ControllerStateHandler(this);

    /**
     * Set by onPrepared and cleared by playVideo.
     */
    protected Boolean prepared = false;

    /**
     * When true, setPlayChangeNormal only stores the resolved address and shows the prepare view
     * instead of opening it.
     */
    protected Boolean paused = false;

    protected Boolean loading = false;

    /**
     * Static entry point that lets VideoTypeHandler reach the private runYouTubeVideo.
     */
    static void startYouTubeVideo(ChocoVideoBaseControllerView view, String url) {
        view.runYouTubeVideo(url);
    }

    public ChocoVideoBaseControllerView(Context context) {
        super(context);
        init(context);
    }

    public ChocoVideoBaseControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ChocoVideoBaseControllerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Adds the video surface, the custom controller container and the loading overlay, and starts
     * the looper thread. context is the Activity that shows this view.
     */
    private void init(Context context) {
        // Throws ClassCastException unless the view is built with an Activity. The Activity is
        // used later for runOnUiThread, the wake lock and Glide.
        activity = (Activity) context;
        // Each new view replaces the shared context with its application context.
        AppContextHolder.init(context);
        SurfaceView surfaceView = new SurfaceView(context);
        // Later children draw on top: the surface at the bottom, the custom controls above it and
        // the loading overlay topmost.
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // initDefaultMediaPlayer reads activity, so that field has to be set first, as it is
        // above.
        player = new VideoPlayer(context, initDefaultMediaPlayer(), surfaceView.getHolder());
        customViewContainer = new FrameLayout(context);
        addView(customViewContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        layoutHolder = new MediaItemView(context);
        addView(layoutHolder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Has to start here because playVideo calls getHandler, which blocks until run has created
        // the handler.
        messageThread.start();
    }


    public void setOnVideoCallBackListener(VideoCallbackListener videoCallBackListener) {
        this.videoCallBackListener = videoCallBackListener;
    }

    /**
     * Starts a new request. It pauses current playback, cancels the previous request keyed by its
     * address, stores the new values in lastState with an empty resolved address, shows loading
     * and posts the work to the looper thread. For example, playVideo(u, t, i, "video_mp4", o)
     * ends in setPlayChangeNormal(u) on that thread.
     */
    public void playVideo(String videoUrl,String title,String imageUrl,String type , String objectId){
        Log.d(TAG,"setPlayChange");
        Log.d(TAG,"videoUrl="+videoUrl);
        Log.d(TAG,"title="+title);
        Log.d(TAG,"imageUrl="+imageUrl);
        Log.d(TAG,"type="+type);
        Log.d(TAG,"objectId="+objectId);
        if(isPlaying())
            pause();
        // Cleared before the new source loads, so getDuration and getCurrentPosition return -1
        // until onPrepared runs.
        prepared = false;
        // Skipped on the first call, and whenever the stored address is empty.
        if(lastState.get("last_video_url")!=null&&!lastState.get("last_video_url").equals(""))
            RemoteVideoApi.cancel(lastState.get("last_video_url"));
        lastState.put("last_video_url",videoUrl);
        lastState.put("last_image_url",imageUrl);
        lastState.put("last_object_id", objectId);
        lastState.put("last_type", type);
        lastState.put("last_title", title);
        lastState.put("last_parse_video_url", "");
        // The handler routes on obj, not on what, so what is left at 0.
        Message msg = new Message();
        Bundle data = new Bundle();
        data.putString("video_url" ,videoUrl);
        msg.setData(data);
        // VideoTypeHandler switches on msg.obj.toString(), so type must not be null.
        msg.obj = type;
        // show the loading view
        stateHandler.sendEmptyMessage(1);
        // Blocks until the looper thread has created its handler.
        messageThread.getHandler().sendMessage(msg);
    }
    /**
     * Final step for every source type. It stores the resolved address, with null kept as an empty
     * string, so that a tap on the prepare view can reopen it without resolving again. When paused
     * it only shows the prepare view. Otherwise it stops any playback and opens the address, or
     * reports a data error for null. It runs on the looper thread or on network callback threads.
     */
    public void setPlayChangeNormal(String url){
        Log.d(TAG,"setPlayChangeNormal");
        lastState.put("last_parse_video_url",url==null?"":url);
        if(paused){
            Log.d(TAG,"setPlayChangeNormal_isPause");
            // show the prepare view
            stateHandler.sendEmptyMessage(0);
        }else{
            if(isPlaying()){
                pause();
                stop();
            }
            if(url==null){
                // video data error
                errorHandler.sendEmptyMessage(1);
            }else{
                // When the player reports it is ready, onPrepared hides the overlay and starts
                // playback.
                player.open(url);
            }
        }
    }
    /**
     * Registers this view for the prepared, error, completion and buffering callbacks. It keeps a
     * partial wake lock during playback and keeps the screen on while playing.
     */
    private MediaPlayer initDefaultMediaPlayer(){
        MediaPlayer player = new MediaPlayer();
        player.setWakeMode(activity, PowerManager.PARTIAL_WAKE_LOCK);
        player.setOnPreparedListener(this);
        player.setOnErrorListener(this);
        player.setOnCompletionListener(this);
        player.setOnBufferingUpdateListener(this);
        player.setScreenOnWhilePlaying(true);
        return player;
    }

    /**
     * Shows the overlay with the last image and the play thumbnail, and hides the progress bar and
     * title. A tap replays the last request. With no resolved address it calls playVideo again.
     * Otherwise it shows loading and reopens the resolved address, skipping the network step.
     */
    final void showPrepareView(){
        Log.d(TAG,"setLoadingViewPrepare");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                layoutHolder.progressBar.setVisibility(GONE);
                layoutHolder.title.setVisibility(GONE);
                // The loading color fills the image until the last image arrives.
                ColorDrawable colorDrawable = new ColorDrawable(AppContextHolder.getContext().getResources().getColor(R.color.loading_color));
                com.bumptech.glide.Glide.with(activity.getApplicationContext()).load(lastState.get("last_image_url")).placeholder(colorDrawable).into(layoutHolder.image);
                layoutHolder.thumbnail.setVisibility(VISIBLE);
                layoutHolder.setVisibility(View.VISIBLE);
            }
        });
        layoutHolder.thumbnail.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                String video_url = lastState.get("last_video_url");
                String image_url = lastState.get("last_image_url");
                String type = lastState.get("last_type");
                String title = lastState.get("last_title");
                String object_id = lastState.get("last_object_id");
                String parse_video_url = lastState.get("last_parse_video_url");
                // Empty means the last request never reached setPlayChangeNormal, or reached it
                // with null.
                if(parse_video_url.equals(""))
                    playVideo(video_url,title, image_url, type, object_id);
                else{
                    stateHandler.sendEmptyMessage(1);
                    setPlayChangeNormal(parse_video_url);
                }

            }
        });
    }

    /**
     * Shows the progress bar over the last image; it is reached through stateHandler from
     * playVideo and from a tap on the thumbnail.
     */
    final void showLoading(){
        Log.d(TAG,"setLoadingView");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                layoutHolder.thumbnail.setVisibility(GONE);
                layoutHolder.progressBar.setVisibility(VISIBLE);
                layoutHolder.title.setVisibility(GONE);
                ColorDrawable colorDrawable = new ColorDrawable(AppContextHolder.getContext().getResources().getColor(R.color.loading_color));
                com.bumptech.glide.Glide.with(activity.getApplicationContext()).load(lastState.get("last_image_url")).placeholder(colorDrawable).into(layoutHolder.image);
                layoutHolder.setVisibility(View.VISIBLE);
            }
        });
    }
    /**
     * Hides the whole overlay once onPrepared has posted the hide state.
     */
    final void hideLoading(){
        Log.d(TAG,"setLoadingViewDone");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                layoutHolder.setVisibility(GONE);
            }
        });
    }
    /**
     * Shows only the given image, with no progress bar, thumbnail or title, and leaves lastState
     * unchanged.
     */
    public void setLoadingViewOnlyPage(String imageUrl){
        Log.d(TAG,"setLoadingViewDone");

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                layoutHolder.thumbnail.setVisibility(GONE);
                layoutHolder.progressBar.setVisibility(GONE);
                layoutHolder.title.setVisibility(GONE);
                ColorDrawable colorDrawable = new ColorDrawable(AppContextHolder.getContext().getResources().getColor(R.color.loading_color));
                com.bumptech.glide.Glide.with(activity.getApplicationContext()).load(imageUrl).placeholder(colorDrawable).into(layoutHolder.image);
                layoutHolder.setVisibility(View.VISIBLE);
            }
        });


    }
    public void setMediaController(MediaController mediaController) {
        if (customViewContainer != null) {
        }
    }

    /**
     * Replaces any earlier controls; the container sits above the surface and below the loading
     * overlay.
     */
    public void setCustomControllerView(View view) {
        customViewContainer.removeAllViews();
        customViewContainer.addView(view);
    }

    protected View getCustomControllView() {
        return customViewContainer;
    }



    /**
     * Each setter in this group replaces the previous host listener. Null turns forwarding off for
     * that callback.
     */
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
        this.completionListener   = l;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        this.preparedListener     = l;
    }

    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener l) {
        this.bufferingUpdateListener  = l;

    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
        this.errorListener        = l;
    }

    public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener seekCompleteListener) {
        this.seekCompleteListener = seekCompleteListener;
    }



    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        Log.d(TAG, "onTouch");
        return false;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        Log.d(TAG, "onBufferingUpdate");
        if (bufferingUpdateListener != null) {
            bufferingUpdateListener.onBufferingUpdate(mp, percent);
        }
        // Stored after forwarding, so a host listener that reads getBufferPercentage inside its
        // callback still sees the previous value.
        bufferPercentage = percent;

    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.d(TAG, "onCompletion");
        if (completionListener != null) {
            completionListener.onCompletion(mp);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.d(TAG, "onError");
        if (errorListener != null) {
            errorListener.onError(mp, what, extra);
        }
        // Returning false makes MediaPlayer call onCompletion after the error, whatever the host's
        // listener returned.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        Log.d(TAG, "onPrepared");
        // hide the loading view
        stateHandler.sendEmptyMessage(2);
        prepared = true;
        // Playback starts before the host's prepared listener runs.
        start();

        if (preparedListener != null) {
            preparedListener.onPrepared(mp);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBarListener != null) {
            seekBarListener.onProgressChanged(seekBar, progress, fromUser);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (seekBarListener != null) {
            seekBarListener.onStartTrackingTouch(seekBar);
        }

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBarListener != null) {
            seekBarListener.onStopTrackingTouch(seekBar);
        }

    }

    public void start() {
        Log.d(TAG, "start");

        if (player != null) {
            player.play();
        }
    }

    public void pause() {
        Log.d(TAG, "pause");

        if (player != null) {
            player.pause();
        }
    }

    public int getDuration() {
        Log.d(TAG, "getDuration");
        return prepared ? player.getDuration() : -1;
    }

    public int getCurrentPosition() {
        Log.d(TAG, "getCurrentPosition");
        return prepared ? player.getCurrentPosition() : -1;
    }



    public boolean isPlaying() {
        return player.isPlaying();
    }

    public int getBufferPercentage() {
        return bufferPercentage;
    }

    public int getAudioSessionId() {
        return 0;
    }
    public void stop(){
        player.stop();
    }

    public MediaPlayer getMediaPlayer(){
       return player.getMediaPlayer();
    }


    /**
     * Resolves an address in two steps. It parses an id from url and fetches it with
     * RemoteVideoApi. It then encodes the response body with PackEncoder and posts it, with the os
     * and version, as JSON to a remote service. Finally it reads that service's video array of
     * info and url entries and picks one by bandwidth. Every failed request and every empty result
     * reports a data error.
     */
    private void runYouTubeVideo(String url)
    {
        Log.d(TAG, "runYouTubeVideo="+url);
        String videoId = YoutubeUrlParser.parseVideoId(url);
        Log.v(TAG, "youtubeKeyUrl + videoParse: " + videoId);
        // String concatenation turns a null id into the text "null".
        RemoteVideoApi.get("" + videoId, new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                errorHandler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (response != null && response.isSuccessful()) {
                    // A list of this request's own, so an overlapping request can't add to it.
                    final List<VideoItem> videoItems = new ArrayList<>();
                    JSONObject jsonObject = new JSONObject();
                    try {
                        // Reading the body with string() consumes it, so it is read only once
                        // here.
                        jsonObject.put("pack", PackEncoder.encode(response.body().string()));
                        jsonObject.put("os", "android");
                        jsonObject.put("version", Build.VERSION.RELEASE);
                        new HttpClient().post("https://video-api.example/api/ytp", jsonObject.toString(), new com.squareup.okhttp.Callback() {
                            @Override
                            public void onFailure(Request request, IOException e) {
                                errorHandler.sendEmptyMessage(1);
                            }

                            @Override
                            public void onResponse(Response response) throws IOException {
                                String parseData = response.body().string();
                                try {

                                        // A missing key or a malformed entry throws JSONException,
                                        // which is only printed. Entries added before the failure
                                        // are kept and can still be played.
                                        JSONArray videoArray = new JSONObject(parseData).getJSONArray("video");
                                        for (int i = 0; i < videoArray.length(); i++) {
                                            JSONObject item = videoArray.getJSONObject(i);
                                            VideoItem videoItem = new VideoItem();
                                            videoItem.setInfo(item.getInt("info"));
                                            videoItem.setUrl(item.getString("url"));
                                            videoItems.add(videoItem);
                                        }

                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }


                                if (videoItems.size()>0 )
                                {
                                    // Drops results for an older playVideo call, so a slow
                                    // response cannot replace the current video.
                                    if (url.equals(lastState.get("last_video_url"))) {
                                        setPlayChangeNormal(selectVideoUrl(videoItems));
                                    }

                                } else
                                {
                                    errorHandler.sendEmptyMessage(1);
                                }
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A failed or missing response reports a data error; when there is a response
                    // its body is closed.
                    errorHandler.sendEmptyMessage(1);
                    if (response != null) response.body().close();
                }
            }

        });
    }

    /**
     * Maps the current bandwidth class from ConnectionClassManager to a position: EXCELLENT gives
     * 0, GOOD 1, MODERATE 3, POOR 5 and UNKNOWN Resolutions.LEVELS.length. ResolutionPicker.pick
     * turns the items and that position into the returned url.
     */
    public String selectVideoUrl(List<VideoItem> items)
    {
        int variablePosition = 0;
        ConnectionQuality connectionQuality = ConnectionClassManager.getInstance().getCurrentBandwidthQuality();

        Log.d(TAG, "netWorkCheckWithResolution=" + connectionQuality);

        switch (connectionQuality)
        {
            case EXCELLENT:
                Log.d(TAG, "EXCELLENT");
                break;
            case GOOD:
                Log.d(TAG, "GOOD");
                variablePosition = 1;
                break;
            case MODERATE:
                Log.d(TAG, "MODERATE");
                variablePosition = 3;
                break;
            case POOR:
                Log.d(TAG, "POOR");
                variablePosition = 5;
                break;
            case UNKNOWN:
                Log.d(TAG, "UNKNOWN");
                variablePosition = Resolutions.LEVELS.length;
                break;
            default:
                break;

        }
        return ResolutionPicker.pick(items, variablePosition);
    }

    /**
     * RunIn youtube Live Streaming URL.
     *
     * @param videoUrl the video url
     */
    final void runYoutubeLiveStreamUrl(String videoUrl)
    {
        // Fetches the page for videoUrl and extracts the quoted hlsvp value. It then fetches that
        // playlist and plays one of its variants.
        Log.d(TAG, "runInYoutubeLiveSteamURL=" + videoUrl);
        RemoteVideoApi.get(videoUrl, new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                errorHandler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // (?is) makes the match ignore case and lets the dot cross line breaks; the lazy
                // group stops at the next quote.
                Pattern pattern = Pattern.compile("(?is)\"hlsvp\":\"(.*?)\"");
                Matcher matcher = pattern.matcher(response.body().string());

                String hlsUrl = "";
                if (matcher.find()) {
                    // Removes escaping backslashes, so a\/b becomes a/b.
                    hlsUrl = matcher.group(1).replace("\\", "");
                }
                if (hlsUrl.equals("")) {
                    errorHandler.sendEmptyMessage(0);//直播串流"準備中"
                } else {
                    RemoteVideoApi.getPlaylist(hlsUrl, new com.squareup.okhttp.Callback() {
                        @Override
                        public void onFailure(Request request, IOException e) {
                            e.printStackTrace();
                            Log.d(TAG, "runInYoutubeLiveSteamURL fail: " + request);
                            errorHandler.sendEmptyMessage(1);
                        }

                        @Override
                        public void onResponse(Response response) throws IOException {
                            if (!response.isSuccessful()) {
                                errorHandler.sendEmptyMessage(1);
                                response.body().close();
                                return;
                            }
                            // Splitting on the variant tag gives the header first and then one
                            // piece per variant, and the middle piece is taken. With three
                            // variants there are four pieces, index 2 is chosen, and that is the
                            // second variant. With one variant the index is 1. The piece's second
                            // line holds that variant's url.
                            String[] variants = response.body().string().split("#EXT-X-STREAM-INF:BANDWIDTH=");
                            String[] variantLines = variants[variants.length / 2].split("\n");
                            String liveUrl = variantLines[1];
                            Log.d(TAG, "runInYoutubeLiveSteamURL_liveUrl=" + liveUrl);
                            setPlayChangeNormal(liveUrl);
                        }
                    });
                }
            }
        });
    }

    public void setyoutubeKeyUrl(String youtubeKeyUrl){
        this.youtubeKeyUrl = youtubeKeyUrl;
    }

}
