/*
 * Keeps a process-wide list of weak references to activities so all open screens can be closed
 * together, without the list keeping finished activities alive.
 */
package com.dianping.horai.base.utils

import android.app.Activity

import java.lang.ref.WeakReference
import java.util.ArrayList

object ActivityUtils {

    val activities = ArrayList<WeakReference<Activity>>()

    fun addActivity(activity: Activity) {
        activities.add(WeakReference(activity))
    }

    /**
     * Compares with ==, so an activity added twice needs one call per entry, and cleared
     * references are never removed here.
     */
    fun removeActivity(activity: Activity) {
        for (weakReference in activities) {
            if (weakReference.get() != null && weakReference.get() == activity) {
                // The loop ends right after the removal so the iterator is not advanced over the
                // changed list.
                activities.remove(weakReference)
                break
            }
        }
    }

    fun finishAllActivity() {
        for (weakReference in activities) {
            // This skips activities already finishing and references that have been cleared.
            if (weakReference.get()?.isFinishing != true) {
                weakReference.get()?.finish()
            }
        }
    }

}
