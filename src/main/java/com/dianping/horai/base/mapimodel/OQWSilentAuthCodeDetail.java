/*
 * Holds one string, requestCode, and moves it between four forms: the archive stream read by
 * decode, an Android Parcel written by writeToParcel and read back by the private constructor, a
 * DPObject built by toDPObject, and Gson JSON from toJson. DECODER supplies the empty instance
 * that decode fills, and CREATOR rebuilds one from a Parcel. The Parcel layout is a run of int
 * tags, each followed by its value and closed by -1, so the writer and reader must agree on every
 * tag.
 */
package com.dianping.horai.base.mapimodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.Unarchiver;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class OQWSilentAuthCodeDetail implements Parcelable, com.dianping.archive.Decoding {
    public static final com.dianping.archive.DecodingFactory<OQWSilentAuthCodeDetail> DECODER = new com.dianping.archive.DecodingFactory<OQWSilentAuthCodeDetail>() {
        public OQWSilentAuthCodeDetail[] createArray(int size) {
            return new OQWSilentAuthCodeDetail[size];
        }

        // Returns an instance only for type id 9926; any other id gives null, which the caller of
        // the factory has to handle.
        public OQWSilentAuthCodeDetail createInstance(int type) {
            switch (type) {
                case 9926:
                    return new OQWSilentAuthCodeDetail();
                default:
                    return null;
            }
        }
    };
    public static final Creator<OQWSilentAuthCodeDetail> CREATOR = new Creator<OQWSilentAuthCodeDetail>() {
        public OQWSilentAuthCodeDetail createFromParcel(Parcel parcel) {
            return new OQWSilentAuthCodeDetail(parcel);
        }

        public OQWSilentAuthCodeDetail[] newArray(int size) {
            return new OQWSilentAuthCodeDetail[size];
        }
    };
    @SerializedName("requestCode")
    public String requestCode;

    /**
     * Reads member hashes until one is zero or negative, which ends this object. A member this
     * class does not know is skipped with skipAnyObject so the stream stays lined up for the next
     * hash.
     */
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int i = decoder.readMemberHash16();
            if (i > 0) {
                switch (i) {
                    case 31506:
                        this.requestCode = decoder.readString();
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
     * The flags argument is not used. The trailing -1 is what stops the loop in the Parcel
     * constructor.
     */
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(31506);
        parcel.writeString(this.requestCode);
        parcel.writeInt(-1);
    }

    public int describeContents() {
        return 0;
    }

    public OQWSilentAuthCodeDetail() {
    }

    private OQWSilentAuthCodeDetail(Parcel in) {
        while (true) {
            int readInt = in.readInt();
            switch (readInt) {
                case -1:
                    return;
                case 31506:
                    this.requestCode = in.readString();
                    break;
                default:
            }
        }
    }

    /**
     * Null or empty input gives null rather than an empty array; null slots stay null, so [a,
     * null] becomes [a's DPObject, null].
     */
    public static DPObject[] toDPObjectArray(OQWSilentAuthCodeDetail[] arr) {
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
        return new DPObject("OQWSilentAuthCodeDetail").edit().putString("RequestCode", this.requestCode).generate();
    }

    public String toJson() {
        return new Gson().toJson(this);
    }
}
