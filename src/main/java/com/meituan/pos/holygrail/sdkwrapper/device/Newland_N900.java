/*
 * Device profile that takes the manufacturer and service package from its vendor base class and
 * reports a fixed model constant as the build model.
 */
package com.meituan.pos.holygrail.sdkwrapper.device;

import com.meituan.pos.holygrail.sdkwrapper.manufacturer.Newland;

public class Newland_N900 extends Newland {
    private static final String BUILD_MODEL = "N900";
    private static final String SUPPLY_CHAIN_MODEL = "N900";
    private static final String CUP_LICENSE_NO = "P9448";

    @Override
    public String getBuildModel() {
        return BUILD_MODEL;
    }


}
