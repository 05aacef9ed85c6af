package com.dianping.horai.base.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

/**
 * The Parcel format is positional. The constructor must read fields in exactly the order
 * writeToParcel writes them.
 */
public class CustomVoiceInfo implements Parcelable {

    private static final Gson GSON = new Gson();
    public static Creator<CustomVoiceInfo> CREATOR = new Creator<CustomVoiceInfo>() {
        @Override
        public CustomVoiceInfo createFromParcel(Parcel source) {
            return new CustomVoiceInfo(source);
        }

        @Override
        public CustomVoiceInfo[] newArray(int size) {
            return new CustomVoiceInfo[size];
        }
    };
    public Long id;
    public Long voicePacketId;

    public String name;

    public int status;

    public String callNoInstruct;

    public String tableNoVoice;

    //下载结果
    public int downloadState;

    //下载完成
    public int downloadComplete;

    public int tableNoVoiceStatus;

    public CustomVoiceInfo(Long id, Long voicePacketId, String name, int status, String callNoInstruct, String tableNoVoice, int downloadComplete, int tableNoVoiceStatus) {
        this.id = id;
        this.voicePacketId = voicePacketId;
        this.name = name;
        this.status = status;
        this.callNoInstruct = callNoInstruct;
        this.tableNoVoice = tableNoVoice;
        this.downloadComplete = downloadComplete;
        this.tableNoVoiceStatus = tableNoVoiceStatus;
    }

    /**
     * Field order must match writeToParcel. downloadState is not part of the parcel, so a copy
     * read back has it at 0.
     */
    public CustomVoiceInfo(Parcel source) {
        id = source.readLong();
        voicePacketId = (Long) source.readValue(Long.class.getClassLoader());
        name = source.readString();
        status = source.readInt();
        callNoInstruct = source.readString();
        tableNoVoice = source.readString();

        downloadComplete = source.readInt();
        tableNoVoiceStatus = source.readInt();
    }

    public CustomVoiceInfo() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // id is a boxed Long that is unboxed here, so it must be set before the object is
        // parceled.
        dest.writeLong(id);
        dest.writeValue(voicePacketId);
        dest.writeString(name);
        dest.writeInt(status);

        dest.writeString(callNoInstruct);
        dest.writeString(tableNoVoice);

        dest.writeInt(downloadComplete);
        dest.writeInt(tableNoVoiceStatus);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getVoicePacketId() {
        return voicePacketId;
    }

    public void setVoicePacketId(Long voicePacketId) {
        this.voicePacketId = voicePacketId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCallNoInstruct() {
        return callNoInstruct;
    }

    public void setCallNoInstruct(String callNoInstruct) {
        this.callNoInstruct = callNoInstruct;
    }

    public String getTableNoVoice() {
        return tableNoVoice;
    }

    public void setTableNoVoice(String tableNoVoice) {
        this.tableNoVoice = tableNoVoice;
    }

    public int getDownloadComplete() {
        return downloadComplete;
    }

    public void setDownloadComplete(int downloadComplete) {
        this.downloadComplete = downloadComplete;
    }

    public int getTableNoVoiceStatus() {
        return tableNoVoiceStatus;
    }

    public void setTableNoVoiceStatus(int tableNoVoiceStatus) {
        this.tableNoVoiceStatus = tableNoVoiceStatus;
    }

    /**
     * Uses a plain Gson, so equals compares every field Gson writes.
     */
    public String toJson() {
        return GSON.toJson(this);
    }

    /**
     * Two objects are equal when their JSON strings match. Every field that Gson writes counts,
     * including downloadState. A non-CustomVoiceInfo or null gives false.
     */
    @Override
    public boolean equals(Object obj) {
        boolean r = false;
        if (obj != null) {
            if (obj instanceof CustomVoiceInfo) {
                CustomVoiceInfo oqwCallNoVoiceItem = (CustomVoiceInfo) obj;
                r = toJson().equals(oqwCallNoVoiceItem.toJson());
            }
        }
        return r;
    }

}
