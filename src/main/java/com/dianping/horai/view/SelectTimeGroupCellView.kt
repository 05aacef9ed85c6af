/*
 * A row that lets the user pick a set of weekdays and a start–end time, and shows a summary of
 * each. Tapping the date cell opens a reused SelectWeekdayDialog preloaded with selectedList.
 * Tapping the time cell opens a new TimePeriodPickerDialog seeded with the current times. Each
 * confirmed choice goes through setDate or setTime, which update the shown value and the stored
 * state, and then onStateChangedListener.onChange reports id, days and times. The delete button
 * reports onRemove with this view. The initial state is every day, 00:00 to 23:59.
 */
package com.dianping.horai.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.dianping.horai.base.utils.DateUtils
import com.dianping.horai.common.R

/**
 * 选中时间组
 */
class SelectTimeGroupCellView : RelativeLayout {

    /**
     * Created lazily on the first date tap and then reused, so its confirm handler is attached
     * only once.
     */
    private var selectWeekdayDialog: SelectWeekdayDialog? = null
    /**
     * Holds seven flags by weekday index, the same index passed to DateUtils.convertWeekday: 1
     * means selected and 0 means not. All seven start as selected.
     */
    private val selectedList: ArrayList<Int> = arrayListOf(1, 1, 1, 1, 1, 1, 1)

    private var selectDateView: TitleArrowCellView? = null
    private var selectTimeView: TitleArrowCellView? = null
    private var titleView: RelativeLayout? = null
    private var labelTextView: TextView? = null
    private var delBtnView: TextView? = null

    var onStateChangedListener: OnStateChangedListener? = null

    private var showTitle = true

    /**
     * An opaque key that is echoed back in onChange and onRemove so the owner can tell rows apart.
     */
    var id: String = ""

    var startTime: String = "00:00"
    var endTime: String = "23:59"


    constructor(context: Context) : super(context) {
        initView(context, null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView(context, attrs)
    }


    private fun initView(context: Context, attrs: AttributeSet?) {
        LayoutInflater.from(context).inflate(R.layout.item_period_time_select_layout, this)

        selectDateView = findViewById(R.id.selectDateView)
        selectTimeView = findViewById(R.id.selectTimeView)
        titleView = findViewById(R.id.titleView)
        labelTextView = findViewById(R.id.labelTextView)
        delBtnView = findViewById(R.id.delBtnView)

        // Attributes are read only when the view is inflated with an AttributeSet. The
        // single-argument constructor keeps showTitle true and the layout's default titles.
        attrs?.let {
            val t = context.obtainStyledAttributes(it, R.styleable.SelectTimeGroupCellView)
            showTitle = t.getBoolean(R.styleable.SelectTimeGroupCellView_showTitle, true)
            t.getString(R.styleable.SelectTimeGroupCellView_dateTitle)?.let {
                selectDateView?.setTitle(it)
            }
            t.getString(R.styleable.SelectTimeGroupCellView_timeTitle)?.let {
                selectTimeView?.setTitle(it)
            }
            t.recycle()
        }

        selectDateView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (selectWeekdayDialog == null) {
                    selectWeekdayDialog = SelectWeekdayDialog(context)
                    selectWeekdayDialog?.setTitle("请选择日期")
                    selectWeekdayDialog?.setOperateButton { data ->
                        setDate(data)
                        // Sends the startTime and endTime fields, that is, the last times setTime
                        // accepted.
                        onStateChangedListener?.onChange(id, selectedList, startTime, endTime)
                    }
                }
                selectWeekdayDialog?.setSelected(selectedList)
                selectWeekdayDialog?.show()

            }
        })

        selectTimeView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val dialog = TimePeriodPickerDialog(context)
                dialog.setTimeChange(object : TimePeriodPickerDialog.ITimeChange {
                    override fun confirmPeriodTime(start: String, end: String) {
                        setTime(start, end)
                        // Reports the picker's start and end values exactly as they were returned.
                        onStateChangedListener?.onChange(id, selectedList, start, end)
                    }
                }, startTime, endTime)
                dialog.show()
            }
        })

        delBtnView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onStateChangedListener?.onRemove(id, this@SelectTimeGroupCellView)
            }
        })

        titleView?.visibility = if (showTitle) View.VISIBLE else View.GONE

        // A copy is passed because setDate clears selectedList before calling addAll. Passing
        // selectedList itself would empty the source and leave no days stored.
        setDate(ArrayList(selectedList))
        setTime(startTime, endTime)
    }


    /**
     * A null or empty list is ignored, so neither the shown value nor selectedList changes.
     */
    fun setDate(dateList: List<Int>?) {
        if (dateList != null && dateList.isNotEmpty()) {
            var value = ""
            // If any day is 0, the names of the days marked 1 are joined with "、". For example,
            // [1,0,1,0,0,0,0] gives the names for indexes 0 and 2, and days with empty names are
            // skipped. When no day is 0, the fixed all-days label is shown instead.
            if (dateList.contains(0)) {
                dateList.forEachIndexed { index, item ->
                    if (item == 1) {
                        val text = DateUtils.convertWeekday(index)
                        if (text.isNotEmpty()) {
                            value += text
                            value += "、"
                        }
                    }
                }
                if (value.isNotEmpty()) {
                    // Drops the trailing separator added after the last name.
                    value = value.substring(0, value.length - 1)
                }

            } else {
                value = "每天"
            }
            selectDateView?.setValue(value)

            // The given list replaces the stored flags only after the display has been updated.
            selectedList.clear()
            selectedList.addAll(dateList)

        }

    }

    fun setTime(startTime: String, endTime: String) {
        // Both times must be non-empty; otherwise neither the fields nor the cell text change.
        if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)) {
            this.startTime = startTime
            this.endTime = endTime
            // The fields are always updated, but the cell text is left as it was only when both
            // times are "00:00"; for example, "09:00" and "00:00" still show "09:00-00:00".
            if (startTime != "00:00" || endTime != "00:00") {
                selectTimeView?.setValue("$startTime-$endTime")
            }
        }
    }

    fun setLabelText(text: String) {
        labelTextView?.text = text
    }


    fun hideDeleteBtn() {
        // Hiding the button stops this row from triggering onRemove.
        delBtnView?.visibility = View.GONE
    }



    interface OnStateChangedListener {
        fun onChange(id: String, selectedList: List<Int>, startTime: String, endTime: String)

        fun onRemove(id: String, view: View)
    }
}
