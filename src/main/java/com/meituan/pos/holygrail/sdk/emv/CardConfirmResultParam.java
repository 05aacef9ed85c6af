package com.meituan.pos.holygrail.sdk.emv;

/**
 * @className: CardConfirmResultParam
 * @packageName: com.meituan.pos.holygrail.sdk.emv
 * @description: 卡信息输出
 */

public class CardConfirmResultParam {
    /**
     * Key under which the card confirm output carries this flag.
     */
    public static final String FLAG_PAN_IN_BLACK = "flag_pan_in_black";

}
