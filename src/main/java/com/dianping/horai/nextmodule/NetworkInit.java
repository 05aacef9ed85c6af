/*
 * Registers a network factory named "rmsAPI", built from NgUniformOnlineConfigProvider, once per
 * process; the static flag makes later calls no-ops.
 */
package com.dianping.horai.nextmodule;

import com.sankuai.ng.common.network.DefaultNetworkFactory;
import com.sankuai.ng.common.network.NetworkManager;

public class NetworkInit {
    private static boolean isInit = false;

    public static void initNetworkSDK() {
        if (isInit) {
            return;
        }
        NetworkManager.addNetworkFactory("rmsAPI", new DefaultNetworkFactory(new NgUniformOnlineConfigProvider()));
        isInit = true;
    }
}
