/*
 * Holds a promotion count limit and an array of promotion items, and moves them between four
 * forms: the archive stream read by decode, an Android Parcel written by writeToParcel and read
 * back by the private constructor, a DPObject built by toDPObject, and JSON from toJson. Nested
 * items go through OQWPromotionItem's own DECODER, CREATOR and toDPObjectArray, so each form of
 * this class depends on the matching form of the item class.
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

public class OQWPromotionDetail implements Parcelable, Decoding {
    @SerializedName("promotionCountLimit")
    public int promotionCountLimit;
    @SerializedName("promotionList")
    public OQWPromotionItem[] promotionList;
    /**
     * Archive factory: createInstance builds an empty object only when the type hash16 is 24224
     * and returns null for any other value; decode then fills that instance member by member.
     */
    public static final DecodingFactory<OQWPromotionDetail> DECODER = new DecodingFactory<OQWPromotionDetail>() {
        public OQWPromotionDetail[] createArray(int length) {
            return new OQWPromotionDetail[length];
        }

        public OQWPromotionDetail createInstance(int hash16) {
            return hash16 == 24224 ? new OQWPromotionDetail() : null;
        }
    };
    public static final Creator<OQWPromotionDetail> CREATOR = new Parcelable.Creator<OQWPromotionDetail>() {
        public OQWPromotionDetail createFromParcel(Parcel parcel) {
            return new OQWPromotionDetail(parcel);
        }

        public OQWPromotionDetail[] newArray(int size) {
            return new OQWPromotionDetail[size];
        }
    };

    public OQWPromotionDetail() {
    }

    /**
     * Reads tag/value pairs until the -1 marker that writeToParcel appends. Values are found by
     * tag, so field order does not matter, but each tag here must match the one written there and
     * its value must be read with the same type.
     */
    private OQWPromotionDetail(Parcel parcel) {
        int hash16;
        while ((hash16 = parcel.readInt()) != -1) {
            switch (hash16) {
                case 7674:
                    this.promotionList = parcel.createTypedArray(OQWPromotionItem.CREATOR);
                    break;
                case 45438:
                    this.promotionCountLimit = parcel.readInt();
                    break;
            }
        }
    }

    /**
     * Returns null both for a null input and for an empty array, never an empty result; null
     * elements stay null, so [a, null] becomes [a.toDPObject(), null].
     */
    public static DPObject[] toDPObjectArray(OQWPromotionDetail[] models) {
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
            // A hash16 of zero or below ends the member list, so a stream with no members leaves
            // both fields at their defaults.
            if (hash16 <= 0) {
                break;
            }
            switch (hash16) {
                default:
                    // A member this class does not know is skipped whole, so the next
                    // readMemberHash16 starts at a member boundary.
                    unarchiver.skipAnyObject();
                    continue;
                case 7674:
                    this.promotionList = unarchiver.readArray(OQWPromotionItem.DECODER);
                    continue;
                case 45438:
                    this.promotionCountLimit = unarchiver.readInt();
                    continue;
            }
        }
    }

    public DPObject toDPObject() {
        // DPObject keys are capitalized, unlike the JSON names set by @SerializedName; a null
        // promotionList becomes a null array through toDPObjectArray.
        return new DPObject("OQWPromotionDetail").edit().putInt("PromotionCountLimit", this.promotionCountLimit).putArray("PromotionList", OQWPromotionItem.toDPObjectArray(this.promotionList)).generate();
    }

    public String toJson() {
        return new Gson().toJson((Object)this);
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(45438);
        parcel.writeInt(this.promotionCountLimit);
        parcel.writeInt(7674);
        parcel.writeTypedArray((Parcelable[])this.promotionList, flags);
        parcel.writeInt(-1);
    }

}
