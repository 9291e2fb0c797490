/*
 * Base activity that hosts a PlayerFragment in player_view and a VideoListFragment in video_list,
 * and keeps the screen on. It forwards media state to one optional external listener. In portrait,
 * VideoAnimationUtils lets the user drag the player view, and the distance moved on release
 * decides between a drag and a tap. The player and its background are sized to 16:9 of the
 * screen's shorter side, and landscape switches to full screen while a video is loaded.
 * setupViewComponent relies on the views set in findView.
 */
package com.renlenex.app.activity;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.renlenex.app.MyLog;
import com.renlenex.app.R;
import com.renlenex.app.fragment.PlayerFragment;
import com.renlenex.app.fragment.VideoListFragment;
import com.renlenex.app.pojo.PlayList;
import com.renlenex.app.service.MediaPlayerService;
import com.renlenex.app.service.MediaPlayerService.OnMediaStateChangeListener;
import com.renlenex.app.utils.animation.VideoAnimationUtils;

public abstract class PlayerActivity extends ActionBarActivity implements MediaPlayerService.OnMediaStateChangeListener {

    /**
     * Built from the runtime subclass name, so log lines show the concrete activity.
     */
    private final String TAG = getClass().getSimpleName();

    protected PlayerFragment mPlayerFragment;

    protected View                  playerView;
    protected View                  vidoeList;
    protected View                  playListBg;

    protected VideoAnimationUtils   videoAnimationUtils;

    /**
     * Receives the onStartVideoInfo and onPlayListChange calls forwarded from the fragment; null
     * until setOnMediaStateChangeListener is called.
     */
    private OnMediaStateChangeListener mOnMediaStateChangeListener;

    /**
     * Raw screen coordinates at ACTION_DOWN, compared at ACTION_UP to measure how far the finger
     * moved.
     */
    float downX, downY;

    @Override
    protected void findView() {
        super.findView();
        playerView  = findViewById(R.id.player_view);
        vidoeList   = findViewById(R.id.video_list);
        playListBg  = findViewById(R.id.playlist_view_bg);
    }

