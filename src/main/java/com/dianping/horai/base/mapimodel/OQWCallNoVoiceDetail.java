/*
 * Holds a voice-packet count limit and an array of OQWCallNoVoiceItem entries, and moves them
 * between four forms: an archive stream read by decode, an Android Parcel written by writeToParcel
 * and rebuilt by the private Parcel constructor through CREATOR, a DPObject, and a Gson JSON
 * string. Both readers walk a series of tagged members, so each tag and its value type must stay
 * the same in writer and reader. The nested items are converted by OQWCallNoVoiceItem's own
 * DECODER, CREATOR and toDPObjectArray.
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

public class OQWCallNoVoiceDetail implements Parcelable, Decoding {
    public static final DecodingFactory<OQWCallNoVoiceDetail> DECODER = new DecodingFactory<OQWCallNoVoiceDetail>() {
        @Override
        public OQWCallNoVoiceDetail[] createArray(int size) {
            return new OQWCallNoVoiceDetail[size];
        }

        @Override
        public OQWCallNoVoiceDetail createInstance(int type) {
            // The factory only builds an instance for this one type code; any other code gives
            // null to the caller.
            if (type == 25116) {
                return new OQWCallNoVoiceDetail();
            } else {
                return null;
            }
        }
    };
    public static final Parcelable.Creator<OQWCallNoVoiceDetail> CREATOR = new Parcelable.Creator<OQWCallNoVoiceDetail>() {
        @Override
        public OQWCallNoVoiceDetail createFromParcel(Parcel parcel) {
            return new OQWCallNoVoiceDetail(parcel);
        }
        @Override
        public OQWCallNoVoiceDetail[] newArray(int size) {
            return new OQWCallNoVoiceDetail[size];
        }
    };

    /**
     * <p>int:voicePacketCountLimit</p>
     */
    @SerializedName("voicePacketCountLimit")
    public int voicePacketCountLimit;

    /**
     * <p>array:voicePacket</p>
     */
    @SerializedName("voicePacket")
    public OQWCallNoVoiceItem[] voicePacket;

    @Override
    public void decode(Unarchiver u) throws ArchiveException {
        int hash;
        // Reading ends at the first tag that is zero or negative. Each tag chooses which field the
        // following value fills, so members may arrive in any order.
        while ((hash = u.readMemberHash16()) > 0) {
           switch (hash) {
                case 25376: {
                    voicePacketCountLimit = u.readInt();
                    break;
                }
                case 52618: {
                    voicePacket = u.readArray(OQWCallNoVoiceItem.DECODER);
                    break;
                }
                default: {
                    // An unrecognized member has its value skipped, so the next readMemberHash16
                    // starts at the following tag and not in the middle of a value.
                    u.skipAnyObject();
                    break;
                }
            }
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Each field is written as a tag int followed by its value. The final -1 is the end marker
        // that stops the Parcel constructor's loop.
        out.writeInt(25376);
        out.writeInt(voicePacketCountLimit);
        out.writeInt(52618);
        out.writeTypedArray(voicePacket, flags);
        out.writeInt(-1);
    }

    public OQWCallNoVoiceDetail() {
    }

    private OQWCallNoVoiceDetail(Parcel in) {
        while (true) {
            // Tags are read until the -1 marker. Each value must be read with the same type it was
            // written with, or every later read falls out of step.
            int m = in.readInt();
            if (m == -1) {
                break;
            }
            switch (m) {
                case 25376: {
                    voicePacketCountLimit = in.readInt();
                    break;
                }
                case 52618: {
                    voicePacket = in.createTypedArray(OQWCallNoVoiceItem.CREATOR);
                    break;
                }
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static DPObject[] toDPObjectArray(OQWCallNoVoiceDetail[] array) {
        // A null or empty input returns null rather than an empty array. Null elements stay null
        // at their index, so [a, null] becomes [a.toDPObject(), null].
        if (array == null || array.length == 0) {
            return null;
        }
        DPObject[] rv = new DPObject[array.length];
        int i = 0;
        for (int len = array.length; i < len; ++i) {
            rv[i] = array[i] != null ? array[i].toDPObject() : null;
        }
        return rv;
    }

    public DPObject toDPObject() {
        // The items go through OQWCallNoVoiceItem.toDPObjectArray, so a null or empty voicePacket
        // is stored as null under "VoicePacket".
        return new DPObject("OQWCallNoVoiceDetail").edit()
                .putInt("VoicePacketCountLimit", voicePacketCountLimit)
                .putArray("VoicePacket", OQWCallNoVoiceItem.toDPObjectArray(voicePacket))
                .generate();
    }

    public String toJson() {
        // Gson writes the instance fields under their @SerializedName keys and recurses into the
        // nested item array.
        return new Gson().toJson(this);
    }
}
