package com.dianping.horaibase.utils

// Helpers of the horaibase layer: the MApi service registered in HoraiServiceManager, and a short
// toast on an activity.

import android.app.Activity
import android.widget.Toast
import com.dianping.dataservice.mapi.MApiService
import com.dianping.horaibase.HoraiServiceManager

fun mapiService(): MApiService {
    return HoraiServiceManager.mapiService()!!
}

fun shortToast(activity: Activity, text: String) {
    Toast.makeText(activity, text, Toast.LENGTH_SHORT).show()
}
