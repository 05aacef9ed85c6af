/*
 * Builds and sends analytics events that trace an on-device speech synthesis session, from manager
 * setup through engine synthesis to player playback and voice callbacks. Each public report method
 * fills a fresh map of field names to values and passes it, with one event id, to ttsEventReport.
 * That method stamps the SDK version and writes the event to the statistics channel with a fixed
 * page id. Methods that take no app key or session id read both at call time from the TTSManager
 * singleton's stat info, and send empty strings while that stat info is null.
 */
package com.meituan.ai.speech.embedtts.log

import com.meituan.ai.speech.embedtts.TTSConfig
import com.meituan.ai.speech.embedtts.TTSManager
import com.meituan.android.common.statistics.Statistics

/**
 * Description: 本地语音合成上报信息
 */
object EmbedTtsLingxiReport {
    /**
     * Prefix shared by every event id below; each id is this prefix plus an event suffix, so
     * "init_manager_mc" yields the full id used for manager initialization.
     */
    private const val BASE_TTS_BID = "b_smartassistant_ai_speech_sdk_tts_"
    /**
     * Page id sent with every event from ttsEventReport.
     */
    private const val SDK_TTS_EMBED_CID = "c_smartassistant_ai_speech_sdk_tts_embed"
    /**
     * Channel name looked up in Statistics; with no channel registered under this name, every
     * event is dropped.
     */
    private const val SPEECH_SDK_LING_XI_CATEGORY = "smartassistant"

    /**
     * 通用字段
     */
    private const val SPEECH_APP_KEY = "speech_app_key" //商户key

    private const val SPEECH_SDK_VERSION = "speech_sdk_version" //sdk版本号
    /**
     * Filled either from a segment id passed in by the caller or from the stat info's segmentId
     * through the sessionId getter.
     */
    private const val SESSION_ID = "session_id" //每次合成的id 一段语音


    /**
     * 返回数据相关上报字段
     */
    private const val SDK_PACKET_SIZE = "sdk_packet_size" //下行语音包大小
    /**
     * Paired with the packet size key in the engine success, data-synthesised and voice success
     * reports, each storing the index exactly as received.
     */
    private const val SDK_PACKET_INDEX = "sdk_packet_index" //下行语音包序号

    /**
     * 错误相关上报字段
     */
    private const val SDK_ERROR_CODE = "sdk_error_code" //错误码
    private const val SDK_ERROR_MSG = "sdk_error_msg" //错误信息

    /**
     * 语音播报相关上报字段
     */
    private const val SDK_TTS_SYNTHESIS_TEXT = "sdk_tts_synthesis_text" //语音合成内容
    private const val SDK_TTS_VOICE_NAME = "sdk_tts_voice_name" //语音合成音色名称
    private const val SDK_TTS_VOICE_SPEED = "sdk_tts_voice_speed" //语音合成音色语速
    private const val SDK_TTS_VOICE_VOLUME = "sdk_tts_voice_volume" //语音合成音色音量
    private const val SDK_TTS_VOICE_PITCH = "sdk_tts_voice_pitch" //语音合成音色音调
    private const val SDK_TTS_CACHE_SIZE = "sdk_tts_cache_size" //边合边播的缓冲阈值
    private const val SDK_TTS_SAMPLE_RATE = "sdk_tts_sample_rate" //音频采样率
    private const val SDK_TTS_BIT_DEPTH = "sdk_tts_bit_depth" //音频位深
    /**
     * Set only by voiceCallbackTranslateSuccessReport, holding the status integer it receives.
     */
    private const val SDK_TTS_SYNTHESIS_STATUS = "sdk_tts_synthesis_status"

    /**
     * 语音合成播放SDK相关上报字段
     */
    private const val SDK_TTS_ENGINE_VERSION = "sdk_tts_engine_version" //语音合成引擎版本
    private const val SDK_TTS_ENGINE_SYNTHESIS_RESULT = "sdk_tts_engine_synthesis_result" //语音合成引擎合成结果
    private const val SDK_TTS_ENGINE_SYNTHESIS_HEAD_TIME = "sdk_tts_engine_synthesis_head_time" //语音合成引擎合成首包时长
    private const val SDK_TTS_ENGINE_SYNTHESIS_RTF = "sdk_tts_engine_synthesis_rtf" //语音合成引擎合成rtf
    /**
     * Written as 1 for success and 0 for failure.
     */
    private const val SDK_TTS_ENGINE_INIT_RESULT = "sdk_tts_engine_init_result"// 本地语音合成引擎初始化结果

