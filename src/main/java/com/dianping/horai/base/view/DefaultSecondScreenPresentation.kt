/*
 * Shows a fixed layout on a secondary display. Each time the presentation is shown, it loads the
 * shop's configured self-take-number background image into that layout.
 */
package com.dianping.horai.base.view

import android.app.Presentation
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.Display
import android.widget.ImageView
import com.dianping.horai.base.R
import com.dianping.horai.base.manager.config.ShopConfigManager
import com.dianping.horai.base.utils.ImageLoadUtils

class DefaultSecondScreenPresentation(outerContext: Context?, display: Display?) : Presentation(outerContext, display) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.presentation_default_show)
    }

    /**
     * The image loads after super.show(), which creates the view the first time, so findViewById
     * can locate the image view.
     */
    override fun show() {
        super.show()

        val shopConfigManager = ShopConfigManager.getInstance()

        val backgroundUrl = shopConfigManager.selfTakeNumBgPic
        // An empty or null URL keeps the layout's own background.
        if (!TextUtils.isEmpty(backgroundUrl))
            ImageLoadUtils.loadImageWithUri(context, findViewById<ImageView>(R.id.backgroundIv), backgroundUrl)
    }
}
