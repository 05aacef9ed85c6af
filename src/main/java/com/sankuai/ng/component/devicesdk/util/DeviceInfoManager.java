/*
 * Static shortcut that reads the union id from whichever IDeviceInfoManager is registered at the
 * time of the call.
 */
package com.sankuai.ng.component.devicesdk.util;

import com.sankuai.ng.component.devicesdk.factory.DeviceInfoManagerFactory;

public class DeviceInfoManager {

    public static String getLocalUnionId() {
        return DeviceInfoManagerFactory.getDeviceInfoManager().getLocalUnionId();
    }

}
