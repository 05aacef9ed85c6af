/*
 * Device profile for one terminal model whose reported model constant contains a space, while its
 * supply-chain constant uses an underscore instead.
 */
package com.meituan.pos.holygrail.sdkwrapper.device;

import com.meituan.pos.holygrail.sdkwrapper.manufacturer.Landi;

public class Landi_A8 extends Landi {
    private static final String BUILD_MODEL = "APOS A8";
    private static final String SUPPLY_CHAIN_MODEL = "APOS_A8";
    private static final String CUP_LICENSE_NO = "P3280";

    @Override
    public String getBuildModel() {
        return BUILD_MODEL;
    }


}
