/*
 * Locks every subclass to landscape right after BaseActivity's onCreate has registered the
 * activity.
 */
package com.dianping.horai.base.activity

import android.content.pm.ActivityInfo
import android.os.Bundle

open class BaseLandscapeActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
    }
}
