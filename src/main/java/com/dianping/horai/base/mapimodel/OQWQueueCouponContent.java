/*
 * Groups a queue's coupons: an array of OQWQueueCouponDetail entries and a separate couponCount.
 * The archive path (DECODER, decode) and the Parcel path (writeToParcel, CREATOR) each write an
 * int tag before every field and assign by tag, and the array elements are read and written by
 * OQWQueueCouponDetail's own DECODER and CREATOR. couponCount is read as its own value, and
 * nothing here checks it against the array length.
 */
package com.dianping.horai.base.mapimodel;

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

    /**
     * Builds an empty object only for type 50866; any other type gives null.
     */
    public static final DecodingFactory<OQWQueueCouponContent> DECODER = new DecodingFactory<OQWQueueCouponContent>() {
        @Override
        public OQWQueueCouponContent[] createArray(int size) {
            return (new OQWQueueCouponContent[size]);
        }

        @Override
        public OQWQueueCouponContent createInstance(int type) {
            if (type == 50866) {
                return new OQWQueueCouponContent();
            } else {
                return null;
            }
        }

    };
    /**
     * Creates instances from a Parcel using the private constructor.
     */
    public static final Parcelable.Creator<OQWQueueCouponContent> CREATOR = new Parcelable.Creator<OQWQueueCouponContent>() {

        @Override
        public OQWQueueCouponContent createFromParcel(Parcel in) {
            return new OQWQueueCouponContent(in);
        }

        @Override
        public OQWQueueCouponContent[] newArray(int size) {
            return new OQWQueueCouponContent[size];
        }

    };
    @SerializedName("queueCouponDetail")
    public OQWQueueCouponDetail[] queueCouponDetail;
    @SerializedName("couponCount")
    public int couponCount;

    /**
     * Stops on a tag of zero or less. 63801 reads the detail array and 36995 reads couponCount.
     * Other members are skipped whole, so unknown data does not shift the next tag. If the count
     * tag is absent, couponCount stays 0.
     */
    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int memberId = decoder.readMemberHash16();

            if (memberId <= 0) {
                break;
            }
            if (memberId != 36995) {
                if (memberId != 63801) {
                    decoder.skipAnyObject();
                } else {
                    queueCouponDetail = decoder.readArray(OQWQueueCouponDetail.DECODER);
                }
            } else {
                couponCount = decoder.readInt();
            }
        }
    }

    // 打包成parcel
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Writes the array, whose length is -1 when it is null, then the count, then the -1 end
        // marker.
        out.writeInt(63801);
        out.writeTypedArray(queueCouponDetail, flags);
        out.writeInt(36995);
        out.writeInt(couponCount);
        out.writeInt(-1);
    }

    public OQWQueueCouponContent() {
    }

    /**
     * Loops on tag ints until -1. A null array written by writeTypedArray comes back as null, and
     * an empty one as an empty array.
     */
    private OQWQueueCouponContent(Parcel in) {
        while (true) {
            int memberId = in.readInt();
            if (memberId == -1) {
                break;
            }
            if (memberId != 36995) {
                if (memberId != 63801) {
                    continue;
                } else {
                    queueCouponDetail = in.createTypedArray(OQWQueueCouponDetail.CREATOR);
                }
            } else {
                couponCount = in.readInt();
            }
        }
    }

    /**
     * Null or zero-length input returns null; otherwise it converts one to one and keeps null
     * elements as null.
     */
    public static DPObject[] toDPObjectArray(OQWQueueCouponContent[] array) {
        if (array != null && array.length > 0) {
            DPObject[] dpArray = new DPObject[array.length];
            int i = 0;
            int length = array.length;
            while (i < length) {
                if (array[i] != null) {
                    dpArray[i] = array[i].toDPObject();
                } else {
                    dpArray[i] = null;
                }
                ++i;
            }
            return dpArray;
        }
        return null;
    }

    /**
     * OQWQueueCouponDetail.toDPObjectArray turns a null or empty detail array into null, so
     * "QueueCouponDetail" holds null in both cases.
     */
    public DPObject toDPObject() {
        return new DPObject("OQWQueueCouponContent")
                .edit()
                .putArray("QueueCouponDetail", OQWQueueCouponDetail.toDPObjectArray(queueCouponDetail))
                .putInt("CouponCount", couponCount)
                .generate();
    }

    /**
     * Gson writes the nested detail objects recursively under "queueCouponDetail" and the count
     * under "couponCount".
     */
    public String toJson() {
        return new Gson().toJson(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
