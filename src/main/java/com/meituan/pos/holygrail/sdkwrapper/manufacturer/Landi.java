/*
 * Vendor base class giving its model subclasses a constant manufacturer and service package;
 * isMeituanDevice is hardwired to true instead of reading the build user.
 */
package com.meituan.pos.holygrail.sdkwrapper.manufacturer;

public abstract class Landi extends AbstractDevice {
    /**
     * Uppercase, matching the case that DefaultDevice switches on.
     */
    private static final String BUILD_MANUFACTURER = "LANDI";
    private static final String SERVICE_PACKAGE_NAME = "cn.meituan.national.deviceservice";
    private static final String SDK_MANUFACTURER = "Landi";
    private static final String SUPPLY_CHAIN_MANUFACTURER = "LANDI";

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
