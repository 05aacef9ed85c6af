package com.dianping.horai.login

import com.dianping.horai.base.utils.PreferencesUtils
import com.dianping.horai.base.utils.app
import com.dianping.horai.base.utils.currentTimeMillis

/*
 * 静默登录Token管理
 */
object SilentLoginManger {
    /**
     * Token and expiry are stored through PreferencesUtils, and the expiry is an absolute time in
     * milliseconds.
     */
    private const val SP_KEY_TOKEN = "silent_login_token"
    private const val SP_KEY_EXPIRE = "silent_login_expire"
    /**
     * These are held in memory until saveTokenWithTemp persists them.
     */
    var tempToken: String = ""
    var tempExpire = 0L


    fun isSilentLogined(): Boolean {
        return getToken().isNotEmpty()
    }

    fun checkValid(): Boolean {
        if (getToken().isEmpty()) {
            return false
        }
        // An expiry of 0, meaning never saved or cleared, is never later than the current time.
        return currentTimeMillis() < PreferencesUtils.getLong(app(), SP_KEY_EXPIRE, 0L)
    }

    fun getToken(): String {
        return PreferencesUtils.getString(app(), SP_KEY_TOKEN, "").toString()
    }

    fun saveToken(token: String, expire: Long) {
        PreferencesUtils.putString(app(), SP_KEY_TOKEN, token)
        PreferencesUtils.putLong(app(), SP_KEY_EXPIRE, expire)
    }

    fun clearToken() {
        PreferencesUtils.putString(app(), SP_KEY_TOKEN, "")
        PreferencesUtils.putLong(app(), SP_KEY_EXPIRE, 0)
    }

    fun takeTempToken(token: String, expire: Long) {
        tempToken = token
        tempExpire = expire
    }

    fun saveTokenWithTemp() {
        // Saves only when both a token and a positive expiry were taken. The temporary values are
        // kept after saving.
        if (!tempToken.isNullOrEmpty() && tempExpire > 0) {
            saveToken(tempToken, tempExpire)
        }
    }
}
