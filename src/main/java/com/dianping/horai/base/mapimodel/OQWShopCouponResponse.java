/*
 * Holds a shop's coupon list as a response type that also inherits status and error fields, and
 * moves it between four forms. decode fills the object from an archive stream by matching member
 * hashes. writeToParcel and the private Parcel constructor pass it through Android parcels as int
 * tags, each followed by its value and closed by -1. toDPObject and toJson rebuild it as a
 * DPObject or as JSON. DECODER and CREATOR are the factories that the archive library and Android
 * call to make instances before filling them.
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

public class OQWShopCouponResponse extends OQWResponse {

    public static final DecodingFactory<OQWShopCouponResponse> DECODER = new DecodingFactory<OQWShopCouponResponse>() {
        public OQWShopCouponResponse[] createArray(int size) {
            return (new OQWShopCouponResponse[size]);
        }

        // The archive library asks for an instance by type token. Only 59253 yields a new empty
        // object for decode to fill; any other token gives null.
        public OQWShopCouponResponse createInstance(int token) {
            if (token == 59253) {
                return (new OQWShopCouponResponse());
            }
            return null;
        }
    };
    public static final Parcelable.Creator<OQWShopCouponResponse> CREATOR = new Parcelable.Creator<OQWShopCouponResponse>() {
        public OQWShopCouponResponse[] newArray(int size) {
            return (new OQWShopCouponResponse[size]);
        }

        public OQWShopCouponResponse createFromParcel(Parcel source) {
            return (new OQWShopCouponResponse(source));
        }
    };
    @SerializedName("couponDetail")
    public OQWCouponDetail[] couponDetail;

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            // Each member is announced by a 16-bit hash, and a value of zero or below ends the
            // object, so members may arrive in any order.
            int next = decoder.readMemberHash16();
            if (next <= 0) {
                break;
            }
            switch (next) {
                case (58283):
                    couponDetail = decoder.readArray(OQWCouponDetail.DECODER);
                    break;
                case (45472):
                    errorDescription = decoder.readString();
                    break;
                case (141):
                    statusCode = decoder.readInt();
                    break;
                default:
                    // A member with an unknown hash is skipped whole, so the stream stays aligned
                    // on the next hash.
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
        // The parcel form here carries couponDetail alone: its tag, then the typed array, then the
        // -1 marker that the Parcel constructor stops on.
        dest.writeInt(58283);
        dest.writeTypedArray(couponDetail, flags);
        dest.writeInt(-1);
    }

    public OQWShopCouponResponse() {
    }

    private OQWShopCouponResponse(Parcel source) {
        while (true) {
            // Reading is driven by tags, so each tag must be followed by exactly the value that
            // writeToParcel put after it.
            int readInt = source.readInt();
            if (readInt == -1) {
                return;
            }
            switch (readInt) {
                case (58283):
                    couponDetail = source.createTypedArray(OQWCouponDetail.CREATOR);
                    break;
            }
        }
    }

    public static DPObject[] toDPObjectArray(OQWShopCouponResponse[] array) {
        // A null or empty input gives null rather than an empty array. Null entries stay null, so
        // [a, null] becomes [a.toDPObject(), null].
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
        // Only couponDetail goes into the DPObject, under the same key name it has in JSON.
        DPObject.Editor mapperFields = new DPObject("OQWShopCouponResponse").edit();
        mapperFields
                .putArray("couponDetail", OQWCouponDetail.toDPObjectArray(couponDetail))
        ;
        return mapperFields.generate();
    }

    public String toJson() {
        // Json format of the object is same as the (this) serialized form.
        return new Gson().toJson(this);
    }
}
