/*
 * Holds the settings for a broadcast: a play state, repast and interval values set at
 * construction, and a list of BroadcastInfo entries attached later through its setter.
 */
package com.dianping.horai.localconnect.core;

import com.dianping.horai.base.model.BroadcastInfo;

import java.util.List;

public class BroadcastOption {
    public static final int PLAY = 1;
    private int playState;
    private int repast;
    private int interval;
    /**
     * Stays null until setBroadcastInfos is called, because the constructor does not set it.
     */
    private List<BroadcastInfo> broadcastInfos;

    public BroadcastOption(int playState, int repast, int interval) {
        this.playState = playState;
        this.repast = repast;
        this.interval = interval;
    }

    /**
     * Reads and writes the playState field despite the PlayStatus name.
     */
    public int getPlayStatus() {
        return playState;
    }

    public void setPlayStatus(int playState) {
        this.playState = playState;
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

    public List<BroadcastInfo> getBroadcastInfos() {
        return broadcastInfos;
    }

    public void setBroadcastInfos(List<BroadcastInfo> broadcastInfos) {
        this.broadcastInfos = broadcastInfos;
    }
}
