/*
 * Holds an array of OQWOnlineQueueOrder entries next to the inherited statusCode and
 * errorDescription, and converts the response between the archive format, Android Parcels,
 * DPObject and JSON. Each conversion hands the array elements to OQWOnlineQueueOrder: its DECODER
 * for archive reads, its CREATOR for parcels and its toDPObjectArray for DPObject output. decode
 * and the parcel constructor both dispatch on integer keys. writeToParcel writes the same keys in
 * a fixed order and finishes with the -1 terminator the constructor needs in order to stop.
 */
package com.dianping.horai.mapimodel;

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
     * Only type id 41535 creates an instance; other ids return null.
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
            }
            return null;
        }
    };

    public static final Parcelable.Creator<OQWOnlineOrderResponse> CREATOR = new Parcelable.Creator<OQWOnlineOrderResponse>() {
        public OQWOnlineOrderResponse createFromParcel(Parcel parcel) {
            return new OQWOnlineOrderResponse(parcel);
        }

        public OQWOnlineOrderResponse[] newArray(int size) {
            return new OQWOnlineOrderResponse[size];
        }
    };

    @SerializedName("onlineQueueOrder")
    public OQWOnlineQueueOrder[] onlineQueueOrder;

    /**
     * The loop ends when readMemberHash16 gives zero or less. Key 33076 reads the whole array
     * through the element DECODER and replaces any earlier array. Unknown keys are skipped so that
     * later keys are still found.
     */
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int key;
            key = unarchiver.readMemberHash16();
            if (key <= 0) {
                return;
            }
            switch (key) {
                case 33076:
                    onlineQueueOrder = unarchiver.readArray(OQWOnlineQueueOrder.DECODER);
                    break;
                case 45472:
                    errorDescription = unarchiver.readString();
                    break;
                case 141:
                    statusCode = unarchiver.readInt();
                    break;
                default:
                    unarchiver.skipAnyObject();
                    break;
            }
        }
    }

    /**
     * writeTypedArray writes the length and then each element, or -1 alone when the array is null,
     * so createTypedArray in the private constructor restores null for a null array. flags is
     * passed on to the element writers.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(141);
        parcel.writeInt(statusCode);
        parcel.writeInt(45472);
        parcel.writeString(errorDescription);
        parcel.writeInt(33076);
        parcel.writeTypedArray(onlineQueueOrder, flags);
        parcel.writeInt(-1);
    }

    public int describeContents() {
        return 0;
    }

    public OQWOnlineOrderResponse() {
    }

    /**
     * Stops at the -1 key. Because the switch picks the read by key, each value only has to follow
     * its own key, not a fixed sequence.
     */
    private OQWOnlineOrderResponse(Parcel parcel) {
        while (true) {
            int key = parcel.readInt();
            if (key == -1) {
                break;
            }
            switch (key) {
                case 33076: {
                    onlineQueueOrder = parcel.createTypedArray(OQWOnlineQueueOrder.CREATOR);
                    break;
                }
                case 45472: {
                    errorDescription = parcel.readString();
                    break;
                }
                case 141: {
                    statusCode = parcel.readInt();
                    break;
                }
            }
        }
    }

    /**
     * Null or empty input gives null; null entries map to null at the same index.
     */
    public static DPObject[] toDPObjectArray(OQWOnlineOrderResponse[] models) {
        DPObject[] objects = null;
        if (models != null && models.length > 0) {
            objects = new DPObject[models.length];
            int i = 0;
            int length = models.length;
            while (i < length) {
                if (models[i] != null) {
                    objects[i] = models[i].toDPObject();
                } else {
                    objects[i] = null;
                }

                ++i;
            }
        }

        return objects;
    }

    /**
     * OnlineQueueOrder is filled through OQWOnlineQueueOrder.toDPObjectArray, so an absent or
     * empty order array is stored as null.
     */
    @Override
    public DPObject toDPObject() {
        return new DPObject("OQWOnlineOrderResponse").edit().putInt("StatusCode", statusCode).
                putString("ErrorDescription", errorDescription).
                putArray("OnlineQueueOrder", OQWOnlineQueueOrder.toDPObjectArray(onlineQueueOrder)).
                generate();
    }

    /**
     * Gson also walks the nested order array and the OQWQueueOrder objects inside it.
     */
    @Override
    public String toJson() {
        Gson gson = new Gson();
        String json = gson.toJson(this);
        return json;
    }
}
