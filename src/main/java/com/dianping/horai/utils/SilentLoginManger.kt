/*
 * Keeps a silent-login token and its expiry in preferences under two keys. takeTempToken can hold
 * a token in memory until saveTokenWithTemp stores it. isSilentLogined only checks that the stored
 * token is non-empty, while checkValid also requires the current time to be before the stored
 * expiry.
 */
package com.dianping.horai.utils

import android.text.TextUtils
import com.dianping.horai.base.utils.PreferencesUtils

object SilentLoginManger {

    val SP_KEY_TOKEN = "silent_login_token"

    val SP_KEY_EXPIRE = "silent_login_expire"

    /**
     * In-memory token awaiting saveTokenWithTemp. It is not cleared after saving.
     */
    var tempToken = ""

    var tempExpire = 0L

    fun isSilentLogined(): Boolean {
        return !TextUtils.isEmpty(getToken())
    }

    /**
     * 判断silent token 是否有效
     */
    fun checkValid(): Boolean {
        if (TextUtils.isEmpty(getToken())) {
            return false
        }
        val nowTime = System.currentTimeMillis()
        // Expiry is compared as epoch milliseconds. A missing expiry reads as 0, so the token
        // counts as invalid.
        return (nowTime < PreferencesUtils.getLong(app(), SP_KEY_EXPIRE, 0L))
    }

    fun getToken(): String {
        return PreferencesUtils.getString(app(), SP_KEY_TOKEN, "").toString()
    }

    /**
     * 保存SilentToken
     */
    fun saveToken(token: String, expire: Long) {

        PreferencesUtils.putString(app(), SP_KEY_TOKEN, token)
        PreferencesUtils.putLong(app(), SP_KEY_EXPIRE, expire)
    }

    /**
     * 清除保存的Silent Token
     */
    fun clearToken() {

        // Writes an empty token and an expiry of 0, so isSilentLogined and checkValid both return
        // false afterwards.
        PreferencesUtils.putString(app(), SP_KEY_TOKEN, "")
        PreferencesUtils.putLong(app(), SP_KEY_EXPIRE, 0L)
    }

    fun takeTempToken(token: String, expire: Long) {
        tempToken = token
        tempExpire = expire
    }

    fun saveTokenWithTemp() {

        // Saves only when a non-empty token and a positive expiry are held. Otherwise the stored
        // values stay unchanged.
        if (!TextUtils.isEmpty(tempToken) && tempExpire > 0) {
            saveToken(tempToken, tempExpire)
        }
    }
}
