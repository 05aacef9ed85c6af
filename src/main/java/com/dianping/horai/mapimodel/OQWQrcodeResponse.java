/*
 * Carries the inherited status code and error text plus a QR code URL string, and converts it
 * among archive, Parcel, DPObject and JSON forms. writeToParcel emits tag/value pairs ending in -1
 * and the private constructor reads them back by tag; decode reads archive members under the same
 * tag values.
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

public class OQWQrcodeResponse extends OQWResponse {
    @SerializedName("qrCodeUrl")
    public String qrCodeUrl;
    public static final DecodingFactory<OQWQrcodeResponse> DECODER = new DecodingFactory<OQWQrcodeResponse>() {
        public OQWQrcodeResponse[] createArray(int length) {
            return new OQWQrcodeResponse[length];
        }

        public OQWQrcodeResponse createInstance(int hash16) {
            // Only hash16 45763 yields a new response; other values give null.
            return hash16 == 45763 ? new OQWQrcodeResponse() : null;
        }
    };
    public static final Creator<OQWQrcodeResponse> CREATOR = new Parcelable.Creator<OQWQrcodeResponse>() {
        public OQWQrcodeResponse createFromParcel(Parcel parcel) {
            return new OQWQrcodeResponse(parcel);
        }

        public OQWQrcodeResponse[] newArray(int size) {
            return new OQWQrcodeResponse[size];
        }
    };

    public OQWQrcodeResponse() {
    }

    /**
     * Reads tags until -1; tags 141 and 45472 fill the inherited fields, 10633 the URL.
     */
    private OQWQrcodeResponse(Parcel parcel) {
        int hash16;
        while ((hash16 = parcel.readInt()) != -1) {
            switch (hash16) {
                default:
                    break;
                case 141:
                    this.statusCode = parcel.readInt();
                    break;
                case 45472:
                    this.errorDescription = parcel.readString();
                    break;
                case 10633:
                    // As the last case it needs no break; a case added after it would.
                    this.qrCodeUrl = parcel.readString();
            }
        }
    }

    /**
     * Null or empty input gives null; null elements map to null.
     */
    public static DPObject[] toDPObjectArray(OQWQrcodeResponse[] models) {
        DPObject[] objects = null;
        if (models != null) {
            int length = models.length;
            objects = null;
            if (length > 0) {
                objects = new DPObject[models.length];
                int count = models.length;
                for (int i = 0; i < count; ++i) {
                    objects[i] = models[i] != null ? models[i].toDPObject() : null;
                }
            }
        }
        return objects;
    }

    public int describeContents() {
        return 0;
    }

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int hash16 = unarchiver.readMemberHash16();
            // Zero or a negative hash16 ends the member list.
            if (hash16 <= 0) {
                break;
            }
            switch (hash16) {
                default:
                    // Unknown members are skipped whole to keep the reader aligned.
                    unarchiver.skipAnyObject();
                    continue;
                case 10633:
                    this.qrCodeUrl = unarchiver.readString();
                    continue;
                case 141:
                    this.statusCode = unarchiver.readInt();
                    continue;
                case 45472:
                    this.errorDescription = unarchiver.readString();
                    continue;
            }
        }
    }

    @Override
    public DPObject toDPObject() {
        // Stores status, error text and URL under capitalized keys; null strings are passed
        // through as null.
        return new DPObject("OQWQrcodeResponse").edit().putInt("StatusCode", this.statusCode).putString("ErrorDescription", this.errorDescription).putString("QrCodeUrl", this.qrCodeUrl).generate();
    }

    @Override
    public String toJson() {
        return new Gson().toJson((Object)this);
    }

    /**
     * The three values are written in the same tag/value form the constructor expects, with -1
     * last so its loop stops.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(141);
        parcel.writeInt(this.statusCode);
        parcel.writeInt(45472);
        parcel.writeString(this.errorDescription);
        parcel.writeInt(10633);
        parcel.writeString(this.qrCodeUrl);
        parcel.writeInt(-1);
    }

}
