/*
 * Wraps an OQWCallNoVoiceDetail payload together with the statusCode and errorDescription fields
 * it inherits from OQWResponse. It converts the three between an archive stream, an Android
 * Parcel, a DPObject and JSON. decode and the private Parcel constructor dispatch on the same tags
 * that writeToParcel writes, and the payload is delegated to OQWCallNoVoiceDetail's DECODER,
 * Parcelable support and toDPObject.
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

public class OQWCallNoVoiceResponse extends OQWResponse {
    public static final DecodingFactory<OQWCallNoVoiceResponse> DECODER = new DecodingFactory<OQWCallNoVoiceResponse>() {
        @Override
        public OQWCallNoVoiceResponse[] createArray(int size) {
            return new OQWCallNoVoiceResponse[size];
        }

        @Override
        public OQWCallNoVoiceResponse createInstance(int type) {
            // The factory returns an instance only for this type code and null for any other.
            if (type == 56975) {
                return new OQWCallNoVoiceResponse();
            } else {
                return null;
            }
        }
    };
    public static final Parcelable.Creator<OQWCallNoVoiceResponse> CREATOR = new Parcelable.Creator<OQWCallNoVoiceResponse>() {
        @Override
        public OQWCallNoVoiceResponse createFromParcel(Parcel parcel) {
            return new OQWCallNoVoiceResponse(parcel);
        }
        @Override
        public OQWCallNoVoiceResponse[] newArray(int size) {
            return new OQWCallNoVoiceResponse[size];
        }
    };

    /**
     * <p>object:content</p>
     */
    @SerializedName("content")
    public OQWCallNoVoiceDetail content;

    @Override
    public void decode(Unarchiver u) throws ArchiveException {
        int hash;
        // The loop stops at a tag of zero or less. The inherited status fields and the content are
        // filled by tag, in any order, so a response missing content leaves it null.
        while ((hash = u.readMemberHash16()) > 0) {
           switch (hash) {
                case 141: {
                    // statusCode and errorDescription are not declared here; these two branches
                    // fill the fields inherited from OQWResponse.
                    statusCode = u.readInt();
                    break;
                }
                case 45472: {
                    errorDescription = u.readString();
                    break;
                }
                case 22454: {
                    // The payload is decoded by OQWCallNoVoiceDetail.DECODER, which in turn reads
                    // its nested item array.
                    content = u.readObject(OQWCallNoVoiceDetail.DECODER);
                    break;
                }
                default: {
                    // An unknown member's value is skipped so that decoding continues at the next
                    // tag.
                    u.skipAnyObject();
                    break;
                }
            }
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The inherited fields are written first, then the content, each behind its tag, and -1
        // closes the record for the reader loop.
        out.writeInt(141);
        out.writeInt(statusCode);
        out.writeInt(45472);
        out.writeString(errorDescription);
        out.writeInt(22454);
        // writeParcelable records the payload's class before its data. The private constructor
        // needs a class loader to rebuild it from that record.
        out.writeParcelable(content, flags);
        out.writeInt(-1);
    }

    public OQWCallNoVoiceResponse() {
    }

    private OQWCallNoVoiceResponse(Parcel in) {
        while (true) {
            // Tags are read until the -1 marker, and each value must be read with the type it was
            // written with.
            int m = in.readInt();
            if (m == -1) {
                break;
            }
            switch (m) {
                case 141: {
                    statusCode = in.readInt();
                    break;
                }
                case 45472: {
                    errorDescription = in.readString();
                    break;
                }
                case 22454: {
                    // readParcelable resolves the recorded class through a SingleClassLoader built
                    // for OQWCallNoVoiceDetail.
                    content = in.readParcelable(new SingleClassLoader(OQWCallNoVoiceDetail.class));
                    break;
                }
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static DPObject[] toDPObjectArray(OQWCallNoVoiceResponse[] array) {
        // A null or empty input returns null. Null elements are kept as null at the same index.
        if (array == null || array.length == 0) {
            return null;
        }
        DPObject[] rv = new DPObject[array.length];
        int i = 0;
        for (int len = array.length; i < len; ++i) {
            rv[i] = array[i] != null ? array[i].toDPObject() : null;
        }
        return rv;
    }

    @Override
    public DPObject toDPObject() {
        // The keys start with capitals, and a null content is put as a null object.
        return new DPObject("OQWCallNoVoiceResponse").edit()
                .putInt("StatusCode", statusCode)
                .putString("ErrorDescription", errorDescription)
                .putObject("Content", content == null ? null : content.toDPObject())
                .generate();
    }

    @Override
    public String toJson() {
        // Gson writes both the declared content and the fields inherited from OQWResponse.
        return new Gson().toJson(this);
    }
}