    /**
     * 埋点id
     */
    private const val SDK_TTS_INIT_MANAGER_MC = BASE_TTS_BID + "init_manager_mc"
    /**
     * Ids fall into voice calls and callbacks, player calls and callbacks, and engine calls and
     * callbacks; each public method below sends under exactly one of them.
     */
    private const val SDK_TTS_VOICE_CALL_TRANSLATE_MC = BASE_TTS_BID + "voice_call_translate_mc"
    private const val SDK_TTS_VOICE_CALLBACK_TRANSLATE_SUCCESS_MC = BASE_TTS_BID + "voice_callback_translate_success_mc"
    private const val SDK_TTS_VOICE_CALLBACK_TRANSLATE_FAIL_MC = BASE_TTS_BID + "voice_callback_translate_fail_mc"
    private const val SDK_TTS_PLAYER_CALL_PLAY_MC = BASE_TTS_BID + "player_call_play_mc"
    private const val SDK_TTS_PLAYER_CALL_RESUME_MC = BASE_TTS_BID + "player_call_resume_mc"
    private const val SDK_TTS_PLAYER_CALL_PAUSE_MC = BASE_TTS_BID + "player_call_pause_mc"
    private const val SDK_TTS_PLAYER_CALL_STOP_MC = BASE_TTS_BID + "player_call_stop_mc"
    private const val SDK_TTS_PLAYER_CALLBACK_READY_MC = BASE_TTS_BID + "player_callback_ready_mc"
    private const val SDK_TTS_PLAYER_CALLBACK_START_MC = BASE_TTS_BID + "player_callback_start_mc"
    private const val SDK_TTS_PLAYER_CALLBACK_BUFFER_MC = BASE_TTS_BID + "player_callback_buffer_mc"
    private const val SDK_TTS_PLAYER_CALLBACK_DATA_SYNTHESISED_MC =
        BASE_TTS_BID + "player_callback_data_synthesised_mc"
    private const val SDK_TTS_PLAYER_CALLBACK_STOP_MC = BASE_TTS_BID + "player_callback_stop_mc"
    private const val SDK_TTS_PLAYER_CALLBACK_END_MC = BASE_TTS_BID + "player_callback_end_mc"
    private const val SDK_TTS_PLAYER_CALLBACK_FAIL_MC = BASE_TTS_BID + "player_callback_fail_mc"
    private const val SDK_TTS_ENGINE_START_SYNTHESIS_MC = BASE_TTS_BID + "engine_start_synthesis_mc"
    private const val SDK_TTS_ENGINE_SYNTHESIS_SUCCESS_MC = BASE_TTS_BID + "engine_synthesis_success_mc"
    private const val SDK_TTS_ENGINE_SYNTHESIS_FAIL_MC = BASE_TTS_BID + "engine_synthesis_fail_mc"
    private const val SDK_TTS_ENGINE_CALLBACK_INIT_COMPLETE_MC = BASE_TTS_BID + "engine_callback_init_complete_mc"
    private const val SDK_TTS_ENGINE_CALLBACK_SYNTHESIS_START_MC =
        BASE_TTS_BID + "engine_callback_synthesis_start_mc"
    private const val SDK_TTS_ENGINE_CALLBACK_SYNTHESIS_COMPLETE_MC =
        BASE_TTS_BID + "engine_callback_synthesis_complete_mc"

    /**
     * 添加sdk版本号后写入埋点
     * @param valBid 埋点id
     * @param valLab 上报字段
     */
    private fun ttsEventReport(valBid: String, valLab: MutableMap<String, Any>) {
        // Mutates the caller's map and overwrites any version key already in it, so every event
        // carries the same fixed SDK version string.
        valLab[SPEECH_SDK_VERSION] = "1.1.7"
        // When no channel exists for the category, the event is skipped silently, with no retry,
        // queueing or error.
        if (Statistics.getChannel(SPEECH_SDK_LING_XI_CATEGORY) != null) {
            // The first argument is an empty string; the event id, the field map and the page id
            // follow it.
            Statistics.getChannel(SPEECH_SDK_LING_XI_CATEGORY)
                .writeModelClick(
                    "", valBid,
                    valLab, SDK_TTS_EMBED_CID
                )
        }
    }

