/*
 * Vendor base class that pins the manufacturer and service package for its subclasses and treats
 * every such device as passing isMeituanDevice.
 */
package com.meituan.pos.holygrail.sdkwrapper.manufacturer;

public abstract class Sunmi extends AbstractDevice {

    private static final String BUILD_MANUFACTURER = "SUNMI";
    /**
     * Same package that DefaultDevice picks when the build reports this manufacturer.
     */
    private static final String SERVICE_PACKAGE_NAME = "com.sunmi.pay.usdk.meituan";

    private static final String SDK_MANUFACTURER = "Sunmi";
    private static final String SUPPLY_CHAIN_MANUFACTURER = "商米";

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
