/*
 * Holds a process-wide list of activities that callers add and remove themselves, so
 * finishAllActivity can finish every listed one not already finishing.
 */
package com.dianping.horaibase.utils

import android.app.Activity

object ActivityUtils {
    val activities = ArrayList<Activity>()

    fun addActivity(activity: Activity) {
        activities.add(activity)
    }

    fun finishAllActivity() {
        activities.forEach {
            if (!it.isFinishing) it.finish()
        }
    }

    fun removeActivity(activity: Activity) {
        activities.remove(activity)
    }
}
