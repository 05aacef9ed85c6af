/*
 * Landscape store picker screen. Its action bar is swapped for a shared custom title layout whose
 * text asks the user to pick a store, and whose back button closes the screen. The custom bar's
 * parent padding is cleared so the layout fills the bar.
 */
package com.dianping.horai.activity.tablet

import android.os.Bundle
import android.support.v7.app.ActionBar
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import com.dianping.horai.R
import com.dianping.horai.base.activity.BaseLandscapeActivity

class ShopListHDActivity : BaseLandscapeActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shop_list_hd)
        initActionBar()
    }

    private fun initActionBar() {
        supportActionBar?.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM)
        supportActionBar?.setCustomView(R.layout.actionbar_title_hd)
        supportActionBar?.elevation = 0f
        // titleText sits inside the custom bar layout, so this lookup only finds it after
        // setCustomView above has inflated that layout.
        findViewById<TextView>(R.id.titleText).text = "请选择门店"
        val parent = supportActionBar?.customView?.parent
        if (parent is View) {
            parent.setPadding(0, 0, 0, 0)
        }
        // Back only finishes this activity; no result is set for the caller.
        findViewById<ImageButton>(R.id.backButton).setOnClickListener {
            finish()
        }
    }

    override fun pageName(): String {
        return "horai_shop_list_hd"
    }
}
