/*
 * Shows a self-service number-taking screen on a secondary display as an Android Presentation.
 * onCreate inflates the layout, passes the outer context into the embedded view and lets a long
 * press on the exit view dismiss the screen. show then loads the shop's configured background
 * picture into that layout.
 */
package com.dianping.horai.view

import android.app.Presentation
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.Display
import android.view.View
import android.widget.ImageView

import com.dianping.horai.base.manager.config.ShopConfigManager
import com.dianping.horai.base.utils.ImageLoadUtils
import com.dianping.horai.common.R

/**
 * 自助取号展示
 */
class UserSelfTakeNumberPresentation(private var outerContext: Context?, display: Display?) : Presentation(outerContext, display) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.presentation_user_self_take_num)
        // The view gets the context handed to the constructor, not the presentation's own display
        // context.
        findViewById<UserSelfTakeNumView>(R.id.selfTakeNumView).outerContext = outerContext
        // 退出长按屏幕
        findViewById<View>(R.id.exitView).setOnLongClickListener {
            dismiss()
            // Returning true consumes the long press.
            true
        }
    }

    override fun show() {
        // super.show() must come first, because it runs onCreate the first time and inflates the
        // layout that the lookup below depends on.
        super.show()
        val shopConfigManager = ShopConfigManager.getInstance()
        val backgroundPic = shopConfigManager.selfTakeNumBgPic
        // A null or empty picture setting skips loading and leaves the layout's default
        // background.
        if (!TextUtils.isEmpty(backgroundPic)) {
            ImageLoadUtils.loadImageWithUri(context, findViewById<ImageView>(R.id.backgroundIv), backgroundPic)
        }
    }
}
