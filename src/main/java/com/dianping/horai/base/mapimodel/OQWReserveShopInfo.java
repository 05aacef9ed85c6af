/*
 * Carries reservation settings for a shop: three int values (table type, delay limit and stock)
 * and a boolean reserveShop flag. OQWClearOrderResponse nests it, writing it with writeParcelable
 * and reading it with readParcelable, DECODER and toDPObject. Each of the two binary forms writes
 * an int tag before each value and is read back by tag. The Parcel form ends with a -1 sentinel,
 * and the archive form ends at a tag of zero or less. toDPObject and toJson give keyed views that
 * use the same field names as the @SerializedName annotations.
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

public class OQWReserveShopInfo implements Parcelable, Decoding {

    @SerializedName("reserveTableType")
    public int reserveTableType;

    @SerializedName("reserveDelayLimit")
    public int reserveDelayLimit;

    @SerializedName("reserveStock")
    public int reserveStock;

    /**
     * Stored in a Parcel as 1 or 0 after tag 16172; reading treats only 1 as true, and the archive
     * path uses readBoolean.
     */
    @SerializedName("reserveShop")
    public boolean reserveShop;

    public static final Creator<OQWReserveShopInfo> CREATOR = new Creator<OQWReserveShopInfo>() {
        @Override
        public OQWReserveShopInfo createFromParcel(Parcel source) {
            return new OQWReserveShopInfo(source);
        }

        @Override
        public OQWReserveShopInfo[] newArray(int size) {
            return new OQWReserveShopInfo[size];
        }
    };

    public static final DecodingFactory<OQWReserveShopInfo> DECODER = new DecodingFactory<OQWReserveShopInfo>() {
        @Override
        public OQWReserveShopInfo[] createArray(int size) {
            return new OQWReserveShopInfo[size];
        }

        @Override
        public OQWReserveShopInfo createInstance(int i) {
            // Only id 8744 returns a new instance; any other id yields null, so the nested
            // readObject call in OQWClearOrderResponse gets this type only for that id.
            if (i == 8744) {
                return new OQWReserveShopInfo();
            }

            return null;
        }
    };

    public OQWReserveShopInfo() {
    }

    /**
     * Reads tag/value pairs until -1. writeToParcel emits 43400, 45444, 13152, 16172 in that
     * order, but matching by tag makes the order irrelevant here.
     */
    private OQWReserveShopInfo(Parcel in) {
        while (true) {
            switch (in.readInt()) {
                case 13152:
                    this.reserveStock = in.readInt();
                    break;
                case 16172:
                    this.reserveShop = in.readInt() == 1;
                    break;
                case 43400:
                    this.reserveTableType = in.readInt();
                    break;
                case 45444:
                    this.reserveDelayLimit = in.readInt();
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
            // A tag of zero or less ends the loop. Fields that were never sent stay at 0 or false.
            if (i <= 0) {
                return;
            }
            switch (i) {
                case 13152:
                    this.reserveStock = in.readInt();
                    break;
                case 16172:
                    this.reserveShop = in.readBoolean();
                    break;
                case 43400:
                    this.reserveTableType = in.readInt();
                    break;
                case 45444:
                    this.reserveDelayLimit = in.readInt();
                    break;
                default:
                    // An unknown member is skipped in full so that decoding continues with the
                    // next tag.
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
        out.writeInt(43400);
        out.writeInt(this.reserveTableType);
        out.writeInt(45444);
        out.writeInt(this.reserveDelayLimit);
        out.writeInt(13152);
        out.writeInt(this.reserveStock);
        out.writeInt(16172);
        out.writeInt(this.reserveShop ? 1 : 0);
        // Final sentinel that tells the Parcel constructor to return; it must remain after all
        // four fields.
        out.writeInt(-1);
    }

    /**
     * Returns null for null or zero-length input. Otherwise each slot is converted, or left null
     * if the element is null, keeping the original length.
     */
    public static DPObject[] toDPObjectArray(OQWReserveShopInfo[] array) {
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

    public DPObject toDPObject() {
        // Used by OQWClearOrderResponse.toDPObject to nest this object under its reserveShopInfo
        // key. The keys match the @SerializedName names.
        return (new DPObject("OQWReserveShopInfo")).edit().putInt("reserveTableType", this.reserveTableType).putInt("reserveDelayLimit", this.reserveDelayLimit).putInt("reserveStock", this.reserveStock).putBoolean("reserveShop", this.reserveShop).generate();
    }

    public String toJson() {
        // Gson serializes the four instance fields under their @SerializedName keys; the static
        // CREATOR and DECODER are ignored.
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
