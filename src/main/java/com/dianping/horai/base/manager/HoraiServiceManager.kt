/*
 * Process-wide holder for an MApiService; mapiService() returns null until initMapiService stores
 * one.
 */
package com.dianping.horai.base.manager

import com.dianping.dataservice.mapi.MApiService

object HoraiServiceManager {

	var mMapiService: MApiService? = null

	fun initMapiService(service: MApiService) {
		mMapiService = service
	}

	fun mapiService(): MApiService? {
		return mMapiService
	}
}
