package com.sankuai.ng.common.discover;

/**
 * Entry point of LAN device discovery: one agent listening for device broadcasts, and a cache of
 * the device found last.
 */
public final class DeviceDiscoverManager {
    private static volatile DeviceDiscoverManager sInstance;
    private final IDiscoverAgent mAgent = new DeviceDiscoverAgent();
    private final IDeviceHitCache mHitCache;

    private DeviceDiscoverManager(IDeviceHitCache hitCache) {
        mHitCache = hitCache;
    }

    /**
     * Makes the manager with the given cache (null: a file cache is not used, the device is only
     * kept by the listener).
     */
    public static synchronized DeviceDiscoverManager createInstance(IDeviceHitCache hitCache) {
        if (sInstance != null) {
            sInstance.stop();
        }
        sInstance = new DeviceDiscoverManager(hitCache);
        return sInstance;
    }

    public static DeviceDiscoverManager getInstance() {
        if (sInstance == null) {
            createInstance(null);
        }
        return sInstance;
    }

    public void discoverDevice(String deviceType, final IDiscoverListener listener) {
        mAgent.discoverDevice(deviceType, new IDiscoverListener() {
            @Override
            public void onDeviceFound(DeviceInfo deviceInfo) {
                if (mHitCache != null) {
                    mHitCache.put(deviceInfo);
                }
                if (listener != null) {
                    listener.onDeviceFound(deviceInfo);
                }
            }

            @Override
            public void onDeviceLost(DeviceInfo deviceInfo) {
                if (listener != null) {
                    listener.onDeviceLost(deviceInfo);
                }
            }
        });
    }

    public void stop() {
        mAgent.stop();
    }

    public DeviceInfo getSelectedDevice() {
        return mHitCache == null ? null : mHitCache.get();
    }

    public void clearSelectedDevice() {
        if (mHitCache != null) {
            mHitCache.clear();
        }
    }
}
