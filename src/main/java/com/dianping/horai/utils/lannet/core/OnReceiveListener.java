/*
 * Callback that receives decoded Message objects one at a time.
 */
package com.dianping.horai.utils.lannet.core;

import com.dianping.horai.utils.lannet.data.Message;

public interface OnReceiveListener {
    public void handleReceive(Message message);
}
