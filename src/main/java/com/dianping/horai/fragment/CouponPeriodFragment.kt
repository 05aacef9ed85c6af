/*
 * Edits when a coupon can be claimed: either all time, or up to five periods, each with weekday
 * bits and a begin and end time. initData parses the arguments into timePeriods and tags each
 * entry with a generated string id. refreshView rebuilds one SelectTimeGroupCellView per entry on
 * each resume, and the shared onStateChangedListener writes cell edits back into the entry with
 * the matching id. submit checks every period and returns the result through finish, while cancel
 * returns only isChanged false. timePeriods holds the state, and the cell views are rebuilt from
 * it.
 */
package com.dianping.horai.fragment

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.dianping.horai.base.mapimodel.OQWPromotionItemTimePeriodItem
import com.dianping.horai.base.utils.currentTimeMillis
import com.dianping.horai.base.utils.myGson
import com.dianping.horai.base.view.HoraiToastUtil
import com.dianping.horai.common.R
import com.dianping.horai.view.SelectTimeGroupCellView
import com.dianping.horai.view.TitleSelectGroupCellView
import com.google.gson.reflect.TypeToken

class CouponPeriodFragment : HoraiSettingBaseFragment() {

    /**
     * Pairs a period with the id that is also set on its cell, so listener callbacks can find the
     * entry a cell edits.
     */
    data class PeriodItem(var id: String, var item: OQWPromotionItemTimePeriodItem)

    /**
     * True means no period restriction, and both refreshView and submit branch on it.
     */
    private var isAllTime = true

    var timePeriods: ArrayList<PeriodItem> = ArrayList()
    /**
     * One instance is shared by every cell created in refreshView and addPeriodItem.
     */
    var onStateChangedListener = object : SelectTimeGroupCellView.OnStateChangedListener {
        override fun onChange(id: String, selectedList: List<Int>, startTime: String, endTime: String) {
            // Each entry whose id matches has its weekday bits and both times replaced wholesale
            // with the cell's values.
            for (item in timePeriods) {
                if (item.id == id) {
                    item.item.weekdayBits = intArrayOf()
                    item.item.weekdayBits = selectedList.toIntArray()
                    item.item.timeBegin = startTime
                    item.item.timeEnd = endTime
                }
            }
        }

        override fun onRemove(id: String, view: View) {
            // Removing both the view and its entry keeps the five-item limit and submit in step
            // with what is shown.
            requireView().findViewById<LinearLayout>(R.id.periodLayout).removeView(view)
            timePeriods.removeAll { p -> p.id === id }
        }

    }

    override fun layout(): Int {
        return R.layout.fragment_coupon_period_layout
    }

    override fun initView() {
        requireView().findViewById<TitleSelectGroupCellView>(R.id.periodSelectView).setOnStateChangedListener(object : TitleSelectGroupCellView.OnStateChangedListener {
            override fun onItemSelect(selectedList: List<Int>) {
                // Selector index 0 means all time, and choosing it hides the period list and the
                // add button.
                isAllTime = selectedList.contains(0)
                refreshView()
            }

        })
        requireView().findViewById<TextView>(R.id.addItemView).setOnClickListener {
            // The limit is counted from timePeriods, not from the visible cells.
            if (timePeriods.size >= 5) {
                HoraiToastUtil.showLong(activity, "最多添加5个时间段")
            } else {
                addPeriodItem()
            }
        }
    }

