/*
 * Mutable model of one broadcast entry, whose type is text, voice or default voice, together with
 * its repeat, looping, time period, volume and playing state. It passes between Android components
 * as a Parcelable. writeToParcel and the Parcel constructor must handle the same fields in the
 * same order, and CREATOR links the two. Several constructors fill different subsets of fields and
 * leave the rest at their defaults.
 */
package com.dianping.horai.base.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BroadcastInfo implements Parcelable {
    /**
     * These are the values meant for the type field. No code here checks that type holds one of
     * them.
     */
    public static final int BROADCAST_TYPE_TEXT = 1;
    public static final int BROADCAST_TYPE_VOICE = 2;
    public static final int BROADCAST_TYPE_DEFAULT_VOICE = 3;

    public Long id;
    public int broadcastId;
    public int status;
    public String title;
    public String content;
    public int repeat;           //循环播放
    public int repeatInterval;   //循环间隔
    public String voiceUrl;
    public int type;
    public boolean isPlaying;    //是否在播放状态
    public boolean isLooping;    //是否开启循环播放
    public String timePeriod;    //时段
    /**
     * The default of 1 survives the no-argument, 9-argument and 8-argument constructors. The
     * 13-argument and Parcel constructors overwrite it.
     */
    public int volume = 1;       //音量

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public String getTimePeriod() {
        return timePeriod;
    }

    public void setTimePeriod(String timePeriod) {
        this.timePeriod = timePeriod;
    }

    /**
     * Reads the same field as isLooping(), and setIsLooping and setLooping both write it, so the
     * two accessor pairs always agree.
     */
    public boolean getIsLooping() {
        return isLooping;
    }

    public void setIsLooping(boolean isLooping) {
        this.isLooping = isLooping;
    }

    public BroadcastInfo() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding or moving a field on
     * only one side shifts every later read. id comes through readValue so a null Long survives.
     * The two booleans return as bytes, where any nonzero byte counts as true.
     */
    protected BroadcastInfo(Parcel in) {
        id = (Long) in.readValue(Long.class.getClassLoader());
        broadcastId = in.readInt();
        status = in.readInt();
        title = in.readString();
        content = in.readString();
        repeat = in.readInt();
        repeatInterval = in.readInt();
        type = in.readInt();
        voiceUrl = in.readString();
        isPlaying = in.readByte() != 0;
        isLooping = in.readByte() != 0;
        timePeriod = in.readString();
        volume = in.readInt();
        oldId = in.readInt();
    }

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

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getBroadcastId() {
        return broadcastId;
    }

    public void setBroadcastId(int broadcastId) {
        this.broadcastId = broadcastId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getRepeat() {
        return repeat;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    public int getRepeatInterval() {
        return repeatInterval;
    }

    public void setRepeatInterval(int repeatInterval) {
        this.repeatInterval = repeatInterval;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getVoiceUrl() {
        return voiceUrl;
    }

    public void setVoiceUrl(String voiceUrl) {
        this.voiceUrl = voiceUrl;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }

    public boolean isLooping() {
        return isLooping;
    }

    public void setLooping(boolean looping) {
        isLooping = looping;
    }

    /**
     * Set by the 13-argument and Parcel constructors. The 8-argument constructor copies
     * broadcastId into it, and the other constructors leave it at 0.
     */
    public int oldId;

    /**
     * Leaves isLooping and isPlaying false, timePeriod null, volume 1 and oldId 0.
     */
    public BroadcastInfo(Long id, int broadcastId, int status, String title, String content, int repeat, int repeatInterval, int type, String voiceUrl) {
        this.id = id;
        this.broadcastId = broadcastId;
        this.status = status;
        this.title = title;
        this.content = content;
        this.repeat = repeat;
        this.repeatInterval = repeatInterval;
        this.type = type;
        this.voiceUrl = voiceUrl;
    }

    /**
     * Fills every field except isPlaying, which stays false.
     */
    public BroadcastInfo(Long id, int broadcastId, int status, String title, String content, int repeat, int repeatInterval, int type, String voiceUrl, boolean isLooping, String timePeriod, int volume, int oldId) {
        this.id = id;
        this.broadcastId = broadcastId;
        this.status = status;
        this.title = title;
        this.content = content;
        this.repeat = repeat;
        this.repeatInterval = repeatInterval;
        this.type = type;
        this.voiceUrl = voiceUrl;
        this.isLooping = isLooping;
        this.timePeriod = timePeriod;
        this.volume = volume;
        this.oldId = oldId;
    }

    /**
     * Leaves repeat and repeatInterval at 0, timePeriod null and volume 1. It seeds oldId from
     * broadcastId, so for example broadcastId 7 gives oldId 7.
     */
    public BroadcastInfo(Long id, int broadcastId, int status, String title, String content, boolean isLooping, int type, String voiceUrl) {
        this.id = id;
        this.isLooping = isLooping;
        this.broadcastId = broadcastId;
        this.status = status;
        this.title = title;
        this.content = content;
        this.type = type;
        this.voiceUrl = voiceUrl;
        this.oldId = broadcastId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order here is the wire format that the Parcel constructor reads back. writeValue
     * records id together with its type, so id may be null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeInt(broadcastId);
        dest.writeInt(status);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeInt(repeat);
        dest.writeInt(repeatInterval);
        dest.writeInt(type);
        dest.writeString(voiceUrl);
        dest.writeByte((byte) (isPlaying ? 1 : 0));
        dest.writeByte((byte) (isLooping ? 1 : 0));
        dest.writeString(timePeriod);
        dest.writeInt(volume);
        dest.writeInt(oldId);
    }

    public static Creator<BroadcastInfo> getCREATOR() {
        return CREATOR;
    }

    public int getOldId() {
        return oldId;
    }

    public void setOldId(int oldId) {
        this.oldId = oldId;
    }
}
