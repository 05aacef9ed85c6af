/*
 * Carries one shop's flat record: seven int fields, three strings and an OQWTableType array. It
 * converts that record between an archive stream, an Android parcel, a DPObject and JSON. decode
 * and the Parcel constructor both dispatch on the same int tags, and writeToParcel emits those
 * tags before each value, ending with -1. Nested table types travel through OQWTableType's
 * DECODER, CREATOR and toDPObjectArray, so those must keep matching forms.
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

public class OQWShopInfoDetail implements Parcelable, Decoding {

    public static final DecodingFactory<OQWShopInfoDetail> DECODER = new DecodingFactory<OQWShopInfoDetail>() {
        public OQWShopInfoDetail[] createArray(int size) {
            return (new OQWShopInfoDetail[size]);
        }

        public OQWShopInfoDetail createInstance(int token) {
            // Only token 56133 produces an instance; every other token returns null.
            if (token == 56133) {
                return (new OQWShopInfoDetail());
            }
            return null;
        }
    };
    public static final Parcelable.Creator<OQWShopInfoDetail> CREATOR = new Parcelable.Creator<OQWShopInfoDetail>() {
        public OQWShopInfoDetail[] newArray(int size) {
            return (new OQWShopInfoDetail[size]);
        }

        public OQWShopInfoDetail createFromParcel(Parcel source) {
            return (new OQWShopInfoDetail(source));
        }
    };
    @SerializedName("takeNoPattern")
    public int takeNoPattern;
    @SerializedName("tipsContent")
    public String tipsContent;
    @SerializedName("tipsOpen")
    public int tipsOpen;
    @SerializedName("dpOpen")
    public int dpOpen;
    @SerializedName("heartBeatTime")
    public int heartBeatTime;
    @SerializedName("syncOrderTime")
    public int syncOrderTime;
    @SerializedName("name")
    public String name;
    @SerializedName("url")
    public String url;
    /**
     * Starts at 1 rather than 0. An archive or parcel that never supplies tag 39503 leaves open at
     * 1, while the other ints stay 0 and the strings and array stay null.
     */
    @SerializedName("open")
    public int open = 1;
    @SerializedName("tableTypeList")
    public OQWTableType[] tableTypeList;
    @SerializedName("shopId")
    public int shopId;

    public OQWShopInfoDetail() {
    }

    private OQWShopInfoDetail(Parcel source) {
        while (true) {
            // Tag/value pairs are read until -1, in any order. A tag missing from the switch reads
            // no value, so its value would be taken as the next tag.
            int readInt = source.readInt();
            if (readInt == -1) {
                return;
            }
            switch (readInt) {
                case (55491):
                    takeNoPattern = source.readInt();
                    break;
                case (41776):
                    tipsContent = source.readString();
                    break;
                case (30763):
                    tipsOpen = source.readInt();
                    break;
                case (16040):
                    heartBeatTime = source.readInt();
                    break;
                case (8440):
                    syncOrderTime = source.readInt();
                    break;
                case (61071):
                    name = source.readString();
                    break;
                case (19790):
                    url = source.readString();
                    break;
                case (39503):
                    open = source.readInt();
                    break;
                case (16026):
                    // createTypedArray reads the array in the form that writeTypedArray writes, so
                    // a null tableTypeList comes back null and a non-empty one comes back as new
                    // OQWTableType instances from its CREATOR.
                    tableTypeList = source.createTypedArray(OQWTableType.CREATOR);
                    break;
                case (31070):
                    shopId = source.readInt();
                    break;
                case (5967):
                    dpOpen = source.readInt();
                    break;
            }
        }
    }

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            // The loop runs until a member hash of zero or below; each case reads exactly the
            // value type that member carries.
            int next = decoder.readMemberHash16();
            if (next <= 0) {
                break;
            }
            switch (next) {
                case (55491):
                    takeNoPattern = decoder.readInt();
                    break;
                case (41776):
                    tipsContent = decoder.readString();
                    break;
                case (30763):
                    tipsOpen = decoder.readInt();
                    break;
                case (16040):
                    heartBeatTime = decoder.readInt();
                    break;
                case (8440):
                    syncOrderTime = decoder.readInt();
                    break;
                case (61071):
                    name = decoder.readString();
                    break;
                case (19790):
                    url = decoder.readString();
                    break;
                case (39503):
                    open = decoder.readInt();
                    break;
                case (16026):
                    // Each table type is built through OQWTableType.DECODER into a new array.
                    tableTypeList = decoder.readArray(OQWTableType.DECODER);
                    break;
                case (31070):
                    shopId = decoder.readInt();
                    break;
                case (5967):
                    dpOpen = decoder.readInt();
                    break;
                default:
                    // An unknown member is skipped in full, so a new server field does not
                    // misalign later hashes.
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
        // dpOpen is written fourth, yet it is the last case in the reader. This works because the
        // Parcel constructor dispatches on each tag, not on position.
        dest.writeInt(55491);
        dest.writeInt(takeNoPattern);
        dest.writeInt(41776);
        dest.writeString(tipsContent);
        dest.writeInt(30763);
        dest.writeInt(tipsOpen);
        dest.writeInt(5967);
        dest.writeInt(dpOpen);
        dest.writeInt(16040);
        dest.writeInt(heartBeatTime);
        dest.writeInt(8440);
        dest.writeInt(syncOrderTime);
        dest.writeInt(61071);
        dest.writeString(name);
        dest.writeInt(19790);
        dest.writeString(url);
        dest.writeInt(39503);
        dest.writeInt(open);
        dest.writeInt(16026);
        dest.writeTypedArray(tableTypeList, flags);
        dest.writeInt(31070);
        dest.writeInt(shopId);
        // Closing marker that stops the Parcel constructor's loop.
        dest.writeInt(-1);
    }

    public static DPObject[] toDPObjectArray(OQWShopInfoDetail[] array) {
        // Returns null for null or empty input. Otherwise the output has the same length, with
        // null entries kept as null.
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

    public DPObject toDPObject() {
        // The DPObject keys are capitalised (TakeNoPattern, ShopId and so on), unlike the JSON
        // keys, and the table types go in as a DPObject array built by
        // OQWTableType.toDPObjectArray.
        DPObject.Editor mapperFields = new DPObject("OQWShopInfoDetail").edit();
        mapperFields
                .putInt("TakeNoPattern", takeNoPattern)
                .putString("TipsContent", tipsContent)
                .putInt("TipsOpen", tipsOpen)
                .putInt("DpOpen", dpOpen)
                .putInt("HeartBeatTime", heartBeatTime)
                .putInt("SyncOrderTime", syncOrderTime)
                .putString("Name", name)
                .putString("Url", url)
                .putInt("Open", open)
                .putArray("TableTypeList", OQWTableType.toDPObjectArray(tableTypeList))
                .putInt("ShopId", shopId)
        ;
        return mapperFields.generate();
    }

    public String toJson() {
        // Json format of the object is same as the (this) serialized form.
        return new Gson().toJson(this);
    }
}
