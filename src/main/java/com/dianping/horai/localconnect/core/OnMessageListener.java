/*
 * Callback receiving a delivery string, an integer message code and message text.
 */
package com.dianping.horai.localconnect.core;

public interface OnMessageListener {
    void onMessage(String delivery, int code, String msg);
}
