/*
 * Shared base for device profiles: supplies the serial from the build and locates the device
 * service with an explicit intent built from a fixed action plus the subclass's package name. Both
 * getServiceIntent and isSdkServiceInstall ask the package manager to resolve that intent; they
 * differ only in how failure is reported.
 */
package com.meituan.pos.holygrail.sdkwrapper.manufacturer;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.meituan.pos.holygrail.sdkwrapper.DeviceServiceError;
import com.meituan.pos.holygrail.sdkwrapper.DeviceServiceException;
import com.meituan.pos.holygrail.sdkwrapper.IDeviceInfo;

public abstract class AbstractDevice implements IDeviceInfo {
    /**
     * A service in the target package must declare this action for resolution to succeed.
     */
    private static final String SERVICE_ACTION = "meituan_pos_device_service";
    /**
     * 设备序列号
     */
    @Override
    public String getDeviceSn() {
        return Build.SERIAL;
    }

    /**
     * Returns the device service intent, or null if the service cannot be resolved.
     */
    @Override
    public Intent getServiceIntent(Context context) {
        // Null is returned when the package name is null, nothing resolves, or resolution throws;
        // a thrown exception is only logged.
        Intent intent = null;
        if (null != getServicePackageName()) {
            intent = new Intent(SERVICE_ACTION);
            intent.setPackage(getServicePackageName());

            try {
                if (resolveService(context, intent)) {
                    return intent;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    private boolean resolveService(Context context, Intent intent) {
        return context.getPackageManager().resolveService(intent, 0) != null;
    }
    /**
     * 检查 service 是否安装
     */
    @Override
    public boolean isSdkServiceInstall(Context context) throws DeviceServiceException {
        if (null != getServicePackageName()) {
            Intent intent = new Intent(SERVICE_ACTION);
            intent.setPackage(getServicePackageName());

            try {
                if (resolveService(context, intent)) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Unlike getServiceIntent, a resolution exception here surfaces as an error rather
                // than a plain false.
                throw new DeviceServiceException(DeviceServiceError.RESOLVE_SERVICE_ERROR);
            }
        }
        return false;
    }
}
