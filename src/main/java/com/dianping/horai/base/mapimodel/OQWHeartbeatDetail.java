/*
 * Carries four integer settings (heartbeat time, order sync time, sync type and an exe version
 * code) and converts them between the archive stream, an Android Parcel, a DPObject and Gson JSON.
 * DECODER creates empty instances for decode; the Parcel path goes through CREATOR and the private
 * constructor. Both readers match the same four keys, 60933, 8440, 16040 and 52406, and leave
 * fields that are not seen at 0.
 */
package com.dianping.horai.base.mapimodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class OQWHeartbeatDetail implements Parcelable, Decoding {
    public static final DecodingFactory<OQWHeartbeatDetail> DECODER = new DecodingFactory<OQWHeartbeatDetail>() {
        public OQWHeartbeatDetail[] createArray(int size) {
            return new OQWHeartbeatDetail[size];
        }

        public OQWHeartbeatDetail createInstance(int hash) {
            // createInstance answers only type hash 41863 and returns null for any other hash.
            return (hash == 41863) ? new OQWHeartbeatDetail() : null;
        }
    };
    public static final Creator<OQWHeartbeatDetail> CREATOR = new Creator<OQWHeartbeatDetail>() {
        public OQWHeartbeatDetail createFromParcel(Parcel parcel) {
            return new OQWHeartbeatDetail(parcel);
        }

        public OQWHeartbeatDetail[] newArray(int size) {
            return new OQWHeartbeatDetail[size];
        }
    };
    @SerializedName("heartBeatTime")
    public int heartBeatTime;
    @SerializedName("syncOrderTime")
    public int syncOrderTime;
    @SerializedName("syncType")
    public int syncType;
    @SerializedName("exeVersionCode")
    public int exeVersionCode;

    public int describeContents() {
        return 0;
    }

    /**
     * Reads until readMemberHash16 returns zero or less. All four fields are ints, and unknown
     * keys are consumed by skipAnyObject so the next read lands on a key.
     */
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int hash = unarchiver.readMemberHash16();
            if (hash <= 0)
                return;
            switch (hash) {
                default:
                    unarchiver.skipAnyObject();
                    break;
                case 60933:
                    this.exeVersionCode = unarchiver.readInt();
                    break;
                case 8440:
                    this.syncOrderTime = unarchiver.readInt();
                    break;
                case 16040:
                    this.heartBeatTime = unarchiver.readInt();
                    break;
                case 52406:
                    this.syncType = unarchiver.readInt();
            }
        }
    }

    // fields are written as hash/value pairs, terminated by -1
    public void writeToParcel(Parcel parcel, int flags) {
        // Writes four key/int pairs and then -1, 36 bytes of ints in all: nine 4-byte values.
        parcel.writeInt(52406);
        parcel.writeInt(this.syncType);
        parcel.writeInt(60933);
        parcel.writeInt(this.exeVersionCode);
        parcel.writeInt(16040);
        parcel.writeInt(this.heartBeatTime);
        parcel.writeInt(8440);
        parcel.writeInt(this.syncOrderTime);
        parcel.writeInt(-1);
    }

    /**
     * Only the -1 written by writeToParcel stops this loop. The four cases each read one int into
     * the field named by their key.
     */
    private OQWHeartbeatDetail(Parcel parcel) {
        while (true) {
            int key = parcel.readInt();
            if (key == -1)
                return;
            switch (key) {
                default:
                    break;
                case 60933:
                    this.exeVersionCode = parcel.readInt();
                    break;
                case 8440:
                    this.syncOrderTime = parcel.readInt();
                    break;
                case 16040:
                    this.heartBeatTime = parcel.readInt();
                    break;
                case 52406:
                    this.syncType = parcel.readInt();
            }
        }
    }

    public OQWHeartbeatDetail() {
    }

    /**
     * Null or zero-length input returns null, and each null element stays null in its slot.
     */
    public static DPObject[] toDPObjectArray(OQWHeartbeatDetail[] details) {
        if (details == null || details.length <= 0)
            return null;
        DPObject[] objects = new DPObject[details.length];
        int length = details.length;
        for (int i = 0; ; i++) {
            if (i >= length)
                return objects;
            if (details[i] == null)
                objects[i] = null;
            else
                objects[i] = details[i].toDPObject();
        }
    }

    public DPObject toDPObject() {
        // The keys mix capitalised names ("SyncType", "HeartBeatTime", "SyncOrderTime") with
        // "exeVersionCode", so anything reading this DPObject must use these exact spellings.
        return new DPObject("OQWHeartbeatDetail").edit().putInt("SyncType", this.syncType).putInt("exeVersionCode", this.exeVersionCode).putInt("HeartBeatTime", this.heartBeatTime).putInt("SyncOrderTime", this.syncOrderTime).generate();
    }

    /**
     * Gson uses the SerializedName names, which are all lower camel case and differ from some of
     * the DPObject keys above.
     */
    public String toJson() {
        return new Gson().toJson(this);
    }
}
