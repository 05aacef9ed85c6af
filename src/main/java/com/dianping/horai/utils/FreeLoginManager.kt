/*
 * Keeps a locally generated free-login token in private shared preferences, together with the time
 * it was saved. newFreeLogin wipes stored user and queue data when no save time exists, sets the
 * shop id to -1, then stores a new token and timestamp before opening the guide or queue screen.
 * checkValid checks the token's age against that timestamp, and reading the token also refreshes
 * mToken.
 */
package com.dianping.horai.utils

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.dianping.horai.HoraiApplication as BaseApplication
import com.dianping.horai.login.commonLogin
import com.dianping.horai.manager.config.ShopConfigManager
import com.dianping.horai.view.CommonDialog
import com.meituan.epassport.utils.BizPersistUtil
import java.util.UUID

object FreeLoginManager {
    var mToken: String = ""

    val SP_NAME = "free_login"
    val SP_KEY_ID = "free_login_token"
    val SP_KEY_SAVE_TIME = "free_login_token_save_time"

    //判断是否登录
    fun isFreeLogged(): Boolean {
        return !TextUtils.isEmpty(getToken())
    }

    fun getToken(): String {
        // Every call re-reads preferences and caches the result in mToken; a missing key yields
        // the empty default, which isFreeLogged treats as not logged in.
        mToken = BaseApplication.instance()
            ?.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
            ?.getString(SP_KEY_ID, "")
            .toString()
        return mToken
    }

    //清除Token
    fun clearToken() {
        BaseApplication.instance()
            ?.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
            ?.edit()
            ?.putString(SP_KEY_ID, "")
            ?.apply()
        // Zeroing the save time makes the next newFreeLogin treat the device as never logged in
        // and wipe stored data.
        BaseApplication.instance()
            ?.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
            ?.edit()
            ?.putLong(SP_KEY_SAVE_TIME, 0)
            ?.apply()
    }

    //清空表数据和默认配置
    private fun clearTableAndQueueInfo() {
        queueInfoDao().deleteAll()
        applyDefaultSettings()
        ShopConfigManager.getInstance().clearShopConfig()
    }

    fun newFreeLogin(context: Context, firstOpen: Boolean) {
        // A save time of 0 means no token was created, or it was cleared, so earlier user, queue
        // and config data are removed first.
        if (BaseApplication.instance()?.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                ?.getLong(SP_KEY_SAVE_TIME, 0) == 0L
        ) {
            BizPersistUtil.clearUser(context)
            clearTableAndQueueInfo()
        }
        ShopConfigManager.getInstance().setShopId(-1)
        createNewToken()//创建并存本地

        val path =
            if (firstOpen) getScreenConfig().guideSchema() else getScreenConfig().QueueSchema()
        val mainIntent = Intent()
        mainIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(context, mainIntent, path)
    }

    private fun createNewToken() {
        val uuid = UUID.randomUUID().toString()
        // Removing the UUID's hyphens gives "freelogin-" followed by 32 hex characters.
        mToken = "freelogin-" + uuid.replace("-", "")
        BaseApplication.instance()
            ?.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
            ?.edit()
            ?.putString(SP_KEY_ID, mToken)
            ?.apply()
        // checkValid measures the token's age against this timestamp.
        BaseApplication.instance()
            ?.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
            ?.edit()
            ?.putLong(SP_KEY_SAVE_TIME, System.currentTimeMillis())
            ?.apply()
    }


    fun checkValid(): Boolean {
        var isValid = false
        if (isFreeLogged()) {
            val current = System.currentTimeMillis()
            val recorded =
                BaseApplication.instance()?.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                    ?.getLong(SP_KEY_SAVE_TIME, 0)
            // The limit is 1,296,000,000 ms; a token saved 16 days ago gives about 1,382,400,000
            // and expires, as does a negative age from a clock set back.
            val duration = current - recorded!!
            //15天
            if (0 > duration || 1000 * 60 * 60 * 24 * 15 < duration) {
                // Only the token is blanked and the save time stays, so a later newFreeLogin skips
                // the data wipe.
                BaseApplication.instance()
                    ?.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                    ?.edit()
                    ?.putString(SP_KEY_ID, "")
                    ?.apply()
            } else {
                //free token有效
                isValid = true
            }
        }
        return isValid
    }

    fun showCommonDialog(context: Context) {
        val dialog = CommonDialog(context)
        val title = ""
        val msg = "尚未登录美团开店宝账号，登录后即可使用该功能"
        dialog.setTitle(title)
        dialog.setContent(msg)
        dialog.setConfirmButton("知道了") {
            dialog.dismiss()
        }
        dialog.setCancelButton("立即登录") {
            commonLogin(context, getScreenConfig().QueueSchema())
            dialog.dismiss()
        }

        dialog.show()
    }
}
