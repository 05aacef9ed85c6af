/*
 * Builds an editable list of time periods, each shown as a header row followed by quantity input
 * rows: one per table type, or a single row when there are no table types. refreshView groups the
 * constructor's detail list by time period and builds these rows. The add button appends a new
 * default period, and header callbacks edit or delete periods. timePeriods keeps one PeriodItem
 * per header, in the same order as the headers in periodLayout. getNumberLimitDetail relies on
 * that order when it walks the children to turn each input row back into a NumberLimitDetailDTO.
 */
package com.dianping.horai.view

import android.content.Context
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.dianping.horai.base.mapimodel.NumberLimitDetailDTO
import com.dianping.horai.base.mapimodel.OQWTimePeriodConfigItem
import com.dianping.horai.base.model.TableTypeInfo
import com.dianping.horai.base.utils.currentTimeMillis
import com.dianping.horai.base.view.CommonDialog
import com.dianping.horai.common.R

class PeriodNumberGroupView(
    context: Context,
    val tableList: List<TableTypeInfo>,
    private val detailList: MutableList<NumberLimitDetailDTO>
) : FrameLayout(context) {

    /**
     * Holds the headers, each followed by its input cells. The groups are told apart only by the
     * header type, not by any wrapper view.
     */
    private var periodLayout: LinearLayout? = null
    /**
     * Kept parallel to the headers in periodLayout: the n-th entry belongs to the n-th
     * SelectTimeGroupCellView.
     */
    private var timePeriods: ArrayList<PeriodItem> = ArrayList()
    private var addItemView: TextView? = null
    private var isAllTime = false

    /**
     * Shared by every header. onChange writes the new weekdays and times into the matching
     * PeriodItem's config object in place, so getNumberLimitDetail later picks up the edited
     * values.
     */
    private val onStateChangedListener = object : SelectTimeGroupCellView.OnStateChangedListener {
        override fun onChange(id: String, selectedList: List<Int>, startTime: String, endTime: String) {
            timePeriods.forEach { item ->
                if (item.id == id) {
                    item.item.weekdayBits = intArrayOf()
                    item.item.weekdayBits = selectedList.toIntArray()
                    item.item.timeBegin = startTime
                    item.item.timeEnd = endTime
                }
            }
        }

        override fun onRemove(id: String, view: View) {
            // Nothing is removed unless the confirm button is pressed. Cancel only closes the
            // dialog.
            val dialog = CommonDialog("", "确认删除该时间段设置吗?", context)
            dialog.setCancelButton("取消") {
                dialog.dismiss()
            }
            dialog.setConfirmButton("确定") {
                // The index must be read before the header is removed. The cells after it, up to
                // the next header or the end of the list, are removed first.
                val index = periodLayout?.indexOfChild(view)
                index?.let {
                    val total = periodLayout?.childCount ?: 0
                    var i = 0
                    // Example: with two tables, a header at index 3 and 9 children, the loop stops
                    // at index 6 (the next header), so i is 2 and the cells at 4 and 5 are
                    // removed.
                    while (it + 1 + i < total && periodLayout?.getChildAt(it + 1 + i) !is SelectTimeGroupCellView) {
                        i++
                    }
                    periodLayout?.removeViews(it + 1, i)
                }
                periodLayout?.removeView(view)
                // Dropping the PeriodItem keeps timePeriods in step with the remaining headers.
                timePeriods.removeAll { item -> item.id === id }
                dialog.dismiss()
            }
            dialog.show()
        }
    }

    init {
        initView(context)
    }

    /**
     * Inflation and lookups must come before refreshView, which fills periodLayout.
     */
    internal fun initView(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.view_period_number_layout, this)
        periodLayout = findViewById(R.id.periodLayout)
        addItemView = findViewById(R.id.addItemView)
        addItemView?.setOnClickListener {
            addPeriodItem()
        }
        refreshView()
    }

    /**
     * When isAllTime is true, both the list and the add button are hidden and no rows are built.
     * Otherwise all rows are rebuilt from detailList.
     */
    private fun refreshView() {
        if (isAllTime) {
            periodLayout?.visibility = View.GONE
            addItemView?.visibility = View.GONE
        } else {
            periodLayout?.visibility = View.VISIBLE
            addItemView?.visibility = View.VISIBLE
            periodLayout?.removeAllViews()
            // mutableMapOf keeps insertion order, so groups appear in the order their first DTO
            // appears in detailList.
            val map: MutableMap<Int, ArrayList<NumberLimitDetailDTO>> = mutableMapOf()
            detailList.forEach { dto ->
                val integer = dto.timePeriod?.toJson()?.hashCode() ?: 0
                map.getOrPut(integer) { arrayListOf() }
                    .add(dto)
            }
            timePeriods.clear()
            if (map.values.isNotEmpty()) {
                map.values.forEachIndexed { i, list ->
                    if (list.isNotEmpty()) {
                        // Appending the group index keeps ids distinct among headers built in this
                        // pass.
                        var id = "${currentTimeMillis()}$i"
                        // The group's first DTO supplies the period shown in the header. A null
                        // period falls back to a new default config.
                        val timePeriod = list[0].timePeriod ?: OQWTimePeriodConfigItem()
                        timePeriods.add(PeriodItem(id, timePeriod))
                        val periodHeaderView = SelectTimeGroupCellView(context!!)
                        periodHeaderView.onStateChangedListener = onStateChangedListener
                        periodHeaderView.setLabelText("时间段${i + 1}")
                        periodHeaderView.id = id
                        if (timePeriod.weekdayBits != null) {
                            periodHeaderView.setDate(timePeriod.weekdayBits.toMutableList())
                        } else {
                            periodHeaderView.setDate(ArrayList())
                        }
                        val timeBegin = timePeriod.timeBegin ?: "00:00"
                        val timeEnd = timePeriod.timeEnd ?: "23:59"
                        periodHeaderView.setTime(timeBegin, timeEnd)

                        periodLayout?.addView(periodHeaderView)

                        if (tableList.isNotEmpty()) {
                            tableList.forEach { table ->
                                val dto = list.firstOrNull { it.tableType == table.type }
                                if (dto != null) {
                                    val stockCellView = TitleRightEditCellView(context!!)
                                    // Example: DTO type 1 and table type 2 give item id 1002.
                                    stockCellView.itemId = dto.type * 1000L + table.type
                                    stockCellView.setTitle(table.tableName)
                                    stockCellView.setMaxLength(3)
                                    stockCellView.setInputHint("请输入数量")
                                    stockCellView.setUnit("单")
                                    stockCellView.setInputType(InputType.TYPE_CLASS_NUMBER)
                                    stockCellView.setValue(dto.stock.toString())
                                    periodLayout?.addView(stockCellView)
                                }
                            }
                        } else {
                            // With no table types, only the group's first DTO gets a row. Its item
                            // id carries table type 0.
                            val dto = list[0]
                            val stockCellView = TitleRightEditCellView(context!!)
                            stockCellView.itemId = dto.type * 1000L
                            stockCellView.setTitle("取号数量")
                            stockCellView.setMaxLength(3)
                            stockCellView.setInputHint("请输入数量")
                            stockCellView.setUnit("单")
                            stockCellView.setInputType(InputType.TYPE_CLASS_NUMBER)
                            stockCellView.setValue(dto.stock.toString())
                            periodLayout?.addView(stockCellView)
                        }
                    }
                }
            }
        }
    }

    private fun addPeriodItem() {
        val periodHeaderView = SelectTimeGroupCellView(context!!)
        val count = periodLayout?.childCount ?: 0
        // Each group has one header plus one cell per table (at least one cell). Example: two
        // tables and 6 existing children give 6 / 3 + 1 = 3, so the label is "时间段3".
        periodHeaderView.setLabelText("时间段${count / ((if(tableList.isEmpty()) 1 else tableList.size) + 1) + 1}")
        periodHeaderView.onStateChangedListener = onStateChangedListener
        // Using the child count as the suffix makes this id differ from others added at the same
        // millisecond.
        val id = "${currentTimeMillis()}$count"
        periodHeaderView.id = id

        // A new period selects all seven weekdays over the whole day.
        val weekdays = intArrayOf(1, 1, 1, 1, 1, 1, 1)
        val item = OQWTimePeriodConfigItem(weekdays, "00:00", "23:59")
        timePeriods.add(PeriodItem(id, item))
        periodLayout?.addView(periodHeaderView)
        if(tableList.isNotEmpty()) {
            tableList.forEach { item ->
                val stockCellView = TitleRightEditCellView(context!!)
                // New rows always encode type 3. Example: table type 5 gives 3005.
                stockCellView.itemId = 3000L + item.type
                stockCellView.setTitle(item.tableName)
                stockCellView.setMaxLength(3)
                stockCellView.setInputHint("请输入数量")
                stockCellView.setUnit("单")
                stockCellView.setInputType(InputType.TYPE_CLASS_NUMBER)
                stockCellView.setValue("0")
                periodLayout?.addView(stockCellView)
            }
        } else {
            val stockCellView = TitleRightEditCellView(context!!)
            stockCellView.itemId = 3000
            stockCellView.setTitle("取号数量")
            stockCellView.setMaxLength(3)
            stockCellView.setInputHint("请输入数量")
            stockCellView.setUnit("单")
            stockCellView.setInputType(InputType.TYPE_CLASS_NUMBER)
            stockCellView.setValue("0")
            periodLayout?.addView(stockCellView)
        }
    }

    // Each edit cell's item id encodes type * 1000 + table type.
    fun getNumberLimitDetail(): Array<NumberLimitDetailDTO> {
        // The list passed to the constructor is emptied and refilled here, so the caller's list
        // holds the same result as the returned array.
        detailList.clear()
        val count = periodLayout?.childCount ?: 0
        var currentIndex = 0
        var timePeroidIndex = -1
        var timePeriod: PeriodItem? = null
        while (currentIndex >= 0 && currentIndex < count && timePeroidIndex < timePeriods.size) {
            val view: View? = periodLayout?.getChildAt(currentIndex)
            // Each header advances to the next PeriodItem. Cells that follow it take that period's
            // config object, not a copy of it.
            if (view is SelectTimeGroupCellView) {
                timePeroidIndex++
                timePeriod = timePeriods[timePeroidIndex]
            } else if (view is TitleRightEditCellView) {
                val numberLimitDetailDTO = NumberLimitDetailDTO()
                // Example: 5002 gives type 5, which is outside 1..3 and becomes 3. An id below
                // 1000, such as 7, also gives type 3. In both cases the table type is id % 1000.
                if (view.itemId >= 1000) {
                    numberLimitDetailDTO.type = (view.itemId / 1000).toInt()
                    if (numberLimitDetailDTO.type > 3 || numberLimitDetailDTO.type <= 0) {
                        numberLimitDetailDTO.type = 3
                    }
                } else {
                    numberLimitDetailDTO.type = 3
                }
                numberLimitDetailDTO.tableType = (view.itemId % 1000).toInt()
                numberLimitDetailDTO.timePeriod = timePeriod?.item
                val value = view.getValue()
                // An empty field counts as 0. The input is limited to three digits of number input
                // before it is parsed.
                numberLimitDetailDTO.stock = if(value.isEmpty()) 0 else value.toInt()
                detailList.add(numberLimitDetailDTO)
            }
            currentIndex++
        }
        return detailList.toTypedArray()
    }

    /**
     * id matches the id set on the header view. Callbacks use it to find the period they belong
     * to.
     */
    data class PeriodItem(var id:String, var item: OQWTimePeriodConfigItem)
}
