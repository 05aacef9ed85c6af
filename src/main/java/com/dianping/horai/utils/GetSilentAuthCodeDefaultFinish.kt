/*
 * A callback taking a non-null String, which it ignores and returns Unit.
 */
package com.dianping.horai.utils

object GetSilentAuthCodeDefaultFinish : (String) -> Unit {
    override fun invoke(it: String) {
    }
}
