/*
 * Carries a push-order response: the inherited statusCode and errorDescription plus an array of
 * OQWIncrSyncOrderStatus entries. The archive path (DECODER, decode) and the Parcel path
 * (writeToParcel, CREATOR) both tag every field with an int and assign by tag, so the order of
 * fields on the wire does not matter. toDPObject and toJson turn a filled object into a DPObject
 * or JSON. The nested entries are produced by the element type's own DECODER, CREATOR and
 * toDPObjectArray.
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

public class OQWPushOrderResponse extends OQWResponse {

    /**
     * createInstance only answers type 5437 and returns null for every other type. createArray
     * gives a null-filled array.
     */
    public static final DecodingFactory<OQWPushOrderResponse> DECODER = new DecodingFactory<OQWPushOrderResponse>() {
        @Override
        public OQWPushOrderResponse[] createArray(int size) {
            return (new OQWPushOrderResponse[size]);
        }

        @Override
        public OQWPushOrderResponse createInstance(int type) {
            if (type == 5437) {
                return new OQWPushOrderResponse();
            } else {
                return null;
            }
        }

    };
    /**
     * Each Parcel is handed to the private constructor, which pairs with writeToParcel below.
     */
    public static final Parcelable.Creator<OQWPushOrderResponse> CREATOR = new Parcelable.Creator<OQWPushOrderResponse>() {

        @Override
        public OQWPushOrderResponse createFromParcel(Parcel in) {
            return new OQWPushOrderResponse(in);
        }

        @Override
        public OQWPushOrderResponse[] newArray(int size) {
            return new OQWPushOrderResponse[size];
        }

    };
    @SerializedName("syncOrderStatus")
    public OQWIncrSyncOrderStatus[] syncOrderStatus;

    /**
     * Loops until a tag of zero or less. 141 sets statusCode, 45472 sets errorDescription and 9906
     * reads a whole array through OQWIncrSyncOrderStatus.DECODER. Every other tag has its value
     * skipped, so a member this class does not know leaves the remaining tags readable.
     */
    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int memberId = decoder.readMemberHash16();
            if (memberId <= 0) {
                break;
            }
            if (memberId != 9906) {
                if (memberId != 45472) {
                    if (memberId != 141) {
                        decoder.skipAnyObject();
                    } else {
                        statusCode = decoder.readInt();
                    }
                } else {
                    errorDescription = decoder.readString();
                }
            } else {
                syncOrderStatus = decoder.readArray(OQWIncrSyncOrderStatus.DECODER);
            }
        }
    }

    // 打包成parcel
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Writes tag/value pairs closed by -1. writeTypedArray writes the length before the
        // elements and uses -1 as the length for a null array, so null survives the round trip.
        out.writeInt(141);
        out.writeInt(statusCode);
        out.writeInt(45472);
        out.writeString(errorDescription);
        out.writeInt(9906);
        out.writeTypedArray(syncOrderStatus, flags);
        out.writeInt(-1);
    }

    public OQWPushOrderResponse() {
    }

    /**
     * Stops at the -1 marker. Tags that match none of the three fields are dropped, and the
     * following int is taken as the next tag.
     */
    private OQWPushOrderResponse(Parcel in) {
        while (true) {
            int memberId = in.readInt();
            if (memberId == -1) {
                break;
            }
            if (memberId != 9906) {
                if (memberId != 45472) {
                    if (memberId != 141) {
                        continue;
                    } else {
                        statusCode = in.readInt();
                    }
                } else {
                    errorDescription = in.readString();
                }
            } else {
                // createTypedArray is the reading half of writeTypedArray: a null array comes back
                // as null and an empty one as a zero-length array.
                syncOrderStatus = in.createTypedArray(OQWIncrSyncOrderStatus.CREATOR);
            }
        }
    }

    /**
     * Returns null for a null or empty input. Otherwise it returns an array of the same length,
     * where null slots stay null; for example, three inputs with the middle one null give three
     * outputs with the middle one null.
     */
    public static DPObject[] toDPObjectArray(OQWPushOrderResponse[] array) {
        if (array != null && array.length > 0) {
            DPObject[] dpArray = new DPObject[array.length];
            int i = 0;
            int length = array.length;
            while (i < length) {
                if (array[i] != null) {
                    dpArray[i] = array[i].toDPObject();
                } else {
                    dpArray[i] = null;
                }
                ++i;
            }
            return dpArray;
        }
        return null;
    }

    @Override
    public DPObject toDPObject() {
        // The array is stored under the key "syncOrderStatus" exactly as spelled, so readers must
        // use that key.
        return new DPObject("OQWPushOrderResponse")
                .edit()
                .putInt("StatusCode", statusCode)
                .putString("ErrorDescription", errorDescription)
                .putArray("syncOrderStatus", OQWIncrSyncOrderStatus.toDPObjectArray(syncOrderStatus))
                .generate();
    }

    /**
     * Serialises public and inherited fields under their SerializedName keys; the static factories
     * are left out.
     */
    @Override
    public String toJson() {
        return new Gson().toJson(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
