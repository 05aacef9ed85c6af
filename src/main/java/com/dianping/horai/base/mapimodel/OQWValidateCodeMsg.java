/*
 * Wraps a single boolean, firstOpen, and converts it between an Unarchiver stream, Android
 * parcels, a DPObject and Gson JSON. On a parcel the boolean travels as an int after its tag. Both
 * readers stop at an end marker rather than relying on a fixed layout.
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

public class OQWValidateCodeMsg implements Parcelable, Decoding {
    @SerializedName("firstOpen")
    public boolean firstOpen;

    public static final DecodingFactory<OQWValidateCodeMsg> DECODER = new DecodingFactory<OQWValidateCodeMsg>() {


        public OQWValidateCodeMsg[] createArray(int size) {
                    return new OQWValidateCodeMsg[size]; 
        }


        public OQWValidateCodeMsg createInstance(int type) {
            // Only type 0x9e7e produces an instance; other types get null.
            if (type == 0x9e7e) {
                return new OQWValidateCodeMsg();
            }
            return null;
        }
    };

    public static final Parcelable.Creator<OQWValidateCodeMsg> CREATOR = new Parcelable.Creator<OQWValidateCodeMsg>() {


        public OQWValidateCodeMsg createFromParcel(Parcel in) {
            return new OQWValidateCodeMsg(in);
        }


        public OQWValidateCodeMsg[] newArray(int size) {
            return new OQWValidateCodeMsg[size];
        }

    };



    public OQWValidateCodeMsg() { 
    }

    private OQWValidateCodeMsg(Parcel in) {

        while (true) {
            int flag = in.readInt();
            switch (flag) {

                case 0x92f1:
                    // Parcels carry the boolean as an int, and only 1 reads as true, so 0 or any
                    // other value gives false.
                    firstOpen = in.readInt() == 1;
                    break;

                // This is -1 as an int, and it ends the read.
                case 0xFFFFFFFF:
                    return;

                default : 
                    break;
            }
        }

    }





    public void decode(Unarchiver in) throws ArchiveException {
        while (true) {
            int flag = in.readMemberHash16();
            // A hash at or below zero ends the members.
            if (flag <= 0)
                break;

            switch (flag) {

                case 0x92f1:
                    firstOpen = in.readBoolean();
                    break;
                default :
                    // Unknown members are skipped so the stream stays aligned on the next hash.
                    in.skipAnyObject();
                    break;
            }
        }
    }




    public static DPObject[] toDPObjectArray(OQWValidateCodeMsg[] array) {
        // Null or empty input gives null, and null elements map to null.
        if (array != null && array.length > 0) {
            DPObject array2[] = new DPObject[array.length];
            int length = array.length;
            for (int i = 0; i < length; i++) {
                if (array[i] != null) {
                    array2[i] = array[i].toDPObject();
                } else {
                    array2[i] = null;
                }
            }
            return array2;
        }
        return null;
    }

    public DPObject toDPObject() {
        // The key is firstOpen, with the same lowercase start as the field name.
        return new DPObject("OQWValidateCodeMsg").edit()
                .putBoolean("firstOpen", firstOpen)
                .generate();
    }


    public String toJson() {
        return new Gson().toJson(this);
    }


    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(0x92f1);
        // Stored as 1 for true and 0 for false, which the constructor turns back with == 1.
        dest.writeInt(firstOpen ? 1 : 0);

        dest.writeInt(-1);

    }

}
