/*
 * Holds one order's status record from an incremental sync: two int fields and one string id. It
 * converts that record between the tagged archive stream, an Android Parcel, a DPObject and JSON.
 * decode and the Parcel constructor both dispatch on a per-field integer tag and stop at an end
 * marker, so any absent field keeps 0 or null. writeToParcel produces exactly the stream the
 * Parcel constructor reads.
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

public class OQWIncrSyncOrderStatus implements Parcelable,Decoding {

    @SerializedName("isMember")
    public int isMember;

    @SerializedName("status")
    public int status;

    @SerializedName("orderViewId")
    public String orderViewId;

    /**
     * createInstance returns a new object only for this class's type id and null for every other
     * id.
     */
    public static final DecodingFactory<OQWIncrSyncOrderStatus> DECODER = new DecodingFactory<OQWIncrSyncOrderStatus>() {
        public OQWIncrSyncOrderStatus[] createArray(int size) {
            return (new OQWIncrSyncOrderStatus[size]);
        }


        public OQWIncrSyncOrderStatus createInstance(int type) {
            if (type == 0x1043) {
                return new OQWIncrSyncOrderStatus();
            }
            return null;
        }

    };

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        // A hash of 0 or below ends the object. Unrecognised hashes have their value skipped whole
        // so the following tags still line up.
        while (true) {
            int i = decoder.readMemberHash16();
            if (i <= 0) {
                break;
            }
            switch (i) {
                case 0x9b8b:
                    isMember = decoder.readInt();
                    break;
                case 0x53f:
                    status = decoder.readInt();
                    break;
                case 0xa20:
                    orderViewId = decoder.readString();
                    break;
                default:
                    decoder.skipAnyObject();
            }
        }
    }

    /**
     * Worked example: isMember 1, status 2 and orderViewId null write 0x9b8b, 1, 0x53f, 2, 0xa20,
     * a null string, then -1. Reading that back restores the same three values.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(0x9b8b);
        out.writeInt(isMember);
        out.writeInt(0x53f);
        out.writeInt(status);
        out.writeInt(0xa20);
        out.writeString(orderViewId);
        out.writeInt(-1);
    }

    public int describeContents() {
        return 0;
    }

    public static final Creator<OQWIncrSyncOrderStatus> CREATOR = new Creator<OQWIncrSyncOrderStatus>() {


        public OQWIncrSyncOrderStatus createFromParcel(Parcel in) {
            return new OQWIncrSyncOrderStatus(in);
        }


        public OQWIncrSyncOrderStatus[] newArray(int size) {
            return new OQWIncrSyncOrderStatus[size];
        }

    };

    public OQWIncrSyncOrderStatus() {
    }

    /**
     * An unmatched tag is passed over without reading a value, so these cases must cover every tag
     * writeToParcel writes.
     */
    private OQWIncrSyncOrderStatus(Parcel in) {
        while (true) {
            int i = in.readInt();
            if (i == -1) {
                break;
            }
            switch (i) {
                case 0x9b8b:
                    isMember = in.readInt();
                    break;
                case 0x53f:
                    status = in.readInt();
                    break;
                case 0xa20:
                    orderViewId = in.readString();
                    break;
                default:
            }
        }
    }

    /**
     * Gives null for null or empty input. A null element maps to a null DPObject at the same
     * index.
     */
    public static DPObject[] toDPObjectArray(OQWIncrSyncOrderStatus[] array) {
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
     * These DPObject keys are the same camel-case names used for JSON.
     */
    public DPObject toDPObject() {
        return (new DPObject("OQWIncrSyncOrderStatus")).edit().
                putInt("isMember", isMember).
                putInt("status", status).
                putString("orderViewId", orderViewId).
                generate();
    }

    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
