/*
 * A no-argument callback with an empty body; calling it does nothing.
 */
package com.dianping.horai.common

/**
 * @desc 获取自定义语音空回调
 */
internal object CustomVoiceInfoFailAction : () -> Unit {
    override fun invoke() {

    }
}
