package com.sankuai.meituan.mapfoundation.cloudcontrol;

/** Receives the text of a cloud config each time it is updated. */
public interface ICloudControlCallback {
    void cloudConfig(String config);
}
