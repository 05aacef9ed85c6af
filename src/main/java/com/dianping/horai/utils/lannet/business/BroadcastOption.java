/*
 * Carries the play state, repast and interval for playing a broadcast; the values come from the
 * constructor or the setters, and getPlayStatus and setPlayStatus read and write playState.
 */
package com.dianping.horai.utils.lannet.business;

/**
 * 播放广播时需要传的参数
 */
public class BroadcastOption {
    /**
     * Matches the playState value for playing; stopping is 0 and has no constant here.
     */
    public final static int PLAY = 1;//播放
    private int playState;//1播放 0停止
    private int repast;
    private int interval;
    public BroadcastOption(int playOrStop, int repast, int interval) {
        this.playState = playOrStop;
        this.repast = repast;
        this.interval = interval;
    }

    public int getPlayStatus() {
        return playState;
    }

    public void setPlayStatus(int playOrStop) {
        this.playState = playOrStop;
    }

    public int getRepast() {
        return repast;
    }

    public void setRepast(int repast) {
        this.repast = repast;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }
}
