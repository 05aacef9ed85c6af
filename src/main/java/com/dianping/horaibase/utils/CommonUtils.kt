package com.dianping.horaibase.utils

// Helper of the horaibase layer: the app's MApi service.

import com.dianping.dataservice.mapi.MApiService
import com.dianping.horaibase.HoraiServiceManager

/**
 * The service HoraiApplication registers (com.dianping.horai.base.manager.HoraiServiceManager);
 * under BaseApplication, the one it registers here.
 */
fun mapiService(): MApiService {
    return com.dianping.horai.base.manager.HoraiServiceManager.mapiService() ?: HoraiServiceManager.mapiService()!!
}
