/*
 * Hosts the settings fragment in fragmentContainer and checks permissions at start. It reuses a
 * fragment already attached under the class-name tag, or else adds a new one.
 */
package com.dianping.horai.activity

import android.os.Bundle

import com.dianping.horai.R
import com.dianping.horai.base.base.BaseHoraiActivity
import com.dianping.horai.base.utils.REQUEST_CODE_PERMISSION
import com.dianping.horai.base.utils.checkPermissions
import com.dianping.horai.fragment.SettingsNewFragment

class SettingsActivity : BaseHoraiActivity() {
    private var fragment: SettingsNewFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Removing the saved support-fragment state stops the framework from restoring old
        // fragments. The tag lookup below then normally finds nothing, so a new fragment is added.
        super.onCreate(if (savedInstanceState != null) {
            savedInstanceState.remove("android:support:fragments")
            savedInstanceState
        } else {
            null
        })

        setContentView(R.layout.activity_take_num)
        hideActionBar()
        checkPermissions(this, REQUEST_CODE_PERMISSION)

        // Looking up by tag keeps a second fragment from being stacked into the same container.
        val curFragment = supportFragmentManager.findFragmentByTag(SettingsNewFragment::class.java.name)
        if (curFragment == null) {
            fragment = SettingsNewFragment()
            fragment?.run {
                val fragmentTransaction = supportFragmentManager.beginTransaction()
                fragmentTransaction.add(R.id.fragmentContainer, this, SettingsNewFragment::class.java.name)
                // commitAllowingStateLoss lets the add proceed even if state was already saved,
                // instead of throwing.
                fragmentTransaction.commitAllowingStateLoss()
            }
        } else {
            fragment = curFragment as SettingsNewFragment
        }
    }

    override fun pageName(): String {
        return "horai_setting"
    }
}
