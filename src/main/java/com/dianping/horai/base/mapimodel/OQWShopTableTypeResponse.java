/*
 * Holds a list of table types, as OQWTableType elements, with the inherited status code and error
 * description. decode fills all three from an Unarchiver stream, writeToParcel and the private
 * Parcel constructor exchange the same three fields as tag-value pairs ending in -1, toDPObject
 * nests the list using OQWTableType.toDPObjectArray, and toJson serializes with Gson. Tags 141 and
 * 45472 mark the status fields here just as in the other response classes.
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

public class OQWShopTableTypeResponse extends OQWResponse {
    public static final Parcelable.Creator<OQWShopTableTypeResponse> CREATOR = new Parcelable.Creator<OQWShopTableTypeResponse>() {
        public OQWShopTableTypeResponse createFromParcel(Parcel in) {
            return new OQWShopTableTypeResponse(in);
        }

        public OQWShopTableTypeResponse[] newArray(int size) {
            return new OQWShopTableTypeResponse[size];
        }
    };
    public static final DecodingFactory<OQWShopTableTypeResponse> DECODER = new DecodingFactory<OQWShopTableTypeResponse>() {
        public OQWShopTableTypeResponse[] createArray(int size) {
            return new OQWShopTableTypeResponse[size];
        }

        // Only type 63615 yields an instance; other types return null.
        public OQWShopTableTypeResponse createInstance(int type) {
            if (type == 63615) {
                return new OQWShopTableTypeResponse();
            }
            return null;
        }
    };
    @SerializedName("tableTypeList")
    public OQWTableType[] tableTypeList;

    /**
     * Reads members until readMemberHash16 returns zero or less; the list is built by readArray
     * through OQWTableType.DECODER, and unknown tags are skipped with skipAnyObject so later
     * members stay aligned.
     */
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int n = decoder.readMemberHash16();
            if (n > 0) {
                if (n != 141) {
                    if (n != 45472) {
                        if (n != 7771) {
                            decoder.skipAnyObject();
                        } else {
                            this.tableTypeList = decoder.readArray(OQWTableType.DECODER);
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
     * Writes the int status, the error string and the typed list, each behind its tag, then -1;
     * the constructor must read the same value type after each tag.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(141);
        out.writeInt(this.statusCode);
        out.writeInt(45472);
        out.writeString(this.errorDescription);
        out.writeInt(7771);
        out.writeTypedArray(this.tableTypeList, flags);
        out.writeInt(-1);
    }

    public int describeContents() {
        return 0;
    }

    public OQWShopTableTypeResponse() {
    }

    /**
     * Reads tag-value pairs until -1 in any order; the list is rebuilt with OQWTableType.CREATOR,
     * and absent tags leave null or 0.
     */
    private OQWShopTableTypeResponse(Parcel in) {
        while (true) {
            int m = in.readInt();
            if (m == -1) {
                return;
            }
            if (m == 141) {
                this.statusCode = in.readInt();
            } else if (m == 45472) {
                this.errorDescription = in.readString();
            } else if (m == 7771) {
                this.tableTypeList = in.createTypedArray(OQWTableType.CREATOR);
            }
        }
    }

    /**
     * Null or empty input returns null; a null element becomes null at its index.
     */
    public static DPObject[] toDPObjectArray(OQWShopTableTypeResponse[] array) {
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
     * Mixes capitalized keys for the status fields with tableTypeList for the list; a null or
     * empty list is stored as null.
     */
    public DPObject toDPObject() {
        return new DPObject("OQWShopTableTypeResponse").edit()
                .putInt("StatusCode", this.statusCode)
                .putString("ErrorDescription", this.errorDescription)
                .putArray("tableTypeList", OQWTableType.toDPObjectArray(this.tableTypeList))
                .generate();
    }

    public String toJson() {
        return new Gson().toJson(this);
    }
}
