/*
 * Contract for a call-voice player: callback, playing and stopping a voice string, speed, release,
 * and voice package selection.
 */
package com.dianping.horai.base.sound;

public interface CallPlayerEngineImp {
    void setPlayCallback(VoicePlayCallback voicePlayCallback);

    void playVoice(String voice);

    void stopVoice();

    boolean isPlaying();

    void setSpeed(float speed);

    void release();

    long getVoicePackageId();

    void setVoicePackageId(long id, int soundId, int modelId);
}
