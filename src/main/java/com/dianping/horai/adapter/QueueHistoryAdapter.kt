/*
 * Turns a list of queue records into a scrolling history: a header row, one row per record and a
 * trailing footer text row. setData wraps the caller's list with a placeholder object in front and
 * the footer string at the end, and getItemViewType picks each row's layout from the element's
 * runtime type. onBindViewHolder fills each record row from its status, source, member flag and
 * call count. It also wires the row's cancel and meal buttons to the two callbacks given to the
 * constructor.
 */
package com.dianping.horai.adapter

import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dianping.horai.base.model.QueueInfo
import com.dianping.horai.base.utils.DateUtils
import com.dianping.horai.base.utils.currentTimeMillis
import com.dianping.horai.base.utils.numberFormat
import com.dianping.horai.common.R
import kotlinx.android.synthetic.main.queue_history_adapter_item.view.*
import kotlinx.android.synthetic.main.queue_history_footer_item.view.*
import java.text.SimpleDateFormat

/**
 * The two callbacks receive the bound QueueInfo when a row's cancel or meal button is tapped;
 * initData is copied into data, not kept.
 */
class QueueHistoryAdapter(initData : MutableList<Any>, cancelBtnClick : (queueInfo : Any) -> Unit, mealBtnClick : (queueInfo : Any) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Adapter-owned rows mixing a header object, QueueInfo records and a footer String; only
     * setData refills it.
     */
    val data : MutableList<Any> = mutableListOf()
    val cancelBtnClick : (queueInfo : Any) -> Unit
    val mealBtnClick : (queueInfo : Any) -> Unit
    companion object {
        const val HEADER_VIEW_TYPE = 0
        const val QUEUE_HISTORY_VIEW_TYPE = 1
        const val FOOTER_VIEW_TYPE = 2
    }

    init {
        this.cancelBtnClick = cancelBtnClick
        this.mealBtnClick = mealBtnClick
        setData(initData)
    }

    /**
     * An empty input yields only the footer row with no header. For input [q1, q2] the rows become
     * [placeholder, q1, q2, footer], so the count is 4. String elements in the input would also
     * render as footers.
     */
    fun setData(data : MutableList<Any>){
        this.data.clear()
        if(data.size == 0){
            this.data.add("您可使用电脑端查看排队的全部历史订单")
        }else{
            // plain object as header placeholder
            this.data.add(Any())
            this.data.addAll(data)
            this.data.add("您可使用电脑端查看排队的全部历史订单")
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when(viewType){
            HEADER_VIEW_TYPE -> HeaderViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.queue_history_header_item,parent,false))
            QUEUE_HISTORY_VIEW_TYPE -> HistoryViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.queue_history_adapter_item,parent,false))
            FOOTER_VIEW_TYPE -> FooterViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.queue_history_footer_item,parent,false))
            else -> {
                // Unknown view types fall back to the header layout, which binds nothing.
                HeaderViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.queue_history_header_item,parent,false))
            }
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * Header rows need no binding; only record and footer rows are filled here.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if(holder is HistoryViewHolder){
            // The divider is hidden on the last record, the one directly before the footer String.
            // With [header, q1, q2, footer], position 2 gets no divider and position 1 gets one.
            if(position + 1 <= data.size -1 && (data.get(position + 1) is String)){
                holder.bindData(data.get(position),false)
            }else{
                holder.bindData(data.get(position),true)
            }
        } else if(holder is FooterViewHolder){
            holder.bindData(data.get(position))
        }
    }

    /**
     * Dispatch is by element type, so any element that is neither String nor QueueInfo, including
     * the placeholder, becomes a header.
     */
    override fun getItemViewType(position: Int): Int {
        return when(data[position]){
            is String -> FOOTER_VIEW_TYPE
            is QueueInfo -> QUEUE_HISTORY_VIEW_TYPE
            else -> HEADER_VIEW_TYPE
        }
    }

    inner class HeaderViewHolder(view : View) : RecyclerView.ViewHolder(view){

    }

    inner class HistoryViewHolder(view : View) : RecyclerView.ViewHolder(view){
        fun bindData(queueInfo : Any,showDivide : Boolean){

            // Non-QueueInfo values leave the recycled row untouched.
            if(queueInfo is QueueInfo){
                // Buttons, pass time and table name start hidden so a recycled row keeps nothing
                // from its previous record; each status branch turns back on only what it needs.
                itemView.cancel.visibility = View.GONE
                itemView.meal.visibility = View.GONE
                itemView.num.text = "${queueInfo.flag}${numberFormat(queueInfo.num)}"
                itemView.passTime.visibility = View.GONE
                itemView.mealTableName.visibility = View.GONE
                // Waiting time stays 0 minutes for statuses other than 5, 6 and 8.
                var time = 0L
                if(queueInfo.status == 5){
                    // Whole minutes, truncated: 1,530,000 ms gives 1530 s, then 25 minutes.
                    time = (queueInfo.mealTime - queueInfo.addTime) / 1000 /60
                    itemView.status.text = "已就餐"
                    if(queueInfo.available == 0){
                        itemView.cancel.visibility = View.VISIBLE
                        itemView.cancel.setOnClickListener {
                            cancelBtnClick(queueInfo)
                        }
                    }
                    // A highPriority record never shows cancel in this status, even when available
                    // is 0.
                    if(queueInfo.highPriority == 1){
                        itemView.cancel.visibility = View.GONE
                    }
                    // The table name is shown only when both mealOrderId and mealTableName are
                    // non-empty.
                    if(!TextUtils.isEmpty(queueInfo.mealOrderId) && !TextUtils.isEmpty(queueInfo.mealTableName)){
                        itemView.mealTableName.text = "收银桌台：${queueInfo.mealTableName}"
                        itemView.mealTableName.visibility = View.VISIBLE

                    }else{
                        itemView.mealTableName.visibility = View.GONE
                    }
                }else if(queueInfo.status == 6){
                    time = (queueInfo.passTime - queueInfo.addTime) / 1000 /60
                    itemView.status.text = "已过号"
                    if(queueInfo.available == 0){
                        itemView.cancel.visibility = View.VISIBLE
                        itemView.meal.visibility = View.VISIBLE
                        itemView.cancel.setOnClickListener {
                            cancelBtnClick(queueInfo)
                        }
                        itemView.meal.setOnClickListener{
                            mealBtnClick(queueInfo)
                        }
                    }
                    itemView.passTime.visibility = View.VISIBLE
                    // The format uses the device's default locale and time zone, and
                    // DateFormat.format accepts the Long millisecond value as a Number.
                    var simpleDateFormat = SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
                    itemView.passTime.text = "过号时间：${simpleDateFormat.format(queueInfo.passTime)}"
                    if(queueInfo.highPriority == 1){
                        // 28 hours after the date of addTime
                        val passDate = DateUtils.getDateTime(queueInfo.addTime) + 28 * 60 * 60 * 1000
                        val currentTime = currentTimeMillis()
                        // After that moment both buttons are hidden; before it, cancel is shown
                        // and meal keeps whatever the available check set.
                        if(currentTime > passDate){
                            itemView.cancel.visibility = View.GONE
                            itemView.meal.visibility = View.GONE
                        }else{
                            itemView.cancel.visibility = View.VISIBLE
                            itemView.cancel.setOnClickListener {
                                cancelBtnClick(queueInfo)
                            }
                        }
                    }
                }else if(queueInfo.status == 8){
                    time = (queueInfo.updateTime - queueInfo.addTime) / 1000 /60
                    // The status label depends on ignoreQueue, and neither button is offered.
                    if(queueInfo.ignoreQueue == 1){
                        itemView.status.text = "已放弃"
                    }else{
                        itemView.status.text = "顾客已取消"
                    }
                    itemView.cancel.visibility = View.GONE
                    itemView.meal.visibility = View.GONE
                }

                // Sources 2, 7 and 6 share one colour and border, and sources 3, 5 and 8 share
                // another.
                when(queueInfo.source){
                    2, 7 -> {
                        itemView.source.visibility = View.VISIBLE
                        itemView.source.text = "扫码"
                        itemView.source.setTextColor(itemView.context.resources.getColor(R.color.weixin_color))
                        itemView.source.setBackgroundResource(R.drawable.bg_weixin_border)
                    }
                    3,5,8 -> {
                        itemView.source.visibility = View.VISIBLE
                        itemView.source.text = "点评"
                        itemView.source.setTextColor(itemView.context.resources.getColor(R.color.dianping_color))
                        itemView.source.setBackgroundResource(R.drawable.bg_dianping_border)
                    }
                    4 -> {
                        itemView.source.visibility = View.VISIBLE
                        itemView.source.text = "美团"
                        itemView.source.setTextColor(itemView.context.resources.getColor(R.color.meituan_color))
                        itemView.source.setBackgroundResource(R.drawable.bg_meituan_border)
                    }
                    6 -> {
                        itemView.source.visibility = View.VISIBLE
                        itemView.source.text = "公众号"
                        itemView.source.setTextColor(itemView.context.resources.getColor(R.color.weixin_color))
                        itemView.source.setBackgroundResource(R.drawable.bg_weixin_border)
                    }
                    else -> {
                        // INVISIBLE keeps the badge's space, so rows without a known source stay
                        // aligned.
                        itemView.source.visibility = View.INVISIBLE
                    }
                }
                itemView.msg.text = "共等待${time.toInt()}分钟"
                // The member badge is reset on every bind so recycled rows stay correct.
                if(queueInfo.isMember == 1){
                    itemView.memberVip.visibility = View.VISIBLE
                }else{
                    itemView.memberVip.visibility = View.GONE
                }
                // The call count and its separator appear together and only for a positive count.
                if(queueInfo.callTimes > 0){
                    itemView.callTimesDivide.visibility = View.VISIBLE
                    itemView.callTimes.visibility = View.VISIBLE
                    itemView.callTimes.text = "叫号${queueInfo.callTimes}次"
                }else{
                    itemView.callTimesDivide.visibility = View.GONE
                    itemView.callTimes.visibility = View.GONE
                }
                itemView.divideLine.visibility = if(showDivide) View.VISIBLE else View.GONE
            }
        }
    }

    inner class FooterViewHolder(view : View) : RecyclerView.ViewHolder(view){
        /**
         * Shows the footer string as stored in data; other values leave the text unchanged.
         */
        fun bindData(footer : Any){
            if(footer is String){
                itemView.footerText.text = footer
            }
        }
    }

}
