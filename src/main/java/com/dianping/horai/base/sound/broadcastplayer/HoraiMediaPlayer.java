/*
 * Wraps one Android MediaPlayer that plays audio from a path, a file descriptor or an asset
 * descriptor, and reports progress to a single OnMediaPlayerStateListener. Each play call reports
 * not-playing, resets the player, sets the new source and prepares asynchronously. Playback
 * actually starts later in onPrepared, which applies the stored speed first. Completion and error
 * callbacks report back through the same listener. The listener is used without a null check, so
 * setPlayerStateListener must be called before any play, pause, stop, resume or release, and
 * before any callback can arrive.
 */
package com.dianping.horai.base.sound.broadcastplayer;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.util.Log;

import com.dianping.horai.base.sound.HoraiCallPlayerEngine;
import com.dianping.horai.base.utils.CommonUtilsKt;

import java.io.FileDescriptor;
import java.io.IOException;

public class HoraiMediaPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    public static final String TAG = "horaiMediaplayer";
    private MediaPlayer mMediaPlayer;
    /**
     * Playback rate applied to every clip in onPrepared. setSpeed changes it for later
     * preparations, not for the clip already playing.
     */
    private float speed = 1.0f;
    private OnMediaPlayerStateListener playerStateListener;

    public HoraiMediaPlayer() {
        mMediaPlayer = new MediaPlayer();
        // Both channels start at 0.8 until setVolume overrides them.
        mMediaPlayer.setVolume(0.8f, 0.8f);
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnErrorListener(this);
        mMediaPlayer.setOnCompletionListener(this);
    }

    public void setPlayerStateListener(OnMediaPlayerStateListener listener) {
        playerStateListener = listener;
    }

    public void play(String path) {
        try {
            playerStateListener.isPlaying(false);
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(path);
            // Returns immediately. Start and the isPlaying(true) report happen in onPrepared once
            // the source is ready.
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            CommonUtilsKt.sendNovaCodeLog(HoraiMediaPlayer.class, e.getMessage());
            playerStateListener.onError();
            playerStateListener.isPlaying(false);
        }
    }

    public void play(FileDescriptor fd) {
        try {
            playerStateListener.isPlaying(false);
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(fd);
            mMediaPlayer.prepareAsync();
        } catch (IOException e) {
            CommonUtilsKt.sendNovaCodeLog(HoraiMediaPlayer.class, e.getMessage());
            playerStateListener.onError();
            playerStateListener.isPlaying(false);
        }
    }

    public void play(AssetFileDescriptor fd) {
        try {
            playerStateListener.isPlaying(false);
            mMediaPlayer.reset();
            // A negative declared length means the descriptor covers the whole file, so the plain
            // overload is used instead of offset and length.
            if (fd.getDeclaredLength() < 0) {
                mMediaPlayer.setDataSource(fd.getFileDescriptor());
            } else {
                mMediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getDeclaredLength());
            }
            mMediaPlayer.prepareAsync();
        } catch (IOException e) {
            CommonUtilsKt.sendNovaCodeLog(HoraiMediaPlayer.class, e.getMessage());
            playerStateListener.onError();
            playerStateListener.isPlaying(false);
        }
    }

    public void pause() {
        mMediaPlayer.pause();
        playerStateListener.isPlaying(false);
    }

    public void stop() {
        mMediaPlayer.stop();
        // Reports onFinish instead of isPlaying(false), so the listener treats an explicit stop
        // differently from natural completion.
        playerStateListener.onFinish();
    }

    public void resume() {
        mMediaPlayer.start();
        playerStateListener.isPlaying(true);
    }

    public void release() {
        playerStateListener.isPlaying(false);
        mMediaPlayer.release();
        mMediaPlayer = null;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // release sets the field to null, so a prepare callback that arrives after release is
        // ignored.
        if (mMediaPlayer == null)
            return;
        try {
            // The condition is strictly greater than M, so on API 23 and below the stored speed is
            // never applied and clips play at normal rate.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                PlaybackParams playbackParams = mMediaPlayer.getPlaybackParams();
                playbackParams.setSpeed(speed);
                mMediaPlayer.setPlaybackParams(playbackParams);
            }
        } catch (Exception e) {
            CommonUtilsKt.sendNovaCodeLog(HoraiMediaPlayer.class, "onPrepared", e);
            e.printStackTrace();
        }
        mMediaPlayer.start();
        playerStateListener.isPlaying(true);
    }

    public void setSpeed(float speed) {
        // The stored rate is the argument plus 0.2. For example, setSpeed(1.0f) stores 1.2f, which
        // is applied at the next onPrepared.
        this.speed = speed + 0.2f;
    }

    public void setVolume(float volume) {
        mMediaPlayer.setVolume(volume, volume);
    }

    public int getDuration(AssetFileDescriptor fd) {
        try {
            // Prepares synchronously on the shared player and blocks until it is ready. Returns
            // the duration in milliseconds, or 0 on any failure.
            mMediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            mMediaPlayer.prepare();
            return mMediaPlayer.getDuration();
        } catch (Exception e) {
            CommonUtilsKt.sendNovaCodeLog(HoraiCallPlayerEngine.class, "getDuration", e);
            e.printStackTrace();
            return 0;
        }
    }


    @Override
    public void onSeekComplete(MediaPlayer mp) {

    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.e(TAG, "onCompletion");
        playerStateListener.onComplete();
        playerStateListener.isPlaying(false);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        playerStateListener.onError();
        playerStateListener.isPlaying(false);
        // Returning true marks the error as handled, so MediaPlayer does not also invoke
        // onCompletion for this failure.
        return true;
    }
}