    /**
     * TTS SDK 初始化上报
     * @param: appKey  商户app
     * @param: secretKey 商户密钥
     * @param: voiceName 音色
     */
    @JvmStatic
    fun initManagerEventReport(appKey: String?, secretKey: String?, voiceName: String) {
        // Uses the app key passed in rather than the stat info getter, so this event does not
        // depend on TTSManager's stat info; a null key is sent as "".
        val valLab: MutableMap<String, Any> = HashMap()
        valLab[SPEECH_APP_KEY] = appKey ?: ""
        valLab[SDK_TTS_VOICE_NAME] = voiceName
        ttsEventReport(SDK_TTS_INIT_MANAGER_MC, valLab)
    }


    /**
     * 本地语音合成引擎初始化上报
     * @param: isSuccess 是否成功
     * @param: engineVersion 本地语音合成引擎版本
     */
    @JvmStatic
    fun engineCallbackInitCompleteEventReport(isSuccess: Boolean, engineVersion: String?) {
        val valLab: MutableMap<String, Any> = HashMap()
        // appKey here is the getter at the bottom of the object, read from TTSManager's stat info
        // at this moment rather than cached.
        valLab[SPEECH_APP_KEY] = appKey
        valLab[SDK_TTS_ENGINE_VERSION] = engineVersion ?: ""
        // Booleans are encoded as integers, e.g. isSuccess = false stores 0 under the init result
        // key.
        valLab[SDK_TTS_ENGINE_INIT_RESULT] = if (isSuccess) 1 else 0
        ttsEventReport(SDK_TTS_ENGINE_CALLBACK_INIT_COMPLETE_MC, valLab)
    }

    /**
     * 本地语音合成引擎合成开始
     */
    @JvmStatic
    fun engineCallbackSynthesisStartEventReport() {
        val valLab: MutableMap<String, Any> = HashMap()
        valLab[SPEECH_APP_KEY] = appKey
        // Session id is the stat info's segmentId at call time; a report fired after the session
        // changes is tagged with the newer session.
        valLab[SESSION_ID] = sessionId
        ttsEventReport(SDK_TTS_ENGINE_CALLBACK_SYNTHESIS_START_MC, valLab)
    }

    /**
     * 本地语音合成引擎合成完毕
     */
    @JvmStatic
    fun engineCallbackSynthesisCompleteEventReport(isSuccess: Boolean) {
        val valLab: MutableMap<String, Any> = HashMap()
        valLab[SPEECH_APP_KEY] = appKey
        valLab[SESSION_ID] = sessionId
        // Uses the same 1 or 0 encoding as the init result.
        valLab[SDK_TTS_ENGINE_SYNTHESIS_RESULT] = if (isSuccess) 1 else 0
        ttsEventReport(SDK_TTS_ENGINE_CALLBACK_SYNTHESIS_COMPLETE_MC, valLab)
    }

    /**
     * 本地语音合成引擎开始合成上报
     * @param: text 播报的text
     * @param: voiceName 音色名
     * @param: voiceSpeed 语音合成音色语速
     * @param: voiceVolume 语音合成音色音量
     * @param: voicePitch 语音合成音色音调
     */
    @JvmStatic
    fun engineStartSynthesisEventReport(
        text: String, voiceName: String, voiceSpeed: Int,
        voiceVolume: Int, voicePitch: Int
    ) {
        // Needs the current session in stat info, since the text and voice settings come from
        // arguments but app key and session id come from the getters.
        val valLab: MutableMap<String, Any> = HashMap()
        valLab[SPEECH_APP_KEY] = appKey
        valLab[SESSION_ID] = sessionId
        // The text is stored unchanged, with no trimming or length limit.
        valLab[SDK_TTS_SYNTHESIS_TEXT] = text
        valLab[SDK_TTS_VOICE_NAME] = voiceName
        valLab[SDK_TTS_VOICE_SPEED] = voiceSpeed
        valLab[SDK_TTS_VOICE_VOLUME] = voiceVolume
        valLab[SDK_TTS_VOICE_PITCH] = voicePitch
        ttsEventReport(SDK_TTS_ENGINE_START_SYNTHESIS_MC, valLab)
    }


