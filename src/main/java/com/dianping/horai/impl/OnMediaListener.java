package com.dianping.horai.impl;

/**
 * Told when a played sound file or spoken text has finished, or could not be played.
 */
public interface OnMediaListener {

    void onFinish();

    void onError();
}
