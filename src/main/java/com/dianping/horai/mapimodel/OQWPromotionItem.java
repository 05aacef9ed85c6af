/*
 * Holds one promotion record (ids, flags, three text fields and three long timestamps) and
 * converts it between archive, Parcel, DPObject and Gson JSON forms. OQWPromotionDetail reads and
 * writes arrays of these through DECODER, CREATOR and toDPObjectArray, so the tags and factory
 * behaviour here are part of that class's formats too. writeToParcel and the private constructor
 * form a pair: each value goes out as an int tag followed by the value, the list ends with -1, and
 * every value must be read back under the same tag with the same type.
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

public class OQWPromotionItem implements Parcelable, Decoding {
    @SerializedName("content")
    public String content;
    @SerializedName("beginTime")
    public long beginTime;
    @SerializedName("addTime")
    public long addTime;
    @SerializedName("name")
    public String name;
    @SerializedName("endTime")
    public long endTime;
    @SerializedName("condition")
    public int condition;
    @SerializedName("valid")
    public int valid;
    @SerializedName("autoPrint")
    public int autoPrint;
    @SerializedName("shopName")
    public String shopName;
    @SerializedName("promotionId")
    public int promotionId;
    /**
     * createInstance returns a new item only for hash16 35496; any other hash yields null, so the
     * archive reader gets no instance for a foreign type.
     */
    public static final DecodingFactory<OQWPromotionItem> DECODER = new DecodingFactory<OQWPromotionItem>() {
        public OQWPromotionItem[] createArray(int length) {
            return new OQWPromotionItem[length];
        }

        public OQWPromotionItem createInstance(int hash16) {
            return hash16 == 35496 ? new OQWPromotionItem() : null;
        }
    };
    public static final Creator<OQWPromotionItem> CREATOR = new Parcelable.Creator<OQWPromotionItem>() {
        public OQWPromotionItem createFromParcel(Parcel parcel) {
            return new OQWPromotionItem(parcel);
        }

        public OQWPromotionItem[] newArray(int size) {
            return new OQWPromotionItem[size];
        }
    };

    public OQWPromotionItem() {
    }

    /**
     * Cases appear in a different order from the writes in writeToParcel; dispatch by tag makes
     * that harmless. The long fields endTime, addTime and beginTime must be read with readLong to
     * match writeLong, or every later value would be read from the wrong offset.
     */
    private OQWPromotionItem(Parcel parcel) {
        int hash16;
        // The -1 written last by writeToParcel stops this loop.
        while ((hash16 = parcel.readInt()) != -1) {
            switch (hash16) {
                case 324:
                    this.endTime = parcel.readLong();
                    break;
                case 11651:
                    this.shopName = parcel.readString();
                    break;
                case 22454:
                    this.content = parcel.readString();
                    break;
                case 32812:
                    this.addTime = parcel.readLong();
                    break;
                case 32900:
                    this.promotionId = parcel.readInt();
                    break;
                case 39733:
                    this.valid = parcel.readInt();
                    break;
                case 51424:
                    this.condition = parcel.readInt();
                    break;
                case 54665:
                    this.beginTime = parcel.readLong();
                    break;
                case 58301:
                    this.autoPrint = parcel.readInt();
                    break;
                case 61071:
                    this.name = parcel.readString();
                    break;
            }
        }
    }

    /**
     * A null or empty input gives null rather than an empty array; each non-null element is
     * converted by its own toDPObject and null elements stay null at the same index.
     */
    public static DPObject[] toDPObjectArray(OQWPromotionItem[] models) {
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
            // A hash16 of zero or below marks the end of the members.
            if (hash16 <= 0) {
                break;
            }
            switch (hash16) {
                default:
                    // Unknown members are skipped whole so decoding stays aligned on the next
                    // member hash.
                    unarchiver.skipAnyObject();
                    continue;
                case 324:
                    // The case order differs from the Parcel constructor's, but the tag values for
                    // each field are the same in both.
                    this.endTime = unarchiver.readLong();
                    continue;
                case 11651:
                    this.shopName = unarchiver.readString();
                    continue;
                case 22454:
                    this.content = unarchiver.readString();
                    continue;
                case 54665:
                    this.beginTime = unarchiver.readLong();
                    continue;
                case 58301:
                    this.autoPrint = unarchiver.readInt();
                    continue;
                case 61071:
                    this.name = unarchiver.readString();
                    continue;
                case 32812:
                    this.addTime = unarchiver.readLong();
                    continue;
                case 32900:
                    this.promotionId = unarchiver.readInt();
                    continue;
                case 39733:
                    this.valid = unarchiver.readInt();
                    continue;
                case 51424:
                    this.condition = unarchiver.readInt();
                    continue;
            }
        }
    }

    public DPObject toDPObject() {
        // Keys are the field names with an upper-case first letter; string fields are passed as
        // they are, so a null name, content or shopName goes in as null.
        return new DPObject("OQWPromotionItem").edit().putLong("AddTime", this.addTime).putInt("Valid", this.valid).putInt("AutoPrint", this.autoPrint).putString("Content", this.content).putInt("Condition", this.condition).putLong("EndTime", this.endTime).putLong("BeginTime", this.beginTime).putString("Name", this.name).putInt("PromotionId", this.promotionId).putString("ShopName", this.shopName).generate();
    }

    public String toJson() {
        return new Gson().toJson((Object)this);
    }

    /**
     * All ten fields are written, each after its tag, and the trailing -1 tells the constructor to
     * stop; a new field needs a tag here plus a matching case in the constructor and in decode.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(32812);
        parcel.writeLong(this.addTime);
        parcel.writeInt(39733);
        parcel.writeInt(this.valid);
        parcel.writeInt(58301);
        parcel.writeInt(this.autoPrint);
        parcel.writeInt(22454);
        parcel.writeString(this.content);
        parcel.writeInt(51424);
        parcel.writeInt(this.condition);
        parcel.writeInt(324);
        parcel.writeLong(this.endTime);
        parcel.writeInt(54665);
        parcel.writeLong(this.beginTime);
        parcel.writeInt(61071);
        parcel.writeString(this.name);
        parcel.writeInt(32900);
        parcel.writeInt(this.promotionId);
        parcel.writeInt(11651);
        parcel.writeString(this.shopName);
        parcel.writeInt(-1);
    }

}
