/*
 * Vendor base class that fixes the manufacturer string and service package for its model
 * subclasses, and reports isMeituanDevice as true without checking the build user.
 */
package com.meituan.pos.holygrail.sdkwrapper.manufacturer;

public abstract class Centerm extends AbstractDevice {
    private static final String BUILD_MANUFACTURER = "Centerm";
    /**
     * Same package that DefaultDevice selects for this manufacturer string.
     */
    private static final String SERVICE_PACKAGE_NAME = "com.centerm.mtsdk";
    private static final String SDK_MANUFACTURER = "Centerm";
    private static final String SUPPLY_CHAIN_MANUFACTURER = "Centerm";

    @Override
    public String getBuildManufacturer() {
        return BUILD_MANUFACTURER;
    }
    @Override
    public boolean isMeituanDevice() {
        return true;
    }

    @Override
    public String getServicePackageName() {
        return SERVICE_PACKAGE_NAME;
    }


}
