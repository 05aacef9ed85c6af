/*
 * Holds one public voice string that is set only through the constructor.
 */
package com.dianping.horai.base.dataservice;

public class QueueVoiceData {
    public String voice;
    public QueueVoiceData(String voice){
        this.voice = voice;
    }
}
