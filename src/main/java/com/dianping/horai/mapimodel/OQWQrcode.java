/*
 * Holds a QR code's url and uuid strings and converts them among archive, Parcel, DPObject and
 * JSON forms. The private constructor reads back exactly the tag/value pairs that writeToParcel
 * writes, ending at -1, and decode reads the archive members under the same two tag values.
 */
package com.dianping.horai.mapimodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class OQWQrcode implements Parcelable, Decoding {
    @SerializedName("uuid")
    public String uuid;
    @SerializedName("url")
    public String url;
    /**
     * createInstance returns a new object only for hash16 27882, null otherwise.
     */
    public static final DecodingFactory<OQWQrcode> DECODER = new DecodingFactory<OQWQrcode>() {
        public OQWQrcode[] createArray(int length) {
            return new OQWQrcode[length];
        }

        public OQWQrcode createInstance(int hash16) {
            return hash16 == 27882 ? new OQWQrcode() : null;
        }
    };
    public static final Creator<OQWQrcode> CREATOR = new Parcelable.Creator<OQWQrcode>() {
        public OQWQrcode createFromParcel(Parcel parcel) {
            return new OQWQrcode(parcel);
        }

        public OQWQrcode[] newArray(int size) {
            return new OQWQrcode[size];
        }
    };

    public OQWQrcode() {
    }

    /**
     * Loops over tags until the -1 end marker; both fields are strings, so each tag is followed by
     * one readString.
     */
    private OQWQrcode(Parcel parcel) {
        int hash16;
        while ((hash16 = parcel.readInt()) != -1) {
            switch (hash16) {
                case 19790:
                    this.url = parcel.readString();
                    break;
                case 26611:
                    this.uuid = parcel.readString();
                    break;
            }
        }
    }

    /**
     * Null or empty input gives null; each null element stays null in the result.
     */
    public static DPObject[] toDPObjectArray(OQWQrcode[] models) {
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
            // A non-positive hash16 means there are no more members.
            if (hash16 <= 0) {
                break;
            }
            switch (hash16) {
                default:
                    // Members other than url and uuid are skipped so the next readMemberHash16
                    // lands on a member start.
                    unarchiver.skipAnyObject();
                    continue;
                case 19790:
                    this.url = unarchiver.readString();
                    continue;
                case 26611:
                    this.uuid = unarchiver.readString();
                    continue;
            }
        }
    }

    public DPObject toDPObject() {
        // Keys are "Url" and "Uuid", capitalized, while JSON uses the lower-case names from
        // @SerializedName.
        return new DPObject("OQWQrcode").edit().putString("Url", this.url).putString("Uuid", this.uuid).generate();
    }

    public String toJson() {
        return new Gson().toJson((Object)this);
    }

    /**
     * Both strings are written even when null; Parcel.writeString accepts null and readString
     * returns it as null, so nulls survive the round trip.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(19790);
        parcel.writeString(this.url);
        parcel.writeInt(26611);
        parcel.writeString(this.uuid);
        parcel.writeInt(-1);
    }

}
