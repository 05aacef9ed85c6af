package com.dianping.horai.initapplication;

/**
 * Told by HoraiInitApp when the heartbeat to the queue server starts, and on each single beat.
 */
public interface IServicePublish {

    void startBeatHeartNotify();

    void beatHeartOnce();
}
