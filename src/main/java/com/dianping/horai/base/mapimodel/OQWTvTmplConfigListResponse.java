/*
 * Carries a response holding a status code, an error description and an array of OQWTvTmplConfig
 * entries. decode fills it from the archive stream, it moves to and from an Android Parcel, and it
 * is exported as a DPObject or a Gson JSON string. Parcel data is a sequence of int tags, each
 * followed by its value and ended by -1; the private constructor reads what writeToParcel writes,
 * so the tags and value types in both must stay in step.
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

/**
 * 电视模板配置列表响应
 */
public class OQWTvTmplConfigListResponse extends OQWResponse {
    /**
     * <p>Fields:</p>
     * <pre>
     * configList:OQWTvTmplConfig[]
     * </pre>
     */
    public static final DecodingFactory<OQWTvTmplConfigListResponse> DECODER = new DecodingFactory<OQWTvTmplConfigListResponse>() {
        public OQWTvTmplConfigListResponse[] createArray(int size) {
            return (new OQWTvTmplConfigListResponse[size]);
        }

        // Returns an instance only for type code 63633, and null for any other code.
        public OQWTvTmplConfigListResponse createInstance(int type) {
            switch (type) {
                case 63633:
                    return new OQWTvTmplConfigListResponse();

                default:
                    return null;
            }
        }

    };
    public static final Parcelable.Creator<OQWTvTmplConfigListResponse> CREATOR = new Parcelable.Creator<OQWTvTmplConfigListResponse>() {

        public OQWTvTmplConfigListResponse[] newArray(int size) {
            return new OQWTvTmplConfigListResponse[size];
        }

        public OQWTvTmplConfigListResponse createFromParcel(Parcel source) {
            return new OQWTvTmplConfigListResponse(source);
        }

    };
    @SerializedName("configList")
    public OQWTvTmplConfig[] configList;

    public OQWTvTmplConfigListResponse() {
    }

    /**
     * Loops over tag/value pairs until -1; tag 1676 rebuilds the array through
     * OQWTvTmplConfig.CREATOR, matching writeTypedArray in writeToParcel.
     */
    private OQWTvTmplConfigListResponse(Parcel in) {
        while (true) {
            int i = in.readInt();
            if (i == -1) {
                break;
            }
            switch (i) {
                case 141:
                    this.statusCode = in.readInt();
                    break;
                case 1676:
                    this.configList = in.createTypedArray(OQWTvTmplConfig.CREATOR);
                    break;
                case 45472:
                    this.errorDescription = in.readString();
                    break;

            }
        }
    }

    /**
     * Null or zero-length input gives null; null elements stay null at the same index, so an input
     * array of length 3 yields a DPObject array of length 3.
     */
    public static DPObject[] toDPObjectArray(OQWTvTmplConfigListResponse[] array) {
        if ((array == null) || (array.length <= 0)) {
            return null;
        }
        DPObject[] dpObjects = new DPObject[array.length];
        for (int i = 0, len = array.length; i < len; i++) {
            if (array[i] != null) {
                dpObjects[i] = array[i].toDPObject();
            } else {
                dpObjects[i] = null;
            }
        }
        return dpObjects;
    }

    /**
     * Members arrive keyed by readMemberHash16 in any order until a key of zero or less;
     * unrecognised keys are skipped with skipAnyObject so the read position stays correct.
     */
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int i = unarchiver.readMemberHash16();
            if (i <= 0) {
                return;
            }
            switch (i) {
                case 141:
                    this.statusCode = unarchiver.readInt();
                    break;
                case 1676:
                    // The list is read as an array whose elements are built through
                    // OQWTvTmplConfig.DECODER.
                    this.configList = unarchiver.readArray(OQWTvTmplConfig.DECODER);
                    break;
                case 45472:
                    this.errorDescription = unarchiver.readString();
                    break;
                default:
                    unarchiver.skipAnyObject();
                    break;
            }
        }
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(141);
        out.writeInt(this.statusCode);
        out.writeInt(45472);
        out.writeString(this.errorDescription);
        out.writeInt(1676);
        // writeTypedArray writes the array in the form createTypedArray reads back in the
        // constructor, and a null array comes back as null.
        out.writeTypedArray(this.configList, flags);
        out.writeInt(-1);
    }

    public DPObject toDPObject() {
        // The array is converted by OQWTvTmplConfig.toDPObjectArray before it is stored under the
        // configList key.
        return new DPObject("OQWTvTmplConfigListResponse").edit().putInt("StatusCode", statusCode)
                .putString("ErrorDescription", errorDescription).putArray("configList", OQWTvTmplConfig.toDPObjectArray(configList)).generate();
    }

    @Override
    public String toJson() {
        return new Gson().toJson(this);
    }
}
