/*
 * Holds a voice packet id and name, which decode reads from the archive stream, Android Parcels
 * carry, and which are written out as a DPObject or JSON. Both readers dispatch on integer tags,
 * 0xd929 for the id and 0xff79 for the name. The Parcel form reuses these tags with a -1
 * terminator, so the field order in writeToParcel does not have to match the reader. DECODER
 * creates instances only for type 55893, and OQWUpdateCallNoVoiceResponse in this package holds
 * one of these as its content.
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

public class OQWUpdateCallNoVoiceDetail implements Parcelable, Decoding {

    public static final DecodingFactory<OQWUpdateCallNoVoiceDetail> DECODER = new DecodingFactory<OQWUpdateCallNoVoiceDetail>() {
        public OQWUpdateCallNoVoiceDetail[] createArray(int size) {
            return new OQWUpdateCallNoVoiceDetail[size];
        }


        public OQWUpdateCallNoVoiceDetail createInstance(int type) {
            switch (type) {
                case 55893:
                    return new OQWUpdateCallNoVoiceDetail();
                default:
                    return null;
            }
        }

    };

    public static final Parcelable.Creator<OQWUpdateCallNoVoiceDetail> CREATOR = new Parcelable.Creator<OQWUpdateCallNoVoiceDetail>() {
        public OQWUpdateCallNoVoiceDetail createFromParcel(Parcel parcel) {
            return new OQWUpdateCallNoVoiceDetail(parcel);
        }


        public OQWUpdateCallNoVoiceDetail[] newArray(int size) {
            return new OQWUpdateCallNoVoiceDetail[size];
        }

    };

    @SerializedName("voicePacketName")
    public String voicePacketName;

    @SerializedName("voicePacketId")
    public int voicePacketId;


    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        // Stops at a tag of zero or below; voicePacketId stays 0 and voicePacketName null when
        // their tags are absent, and other tags go to skipAnyObject.
        while(true){
            int tag = unarchiver.readMemberHash16();
            if(tag<=0){
                return;
            }
            switch (tag){
                case 0xd929:
                    this.voicePacketId = unarchiver.readInt();
                    break;
                case 0xff79:
                    this.voicePacketName = unarchiver.readString();
                    break;
                default:
                    unarchiver.skipAnyObject();
                    break;
            }
        }
    }


    /**
     * Writes the name first and the id second, each behind its tag, then -1; the Parcel
     * constructor accepts either order.
     */
    public void writeToParcel(Parcel parcel, int flags) {

        parcel.writeInt(0xff79);

        parcel.writeString(voicePacketName);

        parcel.writeInt(0xd929);

        parcel.writeInt(voicePacketId);
        parcel.writeInt(-1);

    }


    public int describeContents() {
        return 0;
    }

    public OQWUpdateCallNoVoiceDetail() {
    }

    /**
     * Loops until -1, reading the string or int that follows each tag, so each tag from
     * writeToParcel must have a matching case here.
     */
    private OQWUpdateCallNoVoiceDetail(Parcel parcel) {

        while (true) {
            int token = parcel.readInt();
            if (token == -1) {
                return;
            }

            switch (token) {
                case 0xff79:
                    this.voicePacketName = parcel.readString();
                    break;
                case 0xd929:
                    this.voicePacketId = parcel.readInt();
                    break;
            }
        }
    }


    /**
     * Null or zero-length input gives null, not an empty array; otherwise the output has the
     * input's length with null entries kept as null.
     */
    public static DPObject[] toDPObjectArray(OQWUpdateCallNoVoiceDetail[] array) {

        DPObject[] dpObjArr;


        if (array != null && array.length > 0) {

            dpObjArr = new DPObject[array.length];

            int len = array.length;

            for (int i = 0; i < len; ++i ) {

                if (array[i] != null) {

                    dpObjArr[i] = array[i].toDPObject();
                } else {

                    dpObjArr[i] = null;

                }

            }

        } else {

            dpObjArr = null;

        }


        return dpObjArr;

    }

    public DPObject toDPObject() {
        // Keys "VoicePacketName" and "VoicePacketId" are capitalised, unlike the JSON names, and
        // readers of this DPObject must use them as written.
        return new DPObject("OQWUpdateCallNoVoiceDetail").edit().putString("VoicePacketName", this.voicePacketName).putInt("VoicePacketId", this.voicePacketId).generate();
    }


    public String toJson(){
        // A fresh Gson per call; the JSON keys are the @SerializedName values, not the DPObject
        // keys.
        Gson gson = new Gson();
        return gson.toJson(this);
    }

}
