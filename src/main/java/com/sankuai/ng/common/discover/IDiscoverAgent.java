package com.sankuai.ng.common.discover;

public interface IDiscoverAgent {
    /**
     * Reports devices of deviceType (null or empty: any type) to the listener; starts discovery.
     */
    void discoverDevice(String deviceType, IDiscoverListener listener);

    void start();

    void stop();
}
