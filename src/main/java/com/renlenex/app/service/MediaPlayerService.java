/*
 * Plays the entries of a PlayList through one IMediaPlayer and reports playback state to a
 * VideoManager and to registered listeners. setVideoUrlList stores a list and builds an index
 * queue, then setVideoUrl starts a GetVideoInfo fetch for the queue head. The fetch's static
 * success listener leads to onGetVideoInfoComplete, which resets the player, sets the data source
 * and calls prepareAsync on a background thread, and onPrepared then starts playback through
 * playMedia. Completion and errors move on through nextVideo. The flags loading and mBoolIsInitial
 * decide which path playMedia takes and whether duration and seeking are available yet.
 */
package com.renlenex.app.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.renlenex.app.MyLog;
import com.renlenex.app.R;
import com.renlenex.app.database.HistoryListDataBase;
import com.renlenex.app.database.VideoDataBase;
import com.renlenex.app.factory.GetVideoInfo;
import com.renlenex.app.factory.VideoInfoFactory;
import com.renlenex.app.manager.ThreadManager;
import com.renlenex.app.media.IMediaPlayer;
import com.renlenex.app.pojo.PlayList;
import com.renlenex.app.pojo.VideoInfo;
import com.renlenex.app.service.object.CallbackAction;
import com.renlenex.app.service.object.MediaButtonReceiver;
import com.renlenex.app.service.object.NotificationObject;
import com.renlenex.app.service.object.SreenReceiver;
import com.renlenex.app.service.object.VideoManager;
import com.renlenex.app.utils.TrackerUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;

/*
Class Name: MediaPlayerService
內容說明: 此類屬於主要播放器的service，在service中主要進行MediaPlayer的控制。

         除此之外，MediaPlayerService也負責處理MediaPlayer listener...等等的功能
*/
public class MediaPlayerService extends Service implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener{

    private IBinder mBinder;                            //service與Activity的IBinder

    /**
     * Static, so every service instance and every caller share this list. Listeners stay until
     * removed and are called on whichever thread raises the event.
     */
    private static LinkedList<OnMediaStateChangeListener> onMediaStateChangeListeners = new LinkedList<OnMediaStateChangeListener>();
    //OnMediaStateChangeListener供外部程式註冊此interface，使外部的程式能得知service的狀態，以更新UI等動作

    private IMediaPlayer mMediaPlayer = null;            //service主要運作的是其中的一個player，此播放器為IMediaPlayer所建立

    /**
     * Null means nothing is loaded: it starts null, stopMedia and onDestroy set it back to null,
     * and most methods check it before use.
     */
    PlayList playList;                              //播放清單

    private SharedPreferences sharedPreferences;        //存取設定使用

    Handler progressHandler = null;                     //播放進度處理器
    Handler sleepHandler = null;                        //睡眠進度處理器
    Runnable updateProgress = null;                     //播放進度Runnable
    Runnable sleepCountdown = null;                     //休眠進度Runnable

    private OnControlGoneListener onControlGoneListener;        //當控制器被收起來時會通知外部程式的listener
    private OnFunctionClickListener onFunctionClickListener;    //控制器子功能點選listener

    /**
     * True from the moment setVideoUrl starts a fetch until onPrepared clears it. While it is set,
     * isMediaPlayerPlaying reports true, getVideoDuration returns 0 and onCompletion is ignored.
     */
    private boolean loading;                           //目前是否正在取得影片資訊或準備播放器
    private boolean isRandom;                            //是否為隨機
    private boolean isRepeat;                            //是否為循環
    private boolean isSingleRepeat;                     //是否為單曲循環
    /**
     * Set again just before each prepareAsync and cleared in onPrepared. While it is true,
     * playMedia(int) does nothing and getVideoDuration returns 0.
     */
    boolean mBoolIsInitial;                              //判斷播放器是否剛初始化
    private boolean highQuality;                        //判斷是否為高品質播放
    private boolean backgroundPlay;                      //判斷是否為背景播放

    private NotificationObject notificationObject;      //負責service通知列的功能
    private SreenReceiver sreenReceiver;                //負責畫面的receiver
    private WifiManager.WifiLock wifiLock;              //wifi鎖，用意在於使wifi保持開啟，以避免關閉螢幕後影片播放中斷
    private AudioManager audioManager;                  //負責播放時與音訊相關的工作
    private AudioManager.OnAudioFocusChangeListener afChangeListener;    //負責AudioFocus的改變

    boolean playMusicOnPhoneEnd = false;        //失去音訊焦點時若正在播放，於重新取得焦點時恢復播放，否則不播放

    GetVideoInfo getVideoInfo;              //得到影片資訊的GetVideoInfo
    /**
     * Milliseconds, e.g. a 200000 ms video buffered to 45% gives 200000*45/100 = 90000.
     */
    int videoUpdatePosition;                //影片緩衝長度，由MediaPlayer的緩衝百分比換算
    /**
     * Head is the index most recently left. nextVideo pushes onto it and previousVideo pops from
     * it.
     */
    private ArrayList<Integer> videoPastList;       //播放清單過去，負責備份過去的播放清單，以記錄點選的順序，避免無法回到之前的點選歌曲
    /**
     * Head is the index now playing and the rest are the indices still to come. Only
     * removeVideoPrepareList and createVideoPrepareList reorder it.
     */
    private ArrayList<Integer> videoPrepareList;    //播放清單，負責將點選的順序，與隨機播放的排序進行控制

