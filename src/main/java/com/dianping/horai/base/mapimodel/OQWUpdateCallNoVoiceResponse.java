/*
 * Carries a response holding a status code, an error description and one nested
 * OQWUpdateCallNoVoiceDetail as content. decode fills it from the archive stream, CREATOR and the
 * private constructor rebuild it from an Android Parcel that writeToParcel produced, and
 * toDPObject and toJson export it. The Parcel form is a list of int tags, each followed by its
 * value and closed by -1, and the nested content is carried as a Parcelable, so its own tag format
 * sits inside this one.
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
 * 叫号语音设置响应
 */
public class OQWUpdateCallNoVoiceResponse extends OQWResponse {
    /**
     * <p>Fields:</p>
     * <pre>
     * content:OQWUpdateCallNoVoiceDetail
     * </pre>
     */
    public static final DecodingFactory<OQWUpdateCallNoVoiceResponse> DECODER = new DecodingFactory<OQWUpdateCallNoVoiceResponse>() {
        public OQWUpdateCallNoVoiceResponse[] createArray(int size) {
            return (new OQWUpdateCallNoVoiceResponse[size]);
        }

        // Only type code 22403 yields an instance; others return null.
        public OQWUpdateCallNoVoiceResponse createInstance(int type) {
            switch (type) {
                case 22403:
                    return new OQWUpdateCallNoVoiceResponse();

                default:
                    return null;
            }
        }

    };
    public static final Parcelable.Creator<OQWUpdateCallNoVoiceResponse> CREATOR = new Parcelable.Creator<OQWUpdateCallNoVoiceResponse>() {

        public OQWUpdateCallNoVoiceResponse[] newArray(int size) {
            return new OQWUpdateCallNoVoiceResponse[size];
        }

        public OQWUpdateCallNoVoiceResponse createFromParcel(Parcel source) {
            return new OQWUpdateCallNoVoiceResponse(source);
        }

    };
    @SerializedName("content")
    public OQWUpdateCallNoVoiceDetail content;

    public OQWUpdateCallNoVoiceResponse() {
    }

    /**
     * Reads tag/value pairs until -1; tag 22454 restores the nested content and tags 141 and 45472
     * restore the inherited status fields.
     */
    private OQWUpdateCallNoVoiceResponse(Parcel in) {
        while (true) {
            int i = in.readInt();
            if (i == -1) {
                break;
            }
            switch (i) {
                case 141:
                    this.statusCode = in.readInt();
                    break;
                case 22454:
                    // The class loader built for OQWUpdateCallNoVoiceDetail lets readParcelable
                    // recreate the content written by writeParcelable in writeToParcel.
                    this.content = in.readParcelable(new SingleClassLoader(OQWUpdateCallNoVoiceDetail.class));
                    break;
                case 45472:
                    this.errorDescription = in.readString();
                    break;

            }
        }
    }

    /**
     * Null or empty input returns null; otherwise each element is converted in place, and null
     * elements stay null.
     */
    public static DPObject[] toDPObjectArray(OQWUpdateCallNoVoiceResponse[] array) {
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
     * Members are read by key until a key of zero or less; a response missing content leaves
     * content null.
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
                case 22454:
                    // The nested content is built through OQWUpdateCallNoVoiceDetail.DECODER.
                    this.content = unarchiver.readObject(OQWUpdateCallNoVoiceDetail.DECODER);
                    break;
                case 45472:
                    this.errorDescription = unarchiver.readString();
                    break;
                default:
                    // Unknown members are skipped so that the remaining members are still read at
                    // the right offsets.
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
        out.writeInt(22454);
        // writeParcelable accepts a null content, and readParcelable in the constructor then gives
        // null back.
        out.writeParcelable(this.content, flags);
        out.writeInt(-1);
    }

    public DPObject toDPObject() {
        // A null content is stored as a null object under the Content key rather than calling
        // toDPObject on it.
        return new DPObject("OQWUpdateCallNoVoiceResponse").edit().putInt("StatusCode", statusCode)
                .putString("ErrorDescription", errorDescription).putObject("Content", content == null ? null : content.toDPObject()).generate();
    }

    @Override
    public String toJson() {
        return new Gson().toJson(this);
    }
}
