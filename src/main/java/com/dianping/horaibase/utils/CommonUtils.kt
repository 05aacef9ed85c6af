package com.dianping.horaibase.utils

// Helpers of the horaibase layer: the app's MApi service, and a short toast on an activity.

import android.app.Activity
import android.widget.Toast
import com.dianping.dataservice.mapi.MApiService
import com.dianping.horaibase.HoraiServiceManager

/**
 * The service HoraiApplication registers (com.dianping.horai.base.manager.HoraiServiceManager);
 * under BaseApplication, the one it registers here.
 */
fun mapiService(): MApiService {
    return com.dianping.horai.base.manager.HoraiServiceManager.mapiService() ?: HoraiServiceManager.mapiService()!!
}

fun shortToast(activity: Activity, text: String) {
    Toast.makeText(activity, text, Toast.LENGTH_SHORT).show()
}
