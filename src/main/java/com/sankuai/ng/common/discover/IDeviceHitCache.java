package com.sankuai.ng.common.discover;

/**
 * Remembers the device last chosen (hit) by discovery.
 */
public interface IDeviceHitCache {
    void put(DeviceInfo device);

    DeviceInfo get();

    void clear();
}
