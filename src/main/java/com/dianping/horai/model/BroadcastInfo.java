/*
 * Subclass of the base BroadcastInfo that adds no fields, so this package's BroadcastInfoDao can
 * build and return its own type while every column and parcel field comes from the superclass.
 */
package com.dianping.horai.model;

import android.os.Parcel;

/**
 * The broadcast of the com.dianping.horai.model DAO set: the same entity as
 * {@link com.dianping.horai.base.model.BroadcastInfo}, stored by this package's BroadcastInfoDao.
 */
public class BroadcastInfo extends com.dianping.horai.base.model.BroadcastInfo {

    public BroadcastInfo() {
    }

    protected BroadcastInfo(Parcel in) {
        super(in);
    }

    /**
     * Full constructor, with its arguments in the column order that BroadcastInfoDao.readEntity
     * passes from a cursor row.
     */
    public BroadcastInfo(Long id, int broadcastId, int status, String title, String content, int repeat, int repeatInterval, int type, String voiceUrl, boolean isLooping, String timePeriod, int volume, int oldId) {
        super(id, broadcastId, status, title, content, repeat, repeatInterval, type, voiceUrl, isLooping, timePeriod, volume, oldId);
    }

    /**
     * Shorter form without repeat, repeatInterval, timePeriod, volume and oldId; the values those
     * fields take are set by the superclass constructor.
     */
    public BroadcastInfo(Long id, int broadcastId, int status, String title, String content, boolean isLooping, int type, String voiceUrl) {
        super(id, broadcastId, status, title, content, isLooping, type, voiceUrl);
    }

    /**
     * Makes unparcelling yield this subclass; it goes through the Parcel constructor, which reads
     * the fields in the superclass's order.
     */
    public static final Creator<BroadcastInfo> CREATOR = new Creator<BroadcastInfo>() {
        @Override
        public BroadcastInfo createFromParcel(Parcel in) {
            return new BroadcastInfo(in);
        }

        @Override
        public BroadcastInfo[] newArray(int size) {
            return new BroadcastInfo[size];
        }
    };
}
