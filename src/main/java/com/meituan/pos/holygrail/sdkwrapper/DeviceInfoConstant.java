/*
 * Holds the string constants that identify POS terminals in three separate vocabularies: the
 * values Android reports in Build, the vendor names used by the SDK layer, and supply-chain names.
 * DeviceInfoFactory matches Build.MODEL against the Build model constants to pick a device
 * implementation. The same device can be spelled differently across groups (for example "V1s" in
 * Build but "V1S" in SupplyChain, "APOS A8" versus "APOS_A8"), so a value from one group must only
 * be compared with constants from that same group.
 */
package com.meituan.pos.holygrail.sdkwrapper;

/**
 * Only static final String fields, nested in three inner classes; nothing here is instantiated or
 * computed at runtime.
 */
public class DeviceInfoConstant {
    /**
     * Build 设备信息
     */
    public class Build {

        /**
         * 商米厂商
         */
        public static final String MANUFACTURER_SUNMI = "SUNMI";

        /**
         * LANDI厂商
         */
        public static final String MANUFACTURER_LANDI = "LANDI";

        /**
         * 新大陆厂商
         */
        public static final String MANUFACTURER_NEW_LAND = "newland";

        /**
         * Centerm厂商
         */
        public static final String MANUFACTURER_CENTERM = "Centerm";

        /**
         * LANDI A8机型
         */
        public static final String MODEL_LANDI_APOS_A8 = "APOS A8";

        /**
         * 商米V1机型
         */
        public static final String MODEL_SUNMI_V1 = "V1";

        /**
         * 商米V1s机型
         */
        public static final String MODEL_SUNMI_V1S = "V1s";

        /**
         * 新大陆N900机型
         */
        public static final String MODEL_NEW_LAND_N900 = "N900";

        /**
         * 新大陆N910机型
         */
        public static final String MODEL_NEW_LAND_N910 = "N910";

        /**
         * Centerm Q60机型
         */
        public static final String MODEL_CENTERM_Q60 = "Q60";

        /**
         * Centerm K9机型
         */
        public static final String MODEL_CENTERM_K9 = "K9";
    }

    /**
     * SDK 厂商定义
     */
    public class SDK {
        /**
         * The SDK vendor names differ in case from the Build ones ("SUNMI" versus "Sunmi",
         * "newland" versus "NewLand"), and only Centerm is spelled identically, so a
         * case-sensitive comparison across the two groups fails for the other three vendors.
         */
        public static final String MANUFACTURER_SUNMI = "Sunmi";
        public static final String MANUFACTURER_LANDI = "Landi";
        public static final String MANUFACTURER_NEW_LAND = "NewLand";
        public static final String MANUFACTURER_CENTERM = "Centerm";
    }

    /**
     * 供应链 信息
     */
    public class SupplyChain {

        /**
         * 商米厂商
         */
        public static final String MANUFACTURER_SUNMI = "商米";

        /**
         * LANDI厂商
         */
        public static final String MANUFACTURER_LANDI = "LANDI";

        /**
         * 新大陆厂商
         */
        public static final String MANUFACTURER_NEW_LAND = "新大陆支付";

        /**
         * Centerm厂商
         */
        public static final String MANUFACTURER_CENTERM = "Centerm";

        /**
         * LANDI A8机型
         */
        public static final String MODEL_LANDI_APOS_A8 = "APOS_A8";

        /**
         * 商米V1机型
         */
        public static final String MODEL_SUNMI_V1 = "V1";

        /**
         * 商米V1s机型
         */
        public static final String MODEL_SUNMI_V1S = "V1S";

        /**
         * 新大陆N900机型
         */
        public static final String MODEL_NEW_LAND_N900 = "N900";

        /**
         * 新大陆N910机型
         */
        public static final String MODEL_NEW_LAND_N910 = "N910";

        /**
         * Centerm Q60机型
         */
        public static final String MODEL_CENTERM_Q60 = "Q60";

        /**
         * Centerm K9机型
         */
        public static final String MODEL_CENTERM_K9 = "K9";
    }
}
