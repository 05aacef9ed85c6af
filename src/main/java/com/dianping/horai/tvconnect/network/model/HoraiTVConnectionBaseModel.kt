/*
 * Generic response envelope that pairs a status code and message with a nullable payload of type
 * T.
 */
package com.dianping.horai.tvconnect.network.model

import androidx.annotation.Keep

@Keep
open class HoraiTVConnectionBaseModel<T> {
    var code: Int = 0
    var msg: String = ""
    var data: T? = null

    override fun toString(): String {
        return "HoraiTVConnectionBaseModel(code=$code, msg='$msg', data=$data)"
    }
}
