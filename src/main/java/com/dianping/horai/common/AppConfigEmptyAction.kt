/*
 * A callback taking no arguments whose body is empty, so invoking it has no effect.
 */
package com.dianping.horai.common

/**
 * @desc AppConfig接口空回调
 */
internal object AppConfigEmptyAction : () -> Unit{
    override fun invoke() {

    }
}
