/*
 * Holds one voice string, set through the constructor and kept in a public field.
 */
package com.dianping.horai.dataservice;

public class QueueVoiceData {
    public String voice;

    public QueueVoiceData(String voice) {
        this.voice = voice;
    }

}
