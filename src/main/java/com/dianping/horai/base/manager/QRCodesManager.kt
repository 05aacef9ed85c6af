/*
 * Hands out QR code URLs for printed queue tickets from a cache of codes fetched from the server,
 * falling back to a built-in H5 link. The singleton registers with AppLifeManager on creation, so
 * onStart fills the cache and onDestroy empties it. Each getPrintQRUrl call first asks for a
 * refill, then reuses the ticket's existing URL or binds the oldest cached code to it.
 */
package com.dianping.horai.base.manager

import android.text.TextUtils
import com.dianping.dataservice.mapi.BasicMApiRequest
import com.dianping.dataservice.mapi.CacheType
import com.dianping.dataservice.mapi.MApiRequest
import com.dianping.dataservice.mapi.ModelRequestHandler
import com.dianping.horai.base.constants.CommonConstants
import com.dianping.horai.base.manager.config.ShopConfigManager
import com.dianping.horai.base.mapimodel.OQWGenerateQrcodeResponse
import com.dianping.horai.base.mapimodel.OQWQrcode
import com.dianping.horai.base.model.QueueInfo
import com.dianping.horai.base.utils.currentTimeMillis
import com.dianping.horai.base.utils.getShopId
import com.dianping.horai.base.utils.sendNovaCodeLog
import com.dianping.model.SimpleMsg

class QRCodesManager : IManagerLife {

    companion object {

        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { QRCodesManager() }

    }

    private val DEFAULT_QUEUE_INFO_URL = "https://h5.queue.example/app/menuorder-queue-h5/queue.html"
    private val qrCodes = mutableListOf<OQWQrcode>()
    /**
     * Set just before each request is sent, so a failed request still throttles the next attempt.
     */
    private var lastGetQrCodeTime = 0L
    /**
     * Refill threshold, zero at start, so the first fetch waits for an empty list; a batch of N
     * codes sets it to N / 2, e.g. 10 gives 5, and later fetches wait until 5 or fewer remain.
     */
    private var minCodeSize = 0

    init {
        AppLifeManager.getInstance().register(this)
    }

    override fun onStart() {
        getWeChatQRCode()
    }

    override fun onDestroy() {
        qrCodes.clear()
    }

    fun getPrintQRUrl(queueInfo: QueueInfo): String {
        // 获取微信二维码
        getWeChatQRCode()
        // A ticket that already has a URL keeps it, so reprinting shows the same code and no
        // cached code is used up.
        if (!TextUtils.isEmpty(queueInfo.qrCodeUrl)) {
            return queueInfo.qrCodeUrl
        } else {
            if (qrCodes.size > 0) {
                val url = qrCodes[0].url
                val uuid = qrCodes[0].uuid
                // Storing the URL and uuid on the ticket and then removing the code from the cache
                // gives each code to one ticket only.
                queueInfo.setQrCodeUrl(url)
                queueInfo.setQrCodeUuid(uuid)
                qrCodes.removeAt(0)
                return url
            } else {
                sendNovaCodeLog(QRCodesManager::class.java, "getPrintQRUrl", "QRUrl size is 0")
                // With the cache empty, shops whose useWxPublic equals USE_WECHAT_CODER get an
                // empty string instead of the H5 fallback.
                if (ShopConfigManager.getInstance().getConfigDetail().useWxPublic == CommonConstants.USE_WECHAT_CODER) {
                    return ""
                }
                return generateQrCodeUrl(queueInfo)
            }
        }
    }

    fun generateQrCodeUrl(queueInfo: QueueInfo): String {
        return "$DEFAULT_QUEUE_INFO_URL?dpShopId=${getShopId()}&viewId=${queueInfo.orderViewId}"
    }

    private fun getWeChatQRCode() {
        if (ShopConfigManager.getInstance().isClientLogin) {
            return
        }
        if (getShopId() == 0) {
            return
        }
        //限制请求频率
        val time = currentTimeMillis()
        // Throttle check: with the last request at 1000 and now 1200, 1000 + 300 > 1200, so the
        // call returns without fetching.
        if (lastGetQrCodeTime + 300 > time) {
            return
        }
        //二维码剩一半再去服务端获取
        if (qrCodes.size > minCodeSize) {
            return
        }
        lastGetQrCodeTime = time

        val api = BasicMApiRequest.mapiGet("http://mapi.queue.example/mapi/queue/pregenerateqrcode.oqw", CacheType.DISABLED, OQWGenerateQrcodeResponse.DECODER)
        HoraiServiceManager.mapiService()?.exec(api, object : ModelRequestHandler<OQWGenerateQrcodeResponse>() {

            override fun onRequestFinish(req: MApiRequest<OQWGenerateQrcodeResponse>?, result: OQWGenerateQrcodeResponse?) {
                if (result != null && result.statusCode == 2000) {
                    // New codes are appended to whatever remains, and only a statusCode of 2000
                    // counts as success; any other result is just logged.
                    qrCodes.addAll(result.qrCode)
                    minCodeSize = result.qrCode.size / 2
                    sendNovaCodeLog(QRCodesManager::class.java, "getWeChatQRCode success", "size=${result.qrCode.size}")
                } else {
                    sendNovaCodeLog(QRCodesManager::class.java, "getWeChatQRCode failed", "error=${result?.errorDescription}，code=${result?.statusCode}")
                }
            }

            override fun onRequestFailed(req: MApiRequest<OQWGenerateQrcodeResponse>?, error: SimpleMsg?) {
                sendNovaCodeLog(QRCodesManager::class.java, "getWeChatQRCode failed", error?.toJson() ?: "")
            }

        })

    }

}
