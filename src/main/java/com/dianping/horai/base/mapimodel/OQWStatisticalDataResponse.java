/*
 * Holds a statistics response: printTitle and shopName strings and an array of OQWTableData, plus
 * the statusCode and errorDescription inherited from OQWResponse. In the archive stream, decode
 * reads the array through OQWTableData.DECODER. In an Android Parcel, the array goes through
 * writeTypedArray and createTypedArray with OQWTableData.CREATOR. A DPObject is built through
 * OQWTableData.toDPObjectArray, and toJson produces Gson JSON. DECODER creates the instance for
 * archive type 22118, so each form relies on OQWTableData providing the matching factory or
 * converter.
 */
package com.dianping.horai.base.mapimodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.Unarchiver;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class OQWStatisticalDataResponse extends OQWResponse {
    public static final com.dianping.archive.DecodingFactory<OQWStatisticalDataResponse> DECODER = new com.dianping.archive.DecodingFactory<OQWStatisticalDataResponse>() {
        public OQWStatisticalDataResponse[] createArray(int size) {
            return new OQWStatisticalDataResponse[size];
        }

        public OQWStatisticalDataResponse createInstance(int type) {
            switch (type) {
                case 22118:
                    return new OQWStatisticalDataResponse();
                default:
                    return null;
            }
        }
    };
    public static final Parcelable.Creator<OQWStatisticalDataResponse> CREATOR = new Parcelable.Creator<OQWStatisticalDataResponse>() {
        public OQWStatisticalDataResponse createFromParcel(Parcel parcel) {
            return new OQWStatisticalDataResponse(parcel);
        }

        public OQWStatisticalDataResponse[] newArray(int size) {
            return new OQWStatisticalDataResponse[size];
        }
    };
    @SerializedName("printTitle")
    public String printTitle;
    @SerializedName("shopName")
    public String shopName;
    @SerializedName("tableDataList")
    public OQWTableData[] tableDataList;

    /**
     * Five hashes are recognized, two of them for the inherited status fields. tableDataList is
     * read as a whole array in one call, and any other member is skipped so the next hash lines
     * up.
     */
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int i = decoder.readMemberHash16();
            if (i > 0) {
                switch (i) {
                    case 9228:
                        this.printTitle = decoder.readString();
                        break;
                    case 141:
                        this.statusCode = decoder.readInt();
                        break;
                    case 45472:
                        this.errorDescription = decoder.readString();
                        break;
                    case 46537:
                        this.shopName = decoder.readString();
                        break;
                    case 55526:
                        this.tableDataList = decoder.readArray(OQWTableData.DECODER);
                        break;
                    default:
                        decoder.skipAnyObject();
                }
            } else {
                return;
            }
        }
    }

    /**
     * writeTypedArray stores the length before the elements, and -1 for a null array, which
     * createTypedArray in the constructor turns back into null, so a null list survives the round
     * trip.
     */
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(141);
        parcel.writeInt(this.statusCode);
        parcel.writeInt(45472);
        parcel.writeString(this.errorDescription);
        parcel.writeInt(55526);
        parcel.writeTypedArray(this.tableDataList, i);
        parcel.writeInt(46537);
        parcel.writeString(this.shopName);
        parcel.writeInt(9228);
        parcel.writeString(this.printTitle);
        parcel.writeInt(-1);
    }

    public int describeContents() {
        return 0;
    }

    public OQWStatisticalDataResponse() {
    }

    private OQWStatisticalDataResponse(Parcel in) {
        while (true) {
            int readInt = in.readInt();
            switch (readInt) {
                case -1:
                    return;
                case 9228:
                    this.printTitle = in.readString();
                    break;
                case 141:
                    this.statusCode = in.readInt();
                    break;
                case 45472:
                    this.errorDescription = in.readString();
                    break;
                case 46537:
                    this.shopName = in.readString();
                    break;
                case 55526:
                    // Elements are rebuilt with OQWTableData.CREATOR, and the array length comes
                    // from the Parcel itself rather than from any field here.
                    this.tableDataList = in.createTypedArray(OQWTableData.CREATOR);
                    break;
                default:
            }
        }
    }

    public static DPObject[] toDPObjectArray(OQWStatisticalDataResponse[] arr) {
        if (arr == null || arr.length <= 0) {
            return null;
        }
        DPObject[] objArr = new DPObject[arr.length];
        int length = arr.length;
        for (int i = 0; i < length; i++) {
            if (arr[i] != null) {
                objArr[i] = arr[i].toDPObject();
            } else {
                objArr[i] = null;
            }
        }
        return objArr;
    }

    /**
     * Keys mix styles: StatusCode and ErrorDescription are capitalized, while tableDataList,
     * shopName and printTitle are lowercase, so readers of this DPObject must use these exact
     * spellings. The list is converted by OQWTableData.toDPObjectArray.
     */
    public DPObject toDPObject() {
        return new DPObject("OQWStatisticalDataResponse").edit().putInt("StatusCode", this.statusCode).putString("ErrorDescription", this.errorDescription).putArray("tableDataList", OQWTableData.toDPObjectArray(this.tableDataList)).putString("shopName", this.shopName).putString("printTitle", this.printTitle).generate();
    }

    public String toJson() {
        return new Gson().toJson(this);
    }
}
