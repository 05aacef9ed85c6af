package com.meituan.pos.holygrail.sdk.emv;

/**
 * @className: EMVSearchCardParam
 * @packageName: com.meituan.pos.holygrail.sdk.emv
 * @description: 搜卡可传入属性
 */

public class EMVSearchCardParam {
    /**
     * 是否支持银联磁条卡交易
     */
    public static final String SUPPORT_MAG_CARD = "supportMagCard";
    /**
     * 是否支持银联接触式IC卡
     */
    public static final String SUPPORT_IC_CARD = "supportICCard";
    /**
     * 是否支持银联挥卡交易
     */
    public static final String SUPPORT_RF_CARD = "supportRFCard";
    /**
     * 设备类型
     */
    public static final String DEVICE_TYPE = "deviceType";
    /**
     * 超时时长
     */
    public static final String TIMEOUT = "timeout";

}
