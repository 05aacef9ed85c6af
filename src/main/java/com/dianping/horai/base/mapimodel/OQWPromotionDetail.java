/*
 * Wraps a list of OQWPromotionItem entries with two integer counters and carries them through the
 * same four forms as the other models here: the tagged archive stream, a tagged Android Parcel, a
 * DPObject and JSON. The list is converted by delegating to OQWPromotionItem for each form, and
 * the counters are copied as they are. The Parcel reader and writer must agree on the three tags,
 * and a -1 closes the Parcel sequence.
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

public class OQWPromotionDetail implements Parcelable, Decoding {

    /**
     * Null stays null in every form; no empty array is put in its place here.
     */
    @SerializedName("promotionList")
    public OQWPromotionItem[] promotionList;
    /**
     * Both counters are copied as given; nothing here checks promotionCount against
     * promotionCountLimit.
     */
    @SerializedName("promotionCount")
    public int promotionCount;
    @SerializedName("promotionCountLimit")
    public int promotionCountLimit;

    public static final Creator<OQWPromotionDetail> CREATOR = new Creator<OQWPromotionDetail>() {
        public OQWPromotionDetail[] newArray(int size) {
            return new OQWPromotionDetail[size];
        }

        public OQWPromotionDetail createFromParcel(Parcel in) {
            return new OQWPromotionDetail(in);
        }
    };

    /**
     * Builds an instance only when the archive type code equals the single value checked; for any
     * other code it returns null.
     */
    public static final DecodingFactory<OQWPromotionDetail> DECODER = new DecodingFactory<OQWPromotionDetail>() {
        public OQWPromotionDetail[] createArray(int size) {
            return new OQWPromotionDetail[size];
        }

        public OQWPromotionDetail createInstance(int type) {
            if (type == 24224) {
                return new OQWPromotionDetail();
            } else {
                return null;
            }
        }
    };

    public OQWPromotionDetail() {
    }

    /**
     * Reads tags until -1. Each tag must be followed by exactly the value that its case reads, or
     * later tags fall out of step.
     */
    private OQWPromotionDetail(Parcel in) {
        for (int i = in.readInt(); i != -1; i = in.readInt()) {
            switch (i) {
                case 7674:
                    this.promotionList = in.createTypedArray(OQWPromotionItem.CREATOR);
                    break;
                case 29437:
                    this.promotionCount = in.readInt();
                    break;
                case 45438:
                    this.promotionCountLimit = in.readInt();
                    break;
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reading stops at the first tag that is zero or below, and tags it does not know are skipped
     * whole, so an instance can be decoded from a stream that has more members than these three.
     */
    public void decode(Unarchiver decoder) throws ArchiveException {
        for (int i = decoder.readMemberHash16(); i > 0; i = decoder.readMemberHash16()) {
            switch (i) {
                case 7674:
                    this.promotionList = decoder.readArray(OQWPromotionItem.DECODER);
                    break;
                case 29437:
                    this.promotionCount = decoder.readInt();
                    break;
                case 45438:
                    this.promotionCountLimit = decoder.readInt();
                    break;
                default: decoder.skipAnyObject();
            }
        }
    }

    /**
     * Returns null for null or zero-length input; otherwise it returns an array of the same
     * length, with null entries kept as null.
     */
    public static DPObject[] toDPObjectArray(OQWPromotionDetail[] array) {
        if (array != null && array.length > 0) {
            int size = array.length;
            DPObject[] objArray = new DPObject[size];

            for (int i = 0; i < size; i++) {
                if (array[i] != null) {
                    objArray[i] = array[i].toDPObject();
                } else {
                    objArray[i] = null;
                }
            }

            return objArray;
        } else {
            return null;
        }
    }

    public DPObject toDPObject() {
        // The keys are capitalized (PromotionCount, PromotionCountLimit, PromotionList) and differ
        // from the JSON names. A null promotionList is passed on to
        // OQWPromotionItem.toDPObjectArray, which returns null for it.
        return new DPObject("OQWPromotionDetail").edit().putInt("PromotionCount", this.promotionCount).putInt("PromotionCountLimit", this.promotionCountLimit).putArray("PromotionList", OQWPromotionItem.toDPObjectArray(this.promotionList)).generate();
    }

    /**
     * The counters are written before the list, but the constructor accepts any order; each tag
     * written here must have a case there.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(29437);
        out.writeInt(this.promotionCount);
        out.writeInt(45438);
        out.writeInt(this.promotionCountLimit);
        out.writeInt(7674);
        out.writeTypedArray(this.promotionList, flags);
        out.writeInt(-1);
    }

    /**
     * Serializes the public fields by their SerializedName keys, including the nested items.
     */
    public String toJson(){
        return new Gson().toJson(this);
    }
}
