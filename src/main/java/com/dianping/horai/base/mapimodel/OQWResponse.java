/*
 * Holds the status code and error description that the response types in this package share. It
 * converts them among the archive format, Android Parcels, DPObject and Gson JSON. Subclasses add
 * fields and reuse keys 141 and 45472 for these two values. decode, writeToParcel and the Parcel
 * constructor must use the same keys.
 */
package com.dianping.horai.base.mapimodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class OQWResponse implements Parcelable, Decoding {

    /**
     * createInstance answers only type 46773 and returns null for any other type.
     */
    public static final DecodingFactory<OQWResponse> DECODER = new DecodingFactory<OQWResponse>() {

        public OQWResponse[] createArray(int size) {
            return (new OQWResponse[size]);
        }


        public OQWResponse createInstance(int type) {
            switch (type) {
                case 46773:
                    return new OQWResponse();
            }
            return null;
        }

    };
    public static final Creator<OQWResponse> CREATOR = new Creator<OQWResponse>() {

        public OQWResponse createFromParcel(Parcel source) {
            return new OQWResponse(source);
        }

        public OQWResponse[] newArray(int size) {
            return (new OQWResponse[size]);
        }

    };
    /**
     * Public, so subclass decoders and Parcel constructors assign these fields directly.
     */
    @SerializedName("errorDescription")
    public String errorDescription;
    @SerializedName("statusCode")
    public int statusCode;
    
    
    /**
     * Reads keys until readMemberHash16 returns zero or less. Unknown keys have their values
     * skipped, so extra members in the stream leave both fields as they were.
     */
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int m = decoder.readMemberHash16();
            if (m <= 0) {
                break;
            }
            switch (m) {
                case 141:
                    this.statusCode = decoder.readInt();
                    break;
                case 45472:
                    this.errorDescription = decoder.readString();
                    break;
                default:
                    decoder.skipAnyObject();
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes key 141 with the code, then key 45472 with the description, then the -1 end marker.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(141);
        dest.writeInt(this.statusCode);
        dest.writeInt(45472);
        dest.writeString(this.errorDescription);
        dest.writeInt(-1);
    }

    public OQWResponse() {
    }

    /**
     * Private, so subclasses cannot call it and instead read these two keys again in their own
     * Parcel constructors.
     */
    private OQWResponse(Parcel in) {
        while (true) {
            int m = in.readInt();
            if (m == -1) {
                break;
            }
            switch (m) {
                case 141:
                    this.statusCode = in.readInt();
                    break;
                case 45472:
                    this.errorDescription = in.readString();
                    break;
            }
        }
    }
    /**
     * Null or empty input gives null. Each non-null element is converted in place, and null
     * elements stay null.
     */
    public static DPObject[] toDPObjectArray(OQWResponse[] array) {
        if (array == null || array.length <= 0) {
            return null;
        }
        DPObject[] objArray = new DPObject[array.length];
        int size = array.length;
        for (int i = 0; i < size; i++) {
            if (array[i] != null) {
                objArray[i] = array[i].toDPObject();
            } else {
                objArray[i] = null;
            }
        }
        return objArray;
    }
    /**
     * DPObject keys are capitalized and differ from the JSON names.
     */
    public DPObject toDPObject() {
        return new DPObject("OQWResponse")
                .edit()
                .putInt("StatusCode", this.statusCode)
                .putString("ErrorDescription", this.errorDescription)
                .generate();
    }


    public String toJson() {
        final Gson gson = new Gson();
        return gson.toJson(this);
    }

}
