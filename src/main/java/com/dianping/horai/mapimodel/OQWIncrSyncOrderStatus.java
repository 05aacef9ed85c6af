/*
 * Holds one order's status, an isMember value and an orderViewId. It converts them between the
 * archive stream read by decode, an Android Parcel, a DPObject and a Gson JSON string. Each format
 * is written and read field by field, the archive and Parcel ones as an integer tag followed by
 * its value. A new field must therefore be added to decode, writeToParcel, the Parcel constructor
 * and toDPObject alike.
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

public class OQWIncrSyncOrderStatus implements Parcelable, Decoding {
    public static final DecodingFactory<OQWIncrSyncOrderStatus> DECODER = new DecodingFactory<OQWIncrSyncOrderStatus>() {
        @Override
        public OQWIncrSyncOrderStatus[] createArray(int size) {
            return new OQWIncrSyncOrderStatus[size];
        }

        @Override
        public OQWIncrSyncOrderStatus createInstance(int type) {
            // createInstance answers only type 4163 with a new object and returns null for all
            // other types.
            if (type == 4163) {
                return new OQWIncrSyncOrderStatus();
            } else {
                return null;
            }
        }
    };
    public static final Parcelable.Creator<OQWIncrSyncOrderStatus> CREATOR = new Parcelable.Creator<OQWIncrSyncOrderStatus>() {
        @Override
        public OQWIncrSyncOrderStatus[] newArray(int size) {
            return new OQWIncrSyncOrderStatus[size];
        }

        @Override
        public OQWIncrSyncOrderStatus createFromParcel(Parcel source) {
            return new OQWIncrSyncOrderStatus(source);
        }
    };
    @SerializedName("status")
    public int status;
    @SerializedName("isMember")
    public int isMember;
    @SerializedName("orderViewId")
    public String orderViewId;

    /**
     * A null or zero-length array gives null. Otherwise result[i] is array[i].toDPObject(), or
     * null where array[i] is null.
     */
    public static DPObject[] toDPObjectArray(OQWIncrSyncOrderStatus[] array) {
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
            // readMemberHash16 supplies the next tag; a value of zero or less means the object has
            // ended.
            type = decoder.readMemberHash16();
            if (type <= 0) {
                return;
            }
            switch (type) {
                default:
                    // Skipping the value of an unrecognised tag keeps the stream positioned on the
                    // next tag, so members not listed here do not stop decoding.
                    decoder.skipAnyObject();
                    break;
                case 1343:
                    this.status = decoder.readInt();
                    break;
                case 2592:
                    this.orderViewId = decoder.readString();
                    break;
                case 39819:
                    this.isMember = decoder.readInt();
            }
        } while (type > 0);

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes isMember first, but the Parcel constructor matches tags by value, so this order
        // is free as long as -1 comes last.
        dest.writeInt(39819);
        dest.writeInt(this.isMember);
        dest.writeInt(1343);
        dest.writeInt(this.status);
        dest.writeInt(2592);
        dest.writeString(this.orderViewId);
        dest.writeInt(-1);
    }

    public OQWIncrSyncOrderStatus() {
    }

    private OQWIncrSyncOrderStatus(Parcel in) {
        int type;
        do {
            type = in.readInt();
            switch (type) {
                // -1 is the terminator written at the end of writeToParcel.
                case -1:
                    return;
                case 1343:
                    this.status = in.readInt();
                    break;
                case 2592:
                    this.orderViewId = in.readString();
                    break;
                case 39819:
                    this.isMember = in.readInt();
            }
        } while (type != -1);

    }

    public DPObject toDPObject() {
        // Keys here are lower camel case, unlike the capitalised keys used by the response
        // classes, so readers of this DPObject must use these exact names.
        return (new DPObject("OQWIncrSyncOrderStatus")).edit().putInt("isMember", this.isMember).putInt("status", this.status).putString("orderViewId", this.orderViewId).generate();
    }

    public String toJson(){
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
