/*
 * Vendor base class: model subclasses inherit its manufacturer string and service package, and
 * isMeituanDevice always answers true whatever the build reports.
 */
package com.meituan.pos.holygrail.sdkwrapper.manufacturer;

public abstract class Newland extends AbstractDevice {

    /**
     * Lowercase, exactly as the case-sensitive switch in DefaultDevice expects.
     */
    private static final String BUILD_MANUFACTURER = "newland";
    private static final String SERVICE_PACKAGE_NAME = "com.meituan.newland.service";
    private static final String SDK_MANUFACTURER = "NewLand";
    private static final String SUPPLY_CHAIN_MANUFACTURER = "新大陆支付";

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
