/*
 * Wraps one Android MediaPlayer so that each play call resets it, loads a new source and prepares
 * it asynchronously. Playback starts only when onPrepared fires, after the stored speed is
 * applied. Every state change is reported to an OnMediaPlayerStateListener. That listener must be
 * set before any play, pause, stop, resume or release call and before any player callback, because
 * all of them call it without a null check. After release the player field is null, and onPrepared
 * checks for that before starting.
 */
package com.dianping.horai.sound.broadcastplayer;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.util.Log;

import com.dianping.horai.utils.CommonUtilsKt;

import java.io.FileDescriptor;
import java.io.IOException;
import com.dianping.horai.base.sound.broadcastplayer.OnMediaPlayerStateListener;

public class HoraiMediaPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer
        .OnSeekCompleteListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    public static final String TAG = "horaiMediaplayer";

    private MediaPlayer mMediaPlayer;
    private OnMediaPlayerStateListener playerStateListener;
    /**
     * Rate applied in onPrepared. It stays 1.0 until setSpeed stores its base value plus 0.2.
     */
    private float speed = 1.0f;

    public HoraiMediaPlayer() {
        mMediaPlayer = new MediaPlayer();
        // onPrepared is where start happens. Without this registration the player would prepare
        // and then stay silent.
        mMediaPlayer.setOnPreparedListener(this);//异步准备
        mMediaPlayer.setOnErrorListener(this);
        mMediaPlayer.setOnCompletionListener(this);
    }

    public void setPlayerStateListener(OnMediaPlayerStateListener listener) {
        playerStateListener = listener;
    }

    public void play(String path) {
        try {
            // The previous clip is reported as stopped before reset, so the listener never shows
            // playing while the new source is still loading.
            playerStateListener.isPlaying(false);
            // setDataSource is only valid in MediaPlayer's idle state. Without this reset, a
            // second play call on a used player would throw IllegalStateException.
            mMediaPlayer.reset();//重置为初始状态
            mMediaPlayer.setDataSource(path);
            mMediaPlayer.prepareAsync();//异步准备
        } catch (Exception e) {
            CommonUtilsKt.sendNovaCodeLog(HoraiMediaPlayer.class, e.getMessage());
            playerStateListener.onError();
            playerStateListener.isPlaying(false);
        }
    }

    public void play(FileDescriptor afd) {
        try {
            playerStateListener.isPlaying(false);
            mMediaPlayer.reset();//重置为初始状态
            mMediaPlayer.setDataSource(afd);
            mMediaPlayer.prepareAsync();//异步准备
        } catch (IOException e) {
            CommonUtilsKt.sendNovaCodeLog(HoraiMediaPlayer.class, e.getMessage());
            playerStateListener.onError();
            playerStateListener.isPlaying(false);
        }
    }


    public void play(AssetFileDescriptor afd) {
        try {
            playerStateListener.isPlaying(false);
            mMediaPlayer.reset();//重置为初始状态
            // A negative declared length (UNKNOWN_LENGTH) means the descriptor covers its whole
            // file. Otherwise the start offset and length select the asset's slice inside a larger
            // packed file.
            if (afd.getDeclaredLength() < 0) {
                mMediaPlayer.setDataSource(afd.getFileDescriptor());
            } else {
                mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getDeclaredLength());
            }
            mMediaPlayer.prepareAsync();//异步准备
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
        // Reports onFinish rather than isPlaying(false). The next play call resets the stopped
        // player before it is reused.
        mMediaPlayer.stop();
        playerStateListener.onFinish();
    }

    public void resume() {
        mMediaPlayer.start();
        playerStateListener.isPlaying(true);
    }

    public void release() {
        playerStateListener.isPlaying(false);
        mMediaPlayer.release();
        // Clearing the field lets onPrepared detect a release that happened while preparation was
        // still pending.
        mMediaPlayer = null;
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
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion for it.
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (mMediaPlayer != null) {
            try {
                // The strict greater-than applies the speed only above API 23. If setting it
                // throws, the failure is logged and playback still starts at the default rate.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    PlaybackParams params = mMediaPlayer.getPlaybackParams();
                    params.setSpeed(speed);
                    mMediaPlayer.setPlaybackParams(params);
                }
            } catch (Exception e) {
                CommonUtilsKt.sendNovaCodeLog(HoraiMediaPlayer.class, "onPrepared",e);
                e.printStackTrace();
            }
            mMediaPlayer.start();
            playerStateListener.isPlaying(true);
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
    }

    /**
     * 实际播放速度为传入值加 0.2
     *
     * @param speed 基础速度
     */
    public void setSpeed(float speed) {
        // Example: setSpeed(1.0f) stores 1.2f. The new rate takes effect at the next onPrepared,
        // not on a clip that is already playing.
        this.speed = 0.2f + speed;
    }
}
