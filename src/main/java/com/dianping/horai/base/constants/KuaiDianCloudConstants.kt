/*
 * Holds integer codes for pre-order status and pre-order configuration type, with a log tag
 * string.
 */
package com.dianping.horai.base.constants

object KuaiDianCloudConstants {
    const val TAG = "KuaiDianCloudConstants"
    /**
     * Status codes are spaced by 100, from ordered through cancelled.
     */
    const val PRE_ORDER_STATUS_ORDERED  = 100
    const val PRE_ORDER_STATUS_MEALED  = 200
    const val PRE_ORDER_STATUS_PAYED  = 300
    const val PRE_ORDER_STATUS_CANCEL  = 400

    /**
     * Per the comments, 1/2, 11/12 and 21/22 each pair a base type with its by-table variant.
     */
    const val PRE_ORDER__CONFIG_TYPE_DEFAULT_NONE = 0//未配置
    const val PRE_ORDER__CONFIG_TYPE_SASS = 1//SaaS标准版
    const val PRE_ORDER_CONFIG_TYPE_SASS_WITH_TABLE = 2//SaaS按桌点餐标准版
    const val PRE_ORDER__CONFIG_TYPE_KAOJIANG = 11//店铺版本-叫通知订单列表
    const val PRE_ORDER__CONFIG_TYPE_KAOJIANG_WITH_TABLE = 12//店铺版本-按桌点通知订单列表
    const val PRE_ORDER__CONFIG_TYPE_SMART_DISH = 21//店铺版本-自助点餐通知订单列表
    const val PRE_ORDER__CONFIG_TYPE_SMART_DISH_WITH_TABLE = 22//店铺版本-自助点餐按桌通知订单列表
}
