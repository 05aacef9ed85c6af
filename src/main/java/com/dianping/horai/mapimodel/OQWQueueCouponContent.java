/*
 * Holds a coupon count and an array of coupon detail records, and moves them between four forms.
 * It fills itself from a binary Unarchiver stream through decode, round-trips through an Android
 * Parcel, and exports to DPObject and to JSON through Gson. Each form of the detail array is
 * handled by OQWQueueCouponDetail through its DECODER, CREATOR and toDPObjectArray, so the two
 * classes must agree on those hooks. Writing to and reading from a Parcel use the same integer
 * tags, and a final -1 marker ends the read loop.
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

public class OQWQueueCouponContent implements Parcelable, Decoding {

    @SerializedName("couponCount")
    public int couponCount;
    @SerializedName("queueCouponDetail")
    public OQWQueueCouponDetail[] queueCouponDetail;

    @Override
    public void decode(Unarchiver u) throws ArchiveException {
        // Reads member keys until the stream gives a key of zero or less. Each recognised key is
        // followed by its value. Any other key has its value consumed by skipAnyObject, so the
        // members after it stay aligned.
        while (true) {
            int _key = u.readMemberHash16();
            if (_key <= 0) {
                break;
            }
            switch (_key) {
                case 36995:
                    couponCount = u.readInt();
                    break;
                case 63801:
                    queueCouponDetail = u.readArray(OQWQueueCouponDetail.DECODER);
                    break;
                default:
                    u.skipAnyObject();
                    break;
            }
        }
    }

    public static final DecodingFactory<OQWQueueCouponContent> DECODER = new DecodingFactory<OQWQueueCouponContent>() {
        public OQWQueueCouponContent[] createArray(int size) {
            return new OQWQueueCouponContent[size];
        }

        // Only the one recognised hash yields a new instance; any other hash returns null.
        public OQWQueueCouponContent createInstance(int hash) {
            if (hash == 50866) {
                return new OQWQueueCouponContent();
            }
            return null;
        }

    };

    @Override
    public void writeToParcel(Parcel p, int flags) {
        // Each value is written after the tag that the Parcel constructor switches on, so the
        // write order need not match the case order on the read side. The trailing -1 stops that
        // loop.
        p.writeInt(63801);
        p.writeTypedArray(this.queueCouponDetail, flags);
        p.writeInt(36995);
        p.writeInt(this.couponCount);
        p.writeInt(-1);
    }

    public static final Creator<OQWQueueCouponContent> CREATOR = new Creator<OQWQueueCouponContent>() {
        @Override
        public OQWQueueCouponContent createFromParcel(Parcel source) {
            return new OQWQueueCouponContent(source);
        }

        @Override
        public OQWQueueCouponContent[] newArray(int size) {
            return new OQWQueueCouponContent[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public OQWQueueCouponContent() {
    }

    private OQWQueueCouponContent(Parcel in) {
        while (true) {
            // The loop runs until it reads the -1 that writeToParcel writes last. A field whose
            // tag never appears keeps its default of 0 or null.
            int _key = in.readInt();
            if (_key == -1) {
                break;
            }
            switch (_key) {
                case 36995:
                    couponCount = in.readInt();
                    break;
                case 63801:
                    queueCouponDetail = in.createTypedArray(OQWQueueCouponDetail.CREATOR);
                    break;
                default:
                    break;
            }
        }
    }

    public static DPObject[] toDPObjectArray(OQWQueueCouponContent[] array) {
        // A null or zero-length input gives null rather than an empty array. Null elements stay
        // null at the same index: a two-element input whose second entry is null yields a
        // two-element result whose second slot is null.
        if (array == null || array.length <= 0) {
            return null;
        }
        DPObject converted[] = new DPObject[array.length];
        for (int i = 0; i < converted.length; i++) {
            if (array[i] == null) {
                converted[i] = null;
            } else {
                converted[i] = array[i].toDPObject();
            }
        }
        return converted;
    }

    public DPObject toDPObject() {
        DPObject.Editor edit = new DPObject("OQWQueueCouponContent").edit();
        // DPObject keys are capitalized, unlike the JSON names. A null or empty detail array comes
        // back from OQWQueueCouponDetail.toDPObjectArray as null and is stored that way.
        edit.putArray("QueueCouponDetail", OQWQueueCouponDetail.toDPObjectArray(this.queueCouponDetail));
        edit.putInt("CouponCount", this.couponCount);
        return edit.generate();
    }

    public String toJson() {
        // Gson writes the members under their @SerializedName names, so the nested details appear
        // under queueCouponDetail.
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
