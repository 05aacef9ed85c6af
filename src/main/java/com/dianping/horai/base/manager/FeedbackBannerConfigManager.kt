/*
 * Holds app-wide state for a feedback banner: a title and an action text, whose setters log each
 * change, and a show flag taken from a ShopFeedback. updateBannerVisibility reads that flag and
 * the top bar's visibility, then sets the banner VISIBLE or GONE. setShowFeedbackBanner must
 * therefore run before the banner can appear.
 */
package com.dianping.horai.base.manager

import android.view.View

import com.dianping.horai.base.mapimodel.ShopFeedback
import com.dianping.horai.base.utils.debugLog

object FeedbackBannerConfigManager {
    private const val TAG = "FeedbackBannerConfigManager"

    var titleText: String = "您在该页面的使用还顺畅吗？"
        set(value) {
            field = value
            debugLog(TAG, "设置FeedbackBanner标题: $value")
        }

    var actionText: String = "去反馈"
        set(value) {
            field = value
            debugLog(TAG, "设置FeedbackBanner按钮文本: $value")
        }

    private var showBanner: Boolean = false

    fun isShowFeedbackBanner(): Boolean {
        return showBanner
    }

    fun setShowFeedbackBanner(feedback: ShopFeedback?) {
        // A null feedback or a null show value leaves the banner off.
        showBanner = feedback?.show ?: false
        debugLog(TAG, "设置FeedbackBanner显示状态: $showBanner")
    }

    /**
     * 更新FeedbackBanner的显示状态
     */
    fun updateBannerVisibility(topBarView: View?, feedbackBannerView: View?) {
        // When the flag is off or there is no banner view, the else branch hides the banner; on a
        // null view this does nothing.
        if (isShowFeedbackBanner() && feedbackBannerView != null) {
            // 如果有TopBar且正在显示，则不显示FeedbackBanner
            if (topBarView == null || topBarView.visibility != View.VISIBLE) {
                feedbackBannerView.visibility = View.VISIBLE
                debugLog(TAG, "显示FeedbackBanner")
            } else {
                feedbackBannerView?.visibility = View.GONE
                debugLog(TAG, "隐藏FeedbackBanner")
            }
        } else {
            feedbackBannerView?.visibility = View.GONE
            debugLog(TAG, "隐藏FeedbackBanner")
        }
    }
}
