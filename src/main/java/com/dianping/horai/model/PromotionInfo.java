/*
 * Subclasses the base PromotionInfo only to give this package its own type. Every constructor
 * passes its arguments straight to the base class, and the Parcel creator returns this subclass.
 */
package com.dianping.horai.model;

import android.os.Parcel;

/**
 * The promotion of the com.dianping.horai.model DAO set: the same entity as
 * {@link com.dianping.horai.base.model.PromotionInfo}, stored by this package's PromotionInfoDao.
 */
public class PromotionInfo extends com.dianping.horai.base.model.PromotionInfo {

    public PromotionInfo() {
    }

    /**
     * Rebuilds an instance from a Parcel. CREATOR calls it so that unparcelled objects come back
     * as this subclass and not the base class.
     */
    protected PromotionInfo(Parcel in) {
        super(in);
    }

    public PromotionInfo(Long id, int promotionId, String name, String shopName, String content, int type, int autoPrint, long beginTime, long endTime, int condition, int valid, long addTime, String couponId, String couponDetail, int allTime, String periods) {
        super(id, promotionId, name, shopName, content, type, autoPrint, beginTime, endTime, condition, valid, addTime, couponId, couponDetail, allTime, periods);
    }

    /**
     * newArray makes a typed array for Parcel's array reads, and its slots start null.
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
