/*
 * Declares the POST endpoints for the cloud TV queue, each taking a JSON-style request body. Every
 * method returns a Call that the caller must execute or enqueue, and its response is read into a
 * HoraiTVConnectionBaseModel envelope.
 */
package com.dianping.horai.tvconnect.network.model

import com.dianping.horai.tvconnect.network.data.HoraiTVConfigUpdateData
import com.dianping.horai.tvconnect.network.data.HoraiTVDeviceData
import com.sankuai.meituan.retrofit2.Call
import com.sankuai.meituan.retrofit2.http.Body
import com.sankuai.meituan.retrofit2.http.POST

interface ITVConnectionRequestInterface {

    @POST("/cloud/queue/tv/updateConfig")
    fun updateTVConfig(@Body tvTemplateConfig: HoraiTVConfigUpdateData): Call<HoraiTVConnectionBaseModel<Boolean>>

    @POST("/cloud/queue/tv/connect")
    fun establishTVConnection(@Body params: ConnectionParams): Call<HoraiTVConnectionModel>

    @POST("/cloud/queue/tv/sendMessage")
    fun postCloudTVTableInfo(@Body params: SendTVMessageParam): Call<HoraiTVConnectionBaseModel<Boolean>>

    /**
     * The device list arrives as the envelope's data field, so a caller may get null rather than
     * an empty list.
     */
    @POST("/cloud/queue/tv/queryList")
    fun getCloudTVDeviceList(@Body body: TVDeviceListParams): Call<HoraiTVConnectionBaseModel<List<HoraiTVDeviceData>>>
}
