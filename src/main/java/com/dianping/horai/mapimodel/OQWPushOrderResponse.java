/*
 * Carries the inherited status code and error text plus an array of OQWIncrSyncOrderStatus
 * entries, and converts it between archive, Parcel, DPObject and JSON forms. Array elements go
 * through the element class's DECODER, CREATOR and toDPObjectArray in the matching step, and the
 * private constructor reads exactly the tags writeToParcel writes, stopping at -1.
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

public class OQWPushOrderResponse extends OQWResponse {
    @SerializedName("syncOrderStatus")
    public OQWIncrSyncOrderStatus[] syncOrderStatus;
    public static final DecodingFactory<OQWPushOrderResponse> DECODER = new DecodingFactory<OQWPushOrderResponse>() {
        public OQWPushOrderResponse[] createArray(int length) {
            return new OQWPushOrderResponse[length];
        }

        public OQWPushOrderResponse createInstance(int hash16) {
            // Only hash16 5437 yields a new instance; any other hash gives null.
            return hash16 == 5437 ? new OQWPushOrderResponse() : null;
        }
    };
    public static final Creator<OQWPushOrderResponse> CREATOR = new Parcelable.Creator<OQWPushOrderResponse>() {
        public OQWPushOrderResponse createFromParcel(Parcel parcel) {
            return new OQWPushOrderResponse(parcel);
        }

        public OQWPushOrderResponse[] newArray(int size) {
            return new OQWPushOrderResponse[size];
        }
    };

    public OQWPushOrderResponse() {
    }

    private OQWPushOrderResponse(Parcel parcel) {
        int hash16;
        while ((hash16 = parcel.readInt()) != -1) {
            switch (hash16) {
                default:
                    break;
                case 141:
                    this.statusCode = parcel.readInt();
                    break;
                case 45472:
                    this.errorDescription = parcel.readString();
                    break;
                case 9906:
                    // The last case needs no break because the switch ends after it; a case added
                    // below would need one. createTypedArray pairs with writeTypedArray, which
                    // writes a length before the elements, so a null array reads back as null.
                    this.syncOrderStatus = parcel.createTypedArray(OQWIncrSyncOrderStatus.CREATOR);
            }
        }
    }

    /**
     * Null or empty input gives null, not an empty array; null elements stay null.
     */
    public static DPObject[] toDPObjectArray(OQWPushOrderResponse[] models) {
        DPObject[] objects = null;
        if (models != null) {
            int length = models.length;
            objects = null;
            if (length > 0) {
                objects = new DPObject[models.length];
                int count = models.length;
                for (int i = 0; i < count; ++i) {
                    objects[i] = models[i] != null ? models[i].toDPObject() : null;
                }
            }
        }
        return objects;
    }

    public int describeContents() {
        return 0;
    }

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int hash16 = unarchiver.readMemberHash16();
            // A hash16 of zero or below ends decoding.
            if (hash16 <= 0) {
                break;
            }
            switch (hash16) {
                default:
                    // Unknown members are skipped whole so the reader stays on member boundaries.
                    unarchiver.skipAnyObject();
                    continue;
                case 9906:
                    this.syncOrderStatus = unarchiver.readArray(OQWIncrSyncOrderStatus.DECODER);
                    continue;
                case 141:
                    this.statusCode = unarchiver.readInt();
                    continue;
                case 45472:
                    this.errorDescription = unarchiver.readString();
                    continue;
            }
        }
    }

    @Override
    public DPObject toDPObject() {
        // The array key is "syncOrderStatus" with a lower-case first letter, unlike "StatusCode"
        // and "ErrorDescription", so readers of this DPObject must use that exact spelling.
        return new DPObject("OQWPushOrderResponse").edit().putInt("StatusCode", this.statusCode).putString("ErrorDescription", this.errorDescription).putArray("syncOrderStatus", OQWIncrSyncOrderStatus.toDPObjectArray(this.syncOrderStatus)).generate();
    }

    @Override
    public String toJson() {
        return new Gson().toJson((Object)this);
    }

    public void writeToParcel(Parcel parcel, int flags) {
        // Writes statusCode, errorDescription and the array, each after its tag, then -1; the
        // constructor relies on these tags, not on this order.
        parcel.writeInt(141);
        parcel.writeInt(this.statusCode);
        parcel.writeInt(45472);
        parcel.writeString(this.errorDescription);
        parcel.writeInt(9906);
        parcel.writeTypedArray((Parcelable[])this.syncOrderStatus, flags);
        parcel.writeInt(-1);
    }
}
