/*
 * Pairs an OQWSilentLoginDetail content with the statusCode and errorDescription inherited from
 * OQWResponse, and converts the response between the archive stream, a Parcel, a DPObject and Gson
 * JSON. DECODER yields an instance for archive type 34627, and decode then fills it, passing the
 * nested content to OQWSilentLoginDetail.DECODER. The Parcel form is tagged values ended by -1,
 * with content nested through writeParcelable and read back with readParcelable, so the detail
 * class's own Parcel format travels inside this one.
 */
package com.dianping.horai.base.mapimodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.Unarchiver;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class OQWSilentLoginResponse extends OQWResponse {
    public static final com.dianping.archive.DecodingFactory<OQWSilentLoginResponse> DECODER = new com.dianping.archive.DecodingFactory<OQWSilentLoginResponse>() {
        public OQWSilentLoginResponse[] createArray(int size) {
            return new OQWSilentLoginResponse[size];
        }

        public OQWSilentLoginResponse createInstance(int type) {
            switch (type) {
                case 34627:
                    return new OQWSilentLoginResponse();
                default:
                    return null;
            }
        }
    };
    public static final Parcelable.Creator<OQWSilentLoginResponse> CREATOR = new Parcelable.Creator<OQWSilentLoginResponse>() {
        public OQWSilentLoginResponse createFromParcel(Parcel parcel) {
            return new OQWSilentLoginResponse(parcel);
        }

        public OQWSilentLoginResponse[] newArray(int size) {
            return new OQWSilentLoginResponse[size];
        }
    };
    @SerializedName("content")
    public OQWSilentLoginDetail content;

    /**
     * Hash 22454 hands the nested object to the detail decoder, which reads its own members up to
     * its own end marker before control returns here for the next hash. Unknown members are
     * skipped.
     */
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int i = decoder.readMemberHash16();
            if (i > 0) {
                switch (i) {
                    case 22454:
                        this.content = decoder.readObject(OQWSilentLoginDetail.DECODER);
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
     * statusCode is written before errorDescription and content, but the reader accepts any order.
     * The final -1 is required, or the constructor keeps reading tags past the object.
     */
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(141);
        parcel.writeInt(this.statusCode);
        parcel.writeInt(45472);
        parcel.writeString(this.errorDescription);
        parcel.writeInt(22454);
        parcel.writeParcelable(this.content, i);
        parcel.writeInt(-1);
    }

    public int describeContents() {
        return 0;
    }

    public OQWSilentLoginResponse() {
    }

    private OQWSilentLoginResponse(Parcel in) {
        while (true) {
            int readInt = in.readInt();
            switch (readInt) {
                case -1:
                    return;
                case 22454:
                    // The cast is needed because readParcelable returns the type the loader
                    // resolved; a null written for content reads back as null.
                    this.content = (OQWSilentLoginDetail) in.readParcelable(new SingleClassLoader(OQWSilentLoginDetail.class));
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
     * Returns null for a null or zero-length array, so callers cannot count on getting an empty
     * array back.
     */
    public static DPObject[] toDPObjectArray(OQWSilentLoginResponse[] arr) {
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
        return new DPObject("OQWSilentLoginResponse").edit().putInt("StatusCode", this.statusCode).putString("ErrorDescription", this.errorDescription).putObject("Content", this.content == null ? null : this.content.toDPObject()).generate();
    }

    public String toJson() {
        return new Gson().toJson(this);
    }
}
