/*
 * Key names for choosing a PIN pad and giving a KAP id.
 */
package com.meituan.pos.holygrail.sdk.pinpad;

public class GetPinPadParam {

    /**
     * 输入键盘ID
     */
    public static final String PIN_PAD_ID = "pinPadId";

    /**
     * KAP ID
     */
    public static final String KAP_ID = "kapId";

    /**
     * Ids for the PIN_PAD_ID entry start at 1, not 0, with the internal pad first.
     */
    public static class PinPadId {

        /**
         * 内置密码键盘
         */
        public static final int INTERNAL_PIN_PAD = 1;

        /**
         * 外置密码键盘
         */
        public static final int EXTERNAL_PIN_PAD = 2;

    }
}
