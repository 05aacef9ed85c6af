/*
 * Wraps a single shop record, an OQWShopInfoDetail held in content, together with the inherited
 * status code and error text. decode reads the record through OQWShopInfoDetail.DECODER and the
 * two inherited fields from the archive stream. writeToParcel and the private Parcel constructor
 * round-trip all three fields as tag/value pairs ending with -1. toDPObject nests the record's own
 * DPObject under Content, and toJson serialises through Gson.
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

public class OQWShopInfoResponse extends OQWResponse {

    public static final DecodingFactory<OQWShopInfoResponse> DECODER = new DecodingFactory<OQWShopInfoResponse>() {
        public OQWShopInfoResponse[] createArray(int size) {
            return (new OQWShopInfoResponse[size]);
        }

        public OQWShopInfoResponse createInstance(int token) {
            // Only token 36906 yields an instance; any other gives null.
            if (token == 36906) {
                return (new OQWShopInfoResponse());
            }
            return null;
        }
    };
    public static final Parcelable.Creator<OQWShopInfoResponse> CREATOR = new Parcelable.Creator<OQWShopInfoResponse>() {
        public OQWShopInfoResponse[] newArray(int size) {
            return (new OQWShopInfoResponse[size]);
        }

        public OQWShopInfoResponse createFromParcel(Parcel source) {
            return (new OQWShopInfoResponse(source));
        }
    };
    @SerializedName("content")
    public OQWShopInfoDetail content;

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            // Member hashes are read until one is zero or below, which ends the object.
            int next = decoder.readMemberHash16();
            if (next <= 0) {
                break;
            }
            switch (next) {
                case (22454):
                    // The shop record is built by OQWShopInfoDetail's DECODER and fills its own
                    // fields from the same stream.
                    content = decoder.readObject(OQWShopInfoDetail.DECODER);
                    break;
                case (45472):
                    errorDescription = decoder.readString();
                    break;
                case (141):
                    statusCode = decoder.readInt();
                    break;
                default:
                    // An unknown member is skipped whole so the next hash is read at the right
                    // place.
                    decoder.skipAnyObject();
                    break;
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Status and error go first, then content through writeParcelable, which writes a null
        // record as null. The final -1 ends the read loop.
        dest.writeInt(141);
        dest.writeInt(statusCode);
        dest.writeInt(45472);
        dest.writeString(errorDescription);
        dest.writeInt(22454);
        dest.writeParcelable(content, flags);
        dest.writeInt(-1);
    }

    public OQWShopInfoResponse() {
    }

    private OQWShopInfoResponse(Parcel source) {
        while (true) {
            // Pairs are read until -1; their order does not matter because each tag selects its
            // field.
            int readInt = source.readInt();
            if (readInt == -1) {
                return;
            }
            switch (readInt) {
                case (22454):
                    // A new SingleClassLoader for OQWShopInfoDetail is passed so readParcelable
                    // can resolve the class name stored by writeParcelable.
                    content = ((OQWShopInfoDetail) source.readParcelable(new
                            SingleClassLoader(OQWShopInfoDetail.class)));
                    break;
                case (45472):
                    errorDescription = source.readString();
                    break;
                case (141):
                    statusCode = source.readInt();
                    break;
            }
        }
    }

    public static DPObject[] toDPObjectArray(OQWShopInfoResponse[] array) {
        // Null or empty input returns null; a null element maps to a null entry at the same index.
        if (array != null && array.length > 0) {
            DPObject[] objects = new DPObject[array.length];
            int length = array.length;
            for (int i = 0; i < length; i++) {
                if (array[i] != null) {
                    objects[i] = array[i].toDPObject();
                } else {
                    objects[i] = null;
                }
            }
            return objects;
        }
        return null;
    }

    @Override
    public DPObject toDPObject() {
        // content is converted only when it is non-null; otherwise the Content key is given null.
        DPObject.Editor mapperFields = new DPObject("OQWShopInfoResponse").edit();
        mapperFields
                .putInt("StatusCode", statusCode)
                .putString("ErrorDescription", errorDescription)
                .putObject("Content", content == null ? null : content.toDPObject())
        ;
        return mapperFields.generate();
    }

    public String toJson() {
        // Json format of the object is same as the (this) serialized form.
        return new Gson().toJson(this);
    }
}
