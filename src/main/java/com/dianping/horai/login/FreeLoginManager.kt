package com.dianping.horai.login

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.dianping.horai.base.manager.config.ShopConfigManager
import com.dianping.horai.base.utils.app
import com.dianping.horai.base.utils.currentTimeMillis
import com.dianping.horai.base.utils.getScreenConfig
import com.dianping.horai.base.utils.queueInfoDao
import com.dianping.horai.base.utils.startActivity
import com.dianping.horai.base.view.CommonDialog
import com.meituan.epassport.utils.BizPersistUtil
import java.util.UUID

/**
 * The free-login token and its save time in milliseconds are kept together in the "free_login"
 * preferences file.
 */
object FreeLoginManager {

    private val SP_NAME = "free_login"
    private val SP_KEY_ID = "free_login_token"
    private val SP_KEY_SAVE_TIME = "free_login_token_save_time"
    private var mToken = ""

    fun isFreeLogged() = !TextUtils.isEmpty(getToken())

    fun getToken(): String {
        mToken = app().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)?.getString(SP_KEY_ID, "").toString()
        return mToken
    }

    fun clearToken() {
        // Each value is written through its own editor and applied separately.
        app().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)?.edit()?.putString(SP_KEY_ID, "")?.apply()
        app().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)?.edit()?.putLong(SP_KEY_SAVE_TIME, 0)?.apply()
    }

    private fun clearTableAndQueueInfo() {
        queueInfoDao().deleteAll()
    }

    fun newFreeLogin(context: Context, firstOpen: Boolean) {
        // A save time of 0 means no token exists or it was cleared, so the stored user and queue
        // data are wiped first.
        if (app().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)?.getLong(SP_KEY_SAVE_TIME, 0) == 0L) {
            BizPersistUtil.clearUser(context)
            clearTableAndQueueInfo()
        }
        // The shop id is reset to 0 before the free-login token is issued.
        ShopConfigManager.getInstance().setShopId(0, "FreeLoginManager")
        createNewToken()
        var scheme = if (firstOpen) getScreenConfig().guideSchema() else getScreenConfig().QueueSchema()
        Intent().apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            context.startActivity(this, scheme)
        }
    }

    private fun createNewToken() {
        // The token is "freelogin-" followed by the random UUID with its dashes removed, which
        // leaves 32 hex characters.
        mToken = "freelogin-" + UUID.randomUUID().toString().replace("-", "")
        app().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)?.edit()?.putString(SP_KEY_ID, mToken)?.apply()
        app().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)?.edit()?.putLong(SP_KEY_SAVE_TIME, currentTimeMillis())?.apply()
    }

    fun checkValid(): Boolean {
        if (isFreeLogged()) {
            // This is the token's age in milliseconds. The limit 1296000000 equals 15 days ×
            // 86400000, and a negative age, from a clock set back, also invalidates the token.
            val currentDuration = currentTimeMillis() - (app().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)?.getLong(SP_KEY_SAVE_TIME, 0)
                    ?: throw NullPointerException())

            // 超过15天则清空token
            if (0L > currentDuration || 1296000000L < currentDuration) {
                // Only the token is cleared, and the save time is kept, so a later newFreeLogin
                // does not wipe user data.
                app().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)?.edit()?.putString(SP_KEY_ID, "")?.apply()
                return false
            }
        } else {
            return false
        }
        return true
    }

    fun showCommonDialog(context: Context) {
        val commonDialog = CommonDialog(context)
        commonDialog.setTitle("")
        commonDialog.setContent("尚未登录美团开店宝账号，登录后即可使用该功能")
        commonDialog.setConfirmButton("知道了") {
            commonDialog.dismiss()
        }
        commonDialog.setCancelButton("立即登录") {
            commonLogin(context, getScreenConfig().QueueSchema())
            commonDialog.dismiss()
        }
        commonDialog.show()

    }
}
