/*
 * Device profile for one terminal model that returns a fixed model constant, leaving the
 * manufacturer, service package and device check to the vendor base class.
 */
package com.meituan.pos.holygrail.sdkwrapper.device;

import com.meituan.pos.holygrail.sdkwrapper.manufacturer.Sunmi;

public class Sunmi_V1 extends Sunmi {

    private static final String BUILD_MODEL = "V1";  // 内部读取到的设备Model
    private static final String CUP_LICENSE_NO = null; // 银联认证厂商ID
    private static final String SUPPLY_CHAIN_MODEL = "V1"; // 供应链里设备型号

    @Override
    public String getBuildModel() {
        return BUILD_MODEL;
    }

}// end of class
