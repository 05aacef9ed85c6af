/*
 * Holds one time window, a begin and end string plus an int array named weekdayBits, and converts
 * it between the tagged archive stream, a tagged Android Parcel, a DPObject and JSON. It is the
 * element type of OQWPromotionItemTimePeriod.periods, which reads and writes arrays of it through
 * CREATOR, DECODER and toDPObjectArray. The strings and the int array are copied as they are:
 * nothing here parses the times or checks the array contents.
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

public class OQWPromotionItemTimePeriodItem implements Parcelable, Decoding {
    // 不可发起时间，周几
    @SerializedName("weekdayBits")
    public int[] weekdayBits;
    // 不可发起时间，小时分钟
    @SerializedName("timeEnd")
    public String timeEnd;
    // 不可发起时间，小时分钟
    @SerializedName("timeBegin")
    public String timeBegin;


    /**
     * createInstance builds an instance only for the single type code tested and otherwise returns
     * null.
     */
    public static final DecodingFactory<OQWPromotionItemTimePeriodItem> DECODER = new DecodingFactory<OQWPromotionItemTimePeriodItem>() {
        public OQWPromotionItemTimePeriodItem[] createArray(int size) {
            return new OQWPromotionItemTimePeriodItem[size];
        }

        public OQWPromotionItemTimePeriodItem createInstance(int type) {
            if (type == 2825) {
                return new OQWPromotionItemTimePeriodItem();
            } else {
                return null;
            }
        }
    };
    /**
     * Used by OQWPromotionItemTimePeriod through createTypedArray to rebuild the whole periods
     * array.
     */
    public static final Parcelable.Creator<OQWPromotionItemTimePeriodItem> CREATOR = new Parcelable.Creator<OQWPromotionItemTimePeriodItem>() {
        public OQWPromotionItemTimePeriodItem[] newArray(int size) {
            return new OQWPromotionItemTimePeriodItem[size];
        }

        public OQWPromotionItemTimePeriodItem createFromParcel(Parcel in) {
            return new OQWPromotionItemTimePeriodItem(in);
        }
    };

    public OQWPromotionItemTimePeriodItem() {
    }

    /**
     * Reads tags until -1. Each case must match the writer's call for that tag: readString for the
     * two strings and createIntArray for weekdayBits, which reads the length written by
     * writeIntArray and then the values.
     */
    private OQWPromotionItemTimePeriodItem(Parcel in) {
        for (int i = in.readInt(); i != -1; i = in.readInt()) {
            switch (i) {
                case 8032:
                    this.timeEnd = in.readString();
                    break;
                case 58346:
                    this.weekdayBits = in.createIntArray();
                    break;
                case 60755:
                    this.timeBegin = in.readString();
                    break;
            }
        }

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reading stops when readMemberHash16 returns zero or below; other tags are skipped through
     * skipAnyObject, and members that are absent stay null.
     */
    public void decode(Unarchiver decoder) throws ArchiveException {
        for (int i = decoder.readMemberHash16(); i > 0; i = decoder.readMemberHash16()) {
            switch (i) {
                case 8032:
                    this.timeEnd = decoder.readString();
                    break;
                case 58346:
                    this.weekdayBits = decoder.readIntArray();
                    break;
                case 60755:
                    this.timeBegin = decoder.readString();
                    break;
                default: decoder.skipAnyObject();
            }
        }
    }

    /**
     * Returns null both for null and for zero-length input, so callers cannot tell the two apart;
     * null elements are kept as null at their index.
     */
    public static DPObject[] toDPObjectArray(OQWPromotionItemTimePeriodItem[] array) {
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
        // The DPObject keys are the same as the JSON names; weekdayBits goes in through
        // putIntArray without being copied here.
        return new DPObject("OQWPromotionItemTimePeriodItem").edit().putString("timeEnd", this.timeEnd).putString("timeBegin", this.timeBegin).putIntArray("weekdayBits", this.weekdayBits).generate();
    }

    /**
     * The order is timeEnd, timeBegin, weekdayBits and then -1. The constructor dispatches by tag,
     * so reordering is harmless as long as every tag keeps its case.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(8032);
        out.writeString(this.timeEnd);
        out.writeInt(60755);
        out.writeString(this.timeBegin);
        out.writeInt(58346);
        out.writeIntArray(this.weekdayBits);
        out.writeInt(-1);
    }

    /**
     * Serializes the two strings and the int array under their SerializedName keys.
     */
    public String toJson(){
        return new Gson().toJson(this);
    }
}
