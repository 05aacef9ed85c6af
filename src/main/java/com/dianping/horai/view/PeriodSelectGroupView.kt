/*
 * A form section for choosing when something applies: either all the time or up to five custom
 * time periods, each a weekday set plus a begin and end time. A title selector flips isAllTime,
 * and refreshView then hides the period list or rebuilds one SelectTimeGroupCellView per entry in
 * timePeriods. Each cell carries the id of its PeriodItem, so the shared onStateChangedListener
 * can write the cell's edits back into the matching OQWTimePeriodConfigItem or drop it on removal.
 * The addItemView button appends both a fresh item and its cell through addPeriodItem, which keeps
 * the views and timePeriods in step.
 */
package com.dianping.horai.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.dianping.horai.base.mapimodel.OQWTimePeriodConfig
import com.dianping.horai.base.mapimodel.OQWTimePeriodConfigItem
import com.dianping.horai.base.utils.currentTimeMillis
import com.dianping.horai.base.view.HoraiToastUtil
import com.dianping.horai.common.R

class PeriodSelectGroupView : FrameLayout {

    private var listener: OnPeriodSelectListener? = null

    /**
     * Starts true, so the period list stays hidden until the selector reports a selection that
     * lacks index 0.
     */
    private var isAllTime = true
    /**
     * Holds the state being edited; the cells only show it, and views are rebuilt from this list
     * whenever refreshView runs in custom mode.
     */
    private var timePeriods = arrayListOf<PeriodItem>()

    private var periodTitleSelectView: TitleSelectGroupCellView? = null
    private var periodLayout: LinearLayout? = null
    private var addItemView: TextView? = null

    /**
     * Shared by every cell, which finds its entry by matching the id string rather than by
     * position.
     */
    private val onStateChangedListener = object : SelectTimeGroupCellView.OnStateChangedListener {

        override fun onChange(id: String, selectedList: List<Int>, startTime: String, endTime: String) {
            for (item in timePeriods) {
                if (item.id == id) {
                    item.item.weekdayBits = IntArray(0)
                    // toIntArray makes a new array, so later changes to selectedList do not reach
                    // the stored item.
                    item.item.weekdayBits = selectedList.toIntArray()
                    item.item.timeBegin = startTime
                    item.item.timeEnd = endTime
                }
            }
        }

        override fun onRemove(id: String, view: View) {
            periodLayout?.removeView(view)
            // Removes the view and its entries together, so the five-period limit and the next
            // rebuild only count cells that are still shown.
            timePeriods.removeAll { it.id === id }
        }
    }

    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context)

    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView(context)
    }

    internal fun initView(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.view_period_select_layout, this)

        periodTitleSelectView = findViewById(R.id.periodTitleSelectView)
        periodTitleSelectView?.setOnStateChangedListener(object : TitleSelectGroupCellView.OnStateChangedListener {
            override fun onItemSelect(selectedList: List<Int>) {
                // Index 0 means all time; any selection without it switches to custom periods.
                isAllTime = selectedList.contains(0)
                refreshView()
            }
        })

        periodLayout = findViewById(R.id.periodLayout)

        addItemView = findViewById(R.id.addItemView)
        addItemView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The limit counts entries in timePeriods, not child views, so removed periods
                // free their slots.
                if (timePeriods.size >= 5) {
                    HoraiToastUtil.showLong(this@PeriodSelectGroupView, "最多添加5个时间段")
                } else {
                    addPeriodItem()
                }
            }
        })
    }

    private fun refreshView() {
        if (isAllTime) {
            periodTitleSelectView?.setSelectedIndex(0)
            periodLayout?.visibility = View.GONE
            addItemView?.visibility = View.GONE
        } else {
            periodTitleSelectView?.setSelectedIndex(1)
            periodLayout?.visibility = View.VISIBLE
            addItemView?.visibility = View.VISIBLE
            // Cells are rebuilt from scratch each time, so labels are renumbered from 1 after
            // removals.
            periodLayout?.removeAllViews()

            if (timePeriods.size > 0) {
                for (item in timePeriods) {
                    val selectPeriod = SelectTimeGroupCellView(context!!)
                    selectPeriod.onStateChangedListener = onStateChangedListener

                    // childCount is read before this cell is added, so the first cell has no
                    // delete button and with two cells already present the label becomes number 3.
                    var childCount = periodLayout?.childCount ?: 0
                    if (childCount == 0) {
                        selectPeriod.hideDeleteBtn()
                    }
                    selectPeriod.setLabelText("时间段${++childCount}")
                    selectPeriod.id = item.id
                    if (item.item.weekdayBits != null) {
                        selectPeriod.setDate(item.item.weekdayBits.toMutableList())
                    } else {
                        selectPeriod.setDate(arrayListOf<Int>())
                    }
                    // A period with no time yet shows 00:00 to 00:00 instead of failing on null.
                    var timeBegin = item.item.timeBegin ?: "00:00"
                    var timeEnd = item.item.timeEnd ?: "00:00"
                    selectPeriod.setTime(timeBegin, timeEnd)
                    periodLayout?.addView(selectPeriod)
                }
            } else {
                // Custom mode with no periods starts with one empty period, so the list is never
                // blank when visible.
                addPeriodItem()
            }
        }
    }

    private fun addPeriodItem() {
        val selectPeriod = SelectTimeGroupCellView(context!!)
        var childCount = periodLayout?.childCount ?: 0
        if (childCount == 0) {
            selectPeriod.hideDeleteBtn()
        }
        selectPeriod.setLabelText("时间段${childCount + 1}")
        selectPeriod.onStateChangedListener = onStateChangedListener
        // The id joins the current millis with the child count, so millis 1000 and two existing
        // cells give "10002", which keeps ids distinct for cells added within the same
        // millisecond.
        val id = "${currentTimeMillis()}${childCount}"
        selectPeriod.id = id
        timePeriods.add(PeriodItem(id, OQWTimePeriodConfigItem()))
        periodLayout?.addView(selectPeriod)
    }

    fun setOnStateChangedListener(l: OnPeriodSelectListener?) {
        listener = l
    }

    /**
     * The id ties the entry to its cell view; item is changed in place by the cell callbacks.
     */
    data class PeriodItem(
            var id: String,
            var item: OQWTimePeriodConfigItem
    )

    interface OnPeriodSelectListener {
        fun onSelected(config: OQWTimePeriodConfig)
    }
}
