/*
 * Callback reporting the role, device name and address when initialization completes.
 */
package com.meituan.diancan.nbconnect.core;

public interface OnInitStateListener {
    void onInit(boolean isServer, String deviceName, String ipOrMac);
}
