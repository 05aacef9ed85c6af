/*
 * Tracks activities through weak references, so the list never keeps them alive, and finishes
 * every tracked one on demand.
 */
package com.dianping.horai.utils

import android.app.Activity
import java.lang.ref.WeakReference

object ActivityUtils {

    val activities = ArrayList<WeakReference<Activity>>()

    fun addActivity(activity: Activity) {
        activities.add(WeakReference(activity))
    }

    fun finishAllActivity() {
        var activitiesIterator = activities.iterator()
        while (activitiesIterator.hasNext()) {
            var iteratorActivityRef: WeakReference<Activity> = activitiesIterator.next();
            // A cleared reference passes this check, but the safe call then does nothing;
            // activities already finishing are skipped.
            if (iteratorActivityRef.get()?.isFinishing != true)
                iteratorActivityRef.get()?.finish()
        }
    }

    fun removeActivity(activity: Activity) {
        for (ref in activities) {
            if (ref.get() != null && ref.get() == activity) {
                activities.remove(ref)
                // Removing inside the for loop is only valid because the loop stops right after,
                // before the iterator advances again.
                break
            }
        }
    }
}
