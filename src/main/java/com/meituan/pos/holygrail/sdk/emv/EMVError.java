/*
 * Integer result codes for card search and EMV transactions, with 0 meaning success and each
 * failure a distinct 102xxx value. The hundreds digit groups codes by area: 1020xx for interface
 * and general flow results, 1021xx for card search, 1022xx for card data and responses, then
 * 1023xx to 1026xx for individual card schemes.
 */
package com.meituan.pos.holygrail.sdk.emv;

/**
 * @className: EMVError
 * @packageName: com.meituan.pos.holygrail.sdk.emv
 * @description: emv结果错误码
 */
public class EMVError {
    // 正常流程
    public final static int SUCCESS = 0;

    //接口调用错误码
    public static final int EMV_INVALID_OPERATION = 102015;
    /**
     * Interface errors continue the 1020xx sequence from 102015 to 102019, between the flow codes
     * ending at 102014 and EMV_RESULT_AAC at 102020.
     */
    public static final int EMV_DOL_TYPE_ERROR = 102016;
    public static final int EMV_PARAM_ERROR = 102017;
    public static final int EMV_NOT_START_PROCESS = 102018;
    public static final int EMV_NOT_SUPPORT = 102019;

    //搜卡相关错误码
    public static final int EMV_RESULT_BUSY = 102001;//重复搜卡
    /**
     * Search errors run 102101 to 102107, though EMV_RESULT_BUSY above stays in the 1020xx range.
     */
    public static final int SEARCH_CARD_MAG_SWIPE_ERROR = 102101;//磁卡刷卡错误
    public static final int SEARCH_CARD_IC_INSERT_ERROR = 102102;//接触式插卡错误
    public static final int SEARCH_CARD_RF_PASS_ERROR = 102103;//非接触式卡放卡错误
    public static final int SEARCH_CARD_PARAM_ERROR = 102104;//搜卡参数错误
    public static final int SEARCH_CARD_TYPE_ERROR = 102105;//搜卡类型错误
    public static final int SEARCH_CARD_TIMEOUT_ERROR = 102106;//搜卡超时错误
    public static final int SEARCH_CARD_MULTI_CARD_ERROR = 102107;//多卡错误

    /**
     * Sits at 102020, right after the interface errors, apart from the flow group below.
     */
    public static final int EMV_RESULT_AAC = 102020;

    //emv交易流程错误码
    public final static int EMV_RESULT_AID_MISMATCH = 102002;
    /**
     * Flow codes are listed out of numeric order; no constant here uses 102021 through 102024, and
     * EMV_RESULT_AID_IS_NULL jumps to 102025.
     */
    public final static int EMV_RESULT_EXPIRY = 102004;
    public final static int EMV_RESULT_APP_LOCK = 102010;
    public static final int EMV_RESULT_APDU_ERROR = 102012;
    public static final int EMV_RESULT_APDU_STATUS_ERROR = 102013;
    public static final int EMV_RESULT_AID_IS_NULL = 102025;

    public final static int EMV_RESULT_NO_PUB_KEY = 102003;
    public final static int EMV_RESULT_FLASH_CARD = 102005;
    public final static int EMV_RESULT_STOP = 102006;
    public final static int EMV_RESULT_REPOWER_IC_CARD = 102007;
    public final static int EMV_RESULT_REFUSE_SERVICE = 102008;
    public final static int EMV_RESULT_CARD_LOCK = 102009;
    public static final int EMV_RESULT_EXCEED_CONTECTLESS_LIMIT = 102011;
    public static final int EMV_RESULT_UNDEFINED = 102014;
    /**
     * Card-level errors run from 102201 to 102212 with no gaps.
     */
    public static final int EMV_RESULT_PDOL_NOT_EXIST = 102201;
    public static final int EMV_RESULT_9F66_NOT_EXIST = 102202;
    public static final int EMV_RESULT_CARD_VERIFY_ERROR = 102203;
    public static final int EMV_RESULT_CARD_STATUS_NOT_SATISFY = 102204;
    public static final int EMV_RESULT_CARD_RECORD_NOT_EXIST = 102205;
    public static final int EMV_RESULT_CARD_REFERENCE_DATA_NOT_EXIST = 102206;
    public static final int EMV_RESULT_CARD_RESPONSE_ERROR = 102207;
    public static final int EMV_RESULT_CARD_DORMANT = 102208;
    public static final int EMV_RESULT_CARD_LACK_OF_KEY_DATA = 102209;
    public static final int EMV_RESULT_CARD_TEMPLATE_FORMAT_ERROR = 102210;
    public static final int EMV_RESULT_CARD_DATA_DUPLICATE = 102211;
    public static final int EMV_RESULT_CARD_OFFLINE_AUTH_FAIL = 102212;

    //AMEX
    public static final int EMV_RESULT_AMEX_RETRY = 102401;
    /**
     * AMEX codes use 1024xx, numbered 1 to 4 for retry, switch interface, switch payment and end.
     */
    public static final int EMV_RESULT_AMEX_SWITCH_INTERFACE = 102402;
    public static final int EMV_RESULT_AMEX_SWITCH_PAYMENT = 102403;
    public static final int EMV_RESULT_AMEX_END = 102404;

    //JCB
    public static final int EMV_RESULT_JCB_RETRY = 102501;
    /**
     * JCB has only the retry and switch-interface codes.
     */
    public static final int EMV_RESULT_JCB_SWITCH_INTERFACE = 102502;

    //PAYPASS
    public static final int EMV_RESULT_PAYPASS_RETRY = 102301;
    /**
     * PAYPASS uses 1023xx, below AMEX though listed after it.
     */
    public static final int EMV_RESULT_PAYPASS_SWITCH_INTERFACE = 102302;

    //DISCOVER
    public static final int EMV_RESULT_DISCOVER_RETRY = 102601;
    /**
     * DISCOVER repeats the AMEX pattern in 1026xx and adds TRY_ANOTHER_CARD as 102605.
     */
    public static final int EMV_RESULT_DISCOVER_SWITCH_INTERFACE = 102602;
    public static final int EMV_RESULT_DISCOVER_SWITCH_PAYMENT = 102603;
    public static final int EMV_RESULT_DISCOVER_END = 102604;
    public static final int EMV_RESULT_DISCOVER_TRY_ANOTHER_CARD = 102605;

}
