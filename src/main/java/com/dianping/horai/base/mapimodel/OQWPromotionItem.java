/*
 * Describes a single promotion entry, with coupon data, timing values, a validity flag and a
 * nested OQWPromotionItemTimePeriod, and moves it between the tagged archive stream, a tagged
 * Android Parcel, a DPObject and JSON. decode and the Parcel constructor share the same integer
 * tag for each field, and writeToParcel emits those tags in its own order, ending with -1. The two
 * nested objects, pickTimePeriod and couponDetail, are delegated to their own DECODER, Parcelable
 * and toDPObject code, so a change to one of those types affects this class in every form.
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

public class OQWPromotionItem implements Parcelable, Decoding {
    // 自动打印
    @SerializedName("autoPrint")
    public int autoPrint;
    // 不可发起时间
    @SerializedName("pickTimePeriod")
    public OQWPromotionItemTimePeriod pickTimePeriod;
    // 代金券id
    @SerializedName("couponId")
    public String couponId;
    // 代金券详情
    @SerializedName("couponDetail")
    public OQWCouponDetail couponDetail;
    // 类型
    @SerializedName("type")
    public int type;
    // 添加时间
    @SerializedName("addTime")
    public long addTime;
    // 有效性；0-无效；1-有效
    @SerializedName("valid")
    public int valid;
    // 不可发起时间，如全天不可发起
    @SerializedName("content")
    public String content;
    // 使用条件，如满50使用
    @SerializedName("condition")
    public int condition;
    // 活动结束时间
    @SerializedName("endTime")
    public long endTime;
    // 活动开始时间
    @SerializedName("beginTime")
    public long beginTime;
    // 活动名
    @SerializedName("name")
    public String name;
    // 活动id
    @SerializedName("promotionId")
    public int promotionId;
    // 商户名称
    @SerializedName("shopName")
    public String shopName;

    /**
     * Returns a fresh OQWPromotionItem only for the type code tested; any other code gives null,
     * which the archive reader receives as the result for that entry.
     */
    public static final DecodingFactory<OQWPromotionItem> DECODER = new DecodingFactory<OQWPromotionItem>() {
        public OQWPromotionItem[] createArray(int size) {
            return new OQWPromotionItem[size];
        }

        public OQWPromotionItem createInstance(int type) {
            if (type == 35496) {
                return new OQWPromotionItem();
            } else {
                return null;
            }
        }
    };
    /**
     * Used by OQWPromotionDetail's Parcel code through createTypedArray, so changes to the Parcel
     * layout here affect the detail list as well.
     */
    public static final Parcelable.Creator<OQWPromotionItem> CREATOR = new Parcelable.Creator<OQWPromotionItem>() {
        public OQWPromotionItem[] newArray(int size) {
            return new OQWPromotionItem[size];
        }

        public OQWPromotionItem createFromParcel(Parcel in) {
            return new OQWPromotionItem(in);
        }
    };

    public OQWPromotionItem() {
    }

    /**
     * Reads tag/value pairs until -1, in whatever order writeToParcel used. Every case must read
     * the same kind and amount of data that the writer wrote after that tag (long for the three
     * times, int for the flags, String for the text, a Parcelable for the two nested objects).
     */
    private OQWPromotionItem(Parcel in) {
        for (int i = in.readInt(); i != -1; i = in.readInt()) {
            switch (i) {
                case 324:
                    // The three time fields are longs here and in decode, so changing one to int
                    // means changing the matching writeLong and putLong as well.
                    this.endTime = in.readLong();
                    break;
                case 11651:
                    this.shopName = in.readString();
                    break;
                case 22454:
                    this.content = in.readString();
                    break;
                case 30679:
                    // readParcelable needs a class loader that can resolve the class name written
                    // by writeParcelable; the loader here is built from the expected nested class.
                    this.pickTimePeriod = in.readParcelable(new SingleClassLoader(OQWPromotionItemTimePeriod.class));
                    break;
                case 32812:
                    this.addTime = in.readLong();
                    break;
                case 32900:
                    this.promotionId = in.readInt();
                    break;
                case 34316:
                    this.couponId = in.readString();
                    break;
                case 36620:
                    this.type = in.readInt();
                    break;
                case 39733:
                    this.valid = in.readInt();
                    break;
                case 51424:
                    this.condition = in.readInt();
                    break;
                case 54665:
                    this.beginTime = in.readLong();
                    break;
                case 58283:
                    // Same pattern as pickTimePeriod; a null couponDetail written by
                    // writeParcelable reads back as null.
                    this.couponDetail = in.readParcelable(new SingleClassLoader(OQWCouponDetail.class));
                    break;
                case 58301:
                    this.autoPrint = in.readInt();
                    break;
                case 61071:
                    this.name = in.readString();
                    break;
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads members until the tag is zero or negative, and skips any tag without a case through
     * skipAnyObject. Members absent from the stream leave their fields at the defaults (0 or null)
     * of a new instance.
     */
    public void decode(Unarchiver decoder) throws ArchiveException {
        for (int i = decoder.readMemberHash16(); i > 0; i = decoder.readMemberHash16()) {
            switch (i) {
                case 324:
                    this.endTime = decoder.readLong();
                    break;
                case 11651:
                    this.shopName = decoder.readString();
                    break;
                case 22454:
                    this.content = decoder.readString();
                    break;
                case 30679:
                    // Nested objects are read through the child's DECODER, whose createInstance
                    // accepts only that child's own type code.
                    this.pickTimePeriod = decoder.readObject(OQWPromotionItemTimePeriod.DECODER);
                    break;
                case 32812:
                    this.addTime = decoder.readLong();
                    break;
                case 32900:
                    this.promotionId = decoder.readInt();
                    break;
                case 34316:
                    this.couponId = decoder.readString();
                    break;
                case 36620:
                    this.type = decoder.readInt();
                    break;
                case 39733:
                    this.valid = decoder.readInt();
                    break;
                case 51424:
                    this.condition = decoder.readInt();
                    break;
                case 54665:
                    this.beginTime = decoder.readLong();
                    break;
                case 58283:
                    // couponDetail uses OQWCouponDetail's DECODER, so its layout is decided by
                    // that class.
                    this.couponDetail = decoder.readObject(OQWCouponDetail.DECODER);
                    break;
                case 58301:
                    this.autoPrint = decoder.readInt();
                    break;
                case 61071:
                    this.name = decoder.readString();
                    break;
                default:
                    decoder.skipAnyObject();
            }
        }
    }

    public DPObject toDPObject() {
        // Null nested objects are stored as null instead of being converted. The keys mix
        // lowercase (pickTimePeriod, couponId, couponDetail, type) with capitalized ones (AddTime,
        // Valid and the rest), and code reading this DPObject must use them exactly as written.
        return new DPObject("OQWPromotionItem").edit().putObject("pickTimePeriod", this.pickTimePeriod == null ? null : this.pickTimePeriod.toDPObject()).putString("couponId", this.couponId).putObject("couponDetail", this.couponDetail == null ? null : this.couponDetail.toDPObject()).putInt("type", this.type).putLong("AddTime", this.addTime).putInt("Valid", this.valid).putInt("AutoPrint", this.autoPrint).putString("Content", this.content).putInt("Condition", this.condition).putLong("EndTime", this.endTime).putLong("BeginTime", this.beginTime).putString("Name", this.name).putInt("PromotionId", this.promotionId).putString("ShopName", this.shopName).generate();
    }

    /**
     * Null or empty input returns null; otherwise the result has the same length, with null
     * elements kept as null. OQWPromotionDetail.toDPObject relies on this for its list.
     */
    public static DPObject[] toDPObjectArray(OQWPromotionItem[] array) {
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

    /**
     * Writes fourteen tagged values followed by -1. A new field needs a tag here, a matching case
     * in the Parcel constructor and in decode, and a key in toDPObject.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(30679);
        // writeParcelable also handles a null pickTimePeriod, which the constructor reads back as
        // null.
        out.writeParcelable(this.pickTimePeriod, flags);
        out.writeInt(34316);
        out.writeString(this.couponId);
        out.writeInt(58283);
        out.writeParcelable(this.couponDetail, flags);
        out.writeInt(36620);
        out.writeInt(this.type);
        out.writeInt(32812);
        out.writeLong(this.addTime);
        out.writeInt(39733);
        out.writeInt(this.valid);
        out.writeInt(58301);
        out.writeInt(this.autoPrint);
        out.writeInt(22454);
        out.writeString(this.content);
        out.writeInt(51424);
        out.writeInt(this.condition);
        out.writeInt(324);
        out.writeLong(this.endTime);
        out.writeInt(54665);
        out.writeLong(this.beginTime);
        out.writeInt(61071);
        out.writeString(this.name);
        out.writeInt(32900);
        out.writeInt(this.promotionId);
        out.writeInt(11651);
        out.writeString(this.shopName);
        out.writeInt(-1);
    }

    /**
     * Gson writes the nested objects recursively, using the SerializedName keys, which differ in
     * case from several DPObject keys.
     */
    public String toJson(){
        return new Gson().toJson(this);
    }
}
