/*
 * Callback told, with the device, when it connects or disconnects.
 */
package com.dianping.horai.listener;

import com.meituan.diancan.nbconnect.core.BaseDevice;

public interface OnConnectItemListener {

    void onConnect(BaseDevice device);

    void onDisconnect(BaseDevice device);

}
