package com.meituan.ai.speech.embedtts.engine;

/**
 * States of the embedded TTS engine: initialised (or not), a synthesis starting and ending.
 */
public interface IEmbedTTSStatusListener {
    void initComplete(boolean success);

    void start();

    void complete(boolean success);
}
