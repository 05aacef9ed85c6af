/*
 * A no-argument callback object; calling it does nothing and returns Unit.
 */
package com.dianping.horai.utils

object SelectCustomVoiceDefaultFinishHandler : () -> Unit {
    override fun invoke() {

    }
}
