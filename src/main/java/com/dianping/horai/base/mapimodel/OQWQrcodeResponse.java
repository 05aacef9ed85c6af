/*
 * Carries a response holding a QR code image address in qrCodeUrl, next to the inherited
 * statusCode and errorDescription. It is filled either from the archive format by decode or from a
 * Parcel by the private constructor, and it is written back out by writeToParcel, toDPObject or
 * toJson. In both binary forms every field follows an int tag and is assigned by that tag. The
 * Parcel stream ends with -1, while archive reading ends at a tag of zero or less.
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
 * 二维码图片
 */

public class OQWQrcodeResponse extends OQWResponse {

    /**
     * The archive reader gets a new object only when the type is 45763; for any other type
     * createInstance returns null.
     */
    public static final DecodingFactory<OQWQrcodeResponse> DECODER = new DecodingFactory<OQWQrcodeResponse>() {
        @Override
        public OQWQrcodeResponse[] createArray(int size) {
            return (new OQWQrcodeResponse[size]);
        }

        @Override
        public OQWQrcodeResponse createInstance(int type) {
            if (type == 45763) {
                return new OQWQrcodeResponse();
            } else {
                return null;
            }
        }

    };
    /**
     * Uses the private Parcel constructor, so the two must agree with writeToParcel on tags.
     */
    public static final Parcelable.Creator<OQWQrcodeResponse> CREATOR = new Parcelable.Creator<OQWQrcodeResponse>() {

        @Override
        public OQWQrcodeResponse createFromParcel(Parcel in) {
            return new OQWQrcodeResponse(in);
        }

        @Override
        public OQWQrcodeResponse[] newArray(int size) {
            return new OQWQrcodeResponse[size];
        }

    };
    @SerializedName("qrCodeUrl")
    public String qrCodeUrl;

    /**
     * 141 reads statusCode, 45472 reads errorDescription and 10633 reads qrCodeUrl, each as the
     * matching primitive or string. Unknown members are skipped with skipAnyObject so the stream
     * stays aligned, and the loop stops on a tag of zero or less.
     */
    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int memberId = decoder.readMemberHash16();
            if (memberId <= 0) {
                break;
            }
            if (memberId != 10633) {
                if (memberId != 45472) {
                    if (memberId != 141) {
                        decoder.skipAnyObject();
                    } else {
                        statusCode = decoder.readInt();
                    }
                } else {
                    errorDescription = decoder.readString();
                }
            } else {
                qrCodeUrl = decoder.readString();
            }
        }
    }

    // 打包成parcel
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The order is status, error and then url, each behind its tag, closed by -1. A null
        // errorDescription or qrCodeUrl round-trips as null.
        out.writeInt(141);
        out.writeInt(statusCode);
        out.writeInt(45472);
        out.writeString(errorDescription);
        out.writeInt(10633);
        out.writeString(qrCodeUrl);
        out.writeInt(-1);
    }

    public OQWQrcodeResponse() {
    }

    /**
     * Dispatches on each tag int until -1. A tag outside the three known ones is passed over, and
     * the next int is read as a tag.
     */
    private OQWQrcodeResponse(Parcel in) {
        while (true) {
            int memberId = in.readInt();
            if (memberId == -1) {
                break;
            }
            if (memberId != 10633) {
                if (memberId != 45472) {
                    if (memberId != 141) {
                        continue;
                    } else {
                        statusCode = in.readInt();
                    }
                } else {
                    errorDescription = in.readString();
                }
            } else {
                qrCodeUrl = in.readString();
            }
        }
    }

    /**
     * A null or empty input gives null rather than an empty array. Null elements map to null; for
     * example, [a, b] gives [a.toDPObject(), b.toDPObject()].
     */
    public static DPObject[] toDPObjectArray(OQWQrcodeResponse[] array) {
        if (array != null && array.length > 0) {
            DPObject[] dpArray = new DPObject[array.length];
            int i = 0;
            int length = array.length;
            while (i < length) {
                if (array[i] != null) {
                    dpArray[i] = array[i].toDPObject();
                } else {
                    dpArray[i] = null;
                }
                ++i;
            }
            return dpArray;
        }
        return null;
    }

    /**
     * Stores StatusCode, ErrorDescription and QrCodeUrl under capitalised keys.
     */
    @Override
    public DPObject toDPObject() {
        return new DPObject("OQWQrcodeResponse")
                .edit()
                .putInt("StatusCode", statusCode)
                .putString("ErrorDescription", errorDescription)
                .putString("QrCodeUrl", qrCodeUrl)
                .generate();
    }

    /**
     * JSON carries the public and inherited fields under their SerializedName names. The static
     * DECODER and CREATOR are not serialised.
     */
    @Override
    public String toJson() {
        return new Gson().toJson(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
