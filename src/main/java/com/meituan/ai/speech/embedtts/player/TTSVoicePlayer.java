/*
 * Has a public constructor and a play(String) method, and neither runs any statements.
 */
package com.meituan.ai.speech.embedtts.player;

public class TTSVoicePlayer {
    public TTSVoicePlayer() {
    }

    public void play(final String seg) {
    }
}
