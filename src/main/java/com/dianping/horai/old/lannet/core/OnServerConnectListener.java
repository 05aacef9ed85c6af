/*
 * Callbacks for the outcome of connecting to a server, with error text on failure.
 */
package com.dianping.horai.old.lannet.core;

public interface OnServerConnectListener {
    void onConnectSuccess();

    void onConnectFailed(String error);
}
