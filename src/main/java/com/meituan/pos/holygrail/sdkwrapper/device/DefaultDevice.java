/*
 * Fallback device profile that reads the manufacturer, model and serial from the running build,
 * checks membership against the build user, and picks the service package by manufacturer.
 */
package com.meituan.pos.holygrail.sdkwrapper.device;

import android.os.Build;

import com.meituan.pos.holygrail.sdkwrapper.manufacturer.AbstractDevice;

public class DefaultDevice extends AbstractDevice {

    @Override
    public String getBuildManufacturer() {
        return Build.MANUFACTURER;
    }

    @Override
    public String getBuildModel() {
        return Build.MODEL;
    }

    @Override
    public String getDeviceSn() {
        return Build.SERIAL;
    }

    @Override
    public boolean isMeituanDevice() {
        // True only on an exact, case-sensitive match; the literal comes first, so a null
        // Build.USER yields false.
        return "MEITUAN".equals(Build.USER);
    }

    @Override
    public String getServicePackageName() {
        String packageName;
        // Cases match exactly and with case sensitivity, so a manufacturer spelled Newland misses
        // the lowercase case and falls to the default.
        switch (Build.MANUFACTURER) {
            case "LANDI":
                packageName = "cn.meituan.national.deviceservice";
                break;
            case "newland":
                packageName = "com.meituan.newland.service";
                break;
            case "Centerm":
                packageName = "com.centerm.mtsdk";
                break;
            case "SUNMI":
                packageName = "com.sunmi.pay.usdk.meituan";
                break;
            default:
                // Unknown makers get a derived name: a manufacturer of ACME yields the fixed
                // prefix followed by acme.
                packageName = "com.meituan.pos.sdk."+Build.MANUFACTURER.toLowerCase();
                break;
        }
        return packageName;
    }
}
