/*
 * Carries the inherited statusCode and errorDescription together with one OQWPromotionDetail
 * payload, in archive, Parcel, DPObject and JSON form. Each form hands the payload to the detail
 * class: decode uses its DECODER, the Parcel path uses writeParcelable and readParcelable,
 * toDPObject calls its toDPObject, and Gson serializes it as a nested object.
 */
package com.dianping.horai.mapimodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.dianping.horai.base.mapimodel.SingleClassLoader;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class OQWPromotionResponse extends OQWResponse {

    @SerializedName("content")
    public OQWPromotionDetail content;
    public static final DecodingFactory<OQWPromotionResponse> DECODER = new DecodingFactory<OQWPromotionResponse>() {
        public OQWPromotionResponse[] createArray(int length) {
            return new OQWPromotionResponse[length];
        }

        // Only hash16 57656 yields a new response; other values give null.
        public OQWPromotionResponse createInstance(int hash16) {
            return hash16 == 57656 ? new OQWPromotionResponse() : null;
        }
    };
    public static final Creator<OQWPromotionResponse> CREATOR = new Parcelable.Creator<OQWPromotionResponse>() {
        public OQWPromotionResponse createFromParcel(Parcel parcel) {
            return new OQWPromotionResponse(parcel);
        }

        public OQWPromotionResponse[] newArray(int size) {
            return new OQWPromotionResponse[size];
        }
    };

    public OQWPromotionResponse() {
    }

    /**
     * Reads tag/value pairs until -1; the inherited fields use the same tags as in the other
     * response classes here, 141 and 45472.
     */
    private OQWPromotionResponse(Parcel parcel) {
        int hash16;
        while ((hash16 = parcel.readInt()) != -1) {
            switch (hash16) {
                case 141:
                    this.statusCode = parcel.readInt();
                    break;
                case 22454:
                    // readParcelable needs a class loader to find the detail's CREATOR, so a
                    // SingleClassLoader built from OQWPromotionDetail.class is passed; because
                    // writeParcelable records a null for a null content, this reads back null in
                    // that case.
                    this.content = (OQWPromotionDetail) parcel.readParcelable((ClassLoader)new SingleClassLoader(OQWPromotionDetail.class));
                    break;
                case 45472:
                    this.errorDescription = parcel.readString();
                    break;
            }
        }
    }

    /**
     * A null or empty input gives null; null elements map to null.
     */
    public static DPObject[] toDPObjectArray(OQWPromotionResponse[] models) {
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
            // A non-positive hash16 ends the member list.
            if (hash16 <= 0) {
                break;
            }
            switch (hash16) {
                default:
                    // Unknown members are skipped so the next hash is read at a member boundary.
                    unarchiver.skipAnyObject();
                    continue;
                case 141:
                    this.statusCode = unarchiver.readInt();
                    continue;
                case 45472:
                    this.errorDescription = unarchiver.readString();
                    continue;
                case 22454:
                    // readObject builds the payload through the detail DECODER, whose
                    // createInstance accepts only the detail's own type hash.
                    this.content = unarchiver.readObject(OQWPromotionDetail.DECODER);
                    continue;
            }
        }
    }

    @Override
    public DPObject toDPObject() {
        // content is checked for null before toDPObject is called on it, so a missing payload is
        // stored as a null object rather than failing.
        return new DPObject("OQWPromotionResponse").edit().putInt("StatusCode", this.statusCode).putString("ErrorDescription", this.errorDescription).putObject("Content", this.content == null ? null : this.content.toDPObject()).generate();
    }

    @Override
    public String toJson() {
        return new Gson().toJson((Object)this);
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(141);
        parcel.writeInt(this.statusCode);
        parcel.writeInt(45472);
        parcel.writeString(this.errorDescription);
        parcel.writeInt(22454);
        // writeParcelable writes the detail's class name and then calls its writeToParcel, so the
        // detail's own tag list and -1 end sit inside this stream before this object's -1.
        parcel.writeParcelable((Parcelable)this.content, flags);
        parcel.writeInt(-1);
    }

}
