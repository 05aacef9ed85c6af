/*
 * Device profile whose reported model ends in a lowercase s, while the supply-chain constant
 * spells the same model with an uppercase S.
 */
package com.meituan.pos.holygrail.sdkwrapper.device;

import com.meituan.pos.holygrail.sdkwrapper.manufacturer.Sunmi;

public class Sunmi_V1S extends Sunmi {

    private static final String BUILD_MODEL = "V1s";  // 内部读取到的设备Model
    private static final String CUP_LICENSE_NO = null; // 银联认证厂商ID
    private static final String SUPPLY_CHAIN_MODEL = "V1S"; // 供应链里设备型号

    @Override
    public String getBuildModel() { return BUILD_MODEL; }

}// end of class
