/*
 * Runs the SDK setup chain once per process, in this order: MTGuard, device SDK, the rmsAPI
 * network factory, the shared application context, then EventHandler. The flag is set last, so a
 * failure partway through lets a later call start over. The inner initializers have their own
 * flags and skip steps already done.
 */
package com.dianping.horai.nextmodule;

import com.dianping.horai.base.initapplication.AppContext;
import com.dianping.horai.nextmodule.connect.EventHandler;
import com.meituan.android.common.mtguard.MTGuard;
import com.sankuai.ng.common.utils.ApplicationHelper;

public class NextSDKInit   {
    private static boolean isInit = false;
    public static void initDeviceSDK(){
        if (isInit){
            return;
        }
        MTGuard.init(AppContext.application);
        DeviceSDKInit.initDeviceSDK();
        NetworkInit.initNetworkSDK();
        ApplicationHelper.initContext(AppContext.application);
        EventHandler.getInstance().init();
        isInit = true;
    }
}
