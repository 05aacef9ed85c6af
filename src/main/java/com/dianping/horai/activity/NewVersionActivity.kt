/*
 * Shows a swipeable intro of three guide images with a page indicator, and logs a view event when
 * opened. The callback URL and shop id from the starting intent are passed through to
 * CommonViewPageAdapter, which builds the pages.
 */
package com.dianping.horai.activity

import android.os.Bundle
import android.support.v4.view.ViewPager

import com.dianping.horai.R
import com.dianping.horai.adapter.CommonViewPageAdapter
import com.dianping.horai.base.base.BaseHoraiActivity
import com.dianping.horai.base.utils.LogView
import com.dianping.horai.view.ViewIndicator

class NewVersionActivity : BaseHoraiActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_new_version_layout)

        initView()

        LogView(this, "queue_openning_page")
    }

    fun initView(){
        supportActionBar?.hide()

        val imageList: MutableList<Int> = mutableListOf()

        imageList.add(R.drawable.guide_img_1)
        imageList.add(R.drawable.guide_img_2)
        imageList.add(R.drawable.guide_img_3)

        val url = intent.getStringExtra("callback_url")
        // A missing callback_url becomes an empty string, and a missing shop_id becomes 0.
        val callbackUrl: String = if (url != null) url else ""
        val shopId = intent.getIntExtra("shop_id", 0)

        val adapter = CommonViewPageAdapter(supportFragmentManager, imageList, callbackUrl, shopId)
        findViewById<ViewPager>(R.id.imageViewPage).adapter = adapter
        findViewById<ViewPager>(R.id.imageViewPage).addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            // Keeps the indicator in step with swipes. Only page selection is handled; the scroll
            // callbacks do nothing.
            override fun onPageSelected(position: Int) {
                findViewById<ViewIndicator>(R.id.indicator).setCurrentIndex(position)
            }
        })

        findViewById<ViewIndicator>(R.id.indicator).setMarginLeft(30)
        // The number of indicator dots comes from the image list, so three images give three dots,
        // and adding an image above adds a dot.
        findViewById<ViewIndicator>(R.id.indicator).setIndicatorViewNum(imageList.size)
    }

    override fun pageName(): String {
        return "new_version"
    }
}
