/*
 * Renders each TableTypeInfo as a card for choosing how its waiting time is shown, writing each
 * choice straight into the bound item object. waitTimeSwitch drives the card: 0 and 2 are the
 * accurate-time and estimate-range sub-modes of system estimation, each with a preview image, and
 * 1 is manual entry through the EditText. Each click handler or text change first changes the
 * bound TableTypeInfo, then redraws the card from that field, then passes the item to
 * onDataChanged. bindData must run before any update helper, because those helpers read
 * currentTableType and do nothing while it is null.
 */
package com.dianping.horai.adapter

import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.dianping.horai.base.model.TableTypeInfo
import com.dianping.horai.common.R

/**
 * 等位时间-桌类型列表适配器
 *
 * @param tableTypeList 桌类型数据列表
 * @param onDataChanged 数据变化回调，ViewHolder中的UI操作如若涉及桌类型数据字段变化，需通知该回调
 */
class WaitTimeTableTypeAdapter(
        private val tableTypeList: List<TableTypeInfo>,
        private val onDataChanged: (TableTypeInfo) -> Unit
) : RecyclerView.Adapter<WaitTimeTableTypeAdapter.TableTypeViewHolder>() {

    /**
     * Inflates without attaching to the parent, so RecyclerView adds the card itself; the holder
     * receives the same callback that was given to the adapter.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TableTypeViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.wait_time_table_type_card, parent, false)
        return TableTypeViewHolder(view, onDataChanged)
    }

    override fun onBindViewHolder(holder: TableTypeViewHolder, position: Int) {
        // The list element itself is bound, so edits made in the holder change the caller's
        // objects; nothing here notifies the adapter of those edits.
        holder.bindData(tableTypeList[position])
    }

    override fun getItemCount(): Int = tableTypeList.size

    /**
     * One holder is reused for different items as the list scrolls, which is why bindData resets
     * the text, listeners and watcher on every bind.
     */
    inner class TableTypeViewHolder(
            itemView: View,
            val onDataChanged: (TableTypeInfo) -> Unit
    ) : RecyclerView.ViewHolder(itemView) {

        private val tvTableTypeInfo: TextView = itemView.findViewById(R.id.tvTableTypeInfo)
        private val btnSystemEstimate: Button = itemView.findViewById(R.id.btnSystemEstimate)
        private val btnManualSet: Button = itemView.findViewById(R.id.btnManualSet)
        private val layoutSystemEstimateMode: LinearLayout = itemView.findViewById(R.id.layoutSystemEstimateMode)
        private val btnAccurateTime: Button = itemView.findViewById(R.id.btnAccurateTime)
        private val btnEstimateRange: Button = itemView.findViewById(R.id.btnEstimateRange)
        private val ivPreview: ImageView = itemView.findViewById(R.id.ivPreview)
        private val dividerPreview: View = itemView.findViewById(R.id.dividerPreview)
        private val layoutManualSetTime: LinearLayout = itemView.findViewById(R.id.layoutManualSetTime)
        private val etWaitTime: EditText = itemView.findViewById(R.id.etWaitTime)

        /**
         * The item bound last; every update helper reads waitTimeSwitch from here, and null before
         * the first bind makes them all no-ops.
         */
        private var currentTableType: TableTypeInfo? = null

        /**
         * Kept so the next bind can detach the listener that captured the previously bound item.
         */
        private var waitTimeWatcher: TextWatcher? = null

        fun bindData(tableType: TableTypeInfo) {
            currentTableType = tableType

            // 设置桌型信息文案
            val info = "${tableType.flag} | ${tableType.tableName} | ${tableType.minPeople}-${tableType.maxPeople}人"
            tvTableTypeInfo.text = info

            // Both refreshes read currentTableType, so they must run after the assignment above.
            updateDisplayModeButtons()
            updateSystemEstimateModeVisibility()

            // Must come before setText: otherwise the old watcher, still tied to the previous
            // item, would receive the new text, overwrite that item's waitTimeConfig and fire
            // onDataChanged for it.
            waitTimeWatcher?.let { etWaitTime.removeTextChangedListener(it) }

            // 获取并展示当前的等待时间设置值（若有）
            if (tableType.waitTimeConfig > 0) {
                // Zero or negative values show an empty field rather than "0".
                etWaitTime.setText(tableType.waitTimeConfig.toString())
            } else {
                etWaitTime.setText("")
            }

            // 设置按钮点击事件
            btnSystemEstimate.setOnClickListener {
                // Entering estimate mode always resets to sub-mode 0, so a range choice (2) is
                // lost after switching to manual and back.
                tableType.waitTimeSwitch = 0
                updateDisplayModeButtons()
                updateSystemEstimateModeVisibility()
                onDataChanged.invoke(tableType)
            }

            btnManualSet.setOnClickListener {
                // Setting 1 hides the estimate section; waitTimeConfig keeps whatever value it
                // had.
                tableType.waitTimeSwitch = 1
                updateDisplayModeButtons()
                updateSystemEstimateModeVisibility()
                onDataChanged.invoke(tableType)
            }

            btnAccurateTime.setOnClickListener {
                // Only the sub-mode buttons and preview are redrawn; the outer buttons stay on
                // estimate because 0 and 2 both count as estimate mode.
                tableType.waitTimeSwitch = 0
                updateSystemEstimateModeButtons()
                updatePreviewImage()
                onDataChanged.invoke(tableType)
            }

            btnEstimateRange.setOnClickListener {
                tableType.waitTimeSwitch = 2
                updateSystemEstimateModeButtons()
                updatePreviewImage()
                onDataChanged.invoke(tableType)
            }

            // 设置输入框监听
            val watcher = object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    // Example: " 15 " stores 15, "abc" parses to null and stores 0, and clearing
                    // the field skips the update, so waitTimeConfig keeps its last value.
                    val input = s.toString().trim()
                    if (!TextUtils.isEmpty(input)) {
                        tableType.waitTimeConfig = input.toIntOrNull() ?: 0
                        onDataChanged.invoke(tableType)
                    }
                }
            }
            waitTimeWatcher = watcher
            // Attached after the setText above, so filling the field during a bind does not count
            // as an edit.
            etWaitTime.addTextChangedListener(watcher)
        }

        // 更新显示模式按钮状态
        private fun updateDisplayModeButtons() {
            currentTableType?.let { tableType ->
                if (isShowSystemEstimateMode()) {
                    btnSystemEstimate.setBackgroundResource(R.drawable.btn_delay_condition_selected)
                    btnManualSet.setBackgroundResource(R.drawable.btn_delay_condition_unselected)
                } else {
                    btnSystemEstimate.setBackgroundResource(R.drawable.btn_delay_condition_unselected)
                    btnManualSet.setBackgroundResource(R.drawable.btn_delay_condition_selected)
                }
            }
        }

        // 更新系统预估模式按钮状态
        private fun updateSystemEstimateModeButtons() {
            currentTableType?.let { tableType ->
                when (tableType.waitTimeSwitch) {
                    0-> {
                        btnAccurateTime.setBackgroundResource(R.drawable.btn_delay_condition_selected)
                        btnEstimateRange.setBackgroundResource(R.drawable.btn_delay_condition_unselected)
                    }
                    2-> {
                        btnAccurateTime.setBackgroundResource(R.drawable.btn_delay_condition_unselected)
                        btnEstimateRange.setBackgroundResource(R.drawable.btn_delay_condition_selected)
                    }
                }
            }
        }

        /**
         * Null-safe comparison: when no item is bound, this yields false.
         */
        private fun isShowSystemEstimateMode(): Boolean = this.currentTableType?.waitTimeSwitch == 0 ||
                this.currentTableType?.waitTimeSwitch == 2

        // 更新系统预估模式可见性及相关UI
        private fun updateSystemEstimateModeVisibility() {
            currentTableType?.let { _ ->
                if (isShowSystemEstimateMode()) {
                    layoutSystemEstimateMode.visibility = View.VISIBLE
                    ivPreview.visibility = View.VISIBLE
                    dividerPreview.visibility = View.VISIBLE
                    layoutManualSetTime.visibility = View.GONE

                    // Sub-mode buttons and preview are refreshed only when the estimate section
                    // becomes visible.
                    updateSystemEstimateModeButtons()
                    updatePreviewImage()
                } else {
                    // 手动设置模式
                    layoutSystemEstimateMode.visibility = View.GONE
                    ivPreview.visibility = View.GONE
                    dividerPreview.visibility = View.GONE
                    layoutManualSetTime.visibility = View.VISIBLE
                }
            }
        }

        // 更新预览图片
        private fun updatePreviewImage() {
            currentTableType?.let { tableType ->
                when (tableType.waitTimeSwitch) {
                    0 -> ivPreview.setImageResource(R.drawable.show_exact_time_example_pic)
                    2 -> ivPreview.setImageResource(R.drawable.show_yugu_range_example)
                }
            }
        }
    }
}
