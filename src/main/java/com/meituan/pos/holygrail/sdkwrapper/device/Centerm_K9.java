/*
 * Device profile for one terminal model: the vendor base class supplies the manufacturer and
 * service package, and this class reports its fixed model constant.
 */
package com.meituan.pos.holygrail.sdkwrapper.device;

import com.meituan.pos.holygrail.sdkwrapper.manufacturer.Centerm;

public class Centerm_K9 extends Centerm {
    private static final String BUILD_MODEL = "K9";
    private static final String SUPPLY_CHAIN_MODEL = "K9";
    private static final String CUP_LICENSE_NO = "P9658";

    @Override
    public String getBuildModel() {
        return BUILD_MODEL;
    }


}
