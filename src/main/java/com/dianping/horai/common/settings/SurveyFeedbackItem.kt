/*
 * Supplies a fixed settings-list row for usage feedback that, when tapped, logs a click event and
 * asks SurveyUtils to query the shop's survey. The inner holder sets both labels and registers
 * itself as the container's click listener once, in init. bindView and bindData do nothing, so the
 * row shows the same content whatever item is bound.
 */
package com.dianping.horai.common.settings

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.dianping.horai.base.manager.HoraiAccountManager
import com.dianping.horai.base.manager.HornConfigManager
import com.dianping.horai.base.manager.config.ShopConfigManager
import com.dianping.horai.base.utils.LogClickCloudMode
import com.dianping.horai.base.utils.SurveyUtils
import com.dianping.horai.common.R
import com.dianping.horai.common.recycler.BaseRecyclerItem
import com.dianping.horai.common.recycler.BaseViewHolder

/**
 * 问卷反馈入口项
 * 显示"使用反馈"入口，点击后查询门店问卷
 */
class SurveyFeedbackItem(
    private val activity: Activity?
) : BaseRecyclerItem(TYPE_SURVEY_FEEDBACK) {

    override fun getLayoutID(): Int = R.layout.settings_item

    override fun getViewHolder(v: View?): BaseViewHolder<*> {
        return SurveyFeedbackViewHolder(v, activity)
    }

    inner class SurveyFeedbackViewHolder(
        itemView: View?,
        private val activity: Activity?
    ) : BaseViewHolder<SurveyFeedbackItem>(itemView), View.OnClickListener {

        private val nameView: TextView? = itemView?.findViewById(R.id.settings_name)
        private val valueView: TextView? = itemView?.findViewById(R.id.settings_value)
        private val container: View? = itemView?.findViewById(R.id.settings_item)

        init {
            nameView?.text = "使用反馈"
            valueView?.text = "去反馈"
            container?.setOnClickListener(this)
        }

        override fun bindView(v: View) {
        }

        override fun bindData(data: SurveyFeedbackItem) {
            // no-op for this static item
        }

        /**
         * The click is logged first; the survey query runs only when a non-null Activity was
         * given, so a null Activity yields just the log event.
         */
        override fun onClick(v: View?) {
            // 日志打点：点击使用反馈
            LogClickCloudMode(
                this,
                "c_order_b_jucbobpn",
                "b_order_b_ra7ncmks_mc",
                ""
            )

            activity?.let {
                // The shop id comes from ShopConfigManager as a Long and the token from
                // HoraiAccountManager; a non-numeric survey id from HornConfigManager, such as
                // "abc", becomes -1L instead of throwing.
                SurveyUtils.queryPoiSurvey(
                    it,
                    ShopConfigManager.getInstance().shopId.toLong(),
                    HornConfigManager.surveyId.toLongOrNull() ?: -1L,
                    21,
                    HoraiAccountManager.getInstance().token
                )
            }
        }
    }

    companion object {
        /**
         * Item type passed to BaseRecyclerItem; it differs from the 999 that the logout row uses.
         */
        const val TYPE_SURVEY_FEEDBACK = 998
    }
}
