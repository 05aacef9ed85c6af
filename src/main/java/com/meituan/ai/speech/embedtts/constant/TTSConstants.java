/*
 * Task-type codes that tell the play request (2) apart from the common text-to-speech request (1).
 */
package com.meituan.ai.speech.embedtts.constant;

public class TTSConstants {
    /**
     * task type播放接口
     */
    public static final int TASK_TYPE_PLAY = 2;

    /**
     * task type统一文本转语音接口
     */
    public static final int TASK_TYPE_COMMON = 1;
}
