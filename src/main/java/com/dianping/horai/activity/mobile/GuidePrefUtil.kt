/*
 * Persists one flag in private shared preferences. isGuideShown reads it and returns false when it
 * has never been written. setGuideShown sets it to true, and no method here clears it.
 */
package com.dianping.horai.activity.mobile

import android.content.Context

/** 用户引导已展示标记 */
object GuidePrefUtil {
    private const val PREF_NAME = "user_guide_pref"
    private const val KEY_GUIDE_SHOWN = "guide_shown"

    fun isGuideShown(context: Context): Boolean {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            .getBoolean(KEY_GUIDE_SHOWN, false)
    }

    /**
     * apply writes to disk in the background, but the in-memory preferences are updated at once,
     * so a following isGuideShown call already returns true.
     */
    fun setGuideShown(context: Context) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            .edit()
            .putBoolean(KEY_GUIDE_SHOWN, true)
            .apply()
    }
}
