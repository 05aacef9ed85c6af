/*
 * Callback for discovery results: a device appearing, and a known device going away.
 */
package com.sankuai.ng.common.discover;

public interface IDiscoverListener {
    void onDeviceFound(DeviceInfo deviceInfo);

    void onDeviceLost(DeviceInfo deviceInfo);
}
