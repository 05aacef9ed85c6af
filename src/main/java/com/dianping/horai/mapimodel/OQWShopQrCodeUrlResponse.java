/*
 * Carries a QR code URL string alongside an inherited status code and error description, and
 * converts the response between an Unarchiver stream, an Android Parcel, a DPObject and JSON. The
 * decoder and the Parcel constructor both read keyed members until a terminator, so order doesn't
 * matter. Every member is a primitive or a String, so no nested decoder or class loader is
 * involved.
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

public class OQWShopQrCodeUrlResponse extends OQWResponse {
    /**
     * Instances are created only for type code 45434; other codes give null.
     */
    public static final DecodingFactory<OQWShopQrCodeUrlResponse> DECODER = new DecodingFactory<OQWShopQrCodeUrlResponse>() {
        public OQWShopQrCodeUrlResponse[] createArray(int size) {
            return new OQWShopQrCodeUrlResponse[size];
        }

        public OQWShopQrCodeUrlResponse createInstance(int type) {
            return (type == 45434) ? new OQWShopQrCodeUrlResponse() : null;
        }
    };
    public static final Parcelable.Creator<OQWShopQrCodeUrlResponse> CREATOR = new Parcelable.Creator<OQWShopQrCodeUrlResponse>() {
        public OQWShopQrCodeUrlResponse createFromParcel(Parcel in) {

            return new OQWShopQrCodeUrlResponse(in);
        }

        public OQWShopQrCodeUrlResponse[] newArray(int size) {
            return new OQWShopQrCodeUrlResponse[size];
        }

    };

    @SerializedName("qrCodeUrl")
    public String qrCodeUrl;

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {

        // Any key at or below zero stops decoding; unhandled keys are passed to skipAnyObject.
        while (true) {
            int key = decoder.readMemberHash16();
            if (key > 0) {
                switch (key) {

                    case 10633:
                        // qrCodeUrl is kept exactly as read; if the member is absent it stays
                        // null.
                        this.qrCodeUrl = decoder.readString();
                        break;
                    case 141:
                        this.statusCode = decoder.readInt();
                        break;
                    case 45472:
                        this.errorDescription = decoder.readString();
                        break;
                    default:
                        decoder.skipAnyObject();
                        break;
                }
            } else {
                return;
            }
        }

    }

    @Override
    public void writeToParcel(Parcel out, int flags) {


        // Each field is written as its key, then its value, the same pairs the Parcel constructor
        // matches.
        out.writeInt(141);
        out.writeInt(this.statusCode);

        out.writeInt(45472);
        out.writeString(this.errorDescription);

        out.writeInt(10633);
        out.writeString(this.qrCodeUrl);
        // -1 terminates the record for the constructor's loop.
        out.writeInt(-1);


    }

    @Override
    public int describeContents() {
        return 0;
    }

    public OQWShopQrCodeUrlResponse() {
    }

    private OQWShopQrCodeUrlResponse(Parcel in) {

        while (true) {
            int key = in.readInt();
            if (key != -1) {
                switch (key) {
                    case 10633:
                        // Parcel strings keep null, so a missing URL round-trips as null.
                        qrCodeUrl = in.readString();
                        break;
                    case 141:
                        statusCode = in.readInt();
                        break;
                    case 45472:
                        errorDescription = in.readString();
                        break;
                    default:
                        break;
                }
            } else {
                return;
            }
        }

    }

    public static DPObject[] toDPObjectArray(OQWShopQrCodeUrlResponse[] array) {

        // Null or empty input returns null; a non-null array keeps its length, and null elements
        // stay null.
        if (array != null && array.length > 0) {
            DPObject[] dpobjectArray = new DPObject[array.length];
            for (int i = 0, len = array.length; i < len; i++) {
                if (array[i] != null) {

                    dpobjectArray[i] = array[i].toDPObject();

                } else {
                    dpobjectArray[i] = null;
                }
            }
            return dpobjectArray;

        }
        return null;

    }

    public DPObject toDPObject() {

        // All three fields are flat values under capitalised keys, so nothing is nested in the
        // DPObject.
        return new DPObject("OQWShopQrCodeUrlResponse").edit()
                .putInt("StatusCode", statusCode)
                .putString("ErrorDescription", errorDescription)
                .putString("QrCodeUrl", qrCodeUrl)
                .generate();

    }

    public String toJson() {

        // Gson outputs qrCodeUrl under its annotated name, along with the inherited status fields.
        Gson gson = new Gson();
        String json = gson.toJson(this);
        return json;

    }
}
