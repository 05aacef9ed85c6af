/*
 * Groups the periods of a promotion item, an array of OQWPromotionItemTimePeriodItem, with an
 * integer allTime flag, and converts them between the tagged archive stream, a tagged Android
 * Parcel, a DPObject and JSON. It is nested inside OQWPromotionItem, which reads it through this
 * DECODER and CREATOR. The array is delegated to the element type in every form, and the Parcel
 * form is a sequence of tag/value pairs closed by -1.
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

public class OQWPromotionItemTimePeriod implements Parcelable, Decoding {

    @SerializedName("periods")
    public OQWPromotionItemTimePeriodItem[] periods;
    /**
     * Copied as an int in every form; nothing here checks it against periods.
     */
    @SerializedName("allTime")
    public int allTime;

    /**
     * Gives an instance only for the one type code compared; OQWPromotionItem.decode receives null
     * for any other code.
     */
    public static final DecodingFactory<OQWPromotionItemTimePeriod> DECODER = new DecodingFactory<OQWPromotionItemTimePeriod>() {
        public OQWPromotionItemTimePeriod[] createArray(int size) {
            return new OQWPromotionItemTimePeriod[size];
        }

        public OQWPromotionItemTimePeriod createInstance(int type) {
            if (type == 56317) {
                return new OQWPromotionItemTimePeriod();
            } else {
                return null;
            }
        }
    };
    public static final Parcelable.Creator<OQWPromotionItemTimePeriod> CREATOR = new Parcelable.Creator<OQWPromotionItemTimePeriod>() {
        public OQWPromotionItemTimePeriod[] newArray(int size) {
            return new OQWPromotionItemTimePeriod[size];
        }

        public OQWPromotionItemTimePeriod createFromParcel(Parcel in) {
            return new OQWPromotionItemTimePeriod(in);
        }
    };

    public OQWPromotionItemTimePeriod() {
    }

    /**
     * Loops over tags until -1. Only two tags are known, and each must be followed by the value
     * its case reads.
     */
    private OQWPromotionItemTimePeriod(Parcel in) {
        for (int i = in.readInt(); i != -1; i = in.readInt()) {
            switch (i) {
                case 16815:
                    this.allTime = in.readInt();
                    break;
                case 38233:
                    this.periods = in.createTypedArray(OQWPromotionItemTimePeriodItem.CREATOR);
                    break;
            }
        }

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Ends at the first tag of zero or less; any other tag is skipped so the stream stays aligned
     * for the members that follow.
     */
    public void decode(Unarchiver decoder) throws ArchiveException {
        for (int i = decoder.readMemberHash16(); i > 0; i = decoder.readMemberHash16()) {
            switch (i) {
                case 16815:
                    this.allTime = decoder.readInt();
                    break;
                case 38233:
                    this.periods = decoder.readArray(OQWPromotionItemTimePeriodItem.DECODER);
                    break;
                default: decoder.skipAnyObject();
            }
        }
    }

    /**
     * null or an empty array maps to null; null elements map to null at the same position.
     */
    public static DPObject[] toDPObjectArray(OQWPromotionItemTimePeriod[] array) {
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
        // The keys periods and allTime match the JSON names here, unlike some other models in this
        // package; a null periods array is passed on as the element type's toDPObjectArray result,
        // which is null.
        return new DPObject("OQWPromotionItemTimePeriod").edit().putArray("periods", OQWPromotionItemTimePeriodItem.toDPObjectArray(this.periods)).putInt("allTime", this.allTime).generate();
    }

    /**
     * The array is written before allTime and the constructor accepts either order; the closing -1
     * is needed to end its loop.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(38233);
        out.writeTypedArray(this.periods, flags);
        out.writeInt(16815);
        out.writeInt(this.allTime);
        out.writeInt(-1);
    }

    /**
     * Gson writes the periods array and allTime under their SerializedName keys.
     */
    public String toJson() {
        return new Gson().toJson(this);
    }
}
