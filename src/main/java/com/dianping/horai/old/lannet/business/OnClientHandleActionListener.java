/*
 * Callbacks for the client: queue info changed, play a broadcast option, play audio from a URL
 * string, and server logout.
 */
package com.dianping.horai.old.lannet.business;

import com.dianping.horai.localconnect.core.BroadcastOption;

public interface OnClientHandleActionListener {
    void onQueueInfoChanged();

    void onPlayBroadcast(BroadcastOption broadcastOption);

    void onPlayAudio(String url);

    void onServerLogout();
}
