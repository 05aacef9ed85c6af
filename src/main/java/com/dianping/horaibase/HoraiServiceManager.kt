/*
 * Stores the MApiService passed to initMapiService so that other code can fetch it later.
 */
package com.dianping.horaibase

import com.dianping.dataservice.mapi.MApiService

object HoraiServiceManager{

    lateinit var mapiService:MApiService

    /**
     * This must run before any read of mapiService, because the lateinit property has no value
     * until then.
     */
    fun initMapiService(service:MApiService){
        mapiService = service
    }

    fun mapiService(): MApiService? {
        if (mapiService == null) {
            throw RuntimeException("You should not use mapiService before application init")
        }
        return mapiService
    }
}
