/*
 * Wraps a caller-supplied MediaPlayer and routes its video either to a SurfaceHolder or to a
 * TextureView's SurfaceTexture. The constructor registers this object as the player's video-size
 * listener and as a callback on the holder. open resets the player, sets the source and prepares
 * it asynchronously. The getters swallow IllegalStateException and return -1 or false instead.
 * Surface callbacks check playMode to decide whether to attach the display, set a surface or
 * release the player, and size callbacks compare the new size with the screen and notify
 * sizeListener.
 */
package com.welsavo.library.chocomedia;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;

import com.welsavo.library.chocomedia.listener.SizeChangeListener;

import java.io.IOException;

public class VideoPlayer implements MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback, TextureView.SurfaceTextureListener {
    private static final String tag = VideoPlayer.class.getSimpleName();
    /**
     * Compared against PlayMode constants in the surface callbacks; while it is null it equals
     * none of them.
     */
    private PlayMode playMode;
    private MediaPlayer mediaPlayer;
    private SurfaceHolder surfaceHolder;
    private SizeChangeListener sizeListener;
    private Context context;

    /**
     * Plays through mediaPlayer onto the surface of surfaceHolder.
     */
    public VideoPlayer(Context context, MediaPlayer mediaPlayer, SurfaceHolder surfaceHolder) {
        this.context = context;
        this.mediaPlayer = mediaPlayer;
        this.surfaceHolder = surfaceHolder;
        mediaPlayer.setOnVideoSizeChangedListener(this);
        surfaceHolder.addCallback(this);
    }

    /**
     * Open a string video (url or file path) to play.
     *
     * @param path url or file path
     */
    public void open(String path) {
        try {
            // reset returns the player to the idle state that setDataSource requires, so open can
            // be called again on a player that already has a source. Errors are only printed, so
            // the caller gets no failure signal.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(path);
            // Returns at once; preparation finishes later, so starting playback straight after
            // open may run before the player is ready.
            mediaPlayer.prepareAsync();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Start the playback.
     *
     * @see MediaPlayer#start()
     */
    public void play() {
        // Unlike the getters this is unguarded, so an IllegalStateException from a player in the
        // wrong state reaches the caller.
        mediaPlayer.start();
    }

    /**
     * Pauses playback. Call play() to resume.
     *
     * @see MediaPlayer#pause()
     */
    public void pause() {
        mediaPlayer.pause();
    }

    /**
     * Stop the playback
     *
     * @see MediaPlayer#stop()
     */
    public void stop() {
        mediaPlayer.stop();
    }

    /**
     * Gets the duration of the file.
     *
     * @return The duration in milliseconds, -1 if it is not available.
     * @see MediaPlayer#getDuration()
     */
    public int getDuration() {
        // Stays -1 when the player's state makes getDuration throw.
        int duration = -1;
        try {
            duration = mediaPlayer.getDuration();
        } catch (IllegalStateException e) {
            // DO NOTHING. WILL RETURN -1
        }
        return duration;
    }

    /**
     * Gets the current playback position.
     *
     * @return the current position in milliseconds, -1 if it is not available
     * @see MediaPlayer#getCurrentPosition()
     */
    public int getCurrentPosition() {
        int position = -1;
        try {
            position = mediaPlayer.getCurrentPosition();
        } catch (IllegalStateException e) {
        }
        return position;
    }

    /**
     * Checks whether the MediaPlayer is playing.
     *
     * @return true if currently playing, false otherwise
     * @see MediaPlayer#isPlaying()
     */
    public boolean isPlaying() {
        boolean playing = false;
        try {
            playing = mediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            // DO NOTHING. WILL RETURN FALSE
        }
        return playing;
    }

    private void adjustSurfaceSize(final int width, final int height) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Each axis is compared on its own, and a size equal to the screen fires nothing. With a
        // 1080-pixel-wide screen and a 720-wide surface only onWidthSmallerThanScreen fires for
        // width. With no listener set, nothing is called.
        if (displayMetrics.widthPixels > width && sizeListener != null) {
            sizeListener.onWidthSmallerThanScreen();
        }

        if (displayMetrics.widthPixels < width && sizeListener != null) {
            sizeListener.onWidthLargerThanScreen();
        }

        if (displayMetrics.heightPixels > height && sizeListener != null) {
            sizeListener.onHeightSmallerThanScreen();
        }

        if (displayMetrics.heightPixels < height && sizeListener != null) {
            sizeListener.onHeightLargerThanScreen();
        }
    }


    /**
     * SurfaceTextureListener
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        Log.w(tag, "onSurfaceTextureAvailable()");
        // A new Surface wraps the texture each time it becomes available; it is handed to the
        // player only in PLAY_IN_APP mode.
        Surface videoSurface = surface != null ? new Surface(surface) : null;
        if (playMode == PlayMode.PLAY_IN_APP && videoSurface != null) {
            Log.w(tag, "onSurfaceTextureAvailable() setSurface");
            mediaPlayer.setSurface(videoSurface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        Log.w(tag, "onSurfaceTextureSizeChanged()");
        adjustSurfaceSize(width, height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        Log.w(tag, "onSurfaceTextureDestroyed()");
        if (playMode == PlayMode.PLAY_IN_APP) {
        }
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    /**
     * SurfaceHolder.Callback
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.w(tag, "surfaceCreated()");
        if (holder == null) {
            // Falls back to the holder given to the constructor when the callback passes null.
            holder = surfaceHolder;
        }
        // PLAY_IN_DESKTOP also differs from PLAY_IN_BACKGROUND, so the display is attached in
        // every mode except PLAY_IN_BACKGROUND, including while playMode is null.
        if (playMode != PlayMode.PLAY_IN_BACKGROUND || playMode == PlayMode.PLAY_IN_DESKTOP) {
            Log.w(tag, "surfaceCreated() setDisplay");
            mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        adjustSurfaceSize(width, height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.w(tag, "surfaceDestroyed()");
        // The player is released only in PLAY_IN_DESKTOP mode; after release the MediaPlayer
        // object can no longer be used.
        if (playMode == PlayMode.PLAY_IN_DESKTOP) {
            Log.w(tag, "surfaceCreated() setDisplay");
            mediaPlayer.release();
        }
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        // Reads the size from the player rather than the callback arguments. A zero width or
        // height, reported while the size is still unknown, skips resizing; otherwise the holder's
        // buffer is fixed to the video's pixel size.
        int videoWidth = mp.getVideoWidth();
        int videoHeight = mp.getVideoHeight();
        if (videoWidth != 0 && videoHeight != 0)
            surfaceHolder.setFixedSize(videoWidth, videoHeight);

    }

}
