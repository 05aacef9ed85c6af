/*
 * Shortcut to the shared MApiService that throws NullPointerException if HoraiServiceManager
 * returns null.
 */
@file:JvmName("ServiceKt")

package com.dianping.horai.base.utils

import com.dianping.dataservice.mapi.MApiService
import com.dianping.horai.base.manager.HoraiServiceManager

fun mapiService(): MApiService {
    return HoraiServiceManager.mapiService()!!
}
