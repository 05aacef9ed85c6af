/*
 * A no-argument callback object whose invocation has no effect whatsoever.
 */
package com.dianping.horai.utils

object UpdateTableTypeDefaultFailHandler : () -> Unit {
    override fun invoke() {

    }
}
