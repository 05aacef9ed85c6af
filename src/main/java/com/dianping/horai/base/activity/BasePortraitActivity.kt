/*
 * Portrait-locked base activity that inflates the layout a subclass names in layoutId during
 * onCreate. It also offers lookups of the title and right-side text views in that layout.
 */
package com.dianping.horai.base.activity

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.widget.TextView
import com.dianping.horai.R
import com.dianping.horai.base.base.BaseHoraiActivity

abstract class BasePortraitActivity : BaseHoraiActivity() {

    abstract fun layoutId(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        setContentView(layoutId())
    }

    fun title(): TextView {
        // The layout must contain this id, because a missing view fails the non-null return.
        return findViewById<TextView>(R.id.titleTextView)
    }

    fun rightText(): TextView {
        return findViewById<TextView>(R.id.backBtn)
    }
}
