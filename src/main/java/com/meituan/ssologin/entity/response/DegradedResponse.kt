/*
 * Holds a response with a code, a message and nested login URLs and a switch.
 */
package com.meituan.ssologin.entity.response

data class DegradedResponse(val code: Int, val data: DataBean, val msg: String) {
    data class DataBean(val loginUrl: String, val secondLoginUrl: String, val switch: Int)
}
