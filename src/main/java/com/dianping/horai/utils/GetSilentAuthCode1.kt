package com.dianping.horai.utils

/**
 * Singleton callback taking a non-null string; one instance is shared.
 */
object GetSilentAuthCode1 : (String) -> Unit {
    override fun invoke(it: String) {
    }
}
