/*
 * Numeric error codes grouped by hundreds: 1000xx authentication, 1001xx player, 1002xx cache and
 * text, 1003xx request, and 1005xx engine. transformEngineErrorCode maps a raw engine return value
 * into the 1005xx range. transformEngineErrorMsg turns that mapped code, not the raw value, into a
 * Chinese message. Most engine constants are private, so callers reach them only through these two
 * methods.
 */
package com.meituan.ai.speech.embedtts.errorcode;

public class TTSErrorCode {

    /**
     * 鉴权相关错误码
     */
    public static final int AUTH_GET_TOKEN_ERROR = 100000;
    public static final int AUTH_PARAMS_ERROR = 100001;
    /**
     * 播放器相关错误码，由上层调用播放器时的参数导致的
     */
    public static final int AUDIO_PLAYER_INIT_ERROR = 100100;
    public static final int AUDIO_PLAYER_PLAY_ERROR = 100101;
    public static final int AUDIO_PLAYER_SEGMENT_ID_ERROR = 100102;
    public static final int AUDIO_PLAYER_BUFFER_ERROR = 100103;
    public static final int AUDIO_PLAYER_SET_VOLUME_ERROR = 100104;
    public static final int AUDIO_PLAYER_SET_SPEED_ERROR = 100105;
    public static final int AUDIO_PLAYER_STOP_ERROR = 100106;
    public static final int AUDIO_PLAYER_PAUSE_ERROR = 100107;

    /**
     * 缓存和初始化性能缓存相关错误码，由上层调用播放器时的参数导致的
     */
    public static final int PLAY_INIT_CACHE_MIN_SIZE_ERROR = 100200;

    /**
     * 文本相关错误码，由上层调用播放器时的参数导致的
     */
    public static final int TTS_TEXT_NULL_ERROR = 100201;
    public static final int TTS_TEXT_TOO_LONG_ERROR = 100202;
    public static final int TEXT_PARSE_RESULT_NULL_ERROR = 100203;

    /**
     * 语音合成请求相关错误码
     */
    public static final int TTS_REQUEST_FAILED = 100300;
    public static final int TTS_REQUEST_FAILED_NO_CONTENT_TYPE = 100301;

    /**
     * 引擎初始化失败错误码，具体错误见错误转换码(100501--100599)
     */
    public static final int TTS_ENGINE_INIT_ERROR = 100500;
    /**
     * 引擎输入文本无可朗读字符
     */
    private static final int TTS_ENGINE_INPUT_TEXT_EMPTY = 100501;
    /**
     * 引擎内部错误
     */
    private static final int TTS_ENGINE_INNER_ERROR = 100502;
    /**
     * 引擎输出中断
     */
    public static final int TTS_ENGINE_OUTPUT_INTERRUPT = 100503;
    /**
     * 引擎未初始化
     */
    private static final int TTS_ENGINE_NOT_INIT = 100504;
    /**
     * 引擎未知错误
     */
    private static final int TTS_ENGINE_UNKNOWN_ERROR = TTS_ENGINE_INIT_ERROR + 98;
    /**
     * 引擎其他错误
     */
    private static final int TTS_ENGINE_OTHER_ERROR= TTS_ENGINE_INIT_ERROR + 99;

    /**
     * 映射引擎错误码为播放器错误码
     */
    public static int transformEngineErrorCode(int code) {
        // Negative codes -1 to -4 map to 100501 to 100504. Other negatives map to 100500 minus
        // code: -7 gives 100507, -98 and -99 give the same values as the unknown and other cases,
        // and -150 gives 100650.
        if (code < 0) {
            switch (code) {
                //输入文本为空的情况
                case -1:
                    return TTS_ENGINE_INPUT_TEXT_EMPTY;
                //引擎内部出错
                case -2:
                    return TTS_ENGINE_INNER_ERROR;
                //引擎输出中断
                case -3:
                    return TTS_ENGINE_OUTPUT_INTERRUPT;
                //语音合成引擎未初始化
                case -4:
                    return TTS_ENGINE_NOT_INIT;
                default:
                    return TTS_ENGINE_INIT_ERROR - code;
            }
        }
        // Non-negative input: 1 maps to 100598 (unknown), and any other value, 0 included, maps to
        // 100599 (other).
        return code == 1? TTS_ENGINE_UNKNOWN_ERROR: TTS_ENGINE_OTHER_ERROR;
    }
    
    /**
     * Expects the mapped code: raw -3 becomes 100503 and gives "引擎输出中断". Codes from the default
     * branch above fall through to "引擎其他错误".
     */
    public static String transformEngineErrorMsg(int code) {
        switch (code) {
            case TTSErrorCode.TTS_ENGINE_INPUT_TEXT_EMPTY:
                return "引擎输入文本无可朗读字符";
            case TTSErrorCode.TTS_ENGINE_INNER_ERROR:
                return "引擎内部错误";
            case TTSErrorCode.TTS_ENGINE_OUTPUT_INTERRUPT:
                return "引擎输出中断";
            case TTSErrorCode.TTS_ENGINE_NOT_INIT:
                return "引擎未初始化";
            case TTSErrorCode.TTS_ENGINE_UNKNOWN_ERROR:
                return "引擎未知错误";
            default:
                return "引擎其他错误";
        }
    }
}
