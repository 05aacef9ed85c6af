/*
 * Carries a response made of an inherited status code, an inherited error description and an
 * OQWShopOnline payload, and converts it between an Unarchiver stream, an Android Parcel, a
 * DPObject and JSON. Both readers loop over tagged members until a terminator, so members may
 * arrive in any order. writeToParcel puts an int key before each value and ends with -1, which the
 * private Parcel constructor needs in order to stop reading.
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

public class OQWShopOnlineResponse extends OQWResponse {
    /**
     * An instance is built only for type code 24743; any other code makes createInstance return
     * null.
     */
    public static final DecodingFactory<OQWShopOnlineResponse> DECODER = new DecodingFactory<OQWShopOnlineResponse>() {
        public OQWShopOnlineResponse[] createArray(int size) {
            return new OQWShopOnlineResponse[size];
        }

        public OQWShopOnlineResponse createInstance(int type) {
            return (type == 24743) ? new OQWShopOnlineResponse() : null;
        }
    };
    public static final Parcelable.Creator<OQWShopOnlineResponse> CREATOR = new Parcelable.Creator<OQWShopOnlineResponse>() {
        public OQWShopOnlineResponse createFromParcel(Parcel in) {

            return new OQWShopOnlineResponse(in);
        }

        public OQWShopOnlineResponse[] newArray(int size) {
            return new OQWShopOnlineResponse[size];
        }

    };

    @SerializedName("content")
    public OQWShopOnline content;

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {

        // Reads one member key per pass. A key of zero or below ends the object, and unlisted keys
        // are skipped so that extra members don't derail the read.
        while (true) {
            int key = decoder.readMemberHash16();
            if (key > 0) {
                switch (key) {

                    case 22454:
                        // The nested payload goes through OQWShopOnline's own DECODER, so content
                        // can stay null if the embedded type doesn't match.
                        this.content = decoder.readObject(OQWShopOnline.DECODER);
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


        // Each value follows the same int key that the Parcel constructor switches on, so the
        // write order need not match the reader's case order.
        out.writeInt(141);
        out.writeInt(this.statusCode);

        out.writeInt(45472);
        out.writeString(this.errorDescription);

        out.writeInt(22454);
        out.writeParcelable(content, flags);
        // -1 is the end marker the Parcel constructor loops until; without it the reader would run
        // past this object's data.
        out.writeInt(-1);


    }

    @Override
    public int describeContents() {
        return 0;
    }

    public OQWShopOnlineResponse() {
    }

    private OQWShopOnlineResponse(Parcel in) {

        while (true) {
            int key = in.readInt();
            if (key != -1) {
                switch (key) {
                    case 22454:
                        // SingleClassLoader gives readParcelable the class to rebuild; a content
                        // written as null comes back as null.
                        content = (OQWShopOnline) in.readParcelable(new SingleClassLoader(OQWShopOnline.class));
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

    public static DPObject[] toDPObjectArray(OQWShopOnlineResponse[] array) {

        // A null or empty input returns null, not an empty array. Null elements become null slots,
        // so {a, null} turns into {a.toDPObject(), null}.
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

        // The DPObject keys are capitalised and differ from the JSON names; a null content is
        // stored as a null object.
        return new DPObject("OQWShopOnlineResponse").edit()
                .putInt("StatusCode", statusCode)
                .putString("ErrorDescription", errorDescription)
                .putObject("Content", content == null ? null : content.toDPObject())
                .generate();

    }

    public String toJson() {

        // Gson serializes the object's fields, including those declared in OQWResponse, under any
        // @SerializedName names; a new Gson is created on every call.
        Gson gson = new Gson();
        String json = gson.toJson(this);
        return json;

    }
}
