/*
 * Returns the shared MApiService, or throws NullPointerException if the manager has none.
 */
package com.dianping.horai.utils

import com.dianping.dataservice.mapi.MApiService
import com.dianping.horai.base.manager.HoraiServiceManager

fun mapiService(): MApiService = HoraiServiceManager.mapiService() ?: throw NullPointerException()
