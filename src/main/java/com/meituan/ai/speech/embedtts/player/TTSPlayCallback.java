/*
 * Callback through which the speech engine reports that a segment's voice is ready or has failed.
 */
package com.meituan.ai.speech.embedtts.player;

public interface TTSPlayCallback {

    void onVoiceReady(String segmentId);

    void onFailed(String segmentId, int code, String message);
}
