/*
 * Carries a single long sysTimestamp beside the statusCode and errorDescription inherited from
 * OQWResponse, and converts the response between the archive stream, an Android Parcel, a DPObject
 * and Gson JSON. DECODER creates an instance for archive type 61502, which decode fills. CREATOR
 * rebuilds one from a Parcel through the private constructor, which reads the tagged values
 * writeToParcel wrote until the -1 end tag.
 */
package com.dianping.horai.base.mapimodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.Unarchiver;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class OQWSysTimeResponse extends OQWResponse {
    public static final com.dianping.archive.DecodingFactory<OQWSysTimeResponse> DECODER = new com.dianping.archive.DecodingFactory<OQWSysTimeResponse>() {
        public OQWSysTimeResponse[] createArray(int size) {
            return new OQWSysTimeResponse[size];
        }

        public OQWSysTimeResponse createInstance(int type) {
            switch (type) {
                case 61502:
                    return new OQWSysTimeResponse();
                default:
                    return null;
            }
        }
    };
    public static final Parcelable.Creator<OQWSysTimeResponse> CREATOR = new Parcelable.Creator<OQWSysTimeResponse>() {
        public OQWSysTimeResponse createFromParcel(Parcel parcel) {
            return new OQWSysTimeResponse(parcel);
        }

        public OQWSysTimeResponse[] newArray(int size) {
            return new OQWSysTimeResponse[size];
        }
    };
    @SerializedName("sysTimestamp")
    public long sysTimestamp;

    /**
     * sysTimestamp must be read with readLong to take its full width. A stream without its hash
     * leaves it at 0, which a caller cannot tell apart from a real zero.
     */
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int i = decoder.readMemberHash16();
            if (i > 0) {
                switch (i) {
                    case 60503:
                        this.sysTimestamp = decoder.readLong();
                        break;
                    case 141:
                        this.statusCode = decoder.readInt();
                        break;
                    case 45472:
                        this.errorDescription = decoder.readString();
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
     * Output is 141, statusCode, 45472, errorDescription, 60503, sysTimestamp as a long, then -1.
     * The constructor must read the long with readLong, or every later tag is misread.
     */
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(141);
        parcel.writeInt(this.statusCode);
        parcel.writeInt(45472);
        parcel.writeString(this.errorDescription);
        parcel.writeInt(60503);
        parcel.writeLong(this.sysTimestamp);
        parcel.writeInt(-1);
    }

    public int describeContents() {
        return 0;
    }

    public OQWSysTimeResponse() {
    }

    /**
     * Loops until the -1 tag, assigning each known field by its tag. Fields that are not present
     * keep their defaults.
     */
    private OQWSysTimeResponse(Parcel in) {
        while (true) {
            int readInt = in.readInt();
            switch (readInt) {
                case -1:
                    return;
                case 60503:
                    this.sysTimestamp = in.readLong();
                    break;
                case 141:
                    this.statusCode = in.readInt();
                    break;
                case 45472:
                    this.errorDescription = in.readString();
                    break;
                default:
            }
        }
    }

    /**
     * Null and empty arrays both map to null; each non-null element is converted on its own, and
     * null elements stay null.
     */
    public static DPObject[] toDPObjectArray(OQWSysTimeResponse[] arr) {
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
     * The timestamp key is lowercase sysTimestamp, while the two status keys are capitalized.
     */
    public DPObject toDPObject() {
        return new DPObject("OQWSysTimeResponse").edit().putInt("StatusCode", this.statusCode).putString("ErrorDescription", this.errorDescription).putLong("sysTimestamp", this.sysTimestamp).generate();
    }

    public String toJson() {
        return new Gson().toJson(this);
    }
}
