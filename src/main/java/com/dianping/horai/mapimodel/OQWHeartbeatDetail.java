/*
 * Carries four int settings exchanged on a heartbeat: a sync flag, the client version code, the
 * heartbeat period and an order time flag. It moves them between the archive stream, an Android
 * Parcel, a DPObject and JSON. decode fills the fields by member hash, and writeToParcel and the
 * private Parcel constructor share a tag/value layout ended by -1. A member that is absent leaves
 * its field at 0.
 */
package com.dianping.horai.mapimodel;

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
        @Override
        public OQWHeartbeatDetail[] createArray(int size) {
            return new OQWHeartbeatDetail[size];
        }

        @Override
        public OQWHeartbeatDetail createInstance(int type) {
            // Only type 41863 creates an instance; any other type returns null.
            return type == 41863 ? new OQWHeartbeatDetail() : null;
        }
    };

    /**
     * 同步标记
     *
     */
    @SerializedName("syncType")
    public int syncType;

    /**
     * 客户端版本号
     *
     */
    @SerializedName("exeVersionCode")
    public int exeVersionCode;

    /**
     * 心跳周期
     *
     */
    @SerializedName("heartBeatTime")
    public int heartBeatTime;

    /**
     * 订单时间标记
     *
     */
    @SerializedName("syncOrderTime")
    public int syncOrderTime;

    @SuppressWarnings("unused")
    public static final Creator<OQWHeartbeatDetail> CREATOR = new Creator<OQWHeartbeatDetail>() {
        @Override
        public OQWHeartbeatDetail createFromParcel(Parcel in) {
            return new OQWHeartbeatDetail(in);
        }

        @Override
        public OQWHeartbeatDetail[] newArray(int i) {
            return new OQWHeartbeatDetail[i];
        }
    };

    @Override
    public void decode(Unarchiver u) throws ArchiveException {
        int member;
        // Reads members until a hash of 0 or below. All four known members are ints read with
        // readInt, so adding a member of another type needs its own matching read call.
        while ((member = u.readMemberHash16()) > 0) {
            switch (member) {
                case 52406:
                    syncType = u.readInt();
                    break;
                case 60933:
                    exeVersionCode = u.readInt();
                    break;
                case 16040:
                    heartBeatTime = u.readInt();
                    break;
                case 8440:
                    syncOrderTime = u.readInt();
                    break;
                default:
                    // Skipping unknown members keeps the stream aligned for the known members
                    // after them.
                    u.skipAnyObject();
                    break;
            }
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Each field is written as its tag and then its int value; the constructor matches on
        // these same tags.
        parcel.writeInt(52406);
        parcel.writeInt(syncType);
        parcel.writeInt(60933);
        parcel.writeInt(exeVersionCode);
        parcel.writeInt(16040);
        parcel.writeInt(heartBeatTime);
        parcel.writeInt(8440);
        parcel.writeInt(syncOrderTime);
        // End marker; without it the constructor loop would read past these fields.
        parcel.writeInt(-1);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public OQWHeartbeatDetail() {
    }

    private OQWHeartbeatDetail(Parcel in) {
        int member;

        // Dispatches on the tag until -1, so the fields may be written in any order.
        while ((member = in.readInt()) != -1) {
            switch (member) {
                case 52406:
                    syncType = in.readInt();
                    break;
                case 60933:
                    exeVersionCode = in.readInt();
                    break;
                case 16040:
                    heartBeatTime = in.readInt();
                    break;
                case 8440:
                    syncOrderTime = in.readInt();
                    break;
            }
        }
    }

    public static DPObject[] toDPObjectArray(OQWHeartbeatDetail[] array) {
        // Returns null for null or empty input; otherwise an array of the same length, with null
        // elements kept.
        if (array == null || array.length <= 0)
            return null;
        DPObject[] result = new DPObject[array.length];
        for (int i = 0, length = array.length; i < length; i++) {
            if (array[i] != null)
                result[i] = array[i].toDPObject();
            else
                result[i] = null;
        }
        return result;
    }

    public DPObject toDPObject() {
        return new DPObject("OQWHeartbeatDetail").edit()
                .putInt("SyncType", syncType)
                .putInt("exeVersionCode", exeVersionCode)
                .putInt("HeartBeatTime", heartBeatTime)
                .putInt("SyncOrderTime", syncOrderTime)
                .generate();
    }

    public String toJson() {
        // A new Gson is created for each call; the output keys follow @SerializedName.
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
