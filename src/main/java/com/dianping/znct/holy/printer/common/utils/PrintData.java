/*
 * Eagerly created process-wide singleton holding shared printer state: the config, the connect and
 * disconnect callbacks, the state code written by BluetoothDiscoverUtils and a MAC address, all as
 * public fields.
 */
package com.dianping.znct.holy.printer.common.utils;

import com.dianping.znct.holy.printer.common.listener.PrintCallback;

public class PrintData {

    private static PrintData data = new PrintData();

    public static PrintData getIntance() {
        return data;
    }

    /**
     * 配置
     */
    public PrintConfig mConfig = new PrintConfig();

    public PrintCallback mConnectCallbackList = null;
    public PrintCallback mDisconnectCallbackList = null;

    public int mState = 0;

    public String PRINT_STATE_CHANGED_ACTION = "";

    /**
     * 蓝牙深度连接记录
     */
    public String mMacAddress = "";
}
