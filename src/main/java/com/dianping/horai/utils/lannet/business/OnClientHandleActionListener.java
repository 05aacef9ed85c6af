package com.dianping.horai.utils.lannet.business;

/**
 * Client side of the LAN link: told what the host pushed (queue changed, a broadcast or a sound
 * to play, the host logged out).
 */
public interface OnClientHandleActionListener {

    void onQueueInfoChanged();

    void onPlayBroadcast(BroadcastOption broadcastOption);

    void onPlayAudio(String url);

    void onServerLogout();
}
