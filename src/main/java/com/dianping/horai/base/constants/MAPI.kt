/*
 * Lists the remote endpoints the app calls as compile-time String constants in a companion object,
 * so callers write MAPI.X without an instance and the compiler inlines each value at its use
 * sites. Every constant shares the same plain-http host, the same queue path prefix and the same
 * file suffix, and differs only in its final segment, so moving to another host means editing each
 * line. Several names do not match their paths, so search by path when tracing a request.
 */
package com.dianping.horai.base.constants

class MAPI {
    companion object {
        /**
         * Distinct from GET_SILENT_LOGIN_AUTH below; the two paths differ, so they are not
         * interchangeable.
         */
        const val GET_SILENT_AUTH_CODE = "http://api.example/mapi/queue/getsilentauthcode.oqw"

        const val SILENT_LOGIN = "http://api.example/mapi/queue/silentlogin.oqw"

        const val GET_SYS_TIME = "http://api.example/mapi/queue/getsystime.oqw"

        const val GET_SILENT_LOGIN_AUTH = "http://api.example/mapi/queue/silentloginauth.oqw"

        const val GET_SHOP_ID = "http://api.example/mapi/queue/getshopid.oqw"

        const val GET_SHOP_CONFIG = "http://api.example/mapi/queue/getshopconfig.oqw"

        const val UPDATE_SHOP_CONFIG = "http://api.example/mapi/queue/updateshopconfig.oqw"

        const val GET_SHOP_OPEN_QUEUE = "http://api.example/mapi/queue/getshopopenqueue.oqw"

        const val OPEN_SHOP = "http://api.example/mapi/queue/openshopqueue.oqw"

        /**
         * A separate path from OPEN_SHOP, not an alias; switching a caller between the two changes
         * which endpoint it reaches.
         */
        const val OPEN_SHOP_V2 = "http://api.example/mapi/queue/openshopqueuev2.oqw"

        const val UPDATE_SHOP_STATUS = "http://api.example/mapi/queue/updateshopopenstatus.oqw"

        const val GET_SHOP_ONLINE = "http://api.example/mapi/queue/getshoponline.oqw"

        const val GET_QUEUESTATICS = "http://api.example/mapi/queue/getqueuestatistics.oqw"

        const val GET_QUEUE_ORDER = "http://api.example/mapi/queue/getqueueorders.oqw"

        const val GET_SHOP_AUTHORITY = "http://api.example/mapi/queue/getshopauthority.oqw"

        const val UPDATE_QUEUE_ORDER = "http://api.example/mapi/queue/updatequeueorder.oqw"

        const val INCR_SYNC_QUEUE_ORDER = "http://api.example/mapi/queue/incrsyncqueueorder.oqw"

        const val POST_DEVICE_INFO = "http://api.example/mapi/queue/queuedeviceinfo.oqw"

        const val GET_MESSAGE_LIST = "http://api.example/mapi/queue/getmessagelist.oqw"

        const val UPDATE_MESSAGE_STATUS = "http://api.example/mapi/queue/updatemessagestatus.oqw"

        const val POS_VERSION = "http://api.example/mapi/queue/posqueueversion.oqw"

        /**
         * Not the same endpoint as GET_QUEUESTATICS, whose path spells statistics in full.
         */
        const val QUEUE_STATISTICAL_DATA = "http://api.example/mapi/queue/queuestatisticaldata.oqw"

        const val GET_APP_CONFIG = "http://api.example/mapi/queue/appconfig.oqw"

        const val UPDATE_CALL_NO_VOICE = "http://api.example/mapi/queue/updatecallnovoice.oqw"

        /**
         * SELECT and GET call-no-voice constants point at different paths, so one cannot stand in
         * for the other.
         */
        const val SELECT_CALL_NO_VOICE = "http://api.example/mapi/queue/selectcallnovoice.oqw"

        const val DELETE_CALL_NO_VOICE = "http://api.example/mapi/queue/deletecallnovoice.oqw"

        const val GET_CALL_NO_VOICE = "http://api.example/mapi/queue/getcallnovoice.oqw"

        const val GET_MEDIA_LIST = "http://api.example/mapi/queue/getmedialist.oqw"

        const val HEART_BEAT = "http://api.example/mapi/queue/queueorderheartbeat.oqw"

        /**
         * Easy to confuse with GET_QRCODE_URL: this path ends in qrcodeurl while that one stops at
         * qrcode.
         */
        const val GET_QR_CODE_URL = "http://api.example/mapi/queue/getqrcodeurl.oqw"

        const val GET_LOGIN = "http://api.example/mapi/queue/getlogin.oqw"

        const val GET_ADMIN_SHOP_INFOS = "http://api.example/mapi/queue/getadminshopinfos.oqw"

        const val GET_SHOP_INFO = "http://api.example/mapi/queue/getshopinfo.oqw"

        const val GET_SHOP_COUPON = "http://api.example/mapi/queue/getshopcoupon.oqw"

        /**
         * The path asks for coupon in the singular with no list segment, and it is separate from
         * GET_SHOP_COUPON.
         */
        const val GET_COUPON_LIST = "http://api.example/mapi/queue/getcoupon.oqw"

        /**
         * The path reads tvappversion, so search for that text rather than for check.
         */
        const val CHECK_TV_VERSION = "http://api.example/mapi/queue/tvappversion.oqw"

        /**
         * Differs from UPDATE_SHOP_STATUS by a dp segment in its path; each targets its own
         * endpoint.
         */
        const val UPDATE_DP_SHOP_STATUS = "http://api.example/mapi/queue/updatedpshopopenstatus.oqw"

        const val GET_MULTI_LOGIN_CONFIG = "http://api.example/mapi/queue/getmultilogincfg.oqw"

        const val UPDATE_MULTI_LOGIN_CONFIG = "http://api.example/mapi/queue/updatemultilogincfg.oqw"

        const val SEND_CODE = "http://api.example/mapi/queue/sendcode.oqw"

        const val VALIDATE_CODE = "http://api.example/mapi/queue/validatecode.oqw"

        /**
         * A separate path from VALIDATE_CODE; both remain defined, so each call site picks one
         * explicitly.
         */
        const val VALIDATE_CODE_V2 = "http://api.example/mapi/queue/validatecodev2.oqw"

        const val SEND_QUEUE_ORDER = "http://api.example/mapi/queue/sendqueueorder.oqw"

        const val GET_THIRD_SHOP_INFO = "http://api.example/mapi/queue/getqueuethirdpartyshop.oqw"

        /**
         * Distinct from INCR_SYNC_QUEUE_ORDER, whose path carries an incr prefix.
         */
        const val SYNC_QUEUE_ORDER = "http://api.example/mapi/queue/syncqueueorder.oqw"

        /**
         * The path names an order status change rather than an update.
         */
        const val UPDATE_ORDER_STATUS = "http://api.example/mapi/queue/orderstatuschange.oqw"

        /**
         * The path names a deal write-off, not a check.
         */
        const val CHECK_DEAL_ORDER = "http://api.example/mapi/queue/dealwriteoff.oqw"

        const val VERIFY_VIP_COUPON = "http://api.example/mapi/queue/verifycoupon.oqw"

        const val GET_SHOP_ALL_INFO = "http://api.example/mapi/queue/getshopinfoall.oqw"

        const val GET_SHOP_TABLE_STATUS = "http://api.example/mapi/queue/getshoptablestatus.oqw"

        /**
         * The path updates a queue-table mapping, which is not the endpoint read by
         * GET_SHOP_TABLE_INFO.
         */
        const val UPDATE_SHOP_TABLE_INFO = "http://api.example/mapi/queue/updatequeuetablemapping.oqw"

        const val GET_TIME_PERIOD_LIST = "http://api.example/mapi/queue/gettimeperiodtemplatelist.oqw"

        const val GET_SHOP_TABLE_INFO = "http://api.example/mapi/queue/getshoptableinfo.oqw"

        const val GET_TV_TEMPLATE_CONFIG_DETAIL = "http://api.example/mapi/queue/gettvtmplconfigdetail.oqw"

        const val GET_TV_TEMPLATE_CONFIG_LIST = "http://api.example/mapi/queue/gettvtmplconfiglist.oqw"

        /**
         * The path reads queuedatareport and does not mention new.
         */
        const val REPORT_NEW_QUEUE = "http://api.example/mapi/queue/queuedatareport.oqw"

        const val APPLY_DP_OPEN = "http://api.example/mapi/queue/applydpopen.oqw"

        const val GET_CUSTOM_TABLE = "http://api.example/mapi/queue/getcustomtabletype.oqw"

        /**
         * The path saves the custom table type, the counterpart of GET_CUSTOM_TABLE, though the
         * name says update.
         */
        const val UPDATE_CUSTOM_TABLE = "http://api.example/mapi/queue/savecustomtabletype.oqw"
        const val UPDATE_TIPS = "http://api.example/mapi/queue/updatetips.oqw"
        //预生成排队短链
        const val GET_ORDER_SHORT_URL = "http://api.example/mapi/queue/pregenshorturl.oqw"
        const val PUSH_QUEUE_ORDER = "http://api.example/mapi/queue/pushqueueorder.oqw"

        const val CLEAR_QUEUE_ORDER = "http://api.example/mapi/queue/clearqueueorder.oqw"

        /**
         * Separate from UPDATE_CUSTOM_TABLE above; this path updates the table type directly.
         */
        const val UPDATE_TABLE_TYPE = "http://api.example/mapi/queue/updatetabletype.oqw"

        const val GET_WAIT_PROMOTION = "http://api.example/mapi/queue/getwaitpromotion.oqw"

        const val DETELE_WAIT_PROMOTION = "http://api.example/mapi/queue/deletewaitpromotion.oqw"

        const val UPDATE_WAIT_PROMOTION = "http://api.example/mapi/queue/updatewaitpromotion.oqw"

        const val NOTIFY_PROMOTION = "http://api.example/mapi/queue/notifypromotion.oqw"

        /**
         * Unlike GET_QR_CODE_URL, this path has no url segment after qrcode.
         */
        const val GET_QRCODE_URL = "http://api.example/mapi/queue/getqrcode.oqw"

        //预生成微信二维码链接
        const val GET_WECHAT_QRCODE_URL = "http://api.example/mapi/queue/pregenerateqrcode.oqw"
    }
}
