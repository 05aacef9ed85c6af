/*
 * Holds the single process-wide IDeviceInfoManager in a static field. register swaps in the host's
 * implementation, and getDeviceInfoManager returns whichever one is current, falling back to a
 * default that answers with an empty union id.
 */
package com.sankuai.ng.component.devicesdk.factory;

import com.sankuai.ng.component.devicesdk.common.IDeviceInfoManager;

public class DeviceInfoManagerFactory {

    private static IDeviceInfoManager mDeviceInfoManager = new DefaultDeviceInfoManager();

    public static void register(IDeviceInfoManager iDeviceInfoManager) {
        // Null is rejected with a RuntimeException, so the getter can never return null.
        if (iDeviceInfoManager == null) {
            throw new RuntimeException("IDeviceInfoManager is null");
        }
        mDeviceInfoManager = iDeviceInfoManager;
    }

    public static IDeviceInfoManager getDeviceInfoManager() {
        return mDeviceInfoManager;
    }

    private static class DefaultDeviceInfoManager implements IDeviceInfoManager {

        @Override
        public String getLocalUnionId() {
            return "";
        }
    }
}
