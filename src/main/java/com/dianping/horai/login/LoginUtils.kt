package com.dianping.horai.login

// Login steps of LoginPresenter (blocking MApi calls, run on its io thread; a failure throws
// HoraiLoginException, whose code picks the screen's answer), the logged-in check and the
// login/logout entry points.

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.dianping.archive.DPObject
import com.dianping.dataservice.mapi.BasicMApiRequest
import com.dianping.dataservice.mapi.CacheType
import com.dianping.dataservice.mapi.MApiRequest
import com.dianping.edmobile.base.iconfigs.IEpassportConfig
import com.dianping.horai.base.constants.MAPI
import com.dianping.horai.base.manager.AppLifeManager
import com.dianping.horai.base.manager.HoraiAccountManager
import com.dianping.horai.base.manager.HoraiServiceManager
import com.dianping.horai.base.manager.UUidManager
import com.dianping.horai.base.manager.config.ShopConfigManager
import com.dianping.horai.base.mapimodel.OQWAdminShopInfosResponse
import com.dianping.horai.base.mapimodel.OQWHeartbeatResponse
import com.dianping.horai.base.mapimodel.OQWShopOnline
import com.dianping.horai.base.mapimodel.OQWShopOnlineResponse
import com.dianping.horai.base.mapimodel.OQWShopOpenResponse
import com.dianping.horai.base.mapimodel.OQWThirdPartyShopResponse
import com.dianping.horai.base.model.HoraiLoginException
import com.dianping.horai.base.model.LoginInfo
import com.dianping.horai.base.utils.app
import com.dianping.horai.base.utils.getScreenConfig
import com.dianping.horai.base.utils.getShopId
import com.dianping.horai.base.utils.startActivity
import com.meituan.epassport.EPassportSDK
import com.meituan.epassport.theme.EPassportTheme
import rx.Observable

private fun execSync(request: MApiRequest<*>, failMessage: String): DPObject {
    val result = HoraiServiceManager.mapiService()?.execSync(request)
    if (result == null || result.statusCode() != 200 || result.result() !is DPObject) {
        throw HoraiLoginException(failMessage)
    }
    return result.result() as DPObject
}

/**
 * Emits the login info with its shop filled in. A shop id already given (silent login, a shop
 * picked from the list) is kept; otherwise the account's only shop is taken, and several shops end
 * with code 3 so the shop list is shown.
 */
fun getAdminShopList(loginInfo: LoginInfo): Observable<LoginInfo> {
    return Observable.fromCallable {
        if (loginInfo.shopId > 0) {
            return@fromCallable loginInfo
        }
        val request = BasicMApiRequest.mapiGet(MAPI.GET_ADMIN_SHOP_INFOS, CacheType.DISABLED, OQWAdminShopInfosResponse.DECODER)
        val response = execSync(request, "找不到账户对应商户").decodeToObject(OQWAdminShopInfosResponse.DECODER)
        when (response.statusCode) {
            2000 -> {
                val shops = response.content
                if (shops == null || shops.isEmpty()) {
                    throw HoraiLoginException("找不到账户对应商户")
                }
                if (shops.size > 1) {
                    throw HoraiLoginException(3, loginInfo, shops.toList())
                }
                loginInfo.shopId = shops[0].shopId
                loginInfo.shopName = shops[0].shopName
                loginInfo.open = shops[0].open
                loginInfo
            }
            1005 -> throw HoraiLoginException(1, response.errorDescription)
            else -> throw HoraiLoginException(response.errorDescription)
        }
    }
}

/**
 * Reads whether the shop is in use on another device. Unless the login is forced, an online shop
 * or a device change ends with code 2 (the "already logged in" dialog).
 */
fun getShopOnline(loginInfo: LoginInfo) {
    val url = Uri.parse(MAPI.GET_SHOP_ONLINE).buildUpon()
        .appendQueryParameter("shopid", "${loginInfo.shopId}").build().toString()
    val request = BasicMApiRequest.mapiGet(url, CacheType.DISABLED, OQWShopOnlineResponse.DECODER)
    val response = execSync(request, "判断商户在线接口失败").decodeToObject(OQWShopOnlineResponse.DECODER)
    when (response.statusCode) {
        2000 -> {
            val online = response.content as OQWShopOnline
            ShopConfigManager.getInstance().getConfigDetail().isMultiLoginOpen = online.multiLoginSwitch
            loginInfo.online = online.online
            loginInfo.changeDevice = online.changeDevice
            loginInfo.multiLoginSwitch = online.multiLoginSwitch
            if (!loginInfo.isForce && (online.online || online.changeDevice)) {
                throw HoraiLoginException(2, loginInfo)
            }
        }
        1005 -> throw HoraiLoginException(1, response.errorDescription)
        else -> throw HoraiLoginException(response.errorDescription)
    }
}

