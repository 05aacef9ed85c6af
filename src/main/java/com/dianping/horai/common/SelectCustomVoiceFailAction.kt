/*
 * A parameterless callback with an empty body; invoking it does nothing.
 */
package com.dianping.horai.common

/**
 * @desc 选择自定义语音空回调
 */
internal object SelectCustomVoiceFailAction : ()->Unit{
    override fun invoke() {

    }
}
