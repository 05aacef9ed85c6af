// Stand-in for the Baidu TTS SDK's com.baidu.tts.client.SpeechError (error code and description passed to onError).
package com.baidu.tts.client;

public class SpeechError {
    public int code;
    public String description;
}
