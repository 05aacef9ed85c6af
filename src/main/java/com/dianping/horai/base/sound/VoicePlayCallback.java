/*
 * Receives start, end and error notices for each played voice by name.
 */
package com.dianping.horai.base.sound;

public interface VoicePlayCallback {
    void onPlayStart(String voiceName);

    void onPlayEnd(String voiceName);

    void onPlayError(PlayErrorInfo errorInfo,String voiceName);
}
