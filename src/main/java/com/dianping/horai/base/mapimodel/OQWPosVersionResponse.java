/*
 * Wraps an OQWPosVersion object together with the status code and error description inherited from
 * OQWResponse. It converts the whole between an Unarchiver stream, an Android Parcel, a DPObject
 * and Gson JSON. Each conversion of versionMsg is handed to OQWPosVersion's DECODER, its parcel
 * form or its toDPObject. Both readers take keyed values in any order until a stop marker.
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

public class OQWPosVersionResponse extends OQWResponse {

    /**
     * Only type 13269 creates an instance; other types return null.
     */
    public static final DecodingFactory<OQWPosVersionResponse> DECODER = new DecodingFactory<OQWPosVersionResponse>() {
        @Override
        public OQWPosVersionResponse[] createArray(int size) {
            return new OQWPosVersionResponse[size];
        }

        @Override
        public OQWPosVersionResponse createInstance(int type) {
            switch (type) {
                case 13269:
                    return new OQWPosVersionResponse();
                default:
                    return null;
            }
        }
    };

    public static final Parcelable.Creator<OQWPosVersionResponse> CREATOR = new Parcelable.Creator<OQWPosVersionResponse>() {
        @Override
        public OQWPosVersionResponse createFromParcel(Parcel source) {
            return new OQWPosVersionResponse(source);
        }

        @Override
        public OQWPosVersionResponse[] newArray(int size) {
            return new OQWPosVersionResponse[size];
        }
    };

    @SerializedName("versionMsg")
    public OQWPosVersion versionMsg;

    @Override
    public void decode(Unarchiver archiver) throws ArchiveException {
        while (true) {
            int member = archiver.readMemberHash16();
            if (member <= 0) {
                break;
            }
            switch (member) {
                case 53619:
                    // readObject decodes the nested value with OQWPosVersion.DECODER; a stream
                    // without key 53619 leaves versionMsg null.
                    versionMsg = archiver.readObject(OQWPosVersion.DECODER);
                    break;
                case 141:
                    statusCode = archiver.readInt();
                    break;
                case 45472:
                    errorDescription = archiver.readString();
                    break;
                // Unrecognised keys have their values skipped to keep the stream aligned on the
                // next key.
                default:
                    archiver.skipAnyObject();
                    break;
            }
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(141);
        out.writeInt(statusCode);

        out.writeInt(45472);
        out.writeString(errorDescription);

        out.writeInt(53619);
        // writeParcelable stores the class name with the data, and it writes a null versionMsg so
        // that readParcelable returns null.
        out.writeParcelable(versionMsg, flags);

        // The Parcel constructor keeps reading pairs until it meets this -1.
        out.writeInt(-1);
    }

    public OQWPosVersionResponse() { }

    private OQWPosVersionResponse(Parcel in) {
        while (true) {
            int member = in.readInt();
            if (member == -1) {
                break;
            }
            switch (member) {
                case 53619:
                    // The stored class name is resolved through a SingleClassLoader built for
                    // OQWPosVersion.
                    versionMsg = in.readParcelable(new SingleClassLoader(OQWPosVersion.class));
                    break;
                case 141:
                    statusCode = in.readInt();
                    break;
                case 45472:
                    errorDescription = in.readString();
                    break;
            }
        }
    }

    /**
     * Null or empty input returns null; otherwise the result matches the input length, and null
     * entries stay null.
     */
    public static DPObject[] toDPObjectArray(OQWPosVersionResponse[] base) {
        if (base == null || base.length == 0) {
            return null;
        }
        DPObject[] result = new DPObject[base.length];
        for (int i = 0; i < result.length; i++) {
            if (base[i] != null) {
                result[i] = base[i].toDPObject();
            } else {
                result[i] = null;
            }
        }
        return result;
    }

    public DPObject toDPObject() {
        // versionMsg is converted only when it is non-null, so an absent version is stored under
        // "VersionMsg" as null.
        return new DPObject("OQWPosVersionResponse")
                .edit()
                .putInt("StatusCode", statusCode)
                .putString("ErrorDescription", errorDescription)
                .putObject("VersionMsg", versionMsg == null ? null : versionMsg.toDPObject())
                .generate();
    }

    /**
     * Gson includes the fields inherited from OQWResponse along with versionMsg, nests the
     * OQWPosVersion as a JSON object under "versionMsg", and omits nulls by default.
     */
    public String toJson() {
        return new Gson().toJson(this);
    }

    public int describeContents() {
        return 0;
    }
}
