/*
 * Another model profile on the same vendor base: only the model constant it reports differs, and
 * the service package and manufacturer are inherited.
 */
package com.meituan.pos.holygrail.sdkwrapper.device;

import com.meituan.pos.holygrail.sdkwrapper.manufacturer.Newland;

public class Newland_N910 extends Newland {
    private static final String BUILD_MODEL = "N910";
    private static final String SUPPLY_CHAIN_MODEL = "N910";
    private static final String CUP_LICENSE_NO = "P9623";

    @Override
    public String getBuildModel() {
        return BUILD_MODEL;
    }


}
