/*
 * Defines report keys, each built by prefixing TAG to a field name, so SPEED is "embed_tts_speed".
 * The keys cover request parameters, engine results and SDK outcome, each matching a StatInfo
 * field.
 */
package com.meituan.ai.speech.embedtts.statis

class StatConstants {
    companion object {
        const val TAG = "embed_tts"
        const val SDK_VERSION = "${TAG}_sdk_version"
        const val TEXT = "${TAG}_text"
        const val SPEAKER = "${TAG}_speeker"
        const val SPEED = "${TAG}_speed"
        const val APP_KEY = "${TAG}_app_key"
        const val SECRET_KEY = "${TAG}_secret_key"
        const val VOLUME = "${TAG}_volume"
        const val PITCH = "${TAG}_pitch"

        /**
         * Engine-side results, filled from the synthesis engine rather than the request.
         */
        const val ENGINE_VERSION = "${TAG}_engine_version"
        const val ENGINE_HEAD_TIME = "${TAG}_head_time"
        const val ENGINE_ERR_MSG = "${TAG}_engine_error_msg"
        const val ENGINE_ERR_CODE = "${TAG}_engine_error_code"
        const val AUDIO_LENGTH = "${TAG}_audio_length"
        const val ENGINE_RTF = "${TAG}_rtf"

        const val ERR_CODE = "${TAG}_sdk_error_code"
        const val ERR_MSG = "${TAG}_sdk_error_msg"
        const val SUCCESS = "${TAG}_succeed"
    }
}
