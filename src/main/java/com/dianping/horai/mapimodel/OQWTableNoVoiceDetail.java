/*
 * Carries an int status and two strings, url and key, which are decoded from the archive stream
 * and passed through Android Parcels, with DPObject and JSON as output forms. decode and the
 * Parcel constructor both dispatch on integer tags. The parcel uses the same tags as the archive
 * (0x2820, 0x4d4e, 0x263e), so writeToParcel may write fields in any order as long as each tag
 * precedes the value type the reader expects. DECODER builds instances only for archive type
 * 46805.
 */
package com.dianping.horai.mapimodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.dianping.horai.utils.CommonUtilsKt;
import com.google.gson.annotations.SerializedName;

public class OQWTableNoVoiceDetail implements Parcelable, Decoding {

    public static final DecodingFactory<OQWTableNoVoiceDetail> DECODER = new DecodingFactory<OQWTableNoVoiceDetail>() {
        public OQWTableNoVoiceDetail[] createArray(int size) {
            return new OQWTableNoVoiceDetail[size];
        }


        public OQWTableNoVoiceDetail createInstance(int type) {
            switch (type) {
                case 46805:
                    return new OQWTableNoVoiceDetail();
                default:
                    return null;
            }
        }

    };

    public static final Parcelable.Creator<OQWTableNoVoiceDetail> CREATOR = new Parcelable.Creator<OQWTableNoVoiceDetail>() {
        public OQWTableNoVoiceDetail createFromParcel(Parcel parcel) {
            return new OQWTableNoVoiceDetail(parcel);
        }


        public OQWTableNoVoiceDetail[] newArray(int size) {
            return new OQWTableNoVoiceDetail[size];
        }

    };

    @SerializedName("status")
    public int status;

    @SerializedName("url")
    public String url;

    @SerializedName("key")
    public String key;


    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        // Loop ends at the first tag at or below zero; fields whose tag is absent keep their
        // defaults, 0 for status and null for the strings, and other tags are passed to
        // skipAnyObject.
        while(true){
            int tag = unarchiver.readMemberHash16();
            if(tag<=0){
                return;
            }
            switch (tag){
                case 0x263e:
                    this.key = unarchiver.readString();
                    break;
                case 0x2820:
                    this.status = unarchiver.readInt();
                    break;
                case 0x4d4e:
                    this.url = unarchiver.readString();
                    break;
                default:
                    unarchiver.skipAnyObject();
                    break;
            }
        }
    }


    /**
     * Writes status, url and key as tag then value, and finishes with -1 so the private
     * constructor knows where this object's fields end.
     */
    public void writeToParcel(Parcel parcel, int flags) {

        parcel.writeInt(0x2820);

        parcel.writeInt(status);

        parcel.writeInt(0x4d4e);

        parcel.writeString(url);


        parcel.writeInt(0x263e);

        parcel.writeString(key);
        parcel.writeInt(-1);

    }


    public int describeContents() {
        return 0;
    }

    public OQWTableNoVoiceDetail() {
    }

    /**
     * Reads until the -1 sentinel; status is read with readInt and both strings with readString,
     * matching what writeToParcel put after each tag.
     */
    private OQWTableNoVoiceDetail(Parcel parcel) {

        while (true) {
            int token = parcel.readInt();
            if (token == -1) {
                return;
            }

            switch (token) {
                case 0x2820:
                    this.status = parcel.readInt();
                    break;
                case 0x4d4e:
                    this.url = parcel.readString();
                    break;
                case 0x263e:
                    this.key = parcel.readString();
                    break;
            }
        }
    }


    /**
     * Null or empty input returns null rather than an empty array; null elements map to null slots
     * at the same index, so the result length equals the input length.
     */
    public static DPObject[] toDPObjectArray(OQWTableNoVoiceDetail[] array) {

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
        // DPObject keys are capitalised ("Status", "Url", "Key") unlike the JSON names from
        // @SerializedName, so lookups on this DPObject must use these keys.
        return new DPObject("OQWTableNoVoiceDetail").edit().putInt("Status",this.status).putString("Url", this.url).putString("Key", this.key).generate();
    }


    public String toJson(){
        // Serialises with the Gson returned by CommonUtilsKt.myGson() rather than a fresh Gson, so
        // that instance's settings govern the output.
        return CommonUtilsKt.myGson().toJson(this);
    }


}
