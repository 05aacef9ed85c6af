/*
 * Carries a list of shop tables and a list of queue-table mappings along with the inherited status
 * code and error description. decode reads both arrays through the element types' DECODER
 * factories and the status fields from the Unarchiver stream. writeToParcel and the private Parcel
 * constructor exchange the two arrays as typed arrays behind their tags, ending in -1. toDPObject
 * converts each array with the element type's toDPObjectArray, and toJson serializes the public
 * fields with Gson.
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

public class OQWShopTableInfoResponse extends OQWResponse {
    public static final Parcelable.Creator<OQWShopTableInfoResponse> CREATOR = new Parcelable.Creator<OQWShopTableInfoResponse>() {
        public OQWShopTableInfoResponse createFromParcel(Parcel in) {
            return new OQWShopTableInfoResponse(in);
        }

        public OQWShopTableInfoResponse[] newArray(int size) {
            return new OQWShopTableInfoResponse[size];
        }
    };
    public static final DecodingFactory<OQWShopTableInfoResponse> DECODER = new DecodingFactory<OQWShopTableInfoResponse>() {
        public OQWShopTableInfoResponse[] createArray(int size) {
            return new OQWShopTableInfoResponse[size];
        }

        // Only type 7339 yields an instance; other types return null.
        public OQWShopTableInfoResponse createInstance(int type) {
            if (type == 7339) {
                return new OQWShopTableInfoResponse();
            }
            return null;
        }
    };
    @SerializedName("shopTableInfoList")
    public OQWShopTableInfo[] shopTableInfoList;
    @SerializedName("shopTableMappingList")
    public QueueTableMappingInfo[] shopTableMappingList;

    /**
     * Reads members until readMemberHash16 returns zero or less. Array members go to readArray
     * with the element type's DECODER, so each element is built by that type's createInstance;
     * tags other than the four handled here are skipped with skipAnyObject.
     */
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int n = decoder.readMemberHash16();
            if (n > 0) {
                if (n != 141) {
                    if (n != 21554) {
                        if (n != 45472) {
                            if (n != 47367) {
                                decoder.skipAnyObject();
                            } else {
                                this.shopTableInfoList = decoder.readArray(OQWShopTableInfo.DECODER);
                            }
                        } else {
                            this.errorDescription = decoder.readString();
                        }
                    } else {
                        this.shopTableMappingList = decoder.readArray(QueueTableMappingInfo.DECODER);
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
     * Each typed array follows its int tag and -1 closes the sequence; the constructor reads the
     * arrays back with the matching CREATOR, so each tag must stay paired with the same element
     * type in both methods.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(21554);
        out.writeTypedArray(this.shopTableMappingList, flags);
        out.writeInt(47367);
        out.writeTypedArray(this.shopTableInfoList, flags);
        out.writeInt(-1);
    }

    public int describeContents() {
        return 0;
    }

    public OQWShopTableInfoResponse() {
    }

    /**
     * Reads tags until -1; tag 21554 rebuilds QueueTableMappingInfo elements and 47367 rebuilds
     * OQWShopTableInfo elements, and a list whose tag is absent stays null.
     */
    private OQWShopTableInfoResponse(Parcel in) {
        while (true) {
            int m = in.readInt();
            if (m == -1) {
                return;
            }
            if (m == 21554) {
                this.shopTableMappingList = in.createTypedArray(QueueTableMappingInfo.CREATOR);
            } else if (m == 47367) {
                this.shopTableInfoList = in.createTypedArray(OQWShopTableInfo.CREATOR);
            }
        }
    }

    /**
     * Null or empty input gives null; a null element stays null at its index in the result.
     */
    public static DPObject[] toDPObjectArray(OQWShopTableInfoResponse[] array) {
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
     * A null or empty list is passed to putArray as null, because toDPObjectArray returns null in
     * both cases.
     */
    public DPObject toDPObject() {
        return new DPObject("OQWShopTableInfoResponse").edit()
                .putArray("shopTableMappingList", QueueTableMappingInfo.toDPObjectArray(this.shopTableMappingList))
                .putArray("shopTableInfoList", OQWShopTableInfo.toDPObjectArray(this.shopTableInfoList))
                .generate();
    }

    public String toJson() {
        return new Gson().toJson(this);
    }
}
