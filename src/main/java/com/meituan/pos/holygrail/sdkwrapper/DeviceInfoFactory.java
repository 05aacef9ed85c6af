/*
 * Picks the IDeviceInfo implementation for the running terminal by comparing
 * android.os.Build.MODEL with the model constants in DeviceInfoConstant.Build; the manufacturer is
 * never checked. Each call builds a fresh instance, and DeviceManager calls it while binding to
 * check that the device service is installed and to get the package to bind to.
 */
package com.meituan.pos.holygrail.sdkwrapper;

import android.os.Build;

import com.meituan.pos.holygrail.sdkwrapper.device.Centerm_K9;
import com.meituan.pos.holygrail.sdkwrapper.device.Centerm_Q60;
import com.meituan.pos.holygrail.sdkwrapper.device.DefaultDevice;
import com.meituan.pos.holygrail.sdkwrapper.device.Landi_A8;
import com.meituan.pos.holygrail.sdkwrapper.device.Newland_N900;
import com.meituan.pos.holygrail.sdkwrapper.device.Newland_N910;
import com.meituan.pos.holygrail.sdkwrapper.device.Sunmi_V1;
import com.meituan.pos.holygrail.sdkwrapper.device.Sunmi_V1S;

public class DeviceInfoFactory {
    public static IDeviceInfo getDeviceInfo() {
        // A switch on a String compares with equals, so a match must be exact and case-sensitive:
        // a device reporting "V1S" would not match the "V1s" constant.
        switch (Build.MODEL) {
            case DeviceInfoConstant.Build.MODEL_LANDI_APOS_A8:
                return new Landi_A8();
            case DeviceInfoConstant.Build.MODEL_NEW_LAND_N900:
                return new Newland_N900();
            case DeviceInfoConstant.Build.MODEL_NEW_LAND_N910:
                return new Newland_N910();
            case DeviceInfoConstant.Build.MODEL_SUNMI_V1:
                return new Sunmi_V1();
            case DeviceInfoConstant.Build.MODEL_SUNMI_V1S:
                return new Sunmi_V1S();
            case DeviceInfoConstant.Build.MODEL_CENTERM_K9:
                return new Centerm_K9();
            case DeviceInfoConstant.Build.MODEL_CENTERM_Q60:
                return new Centerm_Q60();
        }
        // Any model not listed above, including a new model from a listed vendor, gets
        // DefaultDevice.
        return new DefaultDevice();
    }
}
