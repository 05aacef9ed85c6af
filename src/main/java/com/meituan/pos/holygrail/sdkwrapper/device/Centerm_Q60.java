/*
 * Device profile on the vendor base class whose model comes from the running build's Build.MODEL,
 * so the model constant here does not change the result.
 */
package com.meituan.pos.holygrail.sdkwrapper.device;

import android.os.Build;

import com.meituan.pos.holygrail.sdkwrapper.manufacturer.Centerm;

public class Centerm_Q60 extends Centerm {
    private static final String BUILD_MODEL = "Q60";
    private static final String SUPPLY_CHAIN_MODEL = "Q60";
    private static final String CUP_LICENSE_NO = "P9782";

    @Override
    public String getBuildModel() {
        return Build.MODEL;
    }


}
