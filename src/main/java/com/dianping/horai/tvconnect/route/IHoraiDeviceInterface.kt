/*
 * Declares device-level operations beside connection handling: pushing configuration to a TV by
 * id, asking how many devices are connected or whether a cloud device is available, and fetching
 * the device list through a listener with an optional cache.
 */
package com.dianping.horai.tvconnect.route

import com.dianping.horai.provider.TVConfig
import com.dianping.horai.tvconnect.listener.TVDeviceListListener

interface IHoraiDeviceInterface {
    /**
     * 发送电视配置信息
     * @param tvUUid 设备 id
     * @param tvConfig 通知电视端更新配置
     */
    fun sendTVConfig(tvUUid: String?, tvConfig: TVConfig?): TVConfig?

    /**
     * 获取已连接设备数
     */
    fun getTVDeviceSize(): Int

    /**
     * 通知电视切台
     */
    fun sendCallVoiceInfo(tvUUid: String?)

    /**
     * 获取电视设备信息（tv-ddns）
     */
    fun getTVDeviceList(listener: TVDeviceListListener, useCache: Boolean)

    /**
     * 是否有可以直接连接的云端设备
     */
    fun hasOnlineCloudDevice(): Boolean
}