    @Override
    protected void setupViewComponent() {
        super.setupViewComponent();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initFragment();

        // Created after initFragment and after findView has set the three views it animates.
        videoAnimationUtils = new VideoAnimationUtils(this, playerView, vidoeList, playListBg);

        View.OnTouchListener moveMyView = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // In landscape there is no dragging; every release counts as a tap on the video.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_UP:
                            mPlayerFragment.onVideoClick();
                            break;
                    }
                } else {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            downX = event.getRawX();
                            downY = event.getRawY();
                            // The down event gives the helper its starting point for the
                            // videoPlayerMove calls that follow.
                            videoAnimationUtils.initVideoPlayerMove(event);
                            break;
                        }

                        case MotionEvent.ACTION_MOVE:
                            videoAnimationUtils.videoPlayerMove(event);
                            break;

                        case MotionEvent.ACTION_UP:

                            // Straight-line distance: down at (100,200) and up at (103,204) gives
                            // 5, which is not above 5, so it counts as a click.
                            double distance = Math.sqrt(
                                    Math.pow(downX - event.getRawX(), 2) +
                                            Math.pow(downY - event.getRawY(), 2));

                            // a move further than a few pixels is a drag, otherwise a click
                            if (distance > 5) {
                                // At a move fraction of 0.5 or more the show flag is set true and
                                // the player goes GONE; below that the flag is set false and the
                                // player is shown again.
                                if (videoAnimationUtils.videoPlayerMove(event) >= .5) {
                                    videoAnimationUtils.setShowVideo(true);
                                    videoAnimationUtils.setVideoPlayerGONE();
                                } else {
                                    videoAnimationUtils.setShowVideo(false);
                                    videoAnimationUtils.setVideoPlayerVISIBLE();
                                }
                            } else {
                                // On a tap, the click goes to the fragment when isShowVideo is
                                // true; otherwise the player is made visible.
                                if (videoAnimationUtils.isShowVideo()) {
                                    mPlayerFragment.onVideoClick();
                                } else {
                                    videoAnimationUtils.setVideoPlayerVISIBLE();
                                }
                            }
                            break;
                    }
                }
                // Returning true consumes every event, so the later MOVE and UP events of the
                // gesture keep arriving here.
                return true;
            }
        };

        // The listener is also kept as the view's tag, where getTag can fetch it.
        playerView.setTag(moveMyView);
        playerView.setOnTouchListener(moveMyView);

        resetVideoHeight();

        // set video list here
        VideoListFragment vlf = new VideoListFragment();
        getSupportFragmentManager().beginTransaction().
                add(R.id.video_list, vlf, vlf.getClass().getName()).
                commit();
    }

    @Override
    public void onServiceConnect() {
        // On service connection, whether the fragment already holds a video decides between the
        // start path and the stop path.
        if (mPlayerFragment.hadVideoInMediaPlayer()) {
            MyLog.info("onServiceConnect", "onMediaStart()");
            onMediaStart();
        } else {
            MyLog.info("onServiceConnect", "onMediaStop()");
            onMediaStop();
        }
    }

    /**
     * Never returns null: it falls back to an empty PlayList("", null), unlike getPlayList, which
     * returns null without a fragment.
     */
    public PlayList getVideoUrlList() {
        PlayList playList = null;
        if (mPlayerFragment != null) {
            playList = mPlayerFragment.getPlayList();
        }

        if (playList == null) {
            playList = new PlayList("", null);
        }

        return playList;
    }

    public void setVideoUrlList(PlayList mList) {
        if (mPlayerFragment != null) {
            mPlayerFragment.setVideoUrlList(mList);
        }
        // Runs even when the fragment is null, so the player area is still shown.
        onMediaStart();
        videoAnimationUtils.setVideoPlayerVISIBLE();
    }

    public PlayList getPlayList() {
        if (mPlayerFragment != null) {
            return mPlayerFragment.getPlayList();
        }
        return null;
    }

    public boolean isMediaPlaying() {
        return (mPlayerFragment != null) ? mPlayerFragment.isMediaPlayerPlaying() : false;
    }

    public void playMedia() {
        if (mPlayerFragment != null) {
            mPlayerFragment.playMedia();
        }
    }

    public void pauseMedia() {
        if (mPlayerFragment != null) {
            mPlayerFragment.pauseMedia();
        }
    }

    public void stopMedia() {
        if (mPlayerFragment != null) {
            mPlayerFragment.stopMedia();
        }
    }

    public void setOnMediaStateChangeListener(OnMediaStateChangeListener listener) {
        mOnMediaStateChangeListener = listener;
        // The listener is told the current playlist at once; it must be non-null and may receive
        // null when no fragment exists.
        mOnMediaStateChangeListener.onPlayListChange(getPlayList());
    }

    @Override
    public void onStartVideoInfo() {
        if (mOnMediaStateChangeListener != null) {
            mOnMediaStateChangeListener.onStartVideoInfo();
        }
    }

    @Override
    public void onMediaPause() {
    }

    @Override
    public void onMediaStart() {
        // In portrait this unlocks orientation, which onMediaStop locks to portrait, so turning
        // the device can trigger full screen.
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }

        // The NullPointerException catch covers a playerView with no parent, or one already
        // cleared in onDestroy.
        try {
            ((ViewGroup) playerView.getParent()).setVisibility(View.VISIBLE);
        } catch (NullPointerException e) {}

        // If the device is already in landscape when media starts, full screen is entered right
        // away.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            onFullScreen();
        }
    }

    @Override
    public void onMediaStop() {
        MyLog.info(PlayerActivity.class.getSimpleName(), "onMediaStop", "");
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        try {
            videoAnimationUtils.setVideoPlayerGONE();
            ((ViewGroup) playerView.getParent()).setVisibility(View.GONE);
        } catch (NullPointerException e) {}
    }

    @Override
    public void onPlayListChange(PlayList playList) {
        if (mOnMediaStateChangeListener != null) {
            mOnMediaStateChangeListener.onPlayListChange(playList);
        }
    }

    /**
     * Uses the shorter display side as the width so the result is the same in either orientation.
     * For a 1080x1920 screen the player is 1080 wide and 1080*9/16 = 607 high (integer division),
     * the list's top margin is 607, and the background gets the same size.
     */
    private void resetVideoHeight() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        if (displaymetrics.heightPixels < displaymetrics.widthPixels) {
            int tmp = displaymetrics.heightPixels;
            displaymetrics.heightPixels = displaymetrics.widthPixels;
            displaymetrics.widthPixels = tmp;
        }

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) playerView.getLayoutParams();
        params.width = displaymetrics.widthPixels;
        params.height = params.width * 9 / 16;
        playerView.setLayoutParams(params);

        params = (RelativeLayout.LayoutParams) vidoeList.getLayoutParams();
        params.topMargin = displaymetrics.widthPixels * 9 / 16;
        vidoeList.setLayoutParams(params);

        params = (RelativeLayout.LayoutParams) playListBg.getLayoutParams();
        params.width = displaymetrics.widthPixels;
        params.height = params.width * 9 / 16;

        playListBg.setLayoutParams(params);
    }

    protected void initFragment() {
        // An existing fragment is reused, and its listener is set only when the fragment is
        // created.
        if (mPlayerFragment == null) {
            mPlayerFragment = new PlayerFragment();
            mPlayerFragment.setOnMediaStateChangeListener(this);
        }

        getSupportFragmentManager().beginTransaction().
                add(R.id.player_view, mPlayerFragment).
                commit();
    }

    @Override
    protected void onDestroy() {
        MyLog.info(getClass().getSimpleName(), "onDestroy", "");
        // commitAllowingStateLoss is used because onDestroy can run after the state is saved,
        // where a plain commit would throw.
        getSupportFragmentManager().beginTransaction().remove(mPlayerFragment).commitAllowingStateLoss();
        mPlayerFragment = null;

        // After these fields are cleared, the NullPointerException catches in onMediaStart and
        // onMediaStop absorb late calls.
        playerView = null;
        vidoeList = null;
        playListBg = null;

        videoAnimationUtils = null;
        mOnMediaStateChangeListener = null;
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape goes full screen only when the fragment holds a video; portrait always
        // restores the normal layout.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.v(TAG, "onConfigurationChanged, ORIENTATION_LANDSCAPE");
            if (mPlayerFragment.hadVideoInMediaPlayer()) {
                Log.v(TAG, "onConfigurationChanged, ORIENTATION_LANDSCAPE, mPlayerFragment.hadVideoInMediaPlayer()=>onFullScreen()");
                onFullScreen();
            }
        } else {
            Log.v(TAG, "onConfigurationChanged, ORIENTATION_PORTRAIT");
            onNormalScreen();
        }
    }

    protected void onFullScreen() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        getSupportActionBar().hide();
        mPlayerFragment.onVideoSizeChange(true);

        // The display metrics come from the resources, so they reflect the current orientation.
        DisplayMetrics displaymetrics = getResources().getDisplayMetrics();

        // The animation is cancelled and its offset reset so the full-screen view is not left
        // shifted by an earlier drag.
        if (videoAnimationUtils != null) {
            videoAnimationUtils.cancelAnimation();
            videoAnimationUtils.resetPlayerXY();
        }

        // New LayoutParams replace the old ones, dropping any earlier rules or margins.
        playerView.setLayoutParams(new RelativeLayout.LayoutParams(
                displaymetrics.widthPixels,
                displaymetrics.heightPixels));
    }

    protected void onNormalScreen() {
        MyLog.info(PlayerActivity.class.getSimpleName(), "onNormalScreen", "");

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        getSupportActionBar().show();
        mPlayerFragment.onVideoSizeChange(false);

        // Restores the 16:9 sizes and the list margin that onFullScreen overrode.
        resetVideoHeight();

        // Swaps the show flag and visibility, pairing them the same way as the drag release above.
        if (videoAnimationUtils != null) {
            if (!videoAnimationUtils.isShowVideo()) {
                videoAnimationUtils.setShowVideo(true);
                videoAnimationUtils.setVideoPlayerGONE();
            } else {
                videoAnimationUtils.setShowVideo(false);
                videoAnimationUtils.setVideoPlayerVISIBLE();
            }
        }
    }

    public void stopMediaPlayService() {
        if (mPlayerFragment != null)
            mPlayerFragment.stopMediaPlayService();
    }
}
