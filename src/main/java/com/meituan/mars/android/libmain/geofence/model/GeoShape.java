package com.meituan.mars.android.libmain.geofence.model;

import android.location.Location;

/**
 * 围栏信息抽象
 *
 */
public abstract class GeoShape {
    /** 最大 accuracy 限制 **/
    protected static final int ACCURACY_MAX_LIMIT = 200; // m

    /**
     * 围栏数据合法性校验
     *
     * @return
     */
    public abstract boolean isValid();

    /**
     * 点是否在围栏内
     *
     * @param newLoc:经纬度点
     * @param ignoreAccuracy_:是否忽略精度属性,true:不考虑精度,false:考虑精度
     * @return boolean.表示是否在围栏内(true:在围栏内,false:不在围栏内)
     */
    public abstract boolean isInFence(GeoPoint newLoc, boolean ignoreAccuracy_);

    /**
     * 位置是否在围栏内
     *
     * @param newLoc
     * @param ignoreAccuracy_
     * @return
     */
    public boolean isInFence(Location newLoc, boolean ignoreAccuracy_) {
        // Converts through GeoPoint(Location), so coordinates that fail validation throw
        // IllegalArgumentException.
        return isInFence(new GeoPoint(newLoc), ignoreAccuracy_);
    }

    @Override
    public boolean equals(Object other) {
        // Equality is defined by each shape's onCompare; both shapes return false for other shape
        // types.
        return onCompare(other);
    }

    /** 得到比较数据 */
    protected abstract boolean onCompare(Object other);
}
