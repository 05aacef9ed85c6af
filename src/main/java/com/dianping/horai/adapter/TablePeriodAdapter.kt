/*
 * Shows time-period templates as selectable cards in a RecyclerView, highlighting the card whose
 * templateId equals selectId. Each bind rebuilds the card's date and time rows from the template's
 * config list. A tap on the card or its radio button stores the new id, informs the listener, then
 * rebinds every row so only the chosen card stays checked.
 */
package com.dianping.horai.adapter

import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import com.dianping.horai.base.mapimodel.OQWTimePeriodTemplate
import com.dianping.horai.base.utils.DateUtils
import com.dianping.horai.common.R
import com.dianping.horai.view.LabelTextView

/**
 * With the default selectId of -1, no card starts checked unless some template's id is -1.
 */
class TablePeriodAdapter(val data: List<OQWTimePeriodTemplate>, var selectId: Int = -1) : RecyclerView.Adapter<TablePeriodAdapter.PeriodViewHolder>() {

    /**
     * Optional; when null, a tap still moves the selection.
     */
    var listener: OnItemClickListener? = null

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PeriodViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_table_period_layout,parent,false)
        return PeriodViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: PeriodViewHolder, position: Int) {
        holder.bindView(data[position])
    }

    inner class PeriodViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bindView(item: OQWTimePeriodTemplate?) {
            item?.let {
                itemView.findViewById<TextView>(R.id.nameTextView).text = item.templateName

                val periodNameView = itemView.findViewById<LabelTextView>(R.id.periodNameView)
                periodNameView.value = item.displayName
                val timeInfoLayout = itemView.findViewById<LinearLayout>(R.id.timeInfoLayout)
                // Holders are recycled, so rows added for an earlier item must be cleared or they
                // would pile up under this one.
                timeInfoLayout.removeAllViews()
                item.timePeriodConfigList?.let {
                    if (it.isNotEmpty()) {
                        for(config in it) {
                            val dateInfoTextView = LabelTextView(itemView.context)
                            dateInfoTextView.title = "适用日期"
                            // Only when both dates are empty does the row show the open-ended
                            // label instead of a begin-to-end range.
                            if (TextUtils.isEmpty(config.dateBegin) && TextUtils.isEmpty(config.dateEnd)) {
                                dateInfoTextView.value = "长期有效"
                            } else {
                                dateInfoTextView.value = "${config.dateBegin}至${config.dateEnd}"
                            }
                            timeInfoLayout.addView(dateInfoTextView)

                            val timeInfoTextView = LabelTextView(itemView.context)
                            timeInfoTextView.title = "适用时间"

                            // Each period adds one line, such as weekdays, then " | 10:00-14:00 |
                            // ", then the start label and its extTime, ending in CRLF; null
                            // periods leave the value empty.
                            val stringBuilder = StringBuilder()
                            config.periods?.let { configItems ->
                                for (item in configItems) {
                                    stringBuilder.append(DateUtils.convertWeekdayListString(item.weekdayBits?.toMutableList()))
                                    stringBuilder.append(" | ")
                                    stringBuilder.append("${item.timeBegin}-${item.timeEnd}")
                                    stringBuilder.append(" | ")
                                    stringBuilder.append("开始取号：")
                                    stringBuilder.append("${item.extTime}")
                                    stringBuilder.append("\r\n")
                                }
                            }
                            timeInfoTextView.value = stringBuilder.toString()

                            timeInfoLayout.addView(timeInfoTextView)
                        }
                    }
                }

                // Both branches set the radio state and background, since a recycled view keeps
                // whatever the last bind left.
                if (selectId == item.templateId) {
                    itemView.findViewById<RadioButton>(R.id.selectBtnView).isChecked = true
                    itemView.setBackgroundResource(R.drawable.bg_theme_border_radius5)
                } else {
                    itemView.findViewById<RadioButton>(R.id.selectBtnView).isChecked = false
                    itemView.setBackgroundResource(R.drawable.bg_gray_border_radius5)
                }

                // The id is stored before the full refresh so every rebind compares against the
                // new selection and the old card unchecks.
                val click = {
                    selectId = item.templateId
                    listener?.onSelectClick(item)
                    notifyDataSetChanged()
                }

                itemView.setOnClickListener { click() }
                itemView.findViewById<RadioButton>(R.id.selectBtnView).setOnClickListener { click() }
            }
        }
    }

    /**
     * Receives the template the user picked, after selectId is already updated.
     */
    interface OnItemClickListener {
        fun onSelectClick(item: OQWTimePeriodTemplate)
    }
}
