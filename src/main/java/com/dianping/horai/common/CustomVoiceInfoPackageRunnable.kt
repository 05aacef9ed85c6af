/*
 * Replaces the locally stored voice packages with those in a server response and picks the active
 * one. run saves the response's count limit in the shop config and clears the dao table. It then
 * turns each packet into a CustomVoiceInfo, with its table voices serialized as a JSON array, and
 * inserts it. Finally it tells the voice player manager which package to use, or 0, 0 when none is
 * selected, and starts downloading the selected one.
 */
package com.dianping.horai.common

import com.dianping.horai.base.manager.config.ShopConfigManager
import com.dianping.horai.base.mapimodel.OQWCallNoVoiceResponse
import com.dianping.horai.base.model.CustomVoiceInfo
import com.dianping.horai.base.sound.QueueVoicePlayerManager
import com.dianping.horai.base.sound.QueueVoiceUtils
import com.dianping.horai.base.utils.customVoiceInfoDao

/**
 * @desc 获取自定义语音等列表请求异步runnable
 */
internal class CustomVoiceInfoPackageRunnable(val result: OQWCallNoVoiceResponse) : Runnable {
    override fun run() {
        var setting = ShopConfigManager.getInstance()
        setting.customVoiceMaxSize = result.content.voicePacketCountLimit
        // Clearing first means packages missing from the response do not survive the refresh.
        customVoiceInfoDao().deleteAll()
        var selectInfo: CustomVoiceInfo? = null
        for (item in result.content.voicePacket) {
            var jsonStringBuilder = StringBuilder("[")
            var index: Int = 0
            item.voicePacketContent.tableNoVoice.forEach {
                jsonStringBuilder.append(it.toJson())
                // A comma follows every element except the last, so three voices give [a,b,c] and
                // an empty list gives [].
                if (index != item.voicePacketContent.tableNoVoice.size - 1) {
                    jsonStringBuilder.append(",")
                }
                index++
            }
            jsonStringBuilder.append("]")
            var info = CustomVoiceInfo()
            info.voicePacketId = item.voicePacketId.toLong()
            info.name = item.voicePacketName
            info.status = item.status
            info.callNoInstruct = item.voicePacketContent.callNoInstruct.url
            info.tableNoVoice = jsonStringBuilder.toString()
            info.downloadComplete = 0
            info.tableNoVoiceStatus = item.voicePacketContent.tableNoVoiceStatus

            // Overwrites the 0 set above with 1 only when QueueVoiceUtils reports this packet's
            // voice files complete.
            info.downloadComplete = if (QueueVoiceUtils.checkoutVoiceFilesComplete(item.voicePacketId.toLong())) 1 else 0

            // only the first package with status 1 stays selected, the rest are reset to 0
            if (selectInfo == null && info.status == 1) {
                selectInfo = info
            } else {
                info.status = 0
            }
            customVoiceInfoDao().insertOrReplace(info)
        }

        if (selectInfo == null) {
            QueueVoicePlayerManager.getInstance().checkoutPackage(0, 0)
        } else {
            QueueVoicePlayerManager.getInstance().checkoutPackage(selectInfo.voicePacketId, selectInfo.tableNoVoiceStatus)
            QueueVoiceUtils.downloadVoicePackage(selectInfo.voicePacketId!!)
        }
    }

}
