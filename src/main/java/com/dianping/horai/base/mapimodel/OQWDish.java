/*
 * Holds one dish record (shop, dish id, name, picture URL, price, recommend count, label) and
 * converts it between four forms: an archive stream read by decode, an Android Parcel written by
 * writeToParcel and read back through CREATOR, a DPObject from toDPObject, and a Gson JSON string.
 * DECODER supplies empty instances that decode then fills in place. Both the archive and the
 * parcel tag each value with the same integer keys, so the readers take fields in any order and
 * leave absent ones at 0 or null.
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

public class OQWDish implements Parcelable, Decoding {
    /**
     * The archive layer asks this factory for instances; createInstance yields a new object only
     * for the type hash 46016 and returns null for any other hash.
     */
    public static final DecodingFactory<OQWDish> DECODER = new DecodingFactory<OQWDish>() {
        public OQWDish[] createArray(int size) {
            return new OQWDish[size];
        }

        public OQWDish createInstance(int hash) {
            return (hash == 46016) ? new OQWDish() : null;
        }
    };
    public static final Creator<OQWDish> CREATOR = new Creator<OQWDish>() {
        public OQWDish createFromParcel(Parcel parcel) {
            return new OQWDish(parcel);
        }

        public OQWDish[] newArray(int size) {
            return new OQWDish[size];
        }
    };
    @SerializedName("dpShopId")
    public int dpShopId;
    @SerializedName("dishId")
    public int dishId;
    @SerializedName("dishName")
    public String dishName;
    @SerializedName("picUrl")
    public String picUrl;
    @SerializedName("price")
    public double price;
    @SerializedName("recommendCount")
    public int recommendCount;
    @SerializedName("showLabel")
    public String showLabel;

    public int describeContents() {
        return 0;
    }

    /**
     * Loops until readMemberHash16 returns zero or less. Each known key assigns one field, and an
     * unknown key has its value passed over by skipAnyObject so that the next read starts at a key
     * again.
     */
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int hash = unarchiver.readMemberHash16();
            if (hash <= 0)
                return;
            switch (hash) {
                case 4706:
                    this.dpShopId = unarchiver.readInt();
                    break;
                case 29329:
                    this.picUrl = unarchiver.readString();
                    break;
                case 42164:
                    this.recommendCount = unarchiver.readInt();
                    break;
                case 33934:
                    this.showLabel = unarchiver.readString();
                    break;
                case 46870:
                    this.price = unarchiver.readDouble();
                    break;
                case 36666:
                    this.dishName = unarchiver.readString();
                    break;
                case 43255:
                    this.dishId = unarchiver.readInt();
                    break;
                default:
                    unarchiver.skipAnyObject();
            }
        }
    }

    // fields are written as hash/value pairs, terminated by -1
    public void writeToParcel(Parcel parcel, int flags) {
        // The write order differs from the case order in the readers. That does no harm, because
        // each value is preceded by its key and the readers dispatch on that key.
        parcel.writeInt(42164);
        parcel.writeInt(this.recommendCount);
        parcel.writeInt(46870);
        parcel.writeDouble(this.price);
        parcel.writeInt(29329);
        parcel.writeString(this.picUrl);
        parcel.writeInt(33934);
        parcel.writeString(this.showLabel);
        parcel.writeInt(36666);
        parcel.writeString(this.dishName);
        parcel.writeInt(4706);
        parcel.writeInt(this.dpShopId);
        parcel.writeInt(43255);
        parcel.writeInt(this.dishId);
        parcel.writeInt(-1);
    }

    /**
     * Reads pairs until the -1 that writeToParcel writes last. Each key must be followed by the
     * type its case reads: for example, 46870 is followed by a double that goes into price.
     */
    private OQWDish(Parcel parcel) {
        while (true) {
            int key = parcel.readInt();
            if (key == -1)
                return;
            switch (key) {
                case 4706:
                    this.dpShopId = parcel.readInt();
                    break;
                case 29329:
                    this.picUrl = parcel.readString();
                    break;
                case 42164:
                    this.recommendCount = parcel.readInt();
                    break;
                case 33934:
                    this.showLabel = parcel.readString();
                    break;
                case 46870:
                    this.price = parcel.readDouble();
                    break;
                case 36666:
                    this.dishName = parcel.readString();
                    break;
                case 43255:
                    this.dishId = parcel.readInt();
            }
        }
    }

    public OQWDish() {
    }

    /**
     * Null or zero-length input gives null, not an empty array. Otherwise the result keeps the
     * input's length and positions: [a, null] becomes [a.toDPObject(), null].
     */
    public static DPObject[] toDPObjectArray(OQWDish[] dishes) {
        if (dishes == null || dishes.length <= 0)
            return null;
        DPObject[] objects = new DPObject[dishes.length];
        int length = dishes.length;
        for (int i = 0; ; i++) {
            if (i >= length)
                return objects;
            if (dishes[i] == null)
                objects[i] = null;
            else
                objects[i] = dishes[i].toDPObject();
        }
    }

    /**
     * The DPObject keys are the plain field names, and null strings are handed to putString
     * unchanged.
     */
    public DPObject toDPObject() {
        return new DPObject("OQWDish").edit().putInt("recommendCount", this.recommendCount).putDouble("price", this.price).putString("picUrl", this.picUrl).putString("showLabel", this.showLabel).putString("dishName", this.dishName).putInt("dpShopId", this.dpShopId).putInt("dishId", this.dishId).generate();
    }

    /**
     * Gson writes the instance fields under their SerializedName names. The static DECODER and
     * CREATOR are left out because Gson skips static fields by default.
     */
    public String toJson(){
        return new Gson().toJson(this);
    }
}
