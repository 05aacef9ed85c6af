package com.meituan.ai.speech.embedtts;

/**
 * Result of TTSManager.translateToVoice: the synthesised PCM data of a segment, piece by piece,
 * or a failure with its code.
 */
public interface TTSCallback {
    void success(String segmentId, int index, byte[] data);

    void failed(String segmentId, int errorCode, String message);
}
