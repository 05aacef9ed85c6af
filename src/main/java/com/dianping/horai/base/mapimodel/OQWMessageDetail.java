/*
 * Holds one message record (ids, timestamps, counts, status, type and text fields) and converts it
 * between the tagged archive stream, an Android Parcel, a DPObject and JSON. decode and the
 * private Parcel constructor read tag/value pairs in any order until an end marker, so fields may
 * arrive in any sequence and absent ones stay 0 or null. writeToParcel emits all eight fields with
 * their tags, followed by -1, which the constructor reads back. Two fields, createTime and
 * messageId, are longs and must use long readers and writers in both directions.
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

public class OQWMessageDetail implements Parcelable,Decoding {

    @SerializedName("againPushCount")
    public int againPushCount;

    @SerializedName("createTime")
    public long createTime;

    @SerializedName("status")
    public int status;

    @SerializedName("url")
    public String url;

    @SerializedName("content")
    public String content;

    @SerializedName("title")
    public String title;

    @SerializedName("type")
    public int type;

    @SerializedName("messageId")
    public long messageId;

    /**
     * createInstance builds an object only when the type id equals this class's constant and
     * returns null for every other id, which readObject then yields.
     */
    public static final DecodingFactory<OQWMessageDetail> DECODER = new DecodingFactory<OQWMessageDetail>() {
        public OQWMessageDetail[] createArray(int size) {
            return (new OQWMessageDetail[size]);
        }


        public OQWMessageDetail createInstance(int type) {
            if (type == 0xebb7) {
                return new OQWMessageDetail();
            }
            return null;
        }

    };

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        // Dispatches on each member hash until one is 0 or below. The hash decides the reader:
        // readLong for messageId and createTime, readInt for status, againPushCount and type,
        // readString for the rest. Unknown members are consumed by skipAnyObject so the next hash
        // is read correctly.
        while (true) {
            int i = decoder.readMemberHash16();
            if (i <= 0) {
                break;
            }
            switch (i) {
                case 0x57b6:
                    content = decoder.readString();
                    break;
                case 0x62ff:
                    messageId = decoder.readLong();
                    break;
                case 0x36e9:
                    title = decoder.readString();
                    break;
                case 0xae67:
                    createTime = decoder.readLong();
                    break;
                case 0x2820:
                    status = decoder.readInt();
                    break;
                case 0x4d4e:
                    url = decoder.readString();
                    break;
                case 0x1d7d:
                    againPushCount = decoder.readInt();
                    break;
                case 0x372:
                    type = decoder.readInt();
                    break;
                default:
                    decoder.skipAnyObject();
            }
        }
    }

    /**
     * Write order differs from decode's case order; this is harmless because the constructor
     * dispatches on each tag. Every value directly follows its own tag, and the trailing -1 is the
     * only end signal.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(0x1d7d);
        out.writeInt(againPushCount);
        out.writeInt(0xae67);
        out.writeLong(createTime);
        out.writeInt(0x2820);
        out.writeInt(status);
        out.writeInt(0x4d4e);
        out.writeString(url);
        out.writeInt(0x57b6);
        out.writeString(content);
        out.writeInt(0x36e9);
        out.writeString(title);
        out.writeInt(0x372);
        out.writeInt(type);
        out.writeInt(0x62ff);
        out.writeLong(messageId);
        out.writeInt(-1);
    }

    public int describeContents() {
        return 0;
    }

    public static final Creator<OQWMessageDetail> CREATOR = new Creator<OQWMessageDetail>() {


        public OQWMessageDetail createFromParcel(Parcel in) {
            return new OQWMessageDetail(in);
        }


        public OQWMessageDetail[] newArray(int size) {
            return new OQWMessageDetail[size];
        }

    };

    public OQWMessageDetail() {
    }

    /**
     * The default branch reads nothing, so every tag written in writeToParcel needs a case here. A
     * missing case would make the value after that tag be taken as the next tag. A field holding
     * -1, such as type -1, is unaffected because only tag positions are tested.
     */
    private OQWMessageDetail(Parcel in) {
        while (true) {
            int i = in.readInt();
            if (i == -1) {
                break;
            }
            switch (i) {
                case 0x57b6:
                    content = in.readString();
                    break;
                case 0x62ff:
                    messageId = in.readLong();
                    break;
                case 0x36e9:
                    title = in.readString();
                    break;
                case 0xae67:
                    createTime = in.readLong();
                    break;
                case 0x2820:
                    status = in.readInt();
                    break;
                case 0x4d4e:
                    url = in.readString();
                    break;
                case 0x1d7d:
                    againPushCount = in.readInt();
                    break;
                case 0x372:
                    type = in.readInt();
                    break;
                default:
            }
        }
    }

    /**
     * Null or empty input returns null rather than an empty array. A null element yields a null
     * entry at the same index.
     */
    public static DPObject[] toDPObjectArray(OQWMessageDetail[] array) {
        if (array == null || array.length <= 0) {
            return null;
        }
        DPObject[] dps = new DPObject[array.length];
        for (int i = 0, n = array.length; i < n; i++) {
            if (array[i] != null) {
                dps[i] = array[i].toDPObject();
            } else {
                dps[i] = null;
            }
        }
        return dps;
    }

    /**
     * These DPObject keys are capitalised (AgainPushCount, MessageId and so on), unlike the
     * camel-case JSON names, so code reading the DPObject must use these spellings.
     */
    public DPObject toDPObject() {
        return (new DPObject("OQWMessageDetail")).edit().
                putInt("AgainPushCount", againPushCount).
                putLong("CreateTime", createTime).
                putInt("Status", status).
                putString("Url", url).
                putString("Content", content).
                putString("Title", title).
                putInt("Type", type).
                putLong("MessageId", messageId).
                generate();
    }

    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