    private fun refreshView() {
        if (isAllTime) {
            requireView().findViewById<TitleSelectGroupCellView>(R.id.periodSelectView).setSelectedIndex(0)
            requireView().findViewById<LinearLayout>(R.id.periodLayout).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.addItemView).visibility = View.GONE
        } else {
            requireView().findViewById<TitleSelectGroupCellView>(R.id.periodSelectView).setSelectedIndex(1)
            requireView().findViewById<LinearLayout>(R.id.periodLayout).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.addItemView).visibility = View.VISIBLE
            // Cells are recreated from timePeriods on every refresh, so the entries must already
            // hold every edit.
            requireView().findViewById<LinearLayout>(R.id.periodLayout).removeAllViews()
            if (timePeriods.size > 0) {
                for (item in timePeriods) {
                    val cell = SelectTimeGroupCellView(context!!)
                    cell.onStateChangedListener = onStateChangedListener
                    // The first cell (childCount 0) gets no delete button, so at least one period
                    // stays. The label is 1-based, so childCount 2 gives the label 时间段3.
                    var index = requireView().findViewById<LinearLayout>(R.id.periodLayout).childCount
                    if (index == 0) {
                        cell.hideDeleteBtn()
                    }
                    cell.setLabelText("时间段${++index}")
                    cell.id = item.id
                    // Null weekday bits are shown as all seven days set, but that default is not
                    // written back into the item here.
                    if (item.item.weekdayBits != null) {
                        cell.setDate(item.item.weekdayBits.toMutableList())
                    } else {
                        cell.setDate(arrayListOf(1, 1, 1, 1, 1, 1, 1))
                    }
                    // These display defaults are also not stored in the item, so submit still sees
                    // null times until the cell reports a change.
                    val timeBegin = item.item.timeBegin ?: "00:00"
                    val timeEnd = item.item.timeEnd ?: "23:59"
                    cell.setTime(timeBegin, timeEnd)
                    requireView().findViewById<LinearLayout>(R.id.periodLayout).addView(cell)
                }
            } else {
                // With no stored periods, one blank period is added so the list never appears
                // empty.
                addPeriodItem()
            }
        }
    }

    override fun initData() {
        // allTime defaults to 1 when the key is missing. With no arguments Bundle at all, the
        // comparison is null == 1, so isAllTime becomes false.
        isAllTime = arguments?.getInt("allTime", 1) == 1
        val jsonStr = arguments?.getString("periods")
        timePeriods.clear()
        jsonStr?.let {
            // The TypeToken keeps the List element type for Gson, and malformed JSON throws here.
            val items = myGson().fromJson<List<OQWPromotionItemTimePeriodItem>>(it, object : TypeToken<List<OQWPromotionItemTimePeriodItem>>() {}.type)
            // Ids join the load time in millis with the list index. For example, 1700000000000
            // with index 2 gives 17000000000002.
            items.forEachIndexed { index, oqwPromotionItemTimePeriodItem ->
                val id = "${currentTimeMillis()}$index"
                timePeriods.add(PeriodItem(id,oqwPromotionItemTimePeriodItem))
            }
        }
    }

    override fun initActionBar() {
        // Confirm runs submit, and cancel finishes with only isChanged false.
        addOperatorActionBar("取号时间", View.OnClickListener { submit() }, View.OnClickListener {
            finish(Bundle().apply { this.putBoolean("isChanged", false) })
        })
    }

    private fun submit() {
        val bundle = Bundle()
        bundle.putBoolean("isChanged", true)
        bundle.putInt("allTime", if (isAllTime) 1 else 0)
        // Periods are checked and serialized only when not all time. In all-time mode the result
        // carries no periods key.
        if (!isAllTime) {
            val items = ArrayList<OQWPromotionItemTimePeriodItem>()
            if (timePeriods.size == 0){
                HoraiToastUtil.showShort(activity, "请选择优惠取号日期")
                return
            }
            for (timePeriod in timePeriods) {
                // Every check returns on the first failing period after a toast, so finish is
                // reached only when all periods pass.
                timePeriod.item.weekdayBits ?: run {
                    HoraiToastUtil.showShort(activity, "请选择优惠取号日期")
                    return
                }
                // The weekday bits are summed, so an all-zero array such as [0,0,0,0,0,0,0] counts
                // as no day chosen.
                var sum = 0
                timePeriod.item.weekdayBits.forEach {
                    sum += it
                }
                if (sum == 0) {
                    HoraiToastUtil.showShort(activity, "请选择优惠取号日期")
                    return
                }
                if (timePeriod.item.timeBegin.isNullOrEmpty()) {
                    HoraiToastUtil.showShort(activity, "请选择优惠取号时间段开始时间")
                    return
                }
                if (timePeriod.item.timeEnd.isNullOrEmpty()) {
                    HoraiToastUtil.showShort(activity, "请选择优惠取号时间段结束时间")
                    return
                }

                // A 00:00 to 00:00 pair gets its own message asking for both times, and any other
                // equal pair is rejected as identical.
                if (timePeriod.item.timeEnd == timePeriod.item.timeBegin && timePeriod.item.timeEnd == "00:00") {
                    HoraiToastUtil.showShort(activity, "请选择优惠取号时间段开始时间和结束时间")
                    return
                }
                if (timePeriod.item.timeEnd == timePeriod.item.timeBegin) {
                    HoraiToastUtil.showShort(activity, "取号时间开始和结束时间不可以相同")
                    return
                }
                items.add(timePeriod.item)
            }
            bundle.putString("periods", myGson().toJson(items))
        }
        finish(bundle)
    }

    private fun addPeriodItem() {
        val cell = SelectTimeGroupCellView(context!!)
        var index = requireView().findViewById<LinearLayout>(R.id.periodLayout).childCount
        if (index == 0) {
            cell.hideDeleteBtn()
        }
        cell.setLabelText("时间段${++index}")
        cell.onStateChangedListener = onStateChangedListener
        // index was pre-incremented for the label, so index - 1 restores childCount, which matches
        // the id scheme in initData. For example, childCount 1 gives the millis followed by 1.
        val id = "${currentTimeMillis()}${index - 1}"
        cell.id = id
        // The new entry starts blank, and submit rejects it until onChange has filled in its
        // weekday bits and times.
        val periodItem = OQWPromotionItemTimePeriodItem()
        timePeriods.add(PeriodItem(id,periodItem))
        requireView().findViewById<LinearLayout>(R.id.periodLayout).addView(cell)
    }

    override fun onFragmentResume() {
        super.onFragmentResume()
        // Rebuilding on each resume keeps the cells in step with timePeriods and with isAllTime.
        refreshView()
    }
}