    VideoManager videoManager;              //影片管理者

    /**
     * Remaining seconds. sleepCountdown lowers it by one per tick.
     */
    int sleepTime = 0;                      //關閉播放鬧鐘（秒）
    /**
     * Highest position the progress loop has seen, or the position to resume at. onPrepared seeks
     * to it when it is above zero.
     */
    int seekBarmsec = 0;                    //播放器進度

    /**
     * Hands the service instance itself to clients bound in the same process, so they can call its
     * public methods directly.
     */
    public static class MediaPlayerBinder extends Binder {      //建構binder實體

        final MediaPlayerService service;
        public MediaPlayerBinder(MediaPlayerService service) {
            super();
            this.service = service;
        }

        /**
         * @return this Service
         */
        public MediaPlayerService getService() {
            return service;
        }
    }

    /**
     * 當MediaPlayerService第一次啟動時執行init的工作
     * 1.移除前景通知
     * 2.建構binder物件
     * 3.讀取播放器的預設:如shuffle...等等
     * 4.建構handler與播放進度的Runnable
     * 5.建構通知列的物件NotificationObject
     * 6.註冊ScreenReceiver物件
     * 7.初始化AudioManager與MediaButton
     */
    @Override
    public void onCreate() {

        // Clears any leftover foreground notification. playMedia shows it again only when playback
        // actually starts.
        stopForeground(true);
        mBinder = new MediaPlayerBinder(this);
        notificationObject = new NotificationObject(this);

        sharedPreferences = getSharedPreferences("VIDEOPLAYER_SETTING", Context.MODE_PRIVATE);

        progressHandler = new Handler();        //播放進度
        sleepHandler = new Handler();           //睡眠進度

        mBoolIsInitial = true;                   //當Service啟動時播放器視為剛初始化的
        loading = false;
        isRandom = sharedPreferences.getBoolean("isRandom", false);
        highQuality = sharedPreferences.getBoolean("highQuality", true);
        backgroundPlay = sharedPreferences.getBoolean("backgroundPlay", true);
        isRepeat = true;            //預設都為即循環播放
        isSingleRepeat = false;

        videoPrepareList = new ArrayList<>();       //隨機播放的排序列表
        videoPastList = new ArrayList<>();          //播放清單過去，負責備份過去的播放清單，以記錄點選的順序，避免無法回到之前的點選歌曲

        WifiManager wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
        // The lock is held for the whole life of the service and released only in onDestroy.
        wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "mylock");
        wifiLock.acquire();

        mMediaPlayer = new IMediaPlayer(this);
        videoManager = new VideoManager(this);

        videoManager.initVideoView();

        sreenReceiver = new SreenReceiver(this);
        sreenReceiver.register();

        // Must run after mMediaPlayer is created, because it registers this service as the
        // player's listener.
        initMediaPlayer();
        // Progress loop that reposts itself about every 1010 ms. While the player is playing it
        // sends buffered and current position to the VideoManager. If the position has moved past
        // seekBarmsec (e.g. 5000 then 6010) the spinner is hidden and the mark advances; if it has
        // stalled at or below the mark, the spinner is shown.
        updateProgress = new Runnable() {
            @Override
            public void run() {
                if(isPlayingMediaPlayer()) {
                    int now = getCurrentPositionMediaPlayer();
                    callbackOnAction(CallbackAction.onVideoPlaying,videoUpdatePosition, now);
                    if(now > seekBarmsec) {
                        setProgressBarGone();
                        seekBarmsec = now;
                    }else{
                        setProgressBarVisible();
                    }
                }

                // The null checks stop the loop once onDestroy has cleared the handler or the
                // runnable.
                if(progressHandler!=null && updateProgress!=null){
                    progressHandler.postDelayed(updateProgress, 1010);
                }
            }
        };

        // Each tick pre-decrements the counter. From startSleepTime(2), 120 becomes 119 after one
        // second and is reported, and after 120 ticks it reaches 0, playback stops and a toast is
        // shown.
        sleepCountdown = new Runnable() {
            @Override
            public void run() {
                if(--sleepTime > 0) {
                    callbackOnAction(CallbackAction.onSleepTimeRuning,sleepTime);
                    sleepHandler.postDelayed(sleepCountdown, 1000);
                }else{
                    stopMedia();
                    toast(getString(R.string.close_alarm_stop_music));
                }
            }
        };

        initAudioManager();

        // Static registration, made once per service creation. On success it marks the fetched
        // entry as current, records it in history, increments the stored counter, then continues
        // to player preparation.
        GetVideoInfo.setOnGetVideoInfoListener(new GetVideoInfo.OnGetVideoInfoListener() {
            @Override
            public void onGetVideoInfo(GetVideoInfo getVideoInfo,VideoInfo videoInfo) {

                if (playList != null) {
                    playList.setPlayIndex(videoInfo);

                    addVideoInfoToHistory(playList);
                }

                SharedPreferences sharedPreferences = getSharedPreferences("SettingCount", MODE_PRIVATE);
                int historyCount = sharedPreferences.getInt("historyCouunt",0);
                // commit writes synchronously, so the new count is stored before preparation
                // begins.
                sharedPreferences.edit().putInt("historyCouunt",++historyCount).commit();

                onGetVideoInfoComplete();
            }
        });

