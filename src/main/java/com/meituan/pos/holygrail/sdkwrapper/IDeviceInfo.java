/*
 * Declares what a device-info provider reports: the SDK service package name, a deprecated service
 * Intent, serial number, model, manufacturer, a boolean device-type check, and whether the SDK
 * service is installed. The installed check may throw DeviceServiceException.
 */
package com.meituan.pos.holygrail.sdkwrapper;

import android.content.Context;
import android.content.Intent;

public interface IDeviceInfo {

    /**
     * 服务包名
     */
    String getServicePackageName();

    /**
     * 设备序列号
     */
    String getDeviceSn();

    /**
     * 服务Intent
     */
    @Deprecated
    Intent getServiceIntent(Context context);

    /**
     * 服务是否安装
     */
    boolean isSdkServiceInstall(Context context) throws DeviceServiceException;

    /**
     * 美团设备
     */
    boolean isMeituanDevice();

    /**
     * 设备型号
     */
    String getBuildModel();

    /**
     * 设备厂商
     */
    String getBuildManufacturer();

}
