/*
 * Key names for a MAC calculation request: key id, MAC type and input data.
 */
package com.meituan.pos.holygrail.sdk.pinpad;

public class CalMacParam {
    /**
     * 密钥ID
     */
    public static final String KEY_ID = "keyId";

    /**
     * MAC类型
     */
    public static final String TYPE = "type";

    /**
     * 待计算数据
     */
    public static final String DATA = "data";

    /**
     * Integer codes for the TYPE entry, numbered 0 to 4; unlike the one-based id constants
     * elsewhere, the first algorithm here uses zero.
     */
    public static class MacType {

        /**
         * 银联
         */
        public static final int TYPE_CUP_ECB = 0;
        /**
         * X9.19
         */
        public static final int TYPE_X919 = 1;
        /**
         * AES
         */
        public static final int TYPE_AES = 2;
        /**
         * SM4
         */
        public static final int TYPE_SM4 = 3;
        /**
         * TDES_CBC
         */
        public static final int TYPE_TDES_CBC = 4;

    }

}
