/*
 * Wraps a list of table statuses, held as OQWShopTableInfo elements, with the inherited status
 * code and error description. decode fills the list through OQWShopTableInfo.DECODER and the
 * status fields from the archive; the parcel form carries the list as a typed array behind tag
 * 26225 and ends with -1. toDPObject and toJson convert the same list into a DPObject or JSON.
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

public class OQWShopTableStatusResponse extends OQWResponse {
    public static final Parcelable.Creator<OQWShopTableStatusResponse> CREATOR = new Parcelable.Creator<OQWShopTableStatusResponse>() {
        public OQWShopTableStatusResponse createFromParcel(Parcel in) {
            return new OQWShopTableStatusResponse(in);
        }

        public OQWShopTableStatusResponse[] newArray(int size) {
            return new OQWShopTableStatusResponse[size];
        }
    };
    public static final DecodingFactory<OQWShopTableStatusResponse> DECODER = new DecodingFactory<OQWShopTableStatusResponse>() {
        public OQWShopTableStatusResponse[] createArray(int size) {
            return new OQWShopTableStatusResponse[size];
        }

        // Only type 29863 yields an instance; any other type gives null.
        public OQWShopTableStatusResponse createInstance(int type) {
            if (type == 29863) {
                return new OQWShopTableStatusResponse();
            }
            return null;
        }
    };
    @SerializedName("shopTableStatusList")
    public OQWShopTableInfo[] shopTableStatusList;

    /**
     * Reads until readMemberHash16 returns zero or less; tags 141 and 45472 fill the inherited
     * fields, 26225 reads the list, and anything else is skipped with skipAnyObject so the next
     * member is read from the right place.
     */
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int n = decoder.readMemberHash16();
            if (n > 0) {
                if (n != 141) {
                    if (n != 45472) {
                        if (n != 26225) {
                            decoder.skipAnyObject();
                        } else {
                            this.shopTableStatusList = decoder.readArray(OQWShopTableInfo.DECODER);
                        }
                    } else {
                        this.errorDescription = decoder.readString();
                    }
                } else {
                    this.statusCode = decoder.readInt();
                }
            } else {
                return;
            }
        }
    }

    /**
     * Writes the list after its tag, then -1 as the end marker the Parcel constructor stops on.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(26225);
        out.writeTypedArray(this.shopTableStatusList, flags);
        out.writeInt(-1);
    }

    public int describeContents() {
        return 0;
    }

    public OQWShopTableStatusResponse() {
    }

    /**
     * Reads until -1; the list is rebuilt with OQWShopTableInfo.CREATOR and stays null if its tag
     * is absent.
     */
    private OQWShopTableStatusResponse(Parcel in) {
        while (true) {
            int m = in.readInt();
            if (m == -1) {
                return;
            }
            if (m == 26225) {
                this.shopTableStatusList = in.createTypedArray(OQWShopTableInfo.CREATOR);
            }
        }
    }

    /**
     * Null or empty input returns null instead of an empty array; null elements remain null at the
     * same index.
     */
    public static DPObject[] toDPObjectArray(OQWShopTableStatusResponse[] array) {
        if (array == null || array.length <= 0) {
            return null;
        }
        DPObject[] dpArray = new DPObject[array.length];
        for (int i = 0; i < dpArray.length; i++) {
            if (array[i] != null) {
                dpArray[i] = array[i].toDPObject();
            } else {
                dpArray[i] = null;
            }
        }
        return dpArray;
    }

    /**
     * The list goes through OQWShopTableInfo.toDPObjectArray, so an empty list is stored as null,
     * the same as a missing one.
     */
    public DPObject toDPObject() {
        return new DPObject("OQWShopTableStatusResponse").edit()
                .putArray("shopTableStatusList", OQWShopTableInfo.toDPObjectArray(this.shopTableStatusList))
                .generate();
    }

    public String toJson() {
        return new Gson().toJson(this);
    }
}
