/*
 * Provides the container that MediaPlayerService draws video into and wraps that service for the
 * rest of the UI. The ServiceConnection is built in onActivityCreated; onResume starts and binds
 * the service and onPause unbinds it. On connection the service receives the container and this
 * fragment as its control-gone and function-click listener. The wrappers forward playback,
 * playlist and size calls, doing nothing or returning null or false while no service is connected,
 * and the media-state listener is registered statically on MediaPlayerService until onDestroy
 * removes it.
 */
package com.renlenex.app.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.renlenex.app.MyLog;
import com.renlenex.app.pojo.PlayList;
import com.renlenex.app.pojo.VideoInfo;
import com.renlenex.app.service.MediaPlayerService;
import com.renlenex.app.service.MediaPlayerService.MediaPlayerBinder;
import com.renlenex.app.service.MediaPlayerService.OnControlGoneListener;
import com.renlenex.app.service.MediaPlayerService.OnFunctionClickListener;
import com.renlenex.app.service.MediaPlayerService.OnMediaStateChangeListener;
import com.renlenex.app.utils.CreateMoreFunction;

public class PlayerFragment extends Fragment implements OnControlGoneListener, OnFunctionClickListener {
    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected and onDestroy; the wrappers
     * below test it for null.
     */
    MediaPlayerService mediaPlayerService;
    private ServiceConnection myConnection;
    /**
     * Created once in onCreateView and reused when the view is recreated, so the service keeps
     * drawing into the same container; cleared only in onDestroy.
     */
    ViewGroup videoViewGroup;
    OnMediaStateChangeListener mOnMediaStateChangeListener;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Builds the connection before the base call; it must exist before onResume passes it to
        // bindService.
        initService();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (videoViewGroup == null) {
            videoViewGroup = new FrameLayout(getActivity());
            setupViewComponent();
        }
        return videoViewGroup;
    }

    private void setupViewComponent() {
    }

    private void initService() {
        // A new connection is built only when none exists or no service is connected; otherwise
        // the existing object is kept, which is also the one onPause unbinds.
        if (myConnection == null || mediaPlayerService == null) {
            myConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    mediaPlayerService = ((MediaPlayerBinder) service).getService();
                    // The container is handed over before the listener is notified, so code
                    // reacting to onServiceConnect finds the video view group already attached.
                    mediaPlayerService.setVideoViewGroup(videoViewGroup);
                    if (mOnMediaStateChangeListener != null) {
                        mOnMediaStateChangeListener.onServiceConnect();
                    }
                    mediaPlayerService.setOnControlGoneListener(PlayerFragment.this);
                    mediaPlayerService.setOnFunctionClick(PlayerFragment.this);

                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    // Only the service reference is dropped; the connection object stays for the
                    // next bind.
                    mediaPlayerService = null;
                }
            };
        }
    }

    /**
     * Keeps the listener for onServiceConnect and also adds it to MediaPlayerService's static
     * list, which needs no bound service; onDestroy removes it again.
     */
    public void setOnMediaStateChangeListener(OnMediaStateChangeListener onMediaStateChangeListener) {
        mOnMediaStateChangeListener = onMediaStateChangeListener;
        MediaPlayerService.addOnMediaStateChangeListener(mOnMediaStateChangeListener);
    }

    /**
     * Like the other wrappers that test mediaPlayerService, this does nothing while no service is
     * connected.
     */
    public void onVideoClick() {
        if (mediaPlayerService != null)
            mediaPlayerService.onVideoClick();
    }

    public void setVideoUrlList(PlayList playList) {
        if (mediaPlayerService != null)
            mediaPlayerService.setVideoUrlList(playList);
    }

    /**
     * Returns null while no service is connected, so callers must handle a missing playlist.
     */
    public PlayList getPlayList() {
        if (mediaPlayerService != null)
            return mediaPlayerService.getPlayList();
        else
            return null;
    }

    public void playMedia() {
        if (mediaPlayerService != null) {
            mediaPlayerService.playMedia();
        }
    }

    public void pauseMedia() {
        if (mediaPlayerService != null)
            mediaPlayerService.pauseMedia();
    }

    public void stopMedia() {
        if (mediaPlayerService != null)
            mediaPlayerService.stopMedia();
    }

    @Override
    public void onResume() {
        // Binding here and unbinding in onPause ties the connection to the period the fragment is
        // resumed.
        doBindService();
        super.onResume();
    }

    @Override
    public void onPause() {
        try {
            MyLog.info(getClass().getSimpleName(), "onPause", "unbindService");
            // unbindService throws IllegalArgumentException when the connection is not bound, for
            // example if binding never happened; the catch absorbs it.
            getActivity().unbindService(myConnection);
        } catch (RuntimeException e) {

        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Removes the listener from the service's static list, which would otherwise keep
        // referring to it after the fragment is gone.
        MediaPlayerService.removeOnMediaStateChangeListener(mOnMediaStateChangeListener);
        mediaPlayerService = null;
        myConnection = null;
        videoViewGroup = null;
        mOnMediaStateChangeListener = null;
        super.onDestroy();
    }

    public void stopMediaPlayService() {
        if (mediaPlayerService != null)
            mediaPlayerService.stopSelf();
    }

    public void onVideoSizeChange(boolean isFullSize) {
        if (mediaPlayerService != null)
            mediaPlayerService.onVideoSizeChange(isFullSize);
    }

    public boolean isMediaPlayerPlaying() {
        return mediaPlayerService != null ? mediaPlayerService.isMediaPlayerPlaying() : false;
    }

    public boolean hadVideoInMediaPlayer() {
        return mediaPlayerService != null ? mediaPlayerService.hadVideoInMediaPlayer() : false;
    }

    private void doBindService() {
        Intent serviceIntent = new Intent(getActivity(), MediaPlayerService.class);
        // Starting the service before binding keeps it running after onPause unbinds, until it
        // stops itself, as stopMediaPlayService requests.
        getActivity().startService(serviceIntent);
        getActivity().bindService(serviceIntent, myConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onControlGONE() {
        // Only in landscape does hiding the controls also hide the status bar through the
        // fullscreen system UI flag.
        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    @Override
    public void onFunctionClick(int function) {
        // Reads the current video before branching; codes other than 2, 4 and 6 do nothing.
        VideoInfo videoInfo = mediaPlayerService.getVideoInfoNow();
        switch (function) {
            case 2:
                new CreateMoreFunction().createAddFunction(getActivity(), videoInfo);
                break;
            case 4:
                new CreateMoreFunction().createReportFunction(getActivity(), videoInfo);
                break;
            case 6:
                // Code 6 flips between forced portrait and forced landscape according to the
                // current orientation.
                if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                // After one second the forced orientation is released to UNSPECIFIED only when the
                // system auto-rotate setting is non-zero; with it off the forced orientation
                // stays. The null check covers a fragment detached during the delay.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null) {
                            if (Settings.System.getInt(getActivity().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) != 0) {
                                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                            }
                        }
                    }
                }, 1000);
                break;
        }
    }

    /**
     * Forces portrait, then releases the lock after one second regardless of the auto-rotate
     * setting, unlike code 6 in onFunctionClick.
     */
    public void setScreenPortrait() {
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null)
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        }, 1000);
    }

    public void onLiveNeedVideoClose() {
        if (mediaPlayerService != null)
            mediaPlayerService.onLiveNeedVideoClose();

    }

}
