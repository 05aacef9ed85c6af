/*
 * Holds review and dish arrays plus two string arrays and converts them between the tagged archive
 * read by decode, a Parcel of hash-keyed entries ended by -1, a DPObject, and Gson JSON. decode
 * and the Parcel constructor both dispatch on 16-bit member hashes, so entries may come in any
 * order, while the nested OQWReview and OQWDish arrays go through those types' own DECODER,
 * CREATOR and toDPObjectArray.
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

public class QueueShopRecommandInfo
implements Parcelable,
Decoding {
    /**
     * Only the type hash 24784 yields an instance; OQWShopConfigDetail also uses 24784 as the
     * member key of its queueShopRecommandInfo field.
     */
    public static final DecodingFactory<QueueShopRecommandInfo> DECODER = new DecodingFactory<QueueShopRecommandInfo>(){

        @Override
        public QueueShopRecommandInfo[] createArray(int length) {
            return new QueueShopRecommandInfo[length];
        }

        @Override
        public QueueShopRecommandInfo createInstance(int hash16) {
            if (hash16 == 24784) {
                return new QueueShopRecommandInfo();
            }
            return null;
        }
    };
    @SerializedName(value="userReviewList")
    public OQWReview[] userReviewList;
    @SerializedName(value="shopSpecialDishes")
    public OQWDish[] shopSpecialDishes;
    @SerializedName(value="userRecommandDishes")
    public OQWDish[] userRecommandDishes;
    @SerializedName(value="shopRecommandDishes")
    public String[] shopRecommandDishes;
    @SerializedName(value="shopRecommandLables")
    public String[] shopRecommandLables;
    public static final Parcelable.Creator<QueueShopRecommandInfo> CREATOR = new Parcelable.Creator<QueueShopRecommandInfo>(){

        @Override
        public QueueShopRecommandInfo createFromParcel(Parcel parcel) {
            return new QueueShopRecommandInfo(parcel);
        }

        @Override
        public QueueShopRecommandInfo[] newArray(int size) {
            return new QueueShopRecommandInfo[size];
        }
    };

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int hash16 = unarchiver.readMemberHash16();
            if (hash16 <= 0) break;
            if (hash16 == 3265) {
                this.shopRecommandDishes = unarchiver.readStringArray();
                continue;
            }
            if (hash16 == 50517) {
                this.shopRecommandLables = unarchiver.readStringArray();
                continue;
            }
            if (hash16 == 59799) {
                this.shopSpecialDishes = unarchiver.readArray(OQWDish.DECODER);
                continue;
            }
            if (hash16 == 23411) {
                this.userRecommandDishes = unarchiver.readArray(OQWDish.DECODER);
                continue;
            }
            if (hash16 == 52657) {
                this.userReviewList = unarchiver.readArray(OQWReview.DECODER);
                continue;
            }
            unarchiver.skipAnyObject();
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int mask) {
        parcel.writeInt(52657);
        parcel.writeTypedArray(this.userReviewList, mask);
        parcel.writeInt(59799);
        parcel.writeTypedArray(this.shopSpecialDishes, mask);
        parcel.writeInt(23411);
        parcel.writeTypedArray(this.userRecommandDishes, mask);
        parcel.writeInt(3265);
        parcel.writeStringArray(this.shopRecommandDishes);
        parcel.writeInt(50517);
        parcel.writeStringArray(this.shopRecommandLables);
        parcel.writeInt(-1);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public QueueShopRecommandInfo() {
    }

    private QueueShopRecommandInfo(Parcel parcel) {
        // Each case reads exactly the value written after its key; the 50517 case is the last in
        // the switch, so leaving it returns straight to the loop.
        int hash16;
        while ((hash16 = parcel.readInt()) != -1) {
            switch (hash16) {
                case 3265: {
                    this.shopRecommandDishes = parcel.createStringArray();
                    break;
                }
                case 59799: {
                    this.shopSpecialDishes = parcel.createTypedArray(OQWDish.CREATOR);
                    break;
                }
                case 52657: {
                    this.userReviewList = parcel.createTypedArray(OQWReview.CREATOR);
                    break;
                }
                case 23411: {
                    this.userRecommandDishes = parcel.createTypedArray(OQWDish.CREATOR);
                    break;
                }
                case 50517: {
                    this.shopRecommandLables = parcel.createStringArray();
                }
            }
        }
    }

    /**
     * Null or empty input gives null rather than an empty array; null elements stay null at the
     * same index.
     */
    public static DPObject[] toDPObjectArray(QueueShopRecommandInfo[] models) {
        DPObject[] objects = null;
        if (models == null || models.length <= 0) return objects;
        objects = new DPObject[models.length];
        int length = models.length;
        int i = 0;
        while (i < length) {
            if (models[i] != null) {
                objects[i] = models[i].toDPObject();
            } else {
                objects[i] = null;
            }
            ++i;
        }
        return objects;
    }

    public DPObject toDPObject() {
        // Keys match the Gson names; each object array is converted by its element type's
        // toDPObjectArray.
        return new DPObject("QueueShopRecommandInfo").edit().putArray("userReviewList", OQWReview.toDPObjectArray(this.userReviewList)).putArray("shopSpecialDishes", OQWDish.toDPObjectArray(this.shopSpecialDishes)).putArray("userRecommandDishes", OQWDish.toDPObjectArray(this.userRecommandDishes)).putStringArray("shopRecommandDishes", this.shopRecommandDishes).putStringArray("shopRecommandLables", this.shopRecommandLables).generate();
    }

    public String toJson() {
        // A new Gson is built per call; the static DECODER and CREATOR are left out by Gson's
        // default handling of static fields.
        Gson gson = new Gson();
        String string = gson.toJson(this);
        return string;
    }
}