    /**
     * 本地语音合成引擎合成成功返回数据上报
     * @param: String engineVersion 本地语音合成引擎版本
     * @param: Long audioLength 本次音频包音频长度
     * @param: Int pkgIndex 下行语音包序号
     * @param: Int engineHeadTime 语音合成引擎合成首包时长
     * @param: Double engineRtf 语音合成引擎合成rtf
     */
    @JvmStatic
    fun engineSynthesisSuccessEventReport(
        engineVersion: String?, audioLength: Long, pkgIndex: Int, engineHeadTime: Int,
        engineRtf: Double
    ) {
        // Reports one engine output packet; the version falls back to "" when null.
        val valLab: MutableMap<String, Any> = HashMap()
        valLab[SPEECH_APP_KEY] = appKey
        valLab[SESSION_ID] = sessionId
        valLab[SDK_TTS_ENGINE_VERSION] = engineVersion ?: ""
        // A Long audio length is stored under the packet size key, while
        // playerCallbackDataSynthesisedReport and voiceCallbackTranslateSuccessReport store an Int
        // under that same key.
        valLab[SDK_PACKET_SIZE] = audioLength
        valLab[SDK_PACKET_INDEX] = pkgIndex
        valLab[SDK_TTS_ENGINE_SYNTHESIS_HEAD_TIME] = engineHeadTime
        // The rtf is stored as the Double received, with no rounding.
        valLab[SDK_TTS_ENGINE_SYNTHESIS_RTF] = engineRtf
        ttsEventReport(SDK_TTS_ENGINE_SYNTHESIS_SUCCESS_MC, valLab)
    }


    /**
     * 本地语音合成引擎合成失败返回错误上报
     * @param: String engineVersion 本地语音合成引擎版本
     * @param: Int errorCode 错误码
     * @param: String errorMessage 错误信息
     *
     **/
    @JvmStatic
    fun engineSynthesisFailEventReport(
        engineVersion: String?, errorCode: Int,
        errorMessage: String?
    ) {
        // Engine failure report; the error fields share their keys with the player and voice
        // failure reports, so only the event id tells the source apart.
        val valLab: MutableMap<String, Any> = HashMap()
        valLab[SPEECH_APP_KEY] = appKey
        valLab[SESSION_ID] = sessionId
        valLab[SDK_TTS_ENGINE_VERSION] = engineVersion ?: ""
        valLab[SDK_ERROR_CODE] = errorCode
        // A null message becomes "" because the map holds only non-null values.
        valLab[SDK_ERROR_MSG] = errorMessage ?: ""
        ttsEventReport(SDK_TTS_ENGINE_SYNTHESIS_FAIL_MC, valLab)
    }

    /**
     * 播放器类调用播放上报
     * param: appKey  appkey
     * param: segmentId 本次合成的id
     * param: text  合成的文字
     * param: config tts配置对象
     */
    @JvmStatic
    fun playerCallPlayEventReport(
        appKey: String?, segmentId: String?, text: String?,
        config: TTSConfig
    ) {
        // Unlike most player reports, takes the app key and segment id from its arguments, each
        // defaulting to "" when null, instead of the stat info getters.
        val valLab: MutableMap<String, Any> = HashMap()
        valLab[SPEECH_APP_KEY] = appKey ?: ""
        valLab[SESSION_ID] = segmentId ?: ""
        valLab[SDK_TTS_SYNTHESIS_TEXT] = text ?: ""
        // Copies voice name, speed, volume, sample rate, bit depth and cache time from config;
        // pitch is not sent here, unlike engineStartSynthesisEventReport.
        valLab[SDK_TTS_VOICE_NAME] = config.voiceName
        valLab[SDK_TTS_VOICE_SPEED] = config.speed
        valLab[SDK_TTS_VOICE_VOLUME] = config.volume
        valLab[SDK_TTS_SAMPLE_RATE] = config.sampleRate
        valLab[SDK_TTS_BIT_DEPTH] = config.bits
        valLab[SDK_TTS_CACHE_SIZE] = config.cacheTime
        ttsEventReport(SDK_TTS_PLAYER_CALL_PLAY_MC, valLab)
    }

    /**
     * 播放器调用恢复上报
     */
    @JvmStatic
    fun playerCallResumeEventReport() {
        // Carries only app key and session id; the resume, pause, stop, ready, start, buffer,
        // stop-callback and end reports all share this shape and differ only in event id.
        val valLab: MutableMap<String, Any> = HashMap()
        valLab[SPEECH_APP_KEY] = appKey
        valLab[SESSION_ID] = sessionId
        ttsEventReport(SDK_TTS_PLAYER_CALL_RESUME_MC, valLab)
    }

