package com.meituan.ai.speech.embedtts.engine;

/**
 * Results of the embedded TTS engine: PCM packets (isEnd 0), then an end packet (isEnd 1), or a
 * failure. time is the first-packet time in ms and rtf the real-time factor.
 */
public interface IEmbedTTSCallback {
    void success(int time, byte[] data, double rtf, int isEnd, String engineVersion);

    void failed(int code, String message, String engineVersion);
}
