package com.meituan.android.common.mtguard

/**
 * bridge call to native libs
 */
internal object NBridge {
    external fun main(code: Int, data: Array<Any>): Array<Any?>?
}
