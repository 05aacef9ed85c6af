/*
 * Sends connection metrics to the monitoring service and mirrors each connect step into the debug
 * log. Each call builds a fresh MetricMonitorService for the app id, adds a single value of 1
 * under a fixed key, and sends it. Step reports also carry the step number, status and failure
 * message as tags.
 */
package com.dianping.horai.tvconnect.log

import android.content.Context
import com.dianping.horai.base.initapplication.AppContext
import com.dianping.horai.base.utils.debugLog
import com.dianping.horai.base.utils.getAppId
import com.dianping.monitor.impl.MetricMonitorService

object HoraiCloudTVLogManager {
    private const val KEY_CLOUD_TV_CONNECT_UUID = "key_cloud_tv_connect_uuid"
    private const val KEY_CLOUD_TV_DEFAULT_UUID_INPUT = "key_cloud_tv_default_uuid_input"

    private const val  TAG_CONNECT_UUID_STEP="step"
    private const val TAG_CONNECT_STATUS="status"
    private const val TAG_FAIL_MSG="fail_msg"

    /**
     * 记录是否走默认uuid
     */
    fun recordDefaultUUIDInput() {
        val application = AppContext.getApplication()
        with(MetricMonitorService(getAppId(application), application)) {
            addValues(KEY_CLOUD_TV_DEFAULT_UUID_INPUT, mutableListOf(1f)).send()
        }
    }

    /**
     * 记录连接步骤
     */
    fun recordConnectStep(
        context: Context,
        step: CLOUD_TV_CONNECT_STEP,
        connectStatus:CLOUD_TV_CONNECT_STATUS,
        failMsg:String?=null,
    ) {
        with(MetricMonitorService(getAppId(context), context)) {
            // The value is always 1, so each call counts one event. The step and status tags are
            // their numbers converted to strings, and failMsg may be null.
            addValues(KEY_CLOUD_TV_CONNECT_UUID, mutableListOf(1f))
                .addTags(TAG_CONNECT_UUID_STEP,step.step.toString())
                .addTags(TAG_CONNECT_STATUS,connectStatus.status.toString())
                .addTags(TAG_FAIL_MSG, failMsg)
                .send()
        }
        debugLog("log_tag_cloud_tv","云TV建连点位.${CloudTVReportData(step.step,connectStatus.status,failMsg)}")
    }

}
