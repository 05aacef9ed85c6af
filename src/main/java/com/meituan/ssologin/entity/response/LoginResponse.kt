/*
 * Holds a login reply as plain data: a numeric code and message wrapping a nested Data record,
 * with no behavior beyond the generated data-class members.
 */
package com.meituan.ssologin.entity.response

import com.meituan.ssologin.entity.AuthFactor

data class LoginResponse(
        var code: Int,
        var data: Data,
        var msg: String
) {

    /**
     * Only the last five properties accept null; every other property needs a non-null value at
     * construction.
     */
    data class Data(
            var type: String,
            var authWay: List<String>,
            var factorList: List<AuthFactor>,
            var ssoid: String,
            var account: String,
            var tgc: String,
            var tgcCookieExpireTime: Int,
            var tgcCookieName: String,
            var loginUrl: String,
            var secondLoginUrl: String,
            var switch: Int,
            var message: String,
            var applyUrl: String?,
            var todoCheckUrl: String?,
            var mobile: String?,
            var interCode: String?,
            var firstLoginType: String?
    )
}
