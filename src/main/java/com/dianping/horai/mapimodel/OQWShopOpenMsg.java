/*
 * Holds two values, an int dpOpen and a boolean firstOpen, and converts them between an Unarchiver
 * stream, an Android Parcel, a DPObject and JSON. Both readers loop over keyed members until a
 * terminator, and the Parcel writer emits key/value pairs ended by -1. OQWShopOpenResponse uses
 * this class as its shopOpenMsg member.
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

public class OQWShopOpenMsg implements Parcelable, Decoding {

    /**
     * A new instance is produced only for type code 35666; any other code gives null.
     */
    public static final DecodingFactory<OQWShopOpenMsg> DECODER = new DecodingFactory<OQWShopOpenMsg>() {
        public OQWShopOpenMsg[] createArray(int size) {
            return new OQWShopOpenMsg[size];
        }

        public OQWShopOpenMsg createInstance(int type) {
            return (type == 35666) ? new OQWShopOpenMsg() : null;
        }
    };
    public static final Parcelable.Creator<OQWShopOpenMsg> CREATOR = new Parcelable.Creator<OQWShopOpenMsg>() {
        public OQWShopOpenMsg createFromParcel(Parcel in) {

            return new OQWShopOpenMsg(in);
        }

        public OQWShopOpenMsg[] newArray(int size) {
            return new OQWShopOpenMsg[size];
        }

    };

    @SerializedName("dpOpen")
    public int dpOpen;
    @SerializedName("firstOpen")
    public boolean firstOpen;

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {

        // Stops at the first key of zero or below. Members with keys other than the two handled
        // here are consumed by skipAnyObject and left unset.
        while (true) {
            int key = decoder.readMemberHash16();
            if (key > 0) {
                switch (key) {

                    case 52135:
                        this.firstOpen = decoder.readBoolean();
                        break;
                    case 5967:
                        this.dpOpen = decoder.readInt();
                        break;
                    default:
                        decoder.skipAnyObject();
                        break;
                }
            } else {
                return;
            }
        }

    }

    @Override
    public void writeToParcel(Parcel out, int flags) {


        out.writeInt(52135);
        // firstOpen is written as the int 1 or 0, since the reader compares against 1.
        out.writeInt(this.firstOpen ? 1 : 0);

        out.writeInt(5967);
        out.writeInt(this.dpOpen);
        // -1 closes the record; the Parcel constructor loops until it sees this value.
        out.writeInt(-1);


    }

    @Override
    public int describeContents() {
        return 0;
    }

    public OQWShopOpenMsg() {
    }

    private OQWShopOpenMsg(Parcel in) {

        while (true) {
            int key = in.readInt();
            if (key != -1) {
                switch (key) {
                    case 5967:
                        dpOpen = in.readInt();
                        break;
                    case 52135:
                        // Any int other than 1 yields false, so a stored 0 restores false.
                        firstOpen = in.readInt() == 1 ? true : false;
                        break;
                    default:
                        break;
                }
            } else {
                return;
            }
        }

    }

    public static DPObject[] toDPObjectArray(OQWShopOpenMsg[] array) {

        // A null or empty array gives null rather than an empty result; null elements keep their
        // positions as null.
        if (array != null && array.length > 0) {
            DPObject[] dpobjectArray = new DPObject[array.length];
            for (int i = 0, len = array.length; i < len; i++) {
                if (array[i] != null) {

                    dpobjectArray[i] = array[i].toDPObject();

                } else {
                    dpobjectArray[i] = null;
                }
            }
            return dpobjectArray;

        }
        return null;

    }

    public DPObject toDPObject() {

        // The DPObject uses the keys FirstOpen and DpOpen, capitalised unlike the JSON names.
        return new DPObject("OQWShopOpenMsg").edit()
                .putBoolean("FirstOpen", firstOpen)
                .putInt("DpOpen", dpOpen)
                .generate();

    }

    public String toJson() {

        // Gson emits dpOpen and firstOpen under their annotated names, with a fresh Gson built per
        // call.
        Gson gson = new Gson();
        String json = gson.toJson(this);
        return json;

    }
}
