/*
 * Shows a queue as a RecyclerView list of section title rows and ticket rows, both built from one
 * list of QueueMutilInfo whose viewType picks the row kind. onBindViewHolder passes each ticket
 * row a flag saying whether the next entry is not a section header. QueueViewHolder fills the
 * ticket number, waiting time, status tags and source label, and wires its buttons to the shared
 * listener. Each click reports an action string with the row's order number and entry. The
 * listener and data are adapter state, read on every bind and click, so the listener should be set
 * before rows are tapped.
 */
package com.dianping.horai.adapter

import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.support.v7.widget.RecyclerView
import com.dianping.horai.base.manager.PromotionManager
import com.dianping.horai.base.manager.config.ShopConfigManager
import com.dianping.horai.base.model.QueueMutilInfo
import com.dianping.horai.base.sound.QueueVoicePlayerManager
import com.dianping.horai.base.utils.currentTimeMillis
import com.dianping.horai.base.utils.numberFormat
import com.dianping.horai.common.R

/**
 * The adapter keeps the list reference it is given rather than a copy, so changes to that list
 * show up only after the caller notifies the adapter.
 */
class QueueAdapter(initData: ArrayList<QueueMutilInfo>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var data: ArrayList<QueueMutilInfo> = initData
    var minPromotionCondition: Int = Integer.MAX_VALUE
    /**
     * For a ticket row the second argument is true only when a following entry exists and its
     * title is empty. It is false before a non-empty title, which starts a new section, and for
     * the last entry.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is TitleViewHolder) {
            holder.bindData(data.get(position))
        } else if (holder is QueueViewHolder) {
            if (position < data.size - 1) {
                val nextData = data.get(position + 1)
                if (!TextUtils.isEmpty(nextData.title)) {
                    holder.bindData(data.get(position), false)
                } else {
                    holder.bindData(data.get(position), true)
                }
            } else {
                holder.bindData(data.get(position), false)
            }
        }
    }

    /**
     * Any view type other than TITLE_VIEW_TYPE gets the ticket layout, including values that are
     * not QUEUE_VIEW_TYPE.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == TITLE_VIEW_TYPE) {
            TitleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.queue_adapter_title_item, parent, false))
        } else {
            QueueViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.queue_adapter_item, parent, false))
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * The type comes straight from the entry, so each entry's viewType must match the holder that
     * onCreateViewHolder builds for it.
     */
    override fun getItemViewType(position: Int): Int {
        return data.get(position).viewType
    }

    fun setPromotionCondition(condition: Int) {
        this.minPromotionCondition = condition
    }

    inner class QueueViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        /**
         * Every view state is written on each bind, because recycled item views keep whatever an
         * earlier entry left in them. Entries whose viewType is not QUEUE_VIEW_TYPE leave the row
         * untouched.
         */
        fun bindData(queueInfo: QueueMutilInfo, lastForFakeTable: Boolean) {
            if (queueInfo.viewType == QUEUE_VIEW_TYPE) {
                val curTime = currentTimeMillis()
                // The number is the row's 1-based place within its group. For example,
                // adapterPosition 5 and subIndex 3 give 5 - 3 + 1 = 3.
                val orderNum = adapterPosition - queueInfo.subIndex + 1
                itemView.findViewById<TextView>(R.id.orderNum).setText(orderNum.toString())
                val queueRealInfo = queueInfo.queueInfo
                // The prefix plus formatted number is the label on screen, and the same string is
                // the key used to ask the voice player whether this ticket is being called.
                val queueNum = queueRealInfo.flag + numberFormat(queueRealInfo.num)
                itemView.findViewById<TextView>(R.id.num).setText(queueNum)
                bindStopCallView(queueNum)
                // A callTime of 0 means the ticket is not yet called, so the wait is measured up
                // to now.
                val callTime = if (queueRealInfo.callTime == 0L)
                    curTime
                else queueRealInfo.callTime
                val shopConfigManager = ShopConfigManager.getInstance()
                // The delay tag replaces the promotion tag only when skipping is configured, the
                // ticket has an invoke time and its last status is 6. Otherwise the promotion tag
                // depends on the wait.
                if (shopConfigManager.getConfigDetail().skipCallNum > 0 && queueRealInfo.invokeTime > 0 && queueRealInfo.lastStatus == 6) {
                    itemView.findViewById<TextView>(R.id.tableDelayView).setVisibility(View.VISIBLE)
                    itemView.findViewById<TextView>(R.id.promotionView).setVisibility(View.GONE)
                } else {
                    // Integer division truncates to whole minutes. For example, callTime - addTime
                    // = 1,530,000 ms gives 1530 s and then 25 minutes.
                    val calMinute = (callTime - queueRealInfo.addTime) / 1000 / 60
                    if (PromotionManager.getInstance().checkPromotionValid(queueRealInfo.addTime, calMinute).size > 0) {
                        itemView.findViewById<TextView>(R.id.promotionView).setVisibility(View.VISIBLE)
                    } else {
                        itemView.findViewById<TextView>(R.id.promotionView).setVisibility(View.GONE)
                    }
                    itemView.findViewById<TextView>(R.id.tableDelayView).setVisibility(View.GONE)
                }
                // The text is cleared first so that nothing from a recycled row remains if
                // building the new text fails part way.
                itemView.findViewById<TextView>(R.id.msg).setText("")
                val spannableStringBuilder = SpannableStringBuilder()
                // The message always starts with whole minutes waited from addTime to the present,
                // even for called tickets. Tags for kept and scanned tickets follow, separated by
                // " | ".
                spannableStringBuilder.append((((curTime - queueRealInfo.addTime) / 1000 / 60).toInt()).toString() + "分钟")
                if (queueRealInfo.keepQueue == 1) {
                    spannableStringBuilder.append(" | 留")
                }
                if (queueRealInfo.scannedQrcode > 0) {
                    spannableStringBuilder.append(" | 扫")
                }

                if (queueRealInfo.peopleCount <= 0) {
                    itemView.findViewById<TextView>(R.id.peopleCount).setVisibility(View.GONE)
                } else {
                    itemView.findViewById<TextView>(R.id.peopleCount).setText(queueRealInfo.peopleCount.toString() + "人")
                    itemView.findViewById<TextView>(R.id.peopleCount).setVisibility(View.VISIBLE)
                }
                // A remark takes priority over a phone number. The remark is appended to the
                // message in the accent color, and the phone case only adds a fixed tag. In both
                // cases remarkOrPhoneTv only has its visibility changed.
                if (!TextUtils.isEmpty(queueRealInfo.orderRemark)) {
                    itemView.findViewById<TextView>(R.id.remarkOrPhoneTv).setVisibility(View.VISIBLE)
                    spannableStringBuilder.append(" | ")
                    val spannableString = SpannableString(queueRealInfo.orderRemark)
                    val colorSpan = ForegroundColorSpan(itemView.getContext().getResources().getColor(R.color.meituan_color))
                    spannableString.setSpan(colorSpan, 0, spannableString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

                    spannableStringBuilder.append(spannableString)
                } else {
                    itemView.findViewById<TextView>(R.id.remarkOrPhoneTv).setVisibility(View.GONE)
                    itemView.findViewById<TextView>(R.id.remarkOrPhoneTv).setText("")
                    if (!TextUtils.isEmpty(queueRealInfo.phoneNo)) {
                        itemView.findViewById<TextView>(R.id.remarkOrPhoneTv).setVisibility(View.VISIBLE)
                        spannableStringBuilder.append(" | 手机号")
                    } else {
                        itemView.findViewById<TextView>(R.id.remarkOrPhoneTv).setVisibility(View.GONE)
                    }
                }
                itemView.findViewById<TextView>(R.id.msg).setText(spannableStringBuilder)

                if (queueRealInfo.isMember == 1) {
                    itemView.findViewById<ImageView>(R.id.memberVip).setVisibility(View.VISIBLE)
                } else {
                    itemView.findViewById<ImageView>(R.id.memberVip).setVisibility(View.GONE)
                }
                // The badge starts from the stored call count. callNum clicks then raise the shown
                // value locally without changing queueInfo.
                bindBadgeNum(queueRealInfo.callTimes)
                // Listeners are set again on every bind so that a recycled view reports the
                // orderNum and queueInfo of its current entry. Setting a new click listener
                // replaces the old one.
                itemView.findViewById<LinearLayout>(R.id.tableInfo).setOnClickListener {
                    if (listener != null) {
                        listener!!.onClick("tableinfo", orderNum, queueInfo, itemView)
                    }
                }
                itemView.findViewById<TextView>(R.id.orderNum).setOnClickListener {
                    if (listener != null) {
                        listener!!.onClick("tableinfo", orderNum, queueInfo, itemView)
                    }
                }
                // The stop control is shown and the badge raised before the listener runs. The new
                // count is read back from the badge text, so a hidden badge holding "0" becomes 1,
                // and a shown 2 becomes 3.
                itemView.findViewById<TextView>(R.id.callNum).setOnClickListener {
                    itemView.findViewById<TextView>(R.id.stopCallView).setVisibility(View.VISIBLE)
                    val badgeNum = itemView.findViewById<TextView>(R.id.badgeNum).getText().toString().toIntOrNull()
                    val realBadge = if (badgeNum == null) 1 else badgeNum + 1
                    bindBadgeNum(realBadge)
                    if (listener != null) {
                        listener!!.onClick("callnum", orderNum, queueInfo, itemView)
                    }
                }

                itemView.findViewById<TextView>(R.id.stopCallView).setOnClickListener {
                    itemView.findViewById<TextView>(R.id.stopCallView).setVisibility(View.GONE)
                    if (listener != null) {
                        listener!!.onClick("stopCallNum", orderNum, queueInfo, itemView)
                    }
                }

                // The label of the seat button depends on whether the shop is connected to a
                // master POS. Its click action is "repast" in both cases.
                if (shopConfigManager.isConnectMasterPos()) {
                    itemView.findViewById<TextView>(R.id.repast).setText("就餐开台")
                } else {
                    itemView.findViewById<TextView>(R.id.repast).setText("就餐")
                }

                itemView.findViewById<TextView>(R.id.repast).setOnClickListener {
                    if (listener != null) {
                        listener!!.onClick("repast", orderNum, queueInfo, itemView)
                    }
                }
                itemView.findViewById<TextView>(R.id.skipNum).setOnClickListener {
                    if (listener != null) {
                        listener!!.onClick("skipnum", orderNum, queueInfo, itemView)
                    }
                }
                // Source codes of the queue ticket select the label and its colors
                when (queueRealInfo.source) {
                    // Codes 3, 5 and 8 share one label, text color and border. Codes 2, 6, 7 and 9
                    // use the same color and border but different labels. Code 4 has its own set,
                    // and unknown codes hide the label.
                    3, 5, 8 -> {
                        itemView.findViewById<TextView>(R.id.source).setVisibility(View.VISIBLE)
                        itemView.findViewById<TextView>(R.id.source).setText("点评")
                        itemView.findViewById<TextView>(R.id.source).setTextColor(itemView.getContext().getResources().getColor(R.color.dianping_color))
                        itemView.findViewById<TextView>(R.id.source).setBackgroundResource(R.drawable.bg_dianping_border)
                    }
                    6 -> {
                        itemView.findViewById<TextView>(R.id.source).setVisibility(View.VISIBLE)
                        itemView.findViewById<TextView>(R.id.source).setText("公众号")
                        itemView.findViewById<TextView>(R.id.source).setTextColor(itemView.getContext().getResources().getColor(R.color.weixin_color))
                        itemView.findViewById<TextView>(R.id.source).setBackgroundResource(R.drawable.bg_weixin_border)
                    }
                    2, 7 -> {
                        itemView.findViewById<TextView>(R.id.source).setVisibility(View.VISIBLE)
                        itemView.findViewById<TextView>(R.id.source).setText("扫码")
                        itemView.findViewById<TextView>(R.id.source).setTextColor(itemView.getContext().getResources().getColor(R.color.weixin_color))
                        itemView.findViewById<TextView>(R.id.source).setBackgroundResource(R.drawable.bg_weixin_border)
                    }
                    4 -> {
                        itemView.findViewById<TextView>(R.id.source).setVisibility(View.VISIBLE)
                        itemView.findViewById<TextView>(R.id.source).setText("美团")
                        itemView.findViewById<TextView>(R.id.source).setTextColor(itemView.getContext().getResources().getColor(R.color.meituan_color))
                        itemView.findViewById<TextView>(R.id.source).setBackgroundResource(R.drawable.bg_meituan_border)
                    }
                    9 -> {
                        itemView.findViewById<TextView>(R.id.source).setVisibility(View.VISIBLE)
                        itemView.findViewById<TextView>(R.id.source).setText("从机")
                        itemView.findViewById<TextView>(R.id.source).setTextColor(itemView.getContext().getResources().getColor(R.color.weixin_color))
                        itemView.findViewById<TextView>(R.id.source).setBackgroundResource(R.drawable.bg_weixin_border)
                    }
                    else -> itemView.findViewById<TextView>(R.id.source).setVisibility(View.GONE)
                }
            }
        }

        /**
         * Zero or negative counts hide the badge but still write "0". This keeps the text
         * parseable for the callNum click handler.
         */
        fun bindBadgeNum(badgeNum: Int) {
            if (badgeNum > 0) {
                itemView.findViewById<TextView>(R.id.badgeNum).setVisibility(View.VISIBLE)
                itemView.findViewById<TextView>(R.id.badgeNum).setText(badgeNum.toString())
            } else {
                itemView.findViewById<TextView>(R.id.badgeNum).setText("0")
                itemView.findViewById<TextView>(R.id.badgeNum).setVisibility(View.GONE)
            }
        }

        /**
         * Bind-time visibility follows the voice player manager's report for this ticket string.
         * The callNum and stop-call clicks then toggle it directly until the row is bound again.
         */
        fun bindStopCallView(queueNum: String) {
            if (QueueVoicePlayerManager.getInstance().checkInCall(queueNum)) {
                itemView.findViewById<TextView>(R.id.stopCallView).setVisibility(View.VISIBLE)
            } else {
                itemView.findViewById<TextView>(R.id.stopCallView).setVisibility(View.GONE)
            }
        }
    }

    inner class TitleViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bindData(queueInfo: QueueMutilInfo) {
            // Only the title text is set. Entries of another view type leave the title view as it
            // was.
            if (queueInfo.viewType == TITLE_VIEW_TYPE) {
                itemView.findViewById<TextView>(R.id.title).setText(queueInfo.title)
            }
        }
    }

    /**
     * The action is one of "tableinfo", "callnum", "stopCallNum", "repast" or "skipnum". orderNum
     * is the row's place within its group as computed at bind time.
     */
    interface OnItemClickListener {
        fun onClick(action: String, orderNum: Int, queueRealInfo: QueueMutilInfo, view: View)
    }

    /**
     * If no listener is set, clicks still update the local stop control and badge but report
     * nothing.
     */
    var listener: QueueAdapter.OnItemClickListener? = null
    fun setItemClickListener(listener: QueueAdapter.OnItemClickListener) {
        this.listener = listener
    }

    /**
     * These are the values getItemViewType returns from each entry's viewType. They select between
     * the title layout and the ticket layout.
     */
    companion object {
        const val TITLE_VIEW_TYPE = 0
        const val QUEUE_VIEW_TYPE = 1
    }
}
