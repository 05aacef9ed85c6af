/*
 * Response that carries a status code and error description, both assigned here but declared in
 * OQWResponse, together with an array of OQWQrcode. Every conversion passes the nested array on to
 * OQWQrcode. decode uses its DECODER, the Parcel pair uses its CREATOR as a typed array, and
 * toDPObject uses its toDPObjectArray. The Parcel format is tag/value pairs ended by -1, read back
 * in any order.
 */
package com.dianping.horai.mapimodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * 生成二维码结果
 *
 */
public class OQWGenerateQrcodeResponse extends OQWResponse {
    public static final DecodingFactory<OQWGenerateQrcodeResponse> DECODER = new DecodingFactory<OQWGenerateQrcodeResponse>() {
        @Override
        public OQWGenerateQrcodeResponse[] createArray(int size) {
            return new OQWGenerateQrcodeResponse[size];
        }

        @Override
        public OQWGenerateQrcodeResponse createInstance(int type) {
            // Only type 45517 creates an instance; any other type yields null.
            return type == 45517 ? new OQWGenerateQrcodeResponse() : null;
        }
    };

    /**
     * 二维码结构
     *
     */
    @SerializedName("qrCode")
    public OQWQrcode[] qrCode;

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<OQWGenerateQrcodeResponse> CREATOR = new Parcelable.Creator<OQWGenerateQrcodeResponse>() {
        @Override
        public OQWGenerateQrcodeResponse createFromParcel(Parcel in) {
            return new OQWGenerateQrcodeResponse(in);
        }

        @Override
        public OQWGenerateQrcodeResponse[] newArray(int i) {
            return new OQWGenerateQrcodeResponse[i];
        }
    };

    @Override
    public void decode(Unarchiver u) throws ArchiveException {
        int member;
        while ((member = u.readMemberHash16()) > 0) {
            switch (member) {
                // Tags 141 and 45472 fill the inherited status fields; the other response class in
                // this package reads them under the same tags.
                case 141:
                    statusCode = u.readInt();
                    break;
                case 45472:
                    errorDescription = u.readString();
                    break;
                case 45905:
                    // readArray builds the array element by element through OQWQrcode's factory.
                    qrCode = u.readArray(OQWQrcode.DECODER);
                    break;
                default:
                    u.skipAnyObject();
                    break;
            }
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(141);
        parcel.writeInt(statusCode);
        parcel.writeInt(45472);
        parcel.writeString(errorDescription);
        parcel.writeInt(45905);
        // writeTypedArray writes the array's length and then each element, and createTypedArray
        // with OQWQrcode.CREATOR reads it back. A null array is written as length -1 and comes
        // back as null.
        parcel.writeTypedArray(qrCode, flags);
        // End marker; the constructor loop stops on it.
        parcel.writeInt(-1);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public OQWGenerateQrcodeResponse() {
    }

    private OQWGenerateQrcodeResponse(Parcel in) {
        int member;

        // Dispatches on each tag until -1, so the three fields may arrive in any order.
        while ((member = in.readInt()) != -1) {
            switch (member) {
                case 141:
                    statusCode = in.readInt();
                    break;
                case 45472:
                    errorDescription = in.readString();
                    break;
                case 45905:
                    qrCode = in.createTypedArray(OQWQrcode.CREATOR);
                    break;
            }
        }
    }

    public static DPObject[] toDPObjectArray(OQWGenerateQrcodeResponse[] array) {
        // Null or empty input returns null; a null element stays null at the same index.
        if (array == null || array.length <= 0)
            return null;
        DPObject[] result = new DPObject[array.length];
        for (int i = 0, length = array.length; i < length; i++) {
            if (array[i] != null)
                result[i] = array[i].toDPObject();
            else
                result[i] = null;
        }
        return result;
    }

    public DPObject toDPObject() {
        // These DPObject keys are capitalised (StatusCode, ErrorDescription, QrCode), unlike the
        // JSON names, so readers must use exactly these spellings.
        return new DPObject("OQWGenerateQrcodeResponse").edit()
                .putInt("StatusCode", statusCode)
                .putString("ErrorDescription", errorDescription)
                .putArray("QrCode", OQWQrcode.toDPObjectArray(qrCode))
                .generate();
    }

    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
