/*
 * Binds one cloud queue-history row to its item view, and only for rows whose viewType is 4 and
 * whose queueOrderDetailModel is present. bindData first hides the optional widgets. It then shows
 * the status text, the action buttons, the pass time, the call count, the table code, the wait
 * time and the source, depending on the model. The two buttons send HISTORY_REVOKE or
 * HISTORY_REPAST through the one listener field. Callers reach that field through
 * getListener/setListener or the clickListener property.
 */
package com.dianping.horai.fragment.QueueListFragment.cloud

import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.dianping.horai.base.manager.config.ShopConfigManager
import com.dianping.horai.common.R
import com.dianping.horai.fragment.QueueListFragment.adapter.QueueAdapter
import com.dianping.horai.fragment.QueueListFragment.adapter.QueueMutilInfo
import com.dianping.horai.fragment.QueueListFragment.localHistory.QueueHistoryAdapter

import java.text.SimpleDateFormat

class HistoryCloudItemHolder(view: View) : RecyclerView.ViewHolder(view) {

    /**
     * The single backing field for getListener, setListener and clickListener. The click lambdas
     * read it when tapped, not when bound, so a listener set after bindData still receives clicks.
     */
    private var listener: QueueAdapter.OnItemClickListener? = null


    fun getListener(): QueueAdapter.OnItemClickListener? {
        return listener
    }

    fun setListener(listener: QueueAdapter.OnItemClickListener?) {
        this.listener = listener
    }

    var clickListener: QueueAdapter.OnItemClickListener?
        get() = listener
        set(value) {
            listener = value
        }


    /**
     * Returns early and leaves the view exactly as it was when the cloud model is null or viewType
     * is not 4.
     */
    fun bindData(mutilInfo: QueueMutilInfo) {
        //检查历史单
        val queueInfo = mutilInfo.queueOrderDetailModel ?: return
        // 4: cloud history item
        if (mutilInfo.viewType != 4) return

        // Recycled holders keep the visibility from their previous binding. Hiding these widgets
        // first means each status branch only has to re-show what it uses. Without this, a
        // status-8 row could keep a revoke button left over from an earlier status-6 row.
        itemView.findViewById<TextView>(R.id.cancel).visibility = View.GONE

        itemView.findViewById<TextView>(R.id.meal).visibility = View.GONE
        itemView.findViewById<TextView>(R.id.passTime).visibility = View.GONE
        itemView.findViewById<TextView>(R.id.mealTableName).visibility = View.GONE
        itemView.findViewById<ImageView>(R.id.memberVip).visibility = View.GONE

        val config = ShopConfigManager.getInstance()
        // Only relabels the meal button. The button itself stays hidden unless status is 6.
        if (config.isDaoZong) {
            itemView.findViewById<TextView>(R.id.meal).text = "已消费"
        }
        itemView.findViewById<TextView>(R.id.num).text = queueInfo.queueNo ?: ""


        //备注
        if (!TextUtils.isEmpty(queueInfo.orderRemark)) {
            itemView.findViewById<TextView>(R.id.remark).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.remark).text = "备注：" + queueInfo.orderRemark
        } else {
            itemView.findViewById<TextView>(R.id.remark).visibility = View.GONE
        }

        //状态处理几种状态
        if (queueInfo.status == 5) {
            itemView.findViewById<TextView>(R.id.status).text = if (config.isDaoZong) "已消费" else "已就餐"
            itemView.findViewById<TextView>(R.id.cancel).visibility = View.VISIBLE
            // Status 5 offers only revoke. The lambda reads the holder's position at tap time,
            // together with the mutilInfo captured at bind time.
            itemView.findViewById<TextView>(R.id.cancel).setOnClickListener {  listener?.onClick(
                QueueAdapter.QueueItemClickType.HISTORY_REVOKE,
                position,
                mutilInfo,
                itemView
            ) }
        } else if (queueInfo.status == 6) {
            itemView.findViewById<TextView>(R.id.status).text = "已过号"
            itemView.findViewById<TextView>(R.id.cancel).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.meal).visibility = View.VISIBLE
            // Status 6 shows both buttons. Revoke and repast pass the same mutilInfo and differ
            // only in click type.
            itemView.findViewById<TextView>(R.id.cancel).setOnClickListener {  listener?.onClick(
                QueueAdapter.QueueItemClickType.HISTORY_REVOKE,
                position,
                mutilInfo,
                itemView
            ) }
            itemView.findViewById<TextView>(R.id.meal).setOnClickListener{  listener?.onClick(
                QueueAdapter.QueueItemClickType.HISTORY_REPAST,
                position,
                mutilInfo,
                itemView
            ) }
            itemView.findViewById<TextView>(R.id.passTime).visibility = View.VISIBLE
            // The pass time is printed with a year/month/day hour:minute:second pattern after the
            // "过号时间：" label.
            val sdf = SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
            itemView.findViewById<TextView>(R.id.passTime).text = "过号时间：" + sdf.format(queueInfo.passTime)
        } else if (queueInfo.status == 8) {
            itemView.findViewById<TextView>(R.id.status).text = "顾客已取消"
        }

//        叫号次数
        if (queueInfo.callNoCount > 0) {
            itemView.findViewById<View>(R.id.callTimesDivide).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.callTimes).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.callTimes).text = "叫号" + queueInfo.callNoCount + "次"
        } else {
            itemView.findViewById<View>(R.id.callTimesDivide).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.callTimes).visibility = View.GONE
        }

        //餐桌号
        val tableNo = queueInfo.tableCode
        // The table code appears only when preOrderStatus is 200 or 300 and tableCode is
        // non-empty. For example, status 300 with an empty code hides both the table text and its
        // divider.
        if ((queueInfo.preOrderStatus == 200 || queueInfo.preOrderStatus == 300) && !tableNo.isNullOrEmpty()) {
            itemView.findViewById<View>(R.id.statusTableDivider).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.tableType).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.tableType).text = tableNo
        } else {
            itemView.findViewById<View>(R.id.statusTableDivider).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.tableType).visibility = View.GONE
        }

        //共等待多长时间
        itemView.findViewById<TextView>(R.id.msg).text = "共等待" + queueInfo.waitingMinutes + "分钟"
        // The source label is filled by QueueHistoryAdapter's shared helper, so cloud and local
        // history rows render it the same way.
        QueueHistoryAdapter.setSourceTextView(queueInfo.source, itemView.findViewById<TextView>(R.id.source), itemView.context)
    }
}
