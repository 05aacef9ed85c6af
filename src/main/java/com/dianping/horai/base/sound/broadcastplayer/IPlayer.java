package com.dianping.horai.base.sound.broadcastplayer;

import java.util.List;

/**
 * A player for sounds of type T. It plays either a single sound or a looping broadcast of a list.
 */
public interface IPlayer<T> {

    boolean isPlaying();

    boolean isLoopPlay();

    /**
     * 播放单条语音
     * @param sound
     * @param onPlayListener
     */
    void playSingleOne(T sound, OnPlayingListener<T> onPlayListener);

    /**
     * 播报展示语音
     * @param soundList
     * @param onPlayListener
     */
    void playBroadCastLoop(List<T> soundList,OnPlayingListener<T> onPlayListener);

    /**
     * 播报展示语音 状态回调监听
     * @param soundList
     * @param firstPlayingIndex 从指定位置开始播放
     * @param playCount
     * @param onPlayListener
     */
    void playBroadCastLoop(List<T> soundList, int firstPlayingIndex, int playCount, OnPlayingListener<T> onPlayListener);

    void pauseBro(boolean isClick);
    void resume();
    void setOnPlayListener(OnPlayingListener<T> listener);

    T getCurrentPlaying();

    /**
     * 连续播报时 停止所有的播放
     */
    void stopAll();

}
