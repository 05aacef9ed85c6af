/*
 * Callback reporting whether connecting to a server succeeded, or why not.
 */
package com.dianping.horai.utils.lannet.core;

public interface OnServerConnectListener {
    public void onConnectSuccess();

    public void onConnectFailed(String error);
}
