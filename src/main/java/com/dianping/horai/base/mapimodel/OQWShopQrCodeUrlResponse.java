/*
 * Holds a shop QR code URL reply together with the inherited status code and error description,
 * and moves it between four forms. decode fills the fields from an Unarchiver stream,
 * writeToParcel and the private Parcel constructor round-trip the same three fields as tag-value
 * pairs ending in -1, toDPObject builds a DPObject, and toJson uses Gson on the public fields. The
 * archive member tags and the parcel tags are the same integers, so a tag changed in one method
 * must also change in its counterpart.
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

public class OQWShopQrCodeUrlResponse extends OQWResponse {
    public static final Parcelable.Creator<OQWShopQrCodeUrlResponse> CREATOR = new Parcelable.Creator<OQWShopQrCodeUrlResponse>() {
        public OQWShopQrCodeUrlResponse createFromParcel(Parcel in) {
            return new OQWShopQrCodeUrlResponse(in);
        }

        public OQWShopQrCodeUrlResponse[] newArray(int size) {
            return new OQWShopQrCodeUrlResponse[size];
        }
    };
    public static final DecodingFactory<OQWShopQrCodeUrlResponse> DECODER = new DecodingFactory<OQWShopQrCodeUrlResponse>() {
        public OQWShopQrCodeUrlResponse[] createArray(int size) {
            return new OQWShopQrCodeUrlResponse[size];
        }

        // Only archive type 45434 yields an instance; any other type returns null, so a caller
        // using this factory gets null on a type mismatch.
        public OQWShopQrCodeUrlResponse createInstance(int type) {
            if (type == 45434) {
                return new OQWShopQrCodeUrlResponse();
            }
            return null;
        }
    };
    @SerializedName("qrCodeUrl")
    public String qrCodeUrl;

    /**
     * Reads members until readMemberHash16 returns zero or less. Members are matched by tag in any
     * order, unknown tags are skipped with skipAnyObject so the stream stays aligned, and a
     * repeated tag overwrites the earlier value.
     */
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int n = decoder.readMemberHash16();
            if (n > 0) {
                if (n != 10633) {
                    if (n != 141) {
                        if (n != 45472) {
                            decoder.skipAnyObject();
                        } else {
                            this.errorDescription = decoder.readString();
                        }
                    } else {
                        this.statusCode = decoder.readInt();
                    }
                } else {
                    this.qrCodeUrl = decoder.readString();
                }
            } else {
                return;
            }
        }
    }

    /**
     * Each value follows its int tag, and the trailing -1 is the end marker the Parcel constructor
     * stops on; the reader dispatches on tags, so the order of pairs here is free.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(141);
        out.writeInt(this.statusCode);
        out.writeInt(45472);
        out.writeString(this.errorDescription);
        out.writeInt(10633);
        out.writeString(this.qrCodeUrl);
        out.writeInt(-1);
    }

    public int describeContents() {
        return 0;
    }

    public OQWShopQrCodeUrlResponse() {
    }

    /**
     * Reads tag-value pairs until the -1 marker, so fields may arrive in any order; a field whose
     * tag never appears keeps its default of null or 0.
     */
    private OQWShopQrCodeUrlResponse(Parcel in) {
        while (true) {
            int m = in.readInt();
            if (m == -1) {
                return;
            }
            if (m == 10633) {
                this.qrCodeUrl = in.readString();
            } else if (m == 141) {
                this.statusCode = in.readInt();
            } else if (m == 45472) {
                this.errorDescription = in.readString();
            }
        }
    }

    /**
     * Returns null rather than an empty array for a null or zero-length input; null elements stay
     * null at the same index, e.g. [a, null] gives [a's DPObject, null].
     */
    public static DPObject[] toDPObjectArray(OQWShopQrCodeUrlResponse[] array) {
        if (array == null || array.length <= 0) {
            return null;
        }
        DPObject[] dpArray = new DPObject[array.length];
        for (int i = 0; i < dpArray.length; i++) {
            if (array[i] != null) {
                dpArray[i] = array[i].toDPObject();
            } else {
                dpArray[i] = null;
            }
        }
        return dpArray;
    }

    public DPObject toDPObject() {
        return new DPObject("OQWShopQrCodeUrlResponse").edit()
                .putInt("StatusCode", this.statusCode)
                .putString("ErrorDescription", this.errorDescription)
                .putString("QrCodeUrl", this.qrCodeUrl)
                .generate();
    }

    public String toJson() {
        return new Gson().toJson(this);
    }
}
