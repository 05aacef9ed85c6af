package com.meituan.ai.speech.embedtts.custom;

/**
 * Every event of one synthesis-and-play run (engine, player and synthesis results), in one
 * interface; CustomEmbedTtsCallback hands them on to the caller's callbacks.
 */
public interface ICustomEmbedTtsCallback {
    void onEngineInitComplete(boolean status, String initErrorMessage);

    void onEngineSynthesiseStart();

    void onEngineSynthesiseComplete(boolean status);

    void onPlayReady();

    void onPlayStart();

    void onPlayBuffer();

    void onReceivedSynthesisedData(byte[] data, int index);

    void onPlayStop();

    void onPlayEnd();

    void onPlayFailed(int errorCode, String message);

    void onSynthesiseSuccess(String segmentId, int userRequestIndex, byte[] data);

    void onSynthesiseFailed(String segmentId, int errorCode, String message);
}
