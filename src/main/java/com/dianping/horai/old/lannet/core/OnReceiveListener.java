/*
 * Callback interface that is handed one decoded Message.
 */
package com.dianping.horai.old.lannet.core;

import com.dianping.horai.utils.lannet.data.Message;

public interface OnReceiveListener {
    void handleReceive(Message msg);
}
