/*
 * Declares an ITVDataSender tied to one TV through the nullable tvUUID given at construction. Each
 * override answers one kind of request that the interface defines for pushing data to a TV. These
 * cover shop and version details, queue lists, config strings, tips, QR codes and recommendations.
 * They also cover calling numbers and packages, video lists and font size, plus a disconnect
 * request that takes an address.
 */
package com.dianping.horai.tvconnect

import com.dianping.horai.base.model.ITVDataSender
import com.dianping.horai.base.model.ITVReply

class CloudTVDataSender(val tvUUID: String?):ITVDataSender{
    override fun setReply(reply: ITVReply?) {
        TODO("Not yet implemented")
    }

    override fun sendShopInfoTo2TV() {
        TODO("Not yet implemented")
    }

    override fun sendTVVersionInfo2TV() {
        TODO("Not yet implemented")
    }

    override fun sendQueueInfoList() {
        TODO("Not yet implemented")
    }

    override fun sendConfig(config: String?) {
        TODO("Not yet implemented")
    }

    override fun sendTips(tips: String?) {
        TODO("Not yet implemented")
    }

    override fun sendQRCodeConfig(qrCode: String?) {
        TODO("Not yet implemented")
    }

    override fun sendRecommand(openDPContent: Boolean, recommand: String?, shopUrl: String?) {
        TODO("Not yet implemented")
    }

    override fun sendCallNum(content: String?) {
        TODO("Not yet implemented")
    }

    override fun sendStopCallNum() {
        TODO("Not yet implemented")
    }

    override fun sendCallPackage(id: Long) {
        TODO("Not yet implemented")
    }

    override fun sendVideoInfos(type: Int, videoInfos: String?) {
        TODO("Not yet implemented")
    }

    override fun disConnect(address: String?) {
        TODO("Not yet implemented")
    }

    override fun sendFontSize(fontSize: String?) {

    }

}
