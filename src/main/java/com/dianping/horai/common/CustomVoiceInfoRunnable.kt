package com.dianping.horai.common

import com.dianping.horai.base.manager.config.ShopConfigManager
import com.dianping.horai.base.mapimodel.OQWCallNoVoiceResponse
import com.dianping.horai.base.model.CustomVoiceInfo
import com.dianping.horai.base.model.CustomVoiceInfoDao
import com.dianping.horai.base.sound.QueueVoicePlayerManager
import com.dianping.horai.base.sound.QueueVoiceUtils
import com.dianping.horai.base.utils.customVoiceInfoDao

/**
 * Stores the shop's custom voice packs from a getcallnovoice answer, off the main thread: the pack
 * limit goes to the shop config, the table is replaced by the answer's packs (id = pack id, with
 * whether their files are already downloaded), then the first enabled pack is switched to and any
 * other enabled pack is turned off. With no enabled pack the saved pack id is played.
 */
class CustomVoiceInfoRunnable(private val result: OQWCallNoVoiceResponse) : Runnable {
    override fun run() {
        val content = result.content ?: return
        ShopConfigManager.getInstance().setCustomVoiceMaxSize(content.voicePacketCountLimit)
        val dao = customVoiceInfoDao()
        dao.deleteAll()
        content.voicePacket?.forEach { item ->
            val voiceContent = item.voicePacketContent
            val tableNoStr = "[" + (voiceContent?.tableNoVoice?.joinToString(",") { it.toJson() } ?: "") + "]"
            val packetId = item.voicePacketId.toLong()
            val info = CustomVoiceInfo(packetId, packetId, item.voicePacketName, item.status,
                    voiceContent?.callNoInstruct?.url, tableNoStr, 0, voiceContent?.tableNoVoiceStatus ?: 0)
            info.downloadComplete = if (QueueVoiceUtils.checkoutVoiceFilesComplete(packetId)) 1 else 0
            dao.insertOrReplace(info)
        }
        val list = dao.queryBuilder().where(CustomVoiceInfoDao.Properties.Status.eq(1)).list()
        if (list != null && list.size > 0) {
            QueueVoicePlayerManager.getInstance().checkoutPackage(list[0].id, list[0].tableNoVoiceStatus)
            list.forEachIndexed { index, info ->
                if (index > 0) {
                    info.status = 0
                    dao.update(info)
                }
            }
        } else {
            QueueVoicePlayerManager.getInstance().checkoutPackage(ShopConfigManager.getInstance().customVoicePackageId, 0)
        }
    }
}
