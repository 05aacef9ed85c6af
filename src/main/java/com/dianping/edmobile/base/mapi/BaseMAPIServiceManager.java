/*
 * Holds one process-wide MApiService in a static field. initMapiService must run before any call
 * to mapiService, which throws a RuntimeException while the field is still null.
 */
package com.dianping.edmobile.base.mapi;

import com.dianping.dataservice.mapi.MApiService;

public class BaseMAPIServiceManager {
    private static MApiService mApiService;


    public static MApiService mapiService() {
        if(mApiService == null){
            throw new RuntimeException("You should provide a mapiService hy setMapiService method before application init");
        }
        return mApiService;
    }


    public static void initMapiService(MApiService service){
        mApiService = service;
    }
}
