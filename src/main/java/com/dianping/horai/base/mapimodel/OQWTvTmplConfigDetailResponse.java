/*
 * Carries a response holding a status code, an error description and one nested
 * OQWTvTmplConfigDetail. It converts that data between four forms: decode fills it from the
 * archive stream through DECODER, CREATOR and the private constructor rebuild it from an Android
 * Parcel, writeToParcel writes it back, and it is exported as a DPObject or a Gson JSON string.
 * The Parcel form is a run of int tags, each followed by its value and closed by -1, so
 * writeToParcel and the Parcel constructor must agree on every tag and value type.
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
 * 电视模板配置详情响应
 */
public class OQWTvTmplConfigDetailResponse extends OQWResponse {
    /**
     * <p>Fields:</p>
     * <pre>
     * detail:OQWTvTmplConfigDetail
     * </pre>
     */
    public static final DecodingFactory<OQWTvTmplConfigDetailResponse> DECODER = new DecodingFactory<OQWTvTmplConfigDetailResponse>() {
        public OQWTvTmplConfigDetailResponse[] createArray(int size) {
            return (new OQWTvTmplConfigDetailResponse[size]);
        }

        // Only type code 10555 yields an instance; any other code returns null, so a caller gets
        // no object for an unexpected type.
        public OQWTvTmplConfigDetailResponse createInstance(int type) {
            switch (type) {
                case 10555:
                    return new OQWTvTmplConfigDetailResponse();

                default:
                    return null;
            }
        }

    };
    public static final Parcelable.Creator<OQWTvTmplConfigDetailResponse> CREATOR = new Parcelable.Creator<OQWTvTmplConfigDetailResponse>() {

        public OQWTvTmplConfigDetailResponse[] newArray(int size) {
            return new OQWTvTmplConfigDetailResponse[size];
        }

        public OQWTvTmplConfigDetailResponse createFromParcel(Parcel source) {
            return new OQWTvTmplConfigDetailResponse(source);
        }

    };
    @SerializedName("detail")
    public OQWTvTmplConfigDetail detail;

    public OQWTvTmplConfigDetailResponse() {
    }

    /**
     * Reads tag/value pairs until the -1 marker; tags are matched by value, so the order
     * writeToParcel uses (141, 45472, 43067) does not matter, but each tag's value type must match
     * what was written.
     */
    private OQWTvTmplConfigDetailResponse(Parcel in) {
        while (true) {
            int i = in.readInt();
            if (i == -1) {
                break;
            }
            switch (i) {
                case 141:
                    this.statusCode = in.readInt();
                    break;
                case 43067:
                    // The nested detail is read back with the class loader built for
                    // OQWTvTmplConfigDetail, pairing with writeParcelable in writeToParcel.
                    this.detail = in.readParcelable(new SingleClassLoader(OQWTvTmplConfigDetail.class));
                    break;
                case 45472:
                    this.errorDescription = in.readString();
                    break;

            }
        }
    }

    /**
     * A null or zero-length input returns null rather than an empty array; otherwise slots map one
     * to one, so {a, null} becomes {a.toDPObject(), null}.
     */
    public static DPObject[] toDPObjectArray(OQWTvTmplConfigDetailResponse[] array) {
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

    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            // A key of zero or less ends the member list, and the method returns with whatever
            // fields were seen; fields not seen keep their current values.
            int i = unarchiver.readMemberHash16();
            if (i <= 0) {
                return;
            }
            switch (i) {
                case 141:
                    this.statusCode = unarchiver.readInt();
                    break;
                case 43067:
                    this.detail = unarchiver.readObject(OQWTvTmplConfigDetail.DECODER);
                    break;
                case 45472:
                    this.errorDescription = unarchiver.readString();
                    break;
                default:
                    // Unknown members are skipped whole so the stream stays aligned for the
                    // members after them.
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
        out.writeInt(43067);
        out.writeParcelable(this.detail, flags);
        // The -1 terminator is what stops the read loop in the Parcel constructor.
        out.writeInt(-1);
    }

    /**
     * A null detail is stored as a null object instead of calling toDPObject on it.
     */
    public DPObject toDPObject() {
        return new DPObject("OQWTvTmplConfigDetailResponse").edit().putInt("StatusCode", statusCode)
                .putString("ErrorDescription", errorDescription).putObject("detail", detail == null ? null : detail.toDPObject()).generate();
    }

    @Override
    public String toJson() {
        return new Gson().toJson(this);
    }
}
