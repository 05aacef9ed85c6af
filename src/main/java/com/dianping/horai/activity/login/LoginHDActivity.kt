/*
 * Landscape login screen built on BaseLoginActivity. It supplies its own layout through
 * layoutId(), locks the orientation after the base setup runs, and swaps the action bar's standard
 * title for a custom view.
 */
package com.dianping.horai.activity.login

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.support.v7.app.ActionBar
import android.view.View
import com.dianping.horai.R

class LoginHDActivity : BaseLoginActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        initActionBar()
    }

    override fun layoutId() = R.layout.activity_login_hd

    private fun initActionBar() {
        supportActionBar?.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM)
        supportActionBar?.setCustomView(R.layout.actionbar_login_hd)
        // A zero elevation drops the shadow under the bar.
        supportActionBar?.elevation = 0f
        val parent = supportActionBar?.customView?.parent
        if (parent is View) {
            // Clearing the parent's padding stops the custom bar layout from being inset from the
            // bar's edges.
            parent.setPadding(0, 0, 0, 0)
        }
    }

    override fun pageName(): String {
        return "horai_login_hd"
    }
}
