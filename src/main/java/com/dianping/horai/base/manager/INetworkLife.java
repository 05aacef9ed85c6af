/*
 * Callback that receives the new network connectivity state as a boolean.
 */
package com.dianping.horai.base.manager;

public interface INetworkLife {
    void onNetworkChange(boolean isConnected);
}
