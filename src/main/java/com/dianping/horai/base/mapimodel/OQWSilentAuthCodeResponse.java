/*
 * Wraps an OQWSilentAuthCodeDetail as content together with the statusCode and errorDescription
 * inherited from OQWResponse, and converts the whole response between the archive stream, a
 * Parcel, a DPObject and JSON. decode hands the nested content to OQWSilentAuthCodeDetail.DECODER,
 * writeToParcel nests it with writeParcelable, and toDPObject nests its DPObject, so each form
 * depends on the detail class keeping the matching method. DECODER builds the object for archive
 * type 20436, and CREATOR builds it for Parcels.
 */
package com.dianping.horai.base.mapimodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.Unarchiver;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class OQWSilentAuthCodeResponse extends OQWResponse {
    public static final com.dianping.archive.DecodingFactory<OQWSilentAuthCodeResponse> DECODER = new com.dianping.archive.DecodingFactory<OQWSilentAuthCodeResponse>() {
        public OQWSilentAuthCodeResponse[] createArray(int size) {
            return new OQWSilentAuthCodeResponse[size];
        }

        public OQWSilentAuthCodeResponse createInstance(int type) {
            switch (type) {
                case 20436:
                    return new OQWSilentAuthCodeResponse();
                default:
                    return null;
            }
        }
    };
    public static final Parcelable.Creator<OQWSilentAuthCodeResponse> CREATOR = new Parcelable.Creator<OQWSilentAuthCodeResponse>() {
        public OQWSilentAuthCodeResponse createFromParcel(Parcel parcel) {
            return new OQWSilentAuthCodeResponse(parcel);
        }

        public OQWSilentAuthCodeResponse[] newArray(int size) {
            return new OQWSilentAuthCodeResponse[size];
        }
    };
    @SerializedName("content")
    public OQWSilentAuthCodeDetail content;

    /**
     * The three known hashes cover the inherited status fields and the nested content. Reading
     * stops at the first hash that is zero or negative, and unknown members are skipped so their
     * bytes are not taken for the next hash.
     */
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int i = decoder.readMemberHash16();
            if (i > 0) {
                switch (i) {
                    case 22454:
                        this.content = decoder.readObject(OQWSilentAuthCodeDetail.DECODER);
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
     * Fields go out in a different order from decode. This does no harm because the Parcel
     * constructor dispatches on each tag rather than on position. A null content is written by
     * writeParcelable as a null marker and comes back as null.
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

    public OQWSilentAuthCodeResponse() {
    }

    private OQWSilentAuthCodeResponse(Parcel in) {
        while (true) {
            int readInt = in.readInt();
            switch (readInt) {
                case -1:
                    return;
                case 22454:
                    // readParcelable loads the nested class through the loader it is given, here a
                    // SingleClassLoader built for OQWSilentAuthCodeDetail.
                    this.content = (OQWSilentAuthCodeDetail) in.readParcelable(new SingleClassLoader(OQWSilentAuthCodeDetail.class));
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

    public static DPObject[] toDPObjectArray(OQWSilentAuthCodeResponse[] arr) {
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
     * A null content becomes a null Content entry rather than raising; a present one is converted
     * through its own toDPObject.
     */
    public DPObject toDPObject() {
        return new DPObject("OQWSilentAuthCodeResponse").edit().putInt("StatusCode", this.statusCode).putString("ErrorDescription", this.errorDescription).putObject("Content", this.content == null ? null : this.content.toDPObject()).generate();
    }

    public String toJson() {
        return new Gson().toJson(this);
    }
}