/** Registers this device's login for the shop now set in ShopConfigManager. */
fun getLogin() {
    val request = BasicMApiRequest.mapiGet(MAPI.GET_LOGIN, CacheType.DISABLED, OQWHeartbeatResponse.DECODER)
    val response = execSync(request, "系统异常").decodeToObject(OQWHeartbeatResponse.DECODER)
    if (response.statusCode != 2000) {
        throw HoraiLoginException(response.errorDescription ?: "系统异常")
    }
}

/**
 * A shop that has not opened queueing (open false) gets it opened; returns whether this was the
 * shop's first opening.
 */
fun openShopQueue(open: Boolean): Boolean {
    if (open) {
        return false
    }
    val request = BasicMApiRequest.mapiPost(MAPI.OPEN_SHOP_V2, OQWShopOpenResponse.DECODER)
    val response = execSync(request, "开通排队业务失败").decodeToObject(OQWShopOpenResponse.DECODER)
    if (response.statusCode != 2000) {
        throw HoraiLoginException(response.errorDescription ?: "开通排队业务失败")
    }
    return response.shopOpenMsg?.firstOpen ?: false
}

/** Fills the account's third-party (POS cashier) shop: poi id, tenant id and merchant number. */
fun getThirdShopInfo(loginInfo: LoginInfo) {
    val request = BasicMApiRequest.mapiGet(MAPI.GET_THIRD_SHOP_INFO, CacheType.DISABLED, OQWThirdPartyShopResponse.DECODER)
    val response = execSync(request, "获取门店信息失败").decodeToObject(OQWThirdPartyShopResponse.DECODER)
    if (response.statusCode != 2000) {
        throw HoraiLoginException(response.errorDescription ?: "获取门店信息失败")
    }
    loginInfo.accountInfo?.apply {
        poiId = response.poiId
        tenantId = response.tenantId
        merchantNo = response.merchantNo
    }
}

/** Logged in: a valid free-login or silent-login token, or an account token with a chosen shop. */
fun checkLogined(): Boolean {
    if (FreeLoginManager.checkValid() || SilentLoginManger.checkValid()) {
        return true
    }
    return !TextUtils.isEmpty(EPassportSDK.getInstance().getToken(app())) && getShopId() > 0
}

/** Opens the login screen; after login it goes to callbackUrl. */
fun commonLogin(context: Context?, callbackUrl: String?) {
    val ctx = context ?: app()
    val intent = Intent()
    intent.putExtra("callbackurl", callbackUrl)
    if (ctx !is Activity) {
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
    }
    ctx.startActivity(intent, getScreenConfig().LoginSchema())
}

/** Signs out every account kind, then opens the login screen. */
fun commonLogout(context: Context?) {
    val ctx = context ?: app()
    if (ctx is Activity) {
        // The account's state is cleared there; it signs out through HoraiAccountProvider, which comes back here with
        // the application context for the rest (so the login screen opens once).
        AppLifeManager.getInstance().logout(ctx)
        return
    }
    EPassportSDK.getInstance().logout(ctx, null)
    FreeLoginManager.clearToken()
    SilentLoginManger.clearToken()
    ShopConfigManager.getInstance().isClientLogin = false
    commonLogin(ctx, getScreenConfig().QueueSchema())
}

/** The ePassport SDK's install parameters and theme for this app version. */
fun getEpassportSDKConfig(versionName: String?): IEpassportConfig {
    return object : IEpassportConfig {
        override fun getEPassportSDKIRequiredParams(): EPassportSDK.IRequiredParams {
            return object : EPassportSDK.IRequiredParams {
                override fun getAppSecret(): String = "66656e6762616f7a68656e646579616f68756f61"
                override fun getUUID(): String = UUidManager.getUUid()
                override fun getAppVersion(): String = versionName ?: ""
                override fun getAppKey(): String = "YOUR_APP_KEY"
                override fun getFingerPrint(): String = ""
                override fun getLogDebug(): Boolean = true
                override fun getBizServicePhone(): String = ""
                override fun getBgSource(): Int = if (HoraiAccountManager.getInstance().isRmsLogin) 17 else 1
                override fun getPartType(): Int = 0
            }
        }

        override fun getEPassportTheme(): EPassportTheme {
            return EPassportTheme.Builder(app()).build()
        }
    }
}