    /*
        播放器调用暂停上报
    */
    @JvmStatic
    fun playerCallPauseEventReport() {
        // Same two fields as the resume report; both come from stat info at the moment of the
        // call.
        val valLab: MutableMap<String, Any> = HashMap()
        valLab[SPEECH_APP_KEY] = appKey
        valLab[SESSION_ID] = sessionId
        ttsEventReport(SDK_TTS_PLAYER_CALL_PAUSE_MC, valLab)
    }


    /**
     * 播放器调用停止上报
     */
    @JvmStatic
    fun playerCallStopEventReport() {
        val valLab: MutableMap<String, Any> = HashMap()
        valLab[SPEECH_APP_KEY] = appKey
        valLab[SESSION_ID] = sessionId
        ttsEventReport(SDK_TTS_PLAYER_CALL_STOP_MC, valLab)
    }

    /**
     * 播放器类反馈准备就绪上报
     */
    @JvmStatic
    fun playerCallbackReadyReport() {
        // Ready, start and buffer callbacks carry no player state, so their order is recoverable
        // only from event ids and report times.
        val valLab: MutableMap<String, Any> = HashMap()
        valLab[SPEECH_APP_KEY] = appKey
        valLab[SESSION_ID] = sessionId
        ttsEventReport(SDK_TTS_PLAYER_CALLBACK_READY_MC, valLab)
    }

    /**
     * 播放器类反馈播放开始上报
     */
    @JvmStatic
    fun playerCallbackStartReport() {
        val valLab: MutableMap<String, Any> = HashMap()
        valLab[SPEECH_APP_KEY] = appKey
        valLab[SESSION_ID] = sessionId
        ttsEventReport(SDK_TTS_PLAYER_CALLBACK_START_MC, valLab)
    }

    /**
     * 播放器类反馈缓冲上报
     */
    @JvmStatic
    fun playerCallbackBufferReport() {
        val valLab: MutableMap<String, Any> = HashMap()
        valLab[SPEECH_APP_KEY] = appKey
        valLab[SESSION_ID] = sessionId
        ttsEventReport(SDK_TTS_PLAYER_CALLBACK_BUFFER_MC, valLab)
    }


    /**
     * 播放器类反馈数据播放再合成上报
     * @param: int dataLength 下行语音包大小
     * @param: int pkgIndex 下行语音包序号
     */
    @JvmStatic
    fun playerCallbackDataSynthesisedReport(dataLength: Int, pkgIndex: Int) {
        // dataLength and pkgIndex are sent as given, e.g. a third packet of 3200 bytes would store
        // 3200 and the caller's index unchanged.
        val valLab: MutableMap<String, Any> = HashMap()
        valLab[SPEECH_APP_KEY] = appKey
        valLab[SESSION_ID] = sessionId
        valLab[SDK_PACKET_SIZE] = dataLength
        valLab[SDK_PACKET_INDEX] = pkgIndex
        ttsEventReport(SDK_TTS_PLAYER_CALLBACK_DATA_SYNTHESISED_MC, valLab)
    }

    /**
     * 播放器类反馈播放停止上报
     */
    @JvmStatic
    fun playerCallbackStopReport() {
        // Stop and end callbacks are sent under separate ids with identical fields.
        val valLab: MutableMap<String, Any> = HashMap()
        valLab[SPEECH_APP_KEY] = appKey
        valLab[SESSION_ID] = sessionId
        ttsEventReport(SDK_TTS_PLAYER_CALLBACK_STOP_MC, valLab)
    }

    /**
     * 播放器类反馈播放结束上报
     */
    @JvmStatic
    fun playerCallbackEndReport() {
        val valLab: MutableMap<String, Any> = HashMap()
        valLab[SPEECH_APP_KEY] = appKey
        valLab[SESSION_ID] = sessionId
        ttsEventReport(SDK_TTS_PLAYER_CALLBACK_END_MC, valLab)
    }

    /**
     * 播放器类反馈播放报错
     * @param: int errorCode 错误码
     * @param: string errorMessage 错误信息
     */
    @JvmStatic
    fun playerCallbackFailReport(errorCode: Int, errorMessage: String?) {
        // A null message is sent as ""; the error code is stored as the integer received.
        val valLab: MutableMap<String, Any> = HashMap()
        valLab[SPEECH_APP_KEY] = appKey
        valLab[SESSION_ID] = sessionId
        valLab[SDK_ERROR_CODE] = errorCode
        valLab[SDK_ERROR_MSG] = errorMessage ?: ""
        ttsEventReport(SDK_TTS_PLAYER_CALLBACK_FAIL_MC, valLab)
    }