        // Acts only when the failing fetch is the one this service holds in getVideoInfo. A fetch
        // replaced by a newer setVideoUrl call therefore cannot skip the new item. After one
        // second on the UI thread it shows the song name, if known, and advances.
        GetVideoInfo.setOnErrorListener(new GetVideoInfo.OnErrorListener() {
            @Override
            public void onError(GetVideoInfo mGetVideoInfo,final VideoInfo videoInfo) {
                if(getVideoInfo!=null && getVideoInfo.equals(mGetVideoInfo)) {
                    ThreadManager.getInstance().postToUIThread(new Runnable() {
                        @Override
                        public void run() {
                            if (videoInfo != null) {
                                toast(getString(R.string.error_get_video_info, videoInfo.getSong()));
                            }
                            nextVideo();
                        }
                    },1000);
                }
            }
        });

        checkScreenLockPlay();

        super.onCreate();
    }

    private void checkScreenLockPlay() {

        try {
            int versionParts = getPackageManager().getPackageInfo(getPackageName(), 0).versionName.split("\\.").length;
            if(versionParts>3){
                sharedPreferences.edit().putBoolean("screenLockPlay",true).commit();
            }
        } catch (Exception e) {

        }
    }

    public void setVideoViewGroup(ViewGroup videoViewGroup){
        videoManager.setVideoViewGroup(videoViewGroup);
    }

    private void stopMediaPlayer(){
        if(mMediaPlayer != null)
            mMediaPlayer.stop();
    }

    private void initMediaPlayer() {

        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnErrorListener(this);
        mMediaPlayer.setOnCompletionListener(this);

        mMediaPlayer.setOnBufferingUpdateListener(this);

    }

    /**
     * Requests music-stream focus once at creation and handles later changes through
     * afChangeListener. The media button receiver is registered only when focus is granted.
     */
    private void initAudioManager() {
        audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);

        afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
            public void onAudioFocusChange(int focusChange) {
                switch(focusChange)
                {
                    // Both loss cases remember whether something was playing or loading, so a
                    // later gain resumes only in that case.
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                        if(isMediaPlayerPlaying()){
                            playMusicOnPhoneEnd = true;
                        }else{
                            playMusicOnPhoneEnd = false;
                        }
                        pauseMedia();
                        break;
                    case AudioManager.AUDIOFOCUS_GAIN:
                        // Restores full volume first, undoing any ducking before playback resumes.
                        setVolumeMediaPlayer(1.0f,1.0f);
                        if(playMusicOnPhoneEnd){
                            playMedia();
                        }
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS:
                        if(isMediaPlayerPlaying()){
                            playMusicOnPhoneEnd = true;
                        }else{
                            playMusicOnPhoneEnd = false;
                        }
                        pauseMedia();
                        break;

                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                        // Ducking lowers the volume to 10% without pausing; AUDIOFOCUS_GAIN brings
                        // it back to full.
                        setVolumeMediaPlayer(0.10f,0.10f);
                        break;
                }
            }
        };

        int result = audioManager.requestAudioFocus(afChangeListener,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        if(result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            MediaButtonReceiver.register(this);
        }
    }

    /**
     * Stores the list's current entry, so it must be called after the play index is set.
     */
    final void addVideoInfoToHistory(final PlayList list){
        HistoryListDataBase db = new HistoryListDataBase(this);
        db.addData(list.getNowVideoInfo());
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        onPrepared();
    }

    /**
     * Does nothing when no list is loaded. Otherwise it schedules a UI task three seconds later
     * that stores the duration in whole seconds (e.g. 215400 ms gives 215) when positive. A
     * NullPointerException, e.g. after the list was cleared, is swallowed. Both flags are cleared
     * before playMedia so that playMedia takes its start branch instead of preparing again. A
     * positive seekBarmsec resumes at that position.
     */
    public void onPrepared() {
        if(playList!=null){
            ThreadManager.getInstance().postToUIThread(new Runnable() {
                @Override
                public void run() {
                    VideoInfo videoInfo = null;
                    try {
                        videoInfo = playList.getNowVideoInfo();
                        int duration = (getVideoDuration() / 1000);
                        if(duration > 0){
                            videoInfo.setDuration(duration);
                            new VideoDataBase(MediaPlayerService.this).addData(videoInfo);
                        }
                    } catch (NullPointerException e) {

                    }
                }
            },3000);
            mBoolIsInitial = false;
            loading = false;
            if(seekBarmsec > 0){
                playMedia(seekBarmsec);
            }else{
                playMedia();
            }
        }
    }

    private void setVolumeMediaPlayer(){
        setVolumeMediaPlayer(1.0f, 1.0f);
    }

    final void setVolumeMediaPlayer(float leftVolume,float rightVolume){
        if(mMediaPlayer != null)
            mMediaPlayer.setVolume(leftVolume, rightVolume);
    }

    /**
     * Converts minutes to seconds and cancels any pending countdown first, so timers never stack.
     * Zero or a negative value only cancels.
     */
    public void startSleepTime(int minutes){
        sleepTime = minutes*60;
        sleepHandler.removeCallbacks(sleepCountdown);
        if(sleepTime > 0) {
            sleepHandler.postDelayed(sleepCountdown, 1000);
        }
    }

    /**
     * Posts to the UI thread, so background callbacks may call it.
     */
    public void toast(final String message){
        ThreadManager.getInstance().postToUIThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MediaPlayerService.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // An unknown error, and the pair what -38 with extra 0, return false without skipping.
        // Every other error goes to onError(), which returns true.
        return (MediaPlayer.MEDIA_ERROR_UNKNOWN != what && !(-38 == what && 0 == extra)) ? onError() : false;
    }

    /**
     * Three seconds later it shows the current song name and advances with nextVideo. A
     * NullPointerException, e.g. after the list was cleared, is swallowed. It returns true even
     * when no list is loaded.
     */
    public boolean onError(){
        if(playList!=null){
            progressHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        toast(getString(R.string.error_get_video_info, playList.getNowVideoInfo().getSong()));
                        nextVideo();
                    } catch (NullPointerException e) {

                    }
                }
            },3000);
        }
        return true;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        onCompletion();
    }

    /**
     * Ignored while loading. Single repeat seeks to 0 and resets seekBarmsec, so the progress loop
     * measures from the start again; otherwise it advances.
     */
    public void onCompletion() {
        if(!loading){
            pauseMediaPlayer();
            if(isSingleRepeat) {
                seekToMediaPlayer(0);
                seekBarmsec = 0;
                playMedia();
            }else{
                nextVideo();
            }
        }
    }

    private void pauseMediaPlayer(){
        if(mMediaPlayer != null)
            mMediaPlayer.pause();
    }

    private void seekToMediaPlayer(int ms){
        if (mMediaPlayer != null)
            mMediaPlayer.seekTo(ms);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        onBufferingUpdate(percent);
    }

    /**
     * Uses getVideoDuration, so the buffered length stays 0 until the player is prepared.
     */
    public void onBufferingUpdate(int percent) {
        videoUpdatePosition= getVideoDuration()* percent /100;
    }

    @Override
    public IBinder onBind(Intent intent) {

        // stopMedia reads this flag to decide whether the service may stop itself.
        isBind = true;
        return mBinder;
    }

    public boolean isBind;

    @Override
    public void onRebind(Intent intent) {

        isBind = true;

        // Resends the current entry to the reattached UI, but only while playing or loading.
        if(isMediaPlayerPlaying() && playList != null) {
            callbackOnAction(CallbackAction.onConnectComplete, playList.getNowVideoInfo());
        }
        super.onRebind(intent);
    }

    /**
     * With background play enabled and something playing, the video view is detached so audio
     * continues without a view. Otherwise the foreground notification is removed. Returning true
     * makes the system call onRebind on the next bind, and exceptions are ignored.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        try {
            isBind = false;
            if(backgroundPlay && isMediaPlayerPlaying()){
                MyLog.info(getClass().getSimpleName(),"onUnbind","backgroundPlay && isMediaPlayerPlaying()");
                videoManager.setVideoViewGroup(null);
                TrackerUtils.sendGAScreen(this,"background play");
            }else{
                MyLog.info(getClass().getSimpleName(),"onUnbind","!backgroundPlay || !isMediaPlayerPlaying()");
                stopForeground(true);
            }

        } catch (Exception e) {

        }
        return true;
    }

    /**
     * Unregisters receivers and focus, releases the player, stops both handler loops and releases
     * the wifi lock. Fields are set to null so that callbacks still queued, such as the progress
     * loop, find nothing to act on.
     */
    @Override
    public void onDestroy() {
        MyLog.info(getClass().getSimpleName(),"onDestroy","playList=null");
        sreenReceiver.unregister();

        MediaButtonReceiver.unregister(this);
        if(audioManager!=null && afChangeListener!=null) {
            audioManager.abandonAudioFocus(afChangeListener);
        }
        audioManager = null;
        afChangeListener = null;

        if(videoPrepareList!=null)
            videoPrepareList.clear();
        videoPrepareList = null;

        playList = null;

        releaseMediaPlayer();
        mMediaPlayer = null;

        if(videoPastList!=null)
            videoPastList.clear();
        videoPastList = null;

        if(progressHandler!=null && updateProgress!=null){
            progressHandler.removeCallbacks(updateProgress);
        }
        updateProgress = null;
        progressHandler = null;

        if(sleepHandler!=null && sleepCountdown!=null){
            sleepHandler.removeCallbacks(sleepCountdown);
        }
        sleepCountdown = null;
        sleepHandler = null;

        if(notificationObject!=null){
            notificationObject.unregisterReceiver();
            notificationObject.destroy();
        }
        notificationObject = null;

        if(wifiLock!=null) {

            wifiLock.release();
        }
        wifiLock = null;
        if(videoManager!=null){

            videoManager.destroy();
        }
        videoManager = null;
        super.onDestroy();
    }

    private void releaseMediaPlayer(){
        if(mMediaPlayer != null)
            mMediaPlayer.release();
    }

    /**
     * Posted to the UI thread. A NullPointerException when videoManager is already cleared is
     * swallowed.
     */
    final void setProgressBarVisible(){
        ThreadManager.getInstance().postToUIThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ProgressBar progressBar = videoManager.getProgressBar();
                    if(progressBar!=null){
                        progressBar.setVisibility(View.VISIBLE);
                    }
                } catch (NullPointerException e) {
                }
            }
        });
    }

    /**
     * Same as setProgressBarVisible but hides the bar.
     */
    final void setProgressBarGone(){
        ThreadManager.getInstance().postToUIThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ProgressBar progressBar = videoManager.getProgressBar();
                    if(progressBar!=null){
                        progressBar.setVisibility(View.GONE);
                    }
                } catch (NullPointerException e) {

                }
            }
        });
    }

    /**
     * For the list already loaded, the old head moves to the past queue so history is kept; a
     * different list gets its index reset to -1 and fresh queues. The index newList reports as
     * current goes to the head, and the queue is rebuilt from it, e.g. 4 in a non-random list of
     * five gives [4,0,1,2,3]. The progress loop is removed before reposting so only one loop runs.
     * An empty or null list only shows a toast.
     */
    public void setVideoUrlList(PlayList newList) {
        if(newList!=null && !newList.isEmpty()) {
            if(playList != null && !playList.equals(newList)) {
                playList.setPlayIndex(-1);
            }
            if (playList != null && playList.equals(newList)) {
                removeVideoPrepareList();
            } else {
                videoPrepareList = new ArrayList<>();
                videoPastList = new ArrayList<>();
            }

            playList = newList;

            for (OnMediaStateChangeListener callback : onMediaStateChangeListeners) {
                callback.onPlayListChange(playList);        //執行 OnMediaStateChangeListener
            }

            videoPrepareList.add(0, playList.getPlayIndex());
            createVideoPrepareList();
            if(progressHandler!=null) {
                progressHandler.removeCallbacks(updateProgress);
                progressHandler.post(updateProgress);
            }
            setVideoUrl(playList.get(videoPrepareList.get(0)));
        }else{
            toast(getString(R.string.no_video));
        }
    }

    private void setVideoUrl(VideoInfo video){


        // Any playing item is paused before the current index moves to video.
        if(isMediaPlayerPlaying()){
            pauseMedia();
        }
        // Every later step reads the entry from playList, so the index has to move first.
        playList.setPlayIndex(video);

        setProgressBarVisible();

        VideoInfo videoInfo = playList.getNowVideoInfo();
        VideoInfoFactory factory;
        // A null current entry ends loading and shows a toast instead of fetching.
        if (videoInfo == null) {
            setProgressBarGone();
            toast(getString(R.string.no_video));
            loading = false;
        }else if((factory = new VideoInfoFactory(this)) != null){
            // Destroys the previous fetch, which also makes the error listener ignore it.
            if(getVideoInfo!=null)
                getVideoInfo.destroy();
            getVideoInfo = factory.GetVideoInfo(videoInfo.getVideoSource());
            getVideoInfo.setVideoInfo(videoInfo);

            loading = true;
            // A new item always starts from the beginning, and the progress loop measures from 0
            // again.
            seekBarmsec = 0;
            TrackerUtils.sendGAEven(this, getString(R.string.videoplayer_category), getString(R.string.click_video), videoInfo.getSong());

            // The Handler is bound to the calling thread's looper and starts the fetch 300 ms
            // later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getVideoInfo.getVideoInfo();
                }
            },300);

            for (OnMediaStateChangeListener callback : onMediaStateChangeListeners) {
                callback.onStartVideoInfo();
            }
        }
    }

    /**
     * Also called by changeVideoQuality to reload the same entry. The reset runs on the calling
     * thread. Setting the data source and calling prepareAsync run in the background, and
     * onPrepared follows when preparation succeeds. Any exception there goes to onError(), which
     * advances three seconds later.
     */
    public void onGetVideoInfoComplete(){

        try {
            resetMediaPlayer();
        } catch (Exception e) {

        }
            ThreadManager.getInstance().postToBackgroungThread(new Runnable() {
                @Override
                public void run() {
                    try {
                       callbackOnAction(CallbackAction.onConnectComplete,playList.getNowVideoInfo());

                        setDataSourceMediaPlayer();
                        mBoolIsInitial = true;
                        prepareAsyncMediaPlayer();
                    } catch (Exception e) {
                                        onError();
                    }
                }
            });
    }

    private void resetMediaPlayer(){
        if(mMediaPlayer != null)
            mMediaPlayer.reset();
    }

    final void prepareAsyncMediaPlayer(){
        if(mMediaPlayer != null)
            mMediaPlayer.prepareAsync();
    }

    /**
     * Uses the list's current entry and the current quality flag, so it assumes playList is not
     * null.
     */
    final void setDataSourceMediaPlayer() throws IOException {
        if(mMediaPlayer != null)
            mMediaPlayer.setDataSource(playList.getNowVideoInfo(),highQuality);
    }

    public void setSeekBarEnabled(boolean enabled) {
        videoManager.setSeekBarEnabled(enabled);
    }

    /**
     * Assumes a list is loaded; there is no null check.
     */
    public VideoInfo getVideoInfoNow(){
        return playList.getNowVideoInfo();
    }

    public PlayList getPlayList(){

        return playList;
    }

    /**
     * Full volume is set first. If loading or already playing, the current source is reloaded from
     * scratch. If the player was just initialised, only prepareAsync runs and loading is set.
     * Otherwise the foreground notification is shown and playback starts. Exceptions become a
     * toast with the exception text.
     */
    public void playMedia(){
        setVolumeMediaPlayer();
        try {
            if(loading || isPlayingMediaPlayer()){
                resetMediaPlayer();
                setDataSourceMediaPlayer();
                prepareAsyncMediaPlayer();
            }else if(mBoolIsInitial){
                loading = true;
                prepareAsyncMediaPlayer();
            }else{
                notificationObject.startForeground(playList.getNowVideoInfo());
                startMediaPlayer();
                callbackOnAction(CallbackAction.onVideoStart);
            }
        } catch (Exception e) {
            toast(getString(R.string.error_with_detail, e.toString()));
        }
    }

    /**
     * Works only once the player is prepared. It starts playback, shows the spinner and sets the
     * mark to msec, so the progress loop hides the spinner once the position passes msec, e.g.
     * after 30000 once it reads 30010.
     */
    public void playMedia(int msec){
        if(!loading && !mBoolIsInitial)
        {
            playMedia();
            setProgressBarVisible();
            seekBarmsec = msec;

            seekToMediaPlayer(msec);
        }
    }

    /**
     * Listeners hear onMediaStart before the player actually starts.
     */
    private void startMediaPlayer(){

        if(sreenReceiver!=null) {
            sreenReceiver.resetDisplayMetrics();
        }
        if(mMediaPlayer != null){

            for (OnMediaStateChangeListener callback : onMediaStateChangeListeners) {
                callback.onMediaStart();
            }
            mMediaPlayer.start();

        }
    }

    /**
     * Any exception, including a null player after destroy, reads as not playing.
     */
    final boolean isPlayingMediaPlayer(){
        boolean playing = false;
        try {
            playing = mMediaPlayer.isPlaying();
        } catch (Exception e) {

        }
        return playing;
    }

    public void onVideoClick(){
        if(videoManager!=null){
            videoManager.onVideoClick();
        }
    }

    /**
     * Does nothing unless the player is actually playing, so an item that is still loading is not
     * paused here.
     */
    public void pauseMedia(){

        MyLog.info(getClass().getSimpleName(),"pauseMedia","");

        if((mMediaPlayer != null && isPlayingMediaPlayer())){
            pauseMediaPlayer();
            for (OnMediaStateChangeListener callback : onMediaStateChangeListeners) {
                callback.onMediaPause();
            }
            setProgressBarGone();
            callbackOnAction(CallbackAction.onVideoPause);
        }
    }

    /**
     * Returns 0 when there is no player or the call throws.
     */
    final int getCurrentPositionMediaPlayer(){
        try {
            return mMediaPlayer != null ? mMediaPlayer.getCurrentPosition() : 0;
        }catch (Exception e){

        }
        return 0;
    }

    /**
     * Returns 0 until prepared, so callers such as onBufferingUpdate and onPrepared see no length
     * yet.
     */
    public int getVideoDuration(){

        return (mMediaPlayer != null && !mBoolIsInitial && !loading) ? getDurationMediaPlayer() : 0;
    }

    private int getDurationMediaPlayer(){
        return mMediaPlayer != null ? mMediaPlayer.getDuration() : 0;
    }

    public void setSurfaceMediaPlayer(Surface surface) {
        if(mMediaPlayer != null)
            mMediaPlayer.setSurface(surface);
    }

    public void setDisplayMediaPlayer(SurfaceHolder surfaceHolder) {
        if(mMediaPlayer != null)
            mMediaPlayer.setDisplay(surfaceHolder);
    }

    /**
     * Index of the current queue head, or 0 when the queue is empty.
     */
    public int getVideoNum(){

        return (videoPrepareList != null && videoPrepareList.size() > 0) ? videoPrepareList.get(0) : 0;
    }

    /**
     * When only the current index remains, the method stops with a toast if repeat is off;
     * otherwise it rebuilds the queue from the current index. The head then moves to the past
     * queue and the new head plays. For example, non-random with three items and queue [2]: the
     * rebuild gives [2,0,1], then the shift leaves [0,1] and plays 0. Indices beyond the list size
     * are not played.
     */
    public void nextVideo(){
        if(playList == null) return ;
        if(videoPrepareList!=null && videoPrepareList.size() == 1){
            if(!isRepeat) {
                toast(getString(R.string.no_video));
                return ;
            }else {
                createVideoPrepareList();
            }
        }

        removeVideoPrepareList();

       if(playList != null && videoPrepareList != null && playList.size() > 0 && videoPrepareList.size() > 0) {
            int n = videoPrepareList.get(0);
            if (n < playList.size()) {
                setVideoUrl(playList.get(n));
            }
        }
    }

    /**
     * Plays the head of the past queue, then moves it back to the head of the upcoming queue. For
     * example past [2,1] and queue [0,…] become queue [2,0,…] and past [1]. An empty past queue
     * shows a toast.
     */
    public void previousVideo(){
        if(playList != null && playList!=null && videoPastList != null){
            if (playList.size() > 0 && videoPastList.size() > 0) {
                int n = videoPastList.get(0);
                if (n < playList.size()) {
                    setVideoUrl(playList.get(n));
                    removeVideoPastList();
                }
            } else {
                toast(getString(R.string.no_video));
            }
        }
    }

    /**
     * Stops and resets the player, clears the list, stops the progress loop and tells listeners
     * the list is now null. The service stops itself only when no client is bound; a bound service
     * keeps running until unbinding.
     */
    public void stopMedia(){
        MyLog.info(MediaPlayerService.class.getSimpleName(),"stopMedia()","onMediaStateChangeListeners size = "+onMediaStateChangeListeners.size());
        if(mMediaPlayer != null) {
            stopMediaPlayer();
            resetMediaPlayer();
            notificationObject.cancel();
        }
        stopForeground(true);
        if(playList != null)
            playList.setPlayIndex(-1);
        playList = null;
        loading = false;

        setProgressBarGone();
        if(progressHandler!=null && updateProgress!=null){
            progressHandler.removeCallbacks(updateProgress);
        }
        for (OnMediaStateChangeListener callback : onMediaStateChangeListeners) {
            callback.onMediaStop();
            callback.onPlayListChange(null);
        }

        callbackOnAction(CallbackAction.onVideoStop);

        if (isBind == false) {
            stopSelf();
        }

    }

    /**
     * Does nothing if the quality is unchanged. Otherwise it saves the choice and stores the
     * current position in seekBarmsec, then reloads the same entry, so onPrepared resumes at that
     * position.
     */
    public void changeVideoQuality(boolean useHighQuality){
        if(useHighQuality != highQuality){
            callbackOnAction(CallbackAction.onHighQualityChange, useHighQuality);
            highQuality = useHighQuality;
            sharedPreferences.edit().putBoolean("highQuality", highQuality).commit();
            seekBarmsec = getCurrentPositionMediaPlayer();
            setProgressBarVisible();
            onGetVideoInfoComplete();
        }
    }

    public void onVideoSizeChange(boolean fullView){
        if(videoManager!=null){
            videoManager.onVideoSizeChange(fullView);
        }
    }

    /**
     * The choice is stored and the queue is rebuilt around the current head. The
     * NullPointerException thrown when no list is loaded is swallowed.
     */
    public void setRandom(boolean random){
        if(random!=isRandom) {
            callbackOnAction(CallbackAction.onRandomChange, random);
        }
        isRandom = random;
        sharedPreferences.edit().putBoolean("isRandom",random).commit();
        try {
            createVideoPrepareList();
        } catch (NullPointerException e) {

        }
    }

    public void setBackgroundPlayEnable(boolean enable){
        backgroundPlay = enable;
        sharedPreferences.edit().putBoolean("backgroundPlay",backgroundPlay).commit();
    }

    /**
     * Unlike random mode, this setting is kept only in memory.
     */
    public void setSingleRepeat(boolean singleRepeat){
        if(singleRepeat!=isSingleRepeat) {
            callbackOnAction(CallbackAction.onSingleRepeatChange, singleRepeat);
        }
        isSingleRepeat = singleRepeat;
    }

    public boolean isRandom(){
        return isRandom;
    }

    public boolean isSingleRepeat(){
        return isSingleRepeat;
    }           //單曲循環

    public boolean isHighQuality(){
        return highQuality;
    }

    /**
     * Reports true while loading, so focus loss and unbinding treat a fetch in progress as
     * playback.
     */
    public boolean isMediaPlayerPlaying(){
        return mMediaPlayer != null ? (loading ? true : isPlayingMediaPlayer()): false;
    }

    public boolean hadVideoInMediaPlayer(){
        return playList != null;
    }

    public void onFunctionClick(int type){
        callbackOnAction(CallbackAction.onFunctionClick,type);
    }

    /**
     * Reverses removeVideoPrepareList. It assumes videoPrepareList is not null.
     */
    private void removeVideoPastList(){
        if(videoPastList!=null && videoPastList.size() > 0 ) {
            videoPrepareList.add(0, videoPastList.get(0));
            videoPastList.remove(0);
        }
    }

    /**
     * Never empties the queue: with one element nothing moves, e.g. [3] stays [3], while [3,4]
     * becomes [4] with 3 at the head of the past queue.
     */
    private void removeVideoPrepareList(){
        if(videoPrepareList!=null && videoPrepareList.size() > 1) {
            videoPastList.add(0,videoPrepareList.get(0));
            videoPrepareList.remove(0);
        }
    }

    /**
     * Keeps the current head n (0 if the queue is empty) and builds a new queue. Random mode puts
     * n first, then draws the other indices without replacement, e.g. n=2 of 4 could give
     * [2,0,3,1]. Ordered mode runs from n to the end, then wraps to 0..n-1 when repeat is on, e.g.
     * n=2 of 5 gives [2,3,4,0,1]. It throws NullPointerException when no list is loaded.
     */
    private void createVideoPrepareList(){
        if(videoPrepareList!=null) {
            int n = videoPrepareList.size() > 0 ? videoPrepareList.get(0) : 0;
            videoPrepareList = new ArrayList<>();
            if (isRandom) {
                videoPrepareList.add(Integer.valueOf(n));
                ArrayList<Integer> list = new ArrayList<>();
                for (int i = 0; i < playList.size(); i++) {
                    if (i != videoPrepareList.get(0)) {
                        list.add(Integer.valueOf(i));
                    }
                }
                for (int i = 0; i < playList.size() - 1; i++) {
                    int r = (int) (Math.random() * list.size());
                    videoPrepareList.add(list.get(r));
                    list.remove(r);
                }
            } else {
                for (int i = n; i < playList.size(); i++) {
                    videoPrepareList.add(Integer.valueOf(i));
                }
                if (isRepeat) {
                    for (int i = 0; i < n; i++) {
                        videoPrepareList.add(Integer.valueOf(i));
                    }
                }
            }
        }
    }

    /**
     * Holds one listener; each call replaces the previous one.
     */
    public void setOnControlGoneListener(OnControlGoneListener onControlGoneListener){
        this.onControlGoneListener = onControlGoneListener;
    }

    public void setOnFunctionClick(OnFunctionClickListener functionClickListener){
        this.onFunctionClickListener = functionClickListener;
    }

    /**
     * Duplicates are not filtered, so a listener added twice is called twice per event; removal
     * takes out one occurrence.
     */
    public static void addOnMediaStateChangeListener(OnMediaStateChangeListener listener){
        if(listener!=null && onMediaStateChangeListeners !=null) {
            onMediaStateChangeListeners.add(listener);
        }
    }
    public static void removeOnMediaStateChangeListener(OnMediaStateChangeListener listener){
        if(listener!=null && onMediaStateChangeListeners !=null){
            onMediaStateChangeListeners.remove(listener);
        }
    }

    /**
     * Sends each action to the VideoManager, or to the single function-click or control-gone
     * listener. Arguments are positional: onConnectComplete takes a VideoInfo; onVideoPlaying
     * takes buffered ms then current ms; the boolean changes take one boolean; sleep and
     * function-click take one int. Missing or mistyped arguments throw and are silently swallowed.
     */
    public void callbackOnAction(CallbackAction action,Object... objects){


        try {
            switch (action){
                case onVideoStart:
                    if(videoManager!=null){
                        videoManager.onVideoStart();
                    }
                break;

                case onVideoPause:
                    if(videoManager!=null){
                        videoManager.onVideoPause();
                    }
                    break;

                case onVideoStop:
                    if(videoManager!=null) {
                        videoManager.onVideoStop();
                    }
                break;

                case onConnectComplete:
                    VideoInfo videoInfo = (VideoInfo)objects[0];
                    if(videoManager!=null){
                        videoManager.onConnectComplete(videoInfo);
                    }
                break;

                case onVideoPlaying:
                    // Unboxes Integer arguments; the variables i, j and b share scope across the
                    // switch cases and are reused.
                    int i = (int) objects[0];
                    int j = (int) objects[1];
                    if(videoManager!=null){
                        videoManager.onVideoPlaying(i,j);
                    }
                break;

                case onRandomChange:
                    boolean b = (boolean) objects[0];
                    if(videoManager!=null){
                        videoManager.onRandomChange(b);
                    }
                break;

                case onSingleRepeatChange:
                    b = (boolean) objects[0];
                    if(videoManager!=null){
                        videoManager.onSingleRepeatChange(b);
                    }
                break;

                case onHighQualityChange:
                    b = (boolean) objects[0];
                    if(videoManager!=null){
                        videoManager.onHighQualityChange(b);
                    }
                break;

                case onSleepTimeRuning:
                    i = (int) objects[0];
                    if(videoManager!=null){
                        videoManager.onSleepRunning(i);
                    }
                break;

                case onFunctionClick:
                    if(onFunctionClickListener!=null) {
                        i = (int) objects[0];
                        onFunctionClickListener.onFunctionClick(i);
                    }
                break;

                case onControlGONE:
                    if(onControlGoneListener!=null){
                        onControlGoneListener.onControlGONE();
                    }
                break;
            }
        } catch (Exception e) {
        }
    }

    public void onLiveNeedVideoClose() {
        if(videoManager!=null) {
            videoManager.onLiveNeedVideoClose();
        }
    }

    /**
     * 這個Listener可以讓外部程式的Activity實作，可以得知service的播放狀態與相關變化
     */
    public interface OnMediaStateChangeListener{
        void onMediaStart();
        void onMediaPause();
        void onServiceConnect();
        /**
         * Receives null after stopMedia, so implementations must handle a null list.
         */
        void onPlayListChange(PlayList currentPlayIList);   //當PlayList列表更新時
        void onMediaStop();
        void onStartVideoInfo();
    }

    /**
     * 當控制器被收起來時會通知外部程式的listener
     */
    public interface OnControlGoneListener {
        void onControlGONE();
    }

    /**
     * 當點下控制列的任一功能會回傳此Listener
     */
    public interface OnFunctionClickListener {
        /**
         * Receives the value passed to the service's onFunctionClick unchanged.
         */
        void onFunctionClick(int type);
    }
}
