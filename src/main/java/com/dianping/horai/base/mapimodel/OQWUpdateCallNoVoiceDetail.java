/*
 * Holds a voice packet name and id and converts them between the archive stream (decode through
 * DECODER), an Android Parcel (writeToParcel and CREATOR), a DPObject and a Gson JSON string. In
 * the Parcel form each field is written as an int tag and then its value, ended by -1. The private
 * constructor matches tag 65401 for the name and 55593 for the id, so both sides must use the same
 * tags and value types.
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

/**
 * 叫号语音设置详情
 */
public class OQWUpdateCallNoVoiceDetail implements Parcelable, Decoding {
    /**
     * <p>Fields:</p>
     * <pre>
     * voicePacketName:String
     * voicePacketId:int
     * </pre>
     */
    public static final DecodingFactory<OQWUpdateCallNoVoiceDetail> DECODER = new DecodingFactory<OQWUpdateCallNoVoiceDetail>() {
        public OQWUpdateCallNoVoiceDetail[] createArray(int size) {
            return (new OQWUpdateCallNoVoiceDetail[size]);
        }

        // Only type code 55893 produces an instance; other codes give null.
        public OQWUpdateCallNoVoiceDetail createInstance(int type) {
            switch (type) {
                case 55893:
                    return new OQWUpdateCallNoVoiceDetail();

                default:
                    return null;
            }
        }

    };
    public static final Creator<OQWUpdateCallNoVoiceDetail> CREATOR = new Creator<OQWUpdateCallNoVoiceDetail>() {

        public OQWUpdateCallNoVoiceDetail[] newArray(int size) {
            return new OQWUpdateCallNoVoiceDetail[size];
        }

        public OQWUpdateCallNoVoiceDetail createFromParcel(Parcel source) {
            return new OQWUpdateCallNoVoiceDetail(source);
        }

    };
    @SerializedName("voicePacketName")
    public String voicePacketName;
    @SerializedName("voicePacketId")
    public int voicePacketId;

    public OQWUpdateCallNoVoiceDetail() {
    }

    /**
     * Reads until -1; because fields are chosen by tag, the id and name can arrive in either
     * order.
     */
    private OQWUpdateCallNoVoiceDetail(Parcel in) {
        while (true) {
            int i = in.readInt();
            if (i == -1) {
                break;
            }
            switch (i) {
                case 55593:
                    this.voicePacketId = in.readInt();
                    break;
                case 65401:
                    this.voicePacketName = in.readString();
                    break;

            }
        }
    }

    /**
     * Returns null for a null or empty array; otherwise converts element by element, keeping null
     * entries as null at the same index.
     */
    public static DPObject[] toDPObjectArray(OQWUpdateCallNoVoiceDetail[] array) {
        if ((array == null) || (array.length <= 0)) {
            return null;
        }
        DPObject[] dpObjects = new DPObject[array.length];
        for (int i = 0, len = array.length; i < len; i++) {
            if (array[i] != null) {
                dpObjects[i] = array[i].toDPObject();
            } else {
                dpObjects[i] = null;
            }
        }
        return dpObjects;
    }

    /**
     * Stops at the first key of zero or less; fields absent from the stream keep their defaults,
     * null for the name and 0 for the id.
     */
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int i = unarchiver.readMemberHash16();
            if (i <= 0) {
                break;
            }
            switch (i) {
                case 55593:
                    this.voicePacketId = unarchiver.readInt();
                    break;
                case 65401:
                    this.voicePacketName = unarchiver.readString();
                    break;
                default:
                    // Skips the value of an unknown member so later members are still read from
                    // the right position.
                    unarchiver.skipAnyObject();
                    break;
            }
        }
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Writes the name before the id; the reader does not depend on this order.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(65401);
        out.writeString(this.voicePacketName);
        out.writeInt(55593);
        out.writeInt(this.voicePacketId);
        out.writeInt(-1);
    }

    public DPObject toDPObject() {
        return new DPObject("OQWUpdateCallNoVoiceDetail").edit().putString("VoicePacketName", voicePacketName)
                .putInt("VoicePacketId", voicePacketId).generate();
    }

    public String toJson() {
        return new Gson().toJson(this);
    }
}
