/*
 * Reports one login-step metric per call. Each call creates a new `MetricMonitorService`, records
 * a value of 1 under `key_horai_login`, tags the record with step, type and message, and sends it
 * immediately.
 */
package com.dianping.horai.login

import com.dianping.horai.base.initapplication.AppContext
import com.dianping.horai.base.utils.getAppId
import com.dianping.monitor.impl.MetricMonitorService

object LoginLogUtils {
    private const val KEY_HORAI_LOGIN = "key_horai_login"
    private const val KEY_LOGIN_STEP = "step"
    private const val KEY_LOGIN_TYPE = "type"
    private const val KEY_LOGIN_MSG = "msg"

    fun recordLogStep(step: Int, type: Int, msg: String? = null) {
        // A fresh service is built on every call from the application context, with no null check
        // on `AppContext.application`.
        val service = MetricMonitorService(getAppId(AppContext.application.applicationContext), AppContext.application.applicationContext)
        service.addValues(KEY_HORAI_LOGIN, mutableListOf(1F))
        service.addTags(KEY_LOGIN_STEP, step.toString())
        service.addTags(KEY_LOGIN_TYPE, type.toString())
        // `msg` defaults to null and is passed to `addTags` unchanged.
        service.addTags(KEY_LOGIN_MSG, msg)
        service.send()
    }
}
