/*
 * Callbacks through which HoraiMediaPlayer reports stop, error, completion and playing state.
 */
package com.dianping.horai.base.sound.broadcastplayer;

public interface OnMediaPlayerStateListener {

    void onFinish();

    void onError();

    void onComplete();

    void isPlaying(boolean play);
}
