/*
 * Holds the string keys of individual permission points as compile-time constants in a companion
 * object, so callers reference them as AuthorityCode.X with no instance; the stored key can differ
 * from the constant name, e.g. SHOP_PROMOTION is "promotion".
 */
package com.dianping.horai.base.manager.authority

/**
 * 具体的权限点配置映射
 */
class AuthorityCode {

    /**
     * Because these are const val, each string is inlined at every use site, so changing a value
     * needs its callers recompiled.
     */
    companion object {

        /**
         * *自动接单开关
         */
        const val ONLINE_SWITCH = "online_switch"

        /**
         * #mis登录权限码
         */
        const val ADD_MIS_ENABLE = "add_mis_enable"

        /**
         * #店铺推广
         */
        const val SHOP_PROMOTION = "promotion"

        /**
         * #是否显示打印机二维码
         */
        const val OPERATE_PRINTER_QR_CODE = "operate_printer_qr_code"

        /**
         * #是否显示打印全局排序、推广
         */
        const val ShOW_PRINTER_WHOLE_PROMOTION = "isShowPromotion"

        /**
         * #是否开启等位人数上限的开关
         */
        const val USER_QUEUE_LIMIT = "user_queue_limit"


        /**
         * ##是否在线显示桌位
         */
        const val SHOW_TABLE_ONLINE = "show_table_online"

        /**
         * 营业时间段桌位是否开启权限
         */
        const val TABLE_PERIOD_AUTH = "time_table_auth"
    }

}
