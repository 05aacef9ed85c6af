/*
 * Supplies the host values the KNB web manager asks for: user id from the application's shop id,
 * device id from imei(), user token from EPassportSDK, UUID from GetUUID and a fixed webview URI
 * of horai. Fingerprint, app id, city, location and perf token all come back as empty strings.
 */
package com.dianping.horaibase.web

import com.dianping.horaibase.BaseApplication
import com.dianping.horaibase.utils.imei
import com.meituan.epassport.EPassportSDK
import com.meituan.uuid.GetUUID
import com.sankuai.meituan.android.knb.KNBWebManager

/**
 * 为 KNB WebView 提供环境信息.
 */
class HoraiWebEnvionment : KNBWebManager.IEnvironment {
    override fun getFingerprint(): String {
        return ""
    }

    override fun getUserId(): String {
        // Because of !!, this throws if BaseApplication.instance() is null; getUserToken and
        // getUUID share that precondition.
        return BaseApplication.instance()!!.getShopId()
    }

    override fun getKNBAppId(): String {
        return ""
    }

    override fun getLocateCityId(): String {
        return ""
    }

    override fun getWebviewUri(): String {
        return "horai"
    }

    override fun getPerfToken(): String {
        return ""
    }

    override fun getCityName(): String {
        return ""
    }

    override fun getLng(): String {
        return ""
    }

    override fun getDeviceId(): String {
        return imei()
    }

    override fun getLat(): String {
        return ""
    }

    override fun getUserToken(): String {
        val sdk = EPassportSDK.getInstance()
        val token = sdk.getToken(BaseApplication.instance()!!)
        return token
    }

    override fun getCityId(): String {
        return ""
    }

    override fun getUUID(): String {
        return GetUUID.getInstance().getUUID(BaseApplication.instance()!!)
    }

    override fun getLocateCityName(): String {
        return ""
    }
}
