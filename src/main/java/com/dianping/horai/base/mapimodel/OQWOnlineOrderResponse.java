/*
 * Carries an array of OQWOnlineQueueOrder entries with the status code and error description
 * inherited from OQWResponse. It translates them between an Unarchiver stream, an Android Parcel,
 * a DPObject and Gson JSON. Both readers take key-value pairs in any order until a stop marker.
 * Each array element is built through OQWOnlineQueueOrder's own DECODER or CREATOR, so the element
 * format is set by that class.
 */
package com.dianping.horai.base.mapimodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class OQWOnlineOrderResponse extends OQWResponse {

    /**
     * createInstance answers only type 41535; any other type gives null.
     */
    public static final DecodingFactory<OQWOnlineOrderResponse> DECODER = new DecodingFactory<OQWOnlineOrderResponse>() {
        @Override
        public OQWOnlineOrderResponse[] createArray(int size) {
            return new OQWOnlineOrderResponse[size];
        }

        @Override
        public OQWOnlineOrderResponse createInstance(int type) {
            switch (type) {
                case 41535:
                    return new OQWOnlineOrderResponse();
                default:
                    return null;
            }
        }
    };

    public static final Parcelable.Creator<OQWOnlineOrderResponse> CREATOR = new Parcelable.Creator<OQWOnlineOrderResponse>() {
        @Override
        public OQWOnlineOrderResponse createFromParcel(Parcel source) {
            return new OQWOnlineOrderResponse(source);
        }

        @Override
        public OQWOnlineOrderResponse[] newArray(int size) {
            return new OQWOnlineOrderResponse[size];
        }
    };

    @SerializedName("onlineQueueOrder")
    public OQWOnlineQueueOrder[] onlineQueueOrder;

    @Override
    public void decode(Unarchiver archiver) throws ArchiveException {
        while (true) {
            int member = archiver.readMemberHash16();
            if (member <= 0) {
                break;
            }
            switch (member) {
                case 141:
                    statusCode = archiver.readInt();
                    break;
                case 33076:
                    // readArray hands each element to OQWOnlineQueueOrder.DECODER, whose
                    // createInstance builds an object only for its own type value.
                    onlineQueueOrder = archiver.readArray(OQWOnlineQueueOrder.DECODER);
                    break;
                case 45472:
                    errorDescription = archiver.readString();
                    break;
                default:
                    // Unknown keys have their values skipped so the loop stays aligned on the next
                    // key.
                    archiver.skipAnyObject();
                    break;
            }
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(141);
        out.writeInt(statusCode);

        out.writeInt(45472);
        out.writeString(errorDescription);

        out.writeInt(33076);
        // A null onlineQueueOrder is written as length -1 and comes back as null from
        // createTypedArray; each non-null element is written by OQWOnlineQueueOrder.writeToParcel
        // with the same flags.
        out.writeTypedArray(onlineQueueOrder, flags);

        // The -1 marker ends the read loop in the private Parcel constructor.
        out.writeInt(-1);
    }

    public OQWOnlineOrderResponse() { }

    /**
     * The cases need not follow the write order, since each value is identified by the key read
     * just before it.
     */
    private OQWOnlineOrderResponse(Parcel in) {
        while (true) {
            int member = in.readInt();
            if (member == -1) {
                break;
            }
            switch (member) {
                case 141:
                    statusCode = in.readInt();
                    break;
                case 33076:
                    onlineQueueOrder = in.createTypedArray(OQWOnlineQueueOrder.CREATOR);
                    break;
                case 45472:
                    errorDescription = in.readString();
                    break;
            }
        }
    }

    /**
     * Null or empty input yields null rather than an empty array; otherwise the output keeps the
     * input length and maps null entries to null.
     */
    public static DPObject[] toDPObjectArray(OQWOnlineOrderResponse[] base) {
        if (base == null || base.length == 0) {
            return null;
        }
        DPObject[] result = new DPObject[base.length];
        for (int i = 0; i < result.length; i++) {
            if (base[i] != null) {
                result[i] = base[i].toDPObject();
            } else {
                result[i] = null;
            }
        }
        return result;
    }

    public DPObject toDPObject() {
        // The nested array goes through OQWOnlineQueueOrder.toDPObjectArray, so a null or empty
        // onlineQueueOrder is stored under "OnlineQueueOrder" as null.
        return new DPObject("OQWOnlineOrderResponse")
                .edit()
                .putInt("StatusCode", statusCode)
                .putString("ErrorDescription", errorDescription)
                .putArray("OnlineQueueOrder", OQWOnlineQueueOrder.toDPObjectArray(onlineQueueOrder))
                .generate();
    }

    public String toJson() {
        return new Gson().toJson(this);
    }

    public int describeContents() {
        return 0;
    }
}
