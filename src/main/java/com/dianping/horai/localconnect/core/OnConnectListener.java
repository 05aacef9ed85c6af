/*
 * Callbacks for connect, disconnect and connection errors, each given a delivery string.
 */
package com.dianping.horai.localconnect.core;

public interface OnConnectListener {
    void onConnect(String delivery);
    void onDisConnect(String delivery);
    void onConnectError(String delivery, String msg);
}
