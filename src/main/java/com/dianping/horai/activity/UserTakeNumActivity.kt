/*
 * Landscape customer take-number screen. It hosts one UserTakeNumFragment, tagged with its class
 * name and reused after recreation. Back presses and the delete key go to the fragment while it is
 * added; otherwise the activity's default handling applies.
 */
package com.dianping.horai.activity

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.KeyEvent
import com.dianping.horai.base.base.BaseHoraiActivity
import com.dianping.horai.common.R
import com.dianping.horai.fragment.UserTakeNumFragment

/**
 * 顾客取号
 */
class UserTakeNumActivity : BaseHoraiActivity() {

    /**
     * Set once in onCreate, either found by tag or newly created; the back and key handlers read
     * it.
     */
    private var fragment: Fragment? = null
    override fun pageName(): String {
        return "take_num_activity"
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        setContentView(R.layout.activity_take_num)
        hideActionBar()
        // Looking the fragment up by tag first stops a recreated activity from adding a second
        // copy.
        fragment = supportFragmentManager.findFragmentByTag(UserTakeNumFragment::class.java.name)
        if (fragment == null) {
            fragment = UserTakeNumFragment()
            val fragmentTransaction = supportFragmentManager.beginTransaction()
            fragmentTransaction.add(R.id.fragmentContainer, fragment!!, UserTakeNumFragment::class.java.name)
            fragmentTransaction.commitAllowingStateLoss()
        }
    }

    override fun onBackPressed() {
        // When the fragment is added, back goes only to backClicked; when it is missing or
        // detached, the default back runs.
        fragment?.apply {
            if (this.isAdded && this is UserTakeNumFragment) {
                this.backClicked()
            } else {
                super.onBackPressed()
            }
        } ?: super.onBackPressed()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        fragment?.apply {
            // Only KEYCODE_DEL is forwarded, and the fragment's return value decides whether the
            // key is consumed. All other keys get default handling.
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                if (this.isAdded && this is UserTakeNumFragment) {
                    return this.onKeyDown(keyCode, event)
                }
            }
        }
        return super.onKeyDown(keyCode, event)
    }

}
