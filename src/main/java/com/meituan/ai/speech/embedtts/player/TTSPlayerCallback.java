package com.meituan.ai.speech.embedtts.player;

/**
 * Progress of TTSPlayer.play: ready, started, buffering, each synthesised packet, stopped,
 * played to the end, or failed.
 */
public interface TTSPlayerCallback {
    void onReady();

    void onStart();

    void onBuffer();

    void onDataSynthesised(byte[] data, int index);

    void onStop();

    void onEnd();

    void onFailed(int errorCode, String message);
}
