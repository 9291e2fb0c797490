/*
 * Wraps one Android MediaPlayer for video playback and picks its source from a VideoInfo. The
 * source is either one entry of a list of stream URIs, or a local file that is first decrypted
 * into a temporary file. Most playback calls go to the player only while useMediaPlayer is true,
 * and the Volley response callbacks set that flag. The player's own callbacks are registered on
 * this object and handed on to whatever listeners the caller set. Callers run setDataSource, then
 * prepareAsync, wait for onPrepared, then start; release ends the instance and deletes the
 * decrypted file.
 */
package com.renlenex.app.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.renlenex.app.pojo.VideoInfo;
import com.renlenex.app.utils.CLDecryptAES;
import com.renlenex.app.utils.CommonUtilities;

import java.io.File;
import java.io.IOException;

public class IMediaPlayer implements
        OnBufferingUpdateListener,
        OnCompletionListener,
        OnErrorListener,
        OnPreparedListener, ErrorListener, Listener<String> {

    private MediaPlayer mediaPlayer = new MediaPlayer();
    private VideoInfo videoInfo;
    private boolean highQuality;
    private Context context;
    /**
     * Gates every call that reaches the player, except setSurface, setDisplay and release; while
     * it is false, getters return false or 0 and commands do nothing.
     */
    private boolean useMediaPlayer;

    /**
     * Caller-supplied listeners; the player itself always reports to this object, which forwards
     * to these only when they are non-null.
     */
    private OnPreparedListener mOnPreparedListener;
    private OnErrorListener mOnErrorListener;
    private OnCompletionListener mOnCompletionListener;
    private OnBufferingUpdateListener mOnBufferingUpdateListener;

    public IMediaPlayer(Context context) {
        this.context = context;
        initMediaPlayer(context);
        useMediaPlayer = true;
    }

    /**
     * The URI comes from getVideoUrl, so videoInfo and highQuality must be stored before that
     * call.
     */
    public void setDataSource(VideoInfo videoInfo,
            boolean highQuality) throws IOException {
        this.videoInfo = videoInfo;
        this.highQuality = highQuality;
        useMediaPlayer = true;

        String uri = getVideoUrl();
        // With a download URL the source is set through a Uri and the context; otherwise the raw
        // string is handed to the player.
        if (videoInfo.getDownloadUrl() != null) {
            mediaPlayer.setDataSource(context, Uri.parse(uri));
        } else {
            mediaPlayer.setDataSource(uri);
        }
    }

    private String getVideoUrl() {
        String uri = null;
        if (videoInfo.getVideoUri() != null) {
            int offset = 1;
            int size = videoInfo.getVideoUri().size();
            int index;
            // High quality takes the last entry; otherwise the middle one, e.g. size 5 gives index
            // 2, and size 4 gives 2 and then 1 after the even-count step.
            if (highQuality) {
                index = size - offset;
            } else {
                // middle entry, rounded down for an even count
                index = size / 2;
                if (size % 2 == 0 && index > 0) {
                    index -= offset;
                }
            }
            // Keeps the index from going negative when size - offset is -1.
            index = index < 0 ? 0 : index;
            uri = videoInfo.getVideoUri().get(index);
        } else if (videoInfo.getDownloadUrl() != null) {
            final String SECRET_KEY = "YOUR_FILE_DECRYPTION_KEY";
            File file = new File(CommonUtilities.getLocalPath(videoInfo));
            // release calls decryptedFile(context) again and deletes what it returns.
            File tmp = CLDecryptAES.decryptedFile(context);
            CLDecryptAES.decrypt(file, SECRET_KEY, tmp);
            uri = tmp.getPath();
        }
        return uri;
    }

    public void prepareAsync() {
        if (useMediaPlayer) {
            mediaPlayer.prepareAsync();
        }
    }

    public void start() {
        if (useMediaPlayer) {
            mediaPlayer.start();
        }
    }

    public void pause() {
        if (useMediaPlayer) {
            mediaPlayer.pause();
        }
    }

    public void stop() {
        if (useMediaPlayer) {
            mediaPlayer.stop();
        }
    }

    public void reset() {
        if (useMediaPlayer) {
            mediaPlayer.reset();
        }
    }

    public boolean isPlaying() {
        return useMediaPlayer ? mediaPlayer.isPlaying() : false;
    }

    public int getCurrentPosition() {
        return useMediaPlayer ? mediaPlayer.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return useMediaPlayer ? mediaPlayer.getDuration() : 0;
    }

    public void seekTo(int msec) {
        if (useMediaPlayer) {
            mediaPlayer.seekTo(msec);
        }
    }

    public void setVolume(float leftVolume, float rightVolume) {
        if (useMediaPlayer) {
            mediaPlayer.setVolume(leftVolume, rightVolume);
        }
    }

    public void setSurface(Surface surface) {
        // Not gated by useMediaPlayer, so a surface can be attached before the flag is settled.
        mediaPlayer.setSurface(surface);
    }

    public void setDisplay(SurfaceHolder sh) {
        mediaPlayer.setDisplay(sh);
    }

    /**
     * The player is released and nulled, so this instance can't be used for playback afterwards;
     * the listeners are dropped so they are no longer held.
     */
    public void release() {
        mediaPlayer.release();
        mediaPlayer = null;
        CLDecryptAES.decryptedFile(context).delete();

        mOnPreparedListener = null;
        mOnErrorListener = null;
        mOnCompletionListener = null;
        mOnBufferingUpdateListener = null;
    }

    private void initMediaPlayer(final Context context) {
        // A partial wake lock keeps the CPU running while playback goes on with the screen off.
        mediaPlayer.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        // Registering this object once here lets the caller's listeners be swapped later without
        // touching the player.
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);

    }

    public void setOnPreparedListener(OnPreparedListener mOnPreparedListener) {
        this.mOnPreparedListener = mOnPreparedListener;
    }

    public void setOnErrorListener(OnErrorListener mOnErrorListener) {
        this.mOnErrorListener = mOnErrorListener;
    }

    public void setOnCompletionListener(
            OnCompletionListener mOnCompletionListener) {
        this.mOnCompletionListener = mOnCompletionListener;
    }

    public void setOnBufferingUpdateListener(
            OnBufferingUpdateListener mOnBufferingUpdateListener) {
        this.mOnBufferingUpdateListener = mOnBufferingUpdateListener;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (mOnBufferingUpdateListener != null) {
            mOnBufferingUpdateListener.onBufferingUpdate(mp, percent);
        }
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        if (mOnCompletionListener != null) {
            mOnCompletionListener.onCompletion(player);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (mOnErrorListener != null) {
            mOnErrorListener.onError(mp, what, extra);
        }
        // Returning false makes MediaPlayer go on to call onCompletion after an error, so the
        // completion listener also fires.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (mOnPreparedListener != null) {
            mOnPreparedListener.onPrepared(mp);
        }
    }

    @Override
    public void onResponse(String response) {
        // An empty body counts as a failure and turns the player off, the same as a network error.
        if (TextUtils.isEmpty(response)) {
            onErrorResponse(null);
        } else {
            useMediaPlayer = true;
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        useMediaPlayer = false;
    }

}
