/*
 * Answers the KNB web manager's environment queries with this app's identity values. The UUID,
 * shop-based user id, account token and device id come from shared managers and helpers. The city,
 * location, perf-token and fingerprint queries all return empty strings.
 */
package com.dianping.horai.base.web

import com.dianping.horai.base.manager.HoraiAccountManager
import com.dianping.horai.base.manager.UUidManager
import com.dianping.horai.base.utils.getShopId
import com.dianping.horai.base.utils.imei
import com.sankuai.meituan.android.knb.KNBWebManager

class HoraiWebEnvionment: KNBWebManager.IEnvironment {

    override fun getKNBAppId(): String = "YOUR_KNB_APP_ID"
    override fun getWebviewUri(): String = "horai"
    override fun getUUID(): String = UUidManager.getUUid()
    override fun getCityId(): String  = ""
    override fun getCityName(): String  = ""
    override fun getLat(): String  = ""
    override fun getLng(): String = ""
    /**
     * The shop id, turned into a string, is what the web layer sees as the user id.
     */
    override fun getUserId(): String = getShopId().toString()
    /**
     * Read on each call, so a changed token is picked up without rebuilding the environment.
     */
    override fun getUserToken(): String = HoraiAccountManager.getInstance().getToken()
    override fun getDeviceId(): String = imei()
    override fun getPerfToken(): String {
        return ""
    }

    override fun getFingerprint(): String {
        return ""
    }

    override fun getLocateCityId(): String {
        return ""
    }

    override fun getLocateCityName(): String {
        return ""
    }
}
