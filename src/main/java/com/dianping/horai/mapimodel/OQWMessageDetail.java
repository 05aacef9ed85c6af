/*
 * Holds one message record: type, againPushCount, createTime, status, url, content, title and
 * messageId. It converts the record between the archive stream read by decode, an Android Parcel,
 * a DPObject and a Gson JSON string. Archive and Parcel data are both sequences of an integer tag
 * followed by a value whose type the tag fixes. So decode, writeToParcel and the Parcel
 * constructor must read and write the same type for each tag; createTime and messageId are longs
 * in every format.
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

public class OQWMessageDetail implements Parcelable, Decoding {
    public static final DecodingFactory<OQWMessageDetail> DECODER = new DecodingFactory<OQWMessageDetail>() {
        @Override
        public OQWMessageDetail[] createArray(int size) {
            return new OQWMessageDetail[size];
        }

        @Override
        public OQWMessageDetail createInstance(int type) {
            // createInstance makes an object only for type 60343; other types return null.
            if (type == 60343) {
                return new OQWMessageDetail();
            } else {
                return null;
            }
        }
    };
    public static final Parcelable.Creator<OQWMessageDetail> CREATOR = new Parcelable.Creator<OQWMessageDetail>() {
        @Override
        public OQWMessageDetail[] newArray(int size) {
            return new OQWMessageDetail[size];
        }

        @Override
        public OQWMessageDetail createFromParcel(Parcel source) {
            return new OQWMessageDetail(source);
        }
    };
    @SerializedName("type")
    public int type;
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
    @SerializedName("messageId")
    public long messageId;

    /**
     * The result is null, not an empty array, when the input is null or has no elements. A
     * two-element input with a null second slot gives a two-element result whose second slot is
     * null.
     */
    public static DPObject[] toDPObjectArray(OQWMessageDetail[] array) {
        DPObject[] result = null;
        if (array != null && array.length > 0) {
            result = new DPObject[array.length];
            for (int i = 0, length = array.length; i < length; i++) {
                result[i] = array[i] != null ? array[i].toDPObject() : null;
            }
        }
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {

        int type;
        do {
            // A tag of zero or less ends the loop. Each case reads its value right after its tag,
            // so an unlisted tag must have its value skipped before the next tag can be read.
            type = decoder.readMemberHash16();
            if (type <= 0) {
                return;
            }
            switch (type) {
                default:
                    decoder.skipAnyObject();
                    break;
                case 882:
                    this.type = decoder.readInt();
                    break;
                case 7549:
                    this.againPushCount = decoder.readInt();
                    break;
                case 10272:
                    this.status = decoder.readInt();
                    break;
                case 14057:
                    this.title = decoder.readString();
                    break;
                case 19790:
                    this.url = decoder.readString();
                    break;
                case 22454:
                    this.content = decoder.readString();
                    break;
                case 25343:
                    // messageId and createTime are the only members read with readLong; the Parcel
                    // side pairs them with writeLong and readLong.
                    this.messageId = decoder.readLong();
                    break;
                case 44647:
                    this.createTime = decoder.readLong();
            }
        } while (type > 0);

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields go out in a different order from decode's cases. This is allowed because the
        // constructor matches each tag and the closing -1 ends its loop.
        dest.writeInt(7549);
        dest.writeInt(this.againPushCount);
        dest.writeInt(44647);
        // Written with writeLong, so the constructor must read this tag with readLong to stay
        // aligned with the following tags.
        dest.writeLong(this.createTime);
        dest.writeInt(10272);
        dest.writeInt(this.status);
        dest.writeInt(19790);
        dest.writeString(this.url);
        dest.writeInt(22454);
        dest.writeString(this.content);
        dest.writeInt(14057);
        dest.writeString(this.title);
        dest.writeInt(882);
        dest.writeInt(this.type);
        dest.writeInt(25343);
        dest.writeLong(this.messageId);
        dest.writeInt(-1);
    }

    public OQWMessageDetail() {
    }

    /**
     * Starts from Java defaults, so a tag absent from the parcel leaves 0 or null in its field.
     */
    private OQWMessageDetail(Parcel in) {
        int type;
        do {
            type = in.readInt();
            switch (type) {
                case -1:
                    return;
                case 882:
                    this.type = in.readInt();
                    break;
                case 7549:
                    this.againPushCount = in.readInt();
                    break;
                case 10272:
                    this.status = in.readInt();
                    break;
                case 14057:
                    this.title = in.readString();
                    break;
                case 19790:
                    this.url = in.readString();
                    break;
                case 22454:
                    this.content = in.readString();
                    break;
                case 25343:
                    this.messageId = in.readLong();
                    break;
                case 44647:
                    this.createTime = in.readLong();
            }
        } while (type != -1);

    }

    public DPObject toDPObject() {
        // DPObject keys are capitalised forms such as AgainPushCount and MessageId, which differ
        // from the JSON names given by @SerializedName.
        return (new DPObject("OQWMessageDetail")).edit().putInt("AgainPushCount", this.againPushCount).putLong("CreateTime", this.createTime).putInt("Status", this.status).putString("Url", this.url).putString("Content", this.content).putString("Title", this.title).putInt("Type", this.type).putLong("MessageId", this.messageId).generate();
    }

    public String toJson(){
        // Gson uses the @SerializedName names, such as againPushCount, as the JSON keys.
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
