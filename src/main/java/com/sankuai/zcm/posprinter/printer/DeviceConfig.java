/*
 * Holds one device information object, created once when the class loads and shared by all users.
 */
package com.sankuai.zcm.posprinter.printer;

import com.meituan.pos.holygrail.sdkwrapper.DeviceInfoFactory;
import com.meituan.pos.holygrail.sdkwrapper.IDeviceInfo;

public class DeviceConfig {
    /**
     * 设备信息
     */
    public static final IDeviceInfo DEVICE_INFO = DeviceInfoFactory.getDeviceInfo();
}
