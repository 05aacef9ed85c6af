/*
 * Keeps a pool of pregenerated WeChat QR codes fetched from a mapi endpoint and hands one to each
 * queue ticket for printing. getPrintQRUrl first asks getWeChatQRCode to top up the pool. It then
 * uses the ticket's stored URL, otherwise takes the head of qrCodes and saves it on the ticket,
 * otherwise falls back to a web page URL or an empty string. qrCodes, minCodeSize and
 * lastGetQrCodeTime are shared between these calls and the asynchronous response handler.
 */
package com.dianping.horai.manager

import android.text.TextUtils

import com.dianping.dataservice.mapi.BasicMApiRequest
import com.dianping.dataservice.mapi.CacheType
import com.dianping.dataservice.mapi.MApiRequest
import com.dianping.dataservice.mapi.ModelRequestHandler
import com.dianping.horai.constants.CommonConstants
import com.dianping.horai.dataservice.QueueDataService
import com.dianping.horai.initapplication.HoraiInitApp
import com.dianping.horai.manager.config.ShopConfigManager
import com.dianping.horai.mapimodel.OQWGenerateQrcodeResponse
import com.dianping.horai.mapimodel.OQWQrcode
import com.dianping.horai.model.QueueInfo
import com.dianping.horai.utils.getShopId
import com.dianping.horai.utils.mapiService
import com.dianping.horai.utils.sendNovaCodeLog
import com.dianping.model.SimpleMsg

/**
 *  生成二维码
 */
object QRCodesManager {
    private const val DEFAULT_QUEUE_INFO_URL = "https://h5.sample-shop.example/app/menuorder-queue-h5/queue.html"
    val qrCodes = mutableListOf<OQWQrcode>()
    /**
     * Refill threshold. It starts at 0, so the first fetch waits for an empty pool, and after each
     * successful batch it becomes half that batch's size.
     */
    var minCodeSize = 0
    var lastGetQrCodeTime = 0L

    fun cleanQRCodes() {
        qrCodes.clear()
    }

    fun onRefresh() {
        getWeChatQRCode()
    }

    fun getPrintQRUrl(queueInfo: QueueInfo): String {
        //先尝试补充预生成二维码
        getWeChatQRCode()

        // The order is the URL already stored on the ticket, then the next pooled code, then the
        // fallback below.
        val qrcodeUrl = if (!TextUtils.isEmpty(queueInfo.qrCodeUrl)) queueInfo.qrCodeUrl
        else if (qrCodes.size > 0) {
            val qrCodeUrl = qrCodes[0].url
            val uuid = qrCodes[0].uuid
            queueInfo.setQrCodeUrl(qrCodeUrl)
            queueInfo.setQrCodeUuid(uuid)
            QueueDataService.getInstance().updateQueueInfo(queueInfo)
            // The code is removed from the pool after being stored on the ticket and persisted, so
            // no other ticket receives it.
            qrCodes.removeAt(0)
            qrCodeUrl
        } else {
            sendNovaCodeLog(QRCodesManager::class.java, "getPrintQRUrl", "QRUrl size is 0")
            // When the shop is configured with USE_WECHAT_CODER, an empty pool yields "" rather
            // than the web page URL.
            return if (ShopConfigManager.getInstance().configDetail.useWxPublic == CommonConstants.USE_WECHAT_CODER) "" else generateQrCodeUrl(queueInfo)
        }
        return qrcodeUrl
    }


    fun generateQrCodeUrl(queueInfo: QueueInfo): String {
        return "$DEFAULT_QUEUE_INFO_URL?dpShopId=${getShopId()}&viewId=${queueInfo.orderViewId}"
    }

    fun getWeChatQRCode() {
        //调用mapi接口，获取二维码
        if (HoraiInitApp.getInstance().isFreeLogin) {
            return
        }
        // Both conditions must hold. For example, after a batch of 10 codes, minCodeSize is 5, and
        // a new fetch starts only once 5 or fewer remain. The timestamp is updated before the
        // request, so a failed request also waits.
        if (lastGetQrCodeTime + 5 * 60 <= System.currentTimeMillis() && qrCodes.size <= minCodeSize) {  //要更新二维码了
            lastGetQrCodeTime = System.currentTimeMillis()
        } else {
            return
        }
        val getQRCodeRequest = BasicMApiRequest.mapiGet("http://mapi.sample-shop.example/mapi/queue/pregenerateqrcode.oqw", CacheType.DISABLED, OQWGenerateQrcodeResponse.DECODER)

        mapiService().exec(getQRCodeRequest, object : ModelRequestHandler<OQWGenerateQrcodeResponse>() {
            override fun onRequestFailed(req: MApiRequest<OQWGenerateQrcodeResponse>?, error: SimpleMsg?) {
                sendNovaCodeLog(QRCodesManager::class.java, "getWeChatQRCode failed", error?.toJson() ?: "")
            }

            override fun onRequestFinish(req: MApiRequest<OQWGenerateQrcodeResponse>?, result: OQWGenerateQrcodeResponse?) {
                // Only status 2000 is accepted. New codes are appended to any still in the pool
                // rather than replacing them.
                if (result?.statusCode == 2000) {
                    qrCodes.addAll(result.qrCode)
                    minCodeSize = result.qrCode.size / 2
                } else {
                    sendNovaCodeLog(QRCodesManager::class.java, "getWeChatQRCode failed", "error=${result?.errorDescription}，code=${result?.statusCode}".toString())
                }
            }

        })

    }


}