    /**
     * SDK调用合成上报
     * @param: appKey  appkey
     * @param: segmentId 本次合成的id
     * @param: text  合成的文字
     * @param: config tts配置对象
     */
    @JvmStatic
    fun voiceCallTranslateEventReport(
        appKey: String?, segmentId: String?, text: String?,
        config: TTSConfig
    ) {
        // Same fields and null defaults as playerCallPlayEventReport, sent under the voice call id
        // instead of the player play id.
        val valLab: MutableMap<String, Any> = HashMap()
        valLab[SPEECH_APP_KEY] = appKey ?: ""
        valLab[SESSION_ID] = segmentId ?: ""
        valLab[SDK_TTS_SYNTHESIS_TEXT] = text ?: ""
        valLab[SDK_TTS_VOICE_NAME] = config.voiceName
        valLab[SDK_TTS_VOICE_SPEED] = config.speed
        valLab[SDK_TTS_VOICE_VOLUME] = config.volume
        valLab[SDK_TTS_SAMPLE_RATE] = config.sampleRate
        valLab[SDK_TTS_BIT_DEPTH] = config.bits
        valLab[SDK_TTS_CACHE_SIZE] = config.cacheTime
        ttsEventReport(SDK_TTS_VOICE_CALL_TRANSLATE_MC, valLab)
    }

    /**
     * SDK调用合成回调上报
     * @param: String segmentId 本次合成的id
     * @param: int status 状态
     * @param: int dataLength 下行语音包大小
     * @param: int pkgIndex 下行语音包序号
     */
    @JvmStatic
    fun voiceCallbackTranslateSuccessReport(
        segmentId: String?, status: Int, dataLength: Int,
        pkgIndex: Int
    ) {
        // The status and packet fields come from the caller, while the app key still comes from
        // stat info.
        val valLab: MutableMap<String, Any> = HashMap()
        // The app key is read from stat info while the session id comes from the argument, so the
        // two can refer to different sessions when segmentId differs from the stat info's
        // segmentId.
        valLab[SPEECH_APP_KEY] = appKey
        valLab[SESSION_ID] = segmentId ?: ""
        valLab[SDK_TTS_SYNTHESIS_STATUS] = status
        valLab[SDK_PACKET_SIZE] = dataLength
        valLab[SDK_PACKET_INDEX] = pkgIndex
        ttsEventReport(SDK_TTS_VOICE_CALLBACK_TRANSLATE_SUCCESS_MC, valLab)
    }

    /**
     * SDK调用合成回调错误上报
     * @param: segmentId 本次合成的id
     * @param: errorCode 错误码
     * @param: errorMessage 错误信息
     */
    @JvmStatic
    fun voiceCallbackTranslateFailReport(
        segmentId: String?, errorCode: Int,
        errorMessage: String?
    ) {
        // Failure counterpart of the voice success report, with the same mix of stat-info app key
        // and argument session id.
        val valLab: MutableMap<String, Any> = HashMap()
        valLab[SPEECH_APP_KEY] = appKey
        valLab[SESSION_ID] = segmentId ?: ""
        valLab[SDK_ERROR_CODE] = errorCode
        valLab[SDK_ERROR_MSG] = errorMessage ?: ""
        ttsEventReport(SDK_TTS_VOICE_CALLBACK_TRANSLATE_FAIL_MC, valLab)
    }

    /**
     * Computed on each access: asks TTSManager.getInstance() for stat info and returns its appKey,
     * or "" when stat info is null.
     */
    private val appKey: String
        get() {
            var appKey = ""
            if (TTSManager.getInstance().getStatInfo() != null) {
                appKey = TTSManager.getInstance().getStatInfo().appKey
            }
            return appKey
        }
    /**
     * Same pattern as appKey but returns the stat info's segmentId, which most reports here send
     * as the session id.
     */
    private val sessionId: String
        get() {
            var sessionId = ""
            // With null stat info the result stays "", so session-scoped events are still sent,
            // just with an empty session id.
            if (TTSManager.getInstance().getStatInfo() != null) {
                sessionId = TTSManager.getInstance().getStatInfo().segmentId
            }
            return sessionId
        }
}
