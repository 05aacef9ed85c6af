/*
 * Carries four values (a shop id, a firstUse int, a silentLoginToken string and a long
 * tokenExpireTime) and converts them between the archive stream, an Android Parcel, a DPObject and
 * Gson JSON. DECODER creates an empty instance for archive type 14303 that decode then fills
 * member by member, and CREATOR rebuilds one from a Parcel through the private constructor. Both
 * readers dispatch on a per-field code, so the write order need not match the read order. The code
 * and the value type for each field must still agree between writer and reader.
 */
package com.dianping.horai.base.mapimodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.Unarchiver;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class OQWSilentLoginDetail implements Parcelable, com.dianping.archive.Decoding {
    public static final com.dianping.archive.DecodingFactory<OQWSilentLoginDetail> DECODER = new com.dianping.archive.DecodingFactory<OQWSilentLoginDetail>() {
        public OQWSilentLoginDetail[] createArray(int size) {
            return new OQWSilentLoginDetail[size];
        }

        public OQWSilentLoginDetail createInstance(int type) {
            switch (type) {
                case 14303:
                    return new OQWSilentLoginDetail();
                default:
                    return null;
            }
        }
    };
    public static final Creator<OQWSilentLoginDetail> CREATOR = new Creator<OQWSilentLoginDetail>() {
        public OQWSilentLoginDetail createFromParcel(Parcel parcel) {
            return new OQWSilentLoginDetail(parcel);
        }

        public OQWSilentLoginDetail[] newArray(int size) {
            return new OQWSilentLoginDetail[size];
        }
    };
    @SerializedName("dpShopId")
    public int dpShopId;
    @SerializedName("firstUse")
    public int firstUse;
    @SerializedName("silentLoginToken")
    public String silentLoginToken;
    @SerializedName("tokenExpireTime")
    public long tokenExpireTime;

    /**
     * Each member hash selects a field and the reader call for its type: readLong for
     * tokenExpireTime and readInt for the two ints. A wrong reader would throw the stream out of
     * step. A hash that is zero or negative ends the object, and fields missing from the stream
     * keep their Java defaults of 0 or null.
     */
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int i = decoder.readMemberHash16();
            if (i > 0) {
                switch (i) {
                    case 5865:
                        this.silentLoginToken = decoder.readString();
                        break;
                    case 17348:
                        this.firstUse = decoder.readInt();
                        break;
                    case 25372:
                        this.tokenExpireTime = decoder.readLong();
                        break;
                    case 37476:
                        this.dpShopId = decoder.readInt();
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
     * Writes four tag and value pairs and then -1. For example, token "t" with expiry 5 produces
     * 25372, 5L, 5865, "t", then the firstUse and dpShopId pairs, then -1.
     */
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(25372);
        parcel.writeLong(this.tokenExpireTime);
        parcel.writeInt(5865);
        parcel.writeString(this.silentLoginToken);
        parcel.writeInt(17348);
        parcel.writeInt(this.firstUse);
        parcel.writeInt(37476);
        parcel.writeInt(this.dpShopId);
        parcel.writeInt(-1);
    }

    public int describeContents() {
        return 0;
    }

    public OQWSilentLoginDetail() {
    }

    /**
     * An unmatched tag reads only the tag itself and moves on, so a new field has to be added here
     * with the same code and value type that writeToParcel uses.
     */
    private OQWSilentLoginDetail(Parcel in) {
        while (true) {
            int readInt = in.readInt();
            switch (readInt) {
                case -1:
                    return;
                case 5865:
                    this.silentLoginToken = in.readString();
                    break;
                case 17348:
                    this.firstUse = in.readInt();
                    break;
                case 25372:
                    this.tokenExpireTime = in.readLong();
                    break;
                case 37476:
                    this.dpShopId = in.readInt();
                    break;
                default:
            }
        }
    }

    /**
     * Null or zero-length input returns null rather than an empty array. Otherwise the result has
     * the same length, with null slots kept null.
     */
    public static DPObject[] toDPObjectArray(OQWSilentLoginDetail[] arr) {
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

    public DPObject toDPObject() {
        return new DPObject("OQWSilentLoginDetail").edit().putLong("TokenExpireTime", this.tokenExpireTime).putString("SilentLoginToken", this.silentLoginToken).putInt("FirstUse", this.firstUse).putInt("DpShopId", this.dpShopId).generate();
    }

    public String toJson() {
        return new Gson().toJson(this);
    }
}
