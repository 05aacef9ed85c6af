/*
 * Carries the result of a clear-order call: the inherited status code and error description, a
 * cleared flag, and an optional nested OQWReserveShopInfo. An instance is filled in one of two
 * ways. CREATOR builds it from an Android Parcel, and DECODER together with decode builds it from
 * an Unarchiver stream. It can be written back out as a Parcel, a DPObject or JSON. Both binary
 * forms put an int tag before each value, so readers match fields by tag, not by position. The
 * nested shop info is handed to that class's own Parcel and archive code.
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

public class OQWClearOrderResponse extends OQWResponse {
    /**
     * Travels in a Parcel as an int after tag 20669: writeToParcel writes 1 or 0, and reading
     * treats only 1 as true.
     */
    @SerializedName("cleared")
    public boolean cleared;

    @SerializedName("reserveShopInfo")
    public OQWReserveShopInfo reserveShopInfo;


    public static final Parcelable.Creator<OQWClearOrderResponse> CREATOR = new Parcelable.Creator<OQWClearOrderResponse>() {
        @Override
        public OQWClearOrderResponse createFromParcel(Parcel source) {
            return new OQWClearOrderResponse(source);
        }

        @Override
        public OQWClearOrderResponse[] newArray(int size) {
            return new OQWClearOrderResponse[size];
        }
    };

    public static final DecodingFactory<OQWClearOrderResponse> DECODER = new DecodingFactory<OQWClearOrderResponse>() {
        @Override
        public OQWClearOrderResponse[] createArray(int size) {
            return new OQWClearOrderResponse[size];
        }

        @Override
        public OQWClearOrderResponse createInstance(int i) {
            // Only id 34935 produces a fresh instance; any other id gets null, so this factory
            // builds just this one type.
            if (i == 34935) {
                return new OQWClearOrderResponse();
            }

            return null;
        }
    };

    public OQWClearOrderResponse() {
    }

    /**
     * Reads tag/value pairs until the -1 written last by writeToParcel. Each case is picked by its
     * tag, so the write order (141, 45472, 39354, 20669) does not have to match the case order
     * here.
     */
    private OQWClearOrderResponse(Parcel in) {
        while (true) {
            switch (in.readInt()) {
                case 141:
                    this.statusCode = in.readInt();
                    break;
                case 20669:
                    this.cleared = in.readInt() == 1;
                    break;
                case 39354:
                    this.reserveShopInfo = in.readParcelable(new SingleClassLoader(OQWReserveShopInfo.class));
                    break;
                case 45472:
                    this.errorDescription = in.readString();
                    break;
                default:
                    break;
                case -1:
                    return;
            }
        }
    }

    @Override
    public void decode(Unarchiver in) throws ArchiveException {
        while (true) {
            int i = in.readMemberHash16();
            // A tag of zero or less ends the member list, and any field not yet seen keeps its
            // default value.
            if (i <= 0) {
                return;
            }
            switch (i) {
                case 141:
                    this.statusCode = in.readInt();
                    break;
                case 45472:
                    this.errorDescription = in.readString();
                    break;
                case 20669:
                    this.cleared = in.readBoolean();
                    break;
                case 39354:
                    // The nested object is decoded by OQWReserveShopInfo's own factory and decode
                    // loop.
                    this.reserveShopInfo = in.readObject(OQWReserveShopInfo.DECODER);
                    break;
                default:
                    // Members with an unknown tag are skipped whole, so a stream with extra
                    // members still fills the known fields.
                    in.skipAnyObject();
                    break;
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(141);
        out.writeInt(this.statusCode);
        out.writeInt(45472);
        out.writeString(this.errorDescription);
        out.writeInt(39354);
        out.writeParcelable(this.reserveShopInfo, flags);
        out.writeInt(20669);
        out.writeInt(this.cleared ? 1 : 0);
        // The -1 sentinel stops the Parcel constructor's loop, so it must stay the last value
        // written.
        out.writeInt(-1);
    }


    /**
     * Returns null, not an empty array, for a null or empty input. Null elements stay null at
     * their index, so [a, null] becomes [a.toDPObject(), null].
     */
    public static DPObject[] toDPObjectArray(OQWClearOrderResponse[] array) {
        if (array != null && array.length > 0) {
            DPObject[] dpArray = new DPObject[array.length];
            for (int i = 0, size = array.length; i < size; ++i) {
                dpArray[i] = array[i] != null ? array[i].toDPObject() : null;
            }

            return dpArray;
        } else {
            return null;
        }
    }

    @Override
    public DPObject toDPObject() {
        // The inherited fields go under the keys StatusCode and ErrorDescription. A null
        // reserveShopInfo is stored as a null object instead of being converted.
        return (new DPObject("OQWClearOrderResponse")).edit().putInt("StatusCode", this.statusCode).putString("ErrorDescription", this.errorDescription).putObject("reserveShopInfo", this.reserveShopInfo == null ? null : this.reserveShopInfo.toDPObject()).putBoolean("cleared", this.cleared).generate();
    }

    @Override
    public String toJson() {
        // Gson reads the instance fields by reflection and uses the @SerializedName keys. The
        // static CREATOR and DECODER are not written, because Gson skips static fields.
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
