/*
 * Turns a local waiting-queue entry into a flat HolderUIDao display record, then adjusts the
 * member badge and priority-seating label on the row. getUIDao copies fields from queueInfo and
 * derives the number string, the invoked flag, the minutes waited and the remaining reserve time.
 * bindData runs the base binding first and adds the badges only for view type 2.
 */
package com.dianping.horai.fragment.QueueListFragment.local

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dianping.horai.base.utils.currentTimeMillis
import com.dianping.horai.base.utils.numberFormat
import com.dianping.horai.common.R
import com.dianping.horai.fragment.QueueListFragment.adapter.HolderUIDao
import com.dianping.horai.fragment.QueueListFragment.adapter.QueueAdapterHolderFather
import com.dianping.horai.fragment.QueueListFragment.adapter.QueueMutilInfo
import com.dianping.horai.utils.ReserveTimerManager

/**
 * 本地等位排队 view holder
 */
class QueueLocalViewHolder(view: View): QueueAdapterHolderFather(view) {
    override fun getUIDao(obj: QueueMutilInfo): HolderUIDao {
        val dao = HolderUIDao()
        // A missing queueInfo returns a dao that keeps all its default values.
        if(obj.queueInfo == null){
            return dao
        }
        dao.orderViewId = obj.queueInfo.orderViewId
        dao.dpShopId = obj.queueInfo.shopIdStr ?: ""
        // The displayed number is flag followed by the formatted num.
        dao.numStr = obj.queueInfo.flag + "" + numberFormat(obj.queueInfo.num)
        dao.callTime = obj.queueInfo.callTime
        dao.addTime = obj.queueInfo.addTime
        // An entry counts as invoked only when an invoke time was recorded and its last status is
        // 6.
        dao.isInvoke = obj.queueInfo.invokeTime > 0 && obj.queueInfo.lastStatus == 6
        dao.peopleCount = obj.queueInfo.peopleCount
        // Whole minutes since addTime, truncated: 150000 ms elapsed gives 150000 / 1000 / 60 = 2.
        dao.waitTime = (((currentTimeMillis() - obj.queueInfo.addTime) / 1000 / 60)).toInt()
        dao.orderRemark = obj.queueInfo.orderRemark
        dao.phoneNo = obj.queueInfo.phoneNo
        dao.keepQueue = obj.queueInfo.keepQueue
        // A null orderViewId is looked up as an empty string.
        dao.reserveTime = ReserveTimerManager.getRemainingMillis(obj.queueInfo.orderViewId ?: "")
        dao.scannedQrcode = obj.queueInfo.scannedQrcode
        dao.callTimes = obj.queueInfo.callTimes
        dao.source = obj.queueInfo.source
        return dao
    }

    override fun bindData(obj:QueueMutilInfo) {
        // The base binding runs first, so the badge settings below are applied on top of it.
        super.bindData(obj)
        // only local queue items (view type 2) get the member and priority badges
        if (obj.viewType != 2) {
            return
        }
        if (obj.queueInfo.isMember == 1) {
            val memberVip = itemView.findViewById<ImageView>(R.id.memberVip)
            memberVip.setVisibility(View.VISIBLE)
        } else {
            val memberVip = itemView.findViewById<ImageView>(R.id.memberVip)
            memberVip.setVisibility(View.GONE)
        }
        // When reserveOrder is false, the source view is left as the base binding set it.
        if (obj.queueInfo.reserveOrder) {
            val source = itemView.findViewById<TextView>(R.id.source)
            source.visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.source).text = "优先入座"
            itemView.findViewById<TextView>(R.id.source)
                .setTextColor(itemView.context.resources.getColor(R.color.prior_seating_color))
            itemView.findViewById<TextView>(R.id.source)
                .setBackgroundResource(R.drawable.bg_prior_seating_color)
        }
    }

}
