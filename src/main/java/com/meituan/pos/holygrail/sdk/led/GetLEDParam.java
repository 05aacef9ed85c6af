/*
 * Key name for selecting an LED, plus the integer ids of the internal and external indicators.
 */
package com.meituan.pos.holygrail.sdk.led;

public class GetLEDParam {
    public static final String LED_ID = "ledId";

    public static class LEDId {
        /**
         * 内置指示灯
         */
        public static final int INTERNAL_LED = 1;

        /**
         * 外置指示灯
         */
        public static final int EXTERNAL_LED = 2;
    }

}
