/*
 * Turns a list of queue records into a RecyclerView list framed by a placeholder header row and a
 * fixed footer text row. setData wraps the caller's items with those two rows, getItemViewType
 * picks the row kind from each element's runtime type, and onCreateViewHolder inflates the
 * matching layout. HistoryViewHolder fills a record row by its status code and shows cancel and
 * meal buttons that pass the record back through the two constructor callbacks. The companion
 * helper styles the source label from a numeric code, and bindData uses it when a record is not a
 * reserve order.
 */
package com.dianping.horai.fragment.QueueListFragment.localHistory

import android.annotation.SuppressLint
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.dianping.horai.base.manager.config.ShopConfigManager
import com.dianping.horai.base.model.QueueInfo
import com.dianping.horai.base.utils.DateUtils
import com.dianping.horai.base.utils.currentTimeMillis
import com.dianping.horai.base.utils.numberFormat
import com.dianping.horai.common.R
import java.text.SimpleDateFormat

/**
 * Both callbacks receive the bound QueueInfo typed as Any; the adapter never changes the record
 * itself, it only reports which button was tapped.
 */
class QueueHistoryAdapter(initData: MutableList<Any>,
                          val cancelBtnClick: (obj: Any) -> Unit,
                          val mealBtnClick: (obj: Any) -> Unit
                          ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * Row kinds returned by getItemViewType; onCreateViewHolder treats any value other than 1
         * or 2 as a header.
         */
        companion object {
                const val HEADER_VIEW_TYPE = 0
                const val QUEUE_HISTORY_VIEW_TYPE = 1
                const val FOOTER_VIEW_TYPE = 2

                /**
                 * Lives in the companion so it can be called without an adapter instance; it sets
                 * visibility, text, text colour and border together so a recycled label never
                 * mixes styles from two codes.
                 */
                @SuppressLint("SetTextI18n")
                fun setSourceTextView(source: Int, sourceView: TextView, context: Context){
                        // Codes 3, 5 and 8 produce the same text and colours; 2 and 7 share one
                        // style, and 6 uses that same colour and border with its own text.
                        when(source){
                                3, 5 ->{
                                        sourceView.visibility = View.VISIBLE
                                        sourceView.text = "点评"
                                        sourceView.setTextColor(context.resources.getColor(R.color.dianping_color))
                                        sourceView.setBackgroundResource(R.drawable.bg_dianping_border)
                                }
                                4 -> {
                                        sourceView.visibility = View.VISIBLE
                                        sourceView.text = "美团"
                                        sourceView.setTextColor(context.resources.getColor(R.color.meituan_color))
                                        sourceView.setBackgroundResource(R.drawable.bg_meituan_border)
                                }
                                2, 7 -> {
                                        sourceView.visibility = View.VISIBLE
                                        sourceView.text = "扫码"
                                        sourceView.setTextColor(context.resources.getColor(R.color.weixin_color))
                                        sourceView.setBackgroundResource(R.drawable.bg_weixin_border)
                                }
                                6 -> {
                                        sourceView.visibility = View.VISIBLE
                                        sourceView.text = "公众号"
                                        sourceView.setTextColor(context.resources.getColor(R.color.weixin_color))
                                        sourceView.setBackgroundResource(R.drawable.bg_weixin_border)
                                }
                                8 -> {
                                        sourceView.visibility = View.VISIBLE
                                        sourceView.text = "点评"
                                        sourceView.setTextColor(context.resources.getColor(R.color.dianping_color))
                                        sourceView.setBackgroundResource(R.drawable.bg_dianping_border)
                                }
                                else -> {
                                        // INVISIBLE rather than GONE keeps the label's space, so
                                        // rows with and without a source keep the same layout;
                                        // text and colours from an earlier binding stay in place
                                        // but hidden.
                                        sourceView.visibility = View.INVISIBLE
                                }
                        }
                }
        }
        /**
         * Holds the header placeholder, the records and the footer string in that order; it is the
         * adapter's own list, so later changes to the list given to setData do not reach it.
         */
        val data: MutableList<Any> = mutableListOf()
        init {
                setData(initData)
        }

        /**
         * Rebuilds the list without notifying the RecyclerView, so a caller replacing data after
         * the adapter is attached has to call a notify method itself.
         */
        fun setData(data: MutableList<Any>){
                this.data.clear()
                // An empty input yields a single footer row and no header, so getItemCount returns
                // 1.
                if (data.size == 0){
                        this.data.add("您可使用电脑端查看排队的全部历史订单")
                }else{
                        // A bare Any is neither QueueInfo nor String, which is what makes
                        // getItemViewType map it to the header layout.
                        this.data.add(Any())
                        this.data.addAll(data)
                        this.data.add("您可使用电脑端查看排队的全部历史订单")
                }
        }


        override fun getItemCount(): Int {
                return data.size
        }

        /**
         * The type comes from the element's class alone: for example [Any(), q1, q2, footer] gives
         * 0, 1, 1, 2. Any other object placed in the list would also be drawn as a header.
         */
        override fun getItemViewType(position: Int): Int {
                val obj = data[position]
                return when(obj) {
                        is QueueInfo -> QUEUE_HISTORY_VIEW_TYPE
                        is String -> FOOTER_VIEW_TYPE
                        else -> HEADER_VIEW_TYPE
                }
        }

        /**
         * Header holders are not bound at all; their layout is shown exactly as inflated.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                if (holder is HistoryViewHolder){
                        // The divide flag is false only for the record directly before the footer
                        // string. With [header, q1, q2, footer], position 2 checks data[3], a
                        // String, and passes false; position 1 sees q2 and passes true. The bound
                        // check keeps data[position + 1] from running past the end.
                        if (position + 1 <= data.size -1 && data[position + 1] is String){
                                holder.bindData(data[position], false)
                        }else{
                                holder.bindData(data[position], true)
                        }

                }else if (holder is FooterViewHolder){
                        holder.bindData(data[position])
                }
        }

        /**
         * Inflates with attachToRoot false because RecyclerView attaches the item views itself.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                return when (viewType){
                        QUEUE_HISTORY_VIEW_TYPE ->{
                                val view = LayoutInflater.from(parent.context)
                                    .inflate(R.layout.queue_history_adapter_item, parent, false)
                                // The meal button text is replaced once when the holder is
                                // created; since holders are reused, that text then stays for
                                // every record later bound to it.
                                val shopConfig = ShopConfigManager.getInstance()
                                if (shopConfig.isDaoZong()){
                                        val mealView = view.findViewById<TextView>(R.id.meal)
                                        mealView.text = "已消费"
                                }
                                HistoryViewHolder(view)
                        }
                        FOOTER_VIEW_TYPE ->{
                                val view = LayoutInflater.from(parent.context)
                                    .inflate(R.layout.queue_history_footer_item, parent, false)
                                FooterViewHolder(view)
                        }else ->{
                                val view = LayoutInflater.from(parent.context)
                                    .inflate(R.layout.queue_history_header_item, parent, false)
                                HeaderViewHolder(view)
                        }
                }
        }

        /**
         * An inner class so bindData can reach the adapter's cancelBtnClick and mealBtnClick
         * callbacks.
         */
        inner class HistoryViewHolder(view: View) : RecyclerView.ViewHolder(view){


                @SuppressLint("SetTextI18n")
                fun bindData(obj: Any, showDivide: Boolean){
                        if (obj is QueueInfo){
                                // Buttons, table name and pass time start hidden on every bind
                                // because the view may be reused from another record; each status
                                // branch then shows only what applies to it.
                                val cancel = itemView.findViewById<TextView>(R.id.cancel)
                                cancel.visibility = View.GONE
                                val mealView = itemView.findViewById<TextView>(R.id.meal)
                                mealView.visibility = View.GONE
                                itemView.findViewById<TextView>(R.id.mealTableName).visibility = View.GONE
                                // The row number is the record's flag text followed by its number
                                // after numberFormat.
                                itemView.findViewById<TextView>(R.id.num).text = obj.flag + numberFormat(obj.num)
                                itemView.findViewById<TextView>(R.id.passTime).visibility = View.GONE
                                // Wait time in whole minutes; a status other than 5, 6 or 8 leaves
                                // it at 0.
                                var min = 0L
                                if (obj.status == 5){
                                        // Integer division truncates: a mealTime 930000 ms after
                                        // addTime gives 930 seconds, then 15 minutes. A mealTime
                                        // before addTime would give a negative count.
                                        min = (obj.mealTime - obj.addTime) / 1000 / 60
                                        val status = itemView.findViewById<TextView>(R.id.status)
                                        val shopConfig = ShopConfigManager.getInstance()
                                        status.text = if (shopConfig.isDaoZong()) "已消费" else "已就餐"
                                        // available == 0 is the only case that shows the cancel
                                        // button here, and the listener is set at the same time so
                                        // the tap reports this row's record.
                                        if (obj.available == 0){
                                                itemView.findViewById<TextView>(R.id.cancel).visibility = View.VISIBLE
                                                itemView.findViewById<TextView>(R.id.cancel).setOnClickListener {
                                                        cancelBtnClick(obj)
                                                }
                                        }
                                        // Checked after the available test, so a highPriority
                                        // record stays without a cancel button even when available
                                        // is 0.
                                        if (obj.highPriority == 1){
                                                itemView.findViewById<TextView>(R.id.cancel).visibility = View.GONE
                                        }
                                        // The table line needs both a meal order id and a table
                                        // name; either one null or empty hides it.
                                        if (!obj.mealOrderId.isNullOrEmpty() && !obj.mealTableName.isNullOrEmpty()){
                                                itemView.findViewById<TextView>(R.id.mealTableName).text = "收银桌台：${obj.mealTableName}"
                                                itemView.findViewById<TextView>(R.id.mealTableName).visibility = View.VISIBLE
                                        }else{
                                                itemView.findViewById<TextView>(R.id.mealTableName).visibility = View.GONE
                                        }
                                }else if (obj.status == 6){
                                        // Same minute arithmetic as status 5, measured to passTime
                                        // instead of mealTime.
                                        min = (obj.passTime - obj.addTime) / 1000 / 60
                                        itemView.findViewById<TextView>(R.id.status).text = "已过号"
                                        if (obj.available == 0){
                                                itemView.findViewById<TextView>(R.id.cancel).visibility = View.VISIBLE
                                                itemView.findViewById<TextView>(R.id.meal).visibility = View.VISIBLE
                                                itemView.findViewById<TextView>(R.id.cancel).setOnClickListener {
                                                        cancelBtnClick(obj)
                                                }
                                                itemView.findViewById<TextView>(R.id.meal).setOnClickListener {
                                                        mealBtnClick(obj)
                                                }
                                        }
                                        itemView.findViewById<TextView>(R.id.passTime).visibility = View.VISIBLE
                                        // A new formatter is built on each bind and uses the
                                        // device's default locale and time zone.
                                        val simpleDateFormat = SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
                                        itemView.findViewById<TextView>(R.id.passTime).text =
                                            "过号时间：${simpleDateFormat.format(obj.passTime)}"
                                        // For highPriority records this window overrides the
                                        // buttons shown for available == 0: past the cutoff both
                                        // are hidden, before it cancel is shown, and meal keeps
                                        // whatever visibility the earlier test gave it.
                                        if (obj.highPriority == 1){
                                                // one day plus four hours after the date returned for addTime
                                                val pastZeroTime = DateUtils.getDateTime(obj.addTime) + 86400000 + 14400000
                                                val nowTime = currentTimeMillis()
                                                // Compared against currentTimeMillis at bind time,
                                                // so a row that crosses the cutoff while on screen
                                                // only changes once it is bound again.
                                                if (nowTime > pastZeroTime ){
                                                        itemView.findViewById<TextView>(R.id.cancel).visibility = View.GONE
                                                        itemView.findViewById<TextView>(R.id.meal).visibility = View.GONE
                                                }else{
                                                        itemView.findViewById<TextView>(R.id.cancel).visibility = View.VISIBLE
                                                        itemView.findViewById<TextView>(R.id.cancel).setOnClickListener {
                                                                cancelBtnClick(obj)
                                                        }
                                                }
                                        }
                                }else if (obj.status == 8){
                                        // Measured to updateTime; ignoreQueue == 1 selects one of
                                        // the two status texts, and both buttons stay hidden
                                        // regardless of available.
                                        min = (obj.updateTime - obj.addTime) / 1000 / 60
                                        if (obj.ignoreQueue == 1){
                                                itemView.findViewById<TextView>(R.id.status).text = "已放弃"
                                        }else{
                                                itemView.findViewById<TextView>(R.id.status).text = "顾客已取消"
                                        }
                                        itemView.findViewById<TextView>(R.id.cancel).visibility = View.GONE
                                        itemView.findViewById<TextView>(R.id.meal).visibility = View.GONE
                                }
                                // A reserve order gets a fixed label and colour in place of the
                                // source styling; the later reserveOrder check keeps
                                // setSourceTextView from overwriting them.
                                if (obj.reserveOrder){
                                        itemView.findViewById<TextView>(R.id.source).visibility = View.VISIBLE
                                        itemView.findViewById<TextView>(R.id.source).text = "优先入座"
                                        itemView.findViewById<TextView>(R.id.source).setTextColor(itemView.context.resources.getColor(R.color.prior_seating_color))
                                        itemView.findViewById<TextView>(R.id.source).setBackgroundResource(R.drawable.bg_prior_seating_color)
                                }
                                // Waiting minutes are narrowed to Int only for display.
                                itemView.findViewById<TextView>(R.id.msg).text = "共等待${min.toInt()}分钟"
                                if (obj.isMember == 1){
                                        itemView.findViewById<ImageView>(R.id.memberVip).visibility = View.VISIBLE
                                }else{
                                        itemView.findViewById<ImageView>(R.id.memberVip).visibility = View.GONE
                                }
                                // Divider and count are shown or hidden together, so no lone
                                // divider appears when callTimes is 0 or negative.
                                if (obj.callTimes > 0){
                                        itemView.findViewById<View>(R.id.callTimesDivide).visibility = View.VISIBLE
                                        itemView.findViewById<TextView>(R.id.callTimes).visibility = View.VISIBLE
                                        itemView.findViewById<TextView>(R.id.callTimes).text = "叫号${obj.callTimes}次"
                                }else{
                                        itemView.findViewById<View>(R.id.callTimesDivide).visibility = View.GONE
                                        itemView.findViewById<TextView>(R.id.callTimes).visibility = View.GONE
                                }
                                if (!obj.reserveOrder){
                                        setSourceTextView(obj.source, itemView.findViewById(R.id.source), itemView.context)
                                }
                        }
                }
        }
        inner class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view)

        /**
         * Sets the footer text from the String element; a non-String element leaves the inflated
         * text unchanged.
         */
        inner class FooterViewHolder(view: View) : RecyclerView.ViewHolder(view){
                fun bindData(obj: Any){
                        if (obj is String){
                                itemView.findViewById<TextView>(R.id.footerText).text = obj
                        }
                }
        }
}
