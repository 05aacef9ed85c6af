/*
 * Packs the current connection state into one integer id so different networks can be compared as
 * single values.
 */
package com.dianping.nvnetwork.shark.monitor;

import com.dianping.nvnetwork.shark.monitor.util.ConnectStateUtil;

class NetMonitorUtil {

    static int getNetworkId() {
        ConnectStateUtil.ConnectState connectState = ConnectStateUtil.getConnectState();

        // 连接类型 * 10000 + 子网络类型，未连接时为 0
        int absId = 0;
        if (connectState.connectionType >= 0 && connectState.isConnected) {
            // For example, connectionType 1 with subNetworkType 13 gives 1 * 10000 + 13 = 10013,
            // and a subtype of zero or less leaves 10000.
            absId = connectState.connectionType * 10000;
            if (connectState.subNetworkType > 0) {
                absId += connectState.subNetworkType;
            }
        }
        return absId;
    }
}
