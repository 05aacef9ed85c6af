/*
 * Holds a queue promotion in public fields that also have getters and setters, so both paths read
 * and change the same state. It travels between components as a Parcelable. writeToParcel and the
 * Parcel constructor handle the same sixteen fields in the same order, and a presence byte before
 * the boxed id lets a null id survive. describeContents returns 0, and CREATOR rebuilds objects
 * through the Parcel constructor.
 */
package com.dianping.horai.base.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A queue promotion (a coupon or a text offer for guests who waited at least condition minutes), stored by PromotionInfoDao.
 */
public class PromotionInfo implements Parcelable {
    /**
     * Boxed so it can be null. writeLong cannot carry null, hence the extra flag byte in
     * writeToParcel.
     */
    public Long id;
    public int promotionId;
    public String name;
    public String shopName;
    public String content;
    public int type;
    public int autoPrint;
    public long beginTime;
    public long endTime;
    public int condition;
    public int valid;
    public long addTime;
    public String couponId;
    public String couponDetail;
    public int allTime;
    public String periods;

    /**
     * Leaves id and every string null and every number 0.
     */
    public PromotionInfo() {
    }

    /**
     * Takes all sixteen fields by position. beginTime, endTime and addTime are all long and most
     * other numbers are int, so swapped arguments still compile.
     */
    public PromotionInfo(Long id, int promotionId, String name, String shopName, String content, int type, int autoPrint, long beginTime, long endTime, int condition, int valid, long addTime, String couponId, String couponDetail, int allTime, String periods) {
        this.id = id;
        this.promotionId = promotionId;
        this.name = name;
        this.shopName = shopName;
        this.content = content;
        this.type = type;
        this.autoPrint = autoPrint;
        this.beginTime = beginTime;
        this.endTime = endTime;
        this.condition = condition;
        this.valid = valid;
        this.addTime = addTime;
        this.couponId = couponId;
        this.couponDetail = couponDetail;
        this.allTime = allTime;
        this.periods = periods;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getPromotionId() {
        return promotionId;
    }

    public void setPromotionId(int promotionId) {
        this.promotionId = promotionId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getAutoPrint() {
        return autoPrint;
    }

    public void setAutoPrint(int autoPrint) {
        this.autoPrint = autoPrint;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getCondition() {
        return condition;
    }

    public void setCondition(int condition) {
        this.condition = condition;
    }

    public int getValid() {
        return valid;
    }

    public void setValid(int valid) {
        this.valid = valid;
    }

    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public String getCouponId() {
        return couponId;
    }

    public void setCouponId(String couponId) {
        this.couponId = couponId;
    }

    public String getCouponDetail() {
        return couponDetail;
    }

    public void setCouponDetail(String couponDetail) {
        this.couponDetail = couponDetail;
    }

    public int getAllTime() {
        return allTime;
    }

    public void setAllTime(int allTime) {
        this.allTime = allTime;
    }

    public String getPeriods() {
        return periods;
    }

    public void setPeriods(String periods) {
        this.periods = periods;
    }

    /**
     * Must read in exactly the order writeToParcel writes; one misplaced read shifts every later
     * field and mixes their values.
     */
    protected PromotionInfo(Parcel in) {
        // A flag byte of 0 means id was null and no long follows; any other value means the next
        // long is the id. For example, id 42 is written as byte 1 then 42 and read back as 42.
        id = in.readByte() == 0 ? null : in.readLong();
        promotionId = in.readInt();
        name = in.readString();
        shopName = in.readString();
        content = in.readString();
        type = in.readInt();
        autoPrint = in.readInt();
        beginTime = in.readLong();
        endTime = in.readLong();
        condition = in.readInt();
        valid = in.readInt();
        addTime = in.readLong();
        couponId = in.readString();
        couponDetail = in.readString();
        allTime = in.readInt();
        periods = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flag byte is written before the long, matching the read in the Parcel constructor.
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(id);
        }
        dest.writeInt(promotionId);
        // writeString accepts null and readString returns it as null, so the String fields need no
        // flag byte.
        dest.writeString(name);
        dest.writeString(shopName);
        dest.writeString(content);
        dest.writeInt(type);
        dest.writeInt(autoPrint);
        dest.writeLong(beginTime);
        dest.writeLong(endTime);
        dest.writeInt(condition);
        dest.writeInt(valid);
        dest.writeLong(addTime);
        dest.writeString(couponId);
        dest.writeString(couponDetail);
        dest.writeInt(allTime);
        dest.writeString(periods);
    }

    /**
     * 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this public static final CREATOR field when unmarshalling a PromotionInfo.
     * newArray builds arrays of the given size with null elements.
     */
    public static final Creator<PromotionInfo> CREATOR = new Creator<PromotionInfo>() {
        @Override
        public PromotionInfo createFromParcel(Parcel in) {
            return new PromotionInfo(in);
        }

        @Override
        public PromotionInfo[] newArray(int size) {
            return new PromotionInfo[size];
        }
    };
}
