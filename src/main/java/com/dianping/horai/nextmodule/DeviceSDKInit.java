/*
 * Starts the device SDK once per process by handing DeviceSdkHelper the application context and an
 * environment object that answers the SDK's questions about the app and device. A static flag
 * turns repeated calls into no-ops. The environment takes app code and version numbers from
 * NextBaseInfoProvider and the model from Build, and returns fixed values for everything else.
 */
package com.dianping.horai.nextmodule;

import android.os.Build;

import com.dianping.horai.base.initapplication.AppContext;
import com.dianping.horai.base.utils.CommonUtilsKt;
import com.sankuai.ng.component.devicesdk.android.DeviceSdkHelper;
import com.sankuai.ng.component.devicesdk.env.ISdkEnvironment;

public class DeviceSDKInit {

    /**
     * Set only after DeviceSdkHelper.init returns, so an init that throws leaves it false and a
     * later call tries again.
     */
    private static boolean isInit = false;


    public static void initDeviceSDK() {
        if (isInit) {
            return;
        }
        DeviceSdkHelper.init(AppContext.application, new DeviceSDKEnvironment());
        isInit = true;

    }

    /**
     * Each getter computes its value when the SDK calls it, so version data reflects
     * NextBaseInfoProvider at that moment rather than at init time.
     */
    private static class DeviceSDKEnvironment implements ISdkEnvironment {


        @Override
        public int getAppCode() {
            return NextBaseInfoProvider.getInstance().getAppCodeInt();
        }

        @Override
        public String getVersionName() {
            return NextBaseInfoProvider.getInstance().getVersionName();
        }

        @Override
        public int getVersionCode() {
            return NextBaseInfoProvider.getInstance().getVersionCodeInt();
        }

        @Override
        public String getMac() {
            return "";
        }

        @Override
        public String getIp() {
            return "";
        }

        @Override
        public String getOs() {
            return "";
        }

        @Override
        public int getOsType() {
            return 2;
        }

        @Override
        public String getModel() {
            return Build.MODEL;
        }

        @Override
        public String getChannel() {
            return "2";
        }

        @Override
        public boolean isDebug() {
            return CommonUtilsKt.isDebug();
        }

        @Override
        public String getBrand() {
            return "MEITUAN";
        }

        @Override
        public boolean isMasterPos() {
            return false;
        }

        /**
         * Returns null, not the empty string that the MAC, IP and OS getters return.
         */
        @Override
        public String getSn() {
            return null;
        }
    }
}
