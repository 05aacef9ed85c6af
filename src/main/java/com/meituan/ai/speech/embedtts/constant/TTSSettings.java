/*
 * String values for voice selection, output audio format and input text format, as passed to the
 * engine or a request. Each group holds alternatives, such as mp3, wav or pcm output and plain
 * text or xml input.
 */
package com.meituan.ai.speech.embedtts.constant;

import android.support.annotation.Keep;

@Keep
public class TTSSettings {
    /**
     * 小梅发音人
     */
    public static final String VOICE_NAME_XIAO_MEI = "xiaomei";

    /**
     * 小宇发音人
     */
    public static final String VOICE_NAME_XIAO_YU = "xiaoyu";

    /**
     * 小琪
     */
    public static final String VOICE_NAME_XIAO_QI = "xiaoqi";

    /**
     * mp3 format
     */
    public static final String OUTPUT_AUDIO_FORMAT_MP3 = "mp3";

    /**
     * wav format
     */
    public static final String OUTPUT_AUDIO_FORMAT_WAV = "wav";

    /**
     * pcm format
     */
    public static final String OUTPUT_AUDIO_FORMAT_PCM = "pcm";

    /**
     * 输入的文本格式是 text
     */
    public static final String TEXT_FORMAT_TEXT = "text";

    /**
     * 输入的文本格式是 xml
     */
    public static final String TEXT_FORMAT_XML = "xml";

}
