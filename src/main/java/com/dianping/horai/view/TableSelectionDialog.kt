/*
 * Lets the user pick a table for an order: it queries table status groups through
 * TableSelectionManager, turns them into Table objects with TableDataConverter for the chosen
 * status, builds table-type filter chips from the same response, and filters the grid locally by
 * the chosen type. Changing the status filter re-queries the server, while changing the type only
 * re-filters the loaded list. Confirm submits the selection, and a positive reply starts
 * TableSelectionPollingManager, whose result either reports the table and closes or opens a
 * TableUnavailableDialog offering reselection or dining directly. Polling is stopped on cancel,
 * dismiss and detach.
 */
package com.dianping.horai.view

import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.dianping.horai.adapter.TableSelectionAdapter
import com.dianping.horai.adapter.TableTypeFilterAdapter
import com.dianping.horai.adapter.TableTypeFilterItem
import com.dianping.horai.base.cloud.model.TableQueryResultModel
import com.dianping.horai.base.cloud.model.TableSelectionResultPollingModel
import com.dianping.horai.base.cloud.operate.TableSelectionManager
import com.dianping.horai.base.manager.config.ShopConfigManager
import com.dianping.horai.base.net.Result
import com.dianping.horai.base.utils.LogClick
import com.dianping.horai.base.utils.LogView
import com.dianping.horai.base.utils.debugLog
import com.dianping.horai.base.utils.isBigScreen
import com.dianping.horai.base.view.HoraiToastUtil
import com.dianping.horai.common.R
import com.dianping.horai.model.Table
import com.dianping.horai.model.TableStatus
import com.dianping.horai.utils.TableDataConverter
import com.dianping.horai.utils.TableSelectionPollingManager

/**
 * 桌台选择对话框
 */
class TableSelectionDialog(
    context: Context,
    private val orderViewId: String,
    private val peopleCount: Int? = null,
    private val queueNO: String = "",
    private val onTableSelectionSuccess: ((Table) -> Unit)? = null,
    private val onCancel: (() -> Unit)? = null,
    private val onRepastOrder: ((Table?) -> Unit)? = null
) : Dialog(context, R.style.BottomDialog) {

    /**
     * Created lazily by showProgressDialog, reused across later loads and submits, and set to null
     * on detach so the next use builds a fresh one.
     */
    private var mDialog: ProgressDialog? = null
    
    // UI组件
    private lateinit var emptyStateLayout: LinearLayout
    private lateinit var loadingOverlay: FrameLayout
    private lateinit var cancelButton: Button
    private lateinit var confirmButton: Button
    private lateinit var repastButton: Button
    private lateinit var statusAvailable: TextView
    private lateinit var statusAll: TextView
    private lateinit var tableTypeRecyclerView: RecyclerView

    
    // 数据和状态
    private var selectedStatus: TableStatus = TableStatus.AVAILABLE
    /**
     * Holds only tables matching selectedStatus, because the converter is given selectedStatus. It
     * is replaced on every successful load and emptied when a load fails.
     */
    private var allTables: List<Table> = emptyList() // 所有桌台（API数据）
    /**
     * The part of allTables whose type equals the selected type's typeName. It is what the grid
     * shows and what selectFirstItemDefault searches.
     */
    private var filteredTables: List<Table> = emptyList() // 本地筛选后的桌台
    /**
     * Set by a tap or by the default pick, and cleared on a type change or a reselect. Whether it
     * is non-null decides if confirm is enabled.
     */
    private var selectedTable: Table? = null
    /**
     * Taken from the first status group of each successful response, so it becomes null when that
     * list is empty.
     */
    private var defaultTableTypeName: String? = null

    /**
     * Replaced on each load by generateTableTypeFilterItemsAfterLoadData. While it is null,
     * applyLocalFilters compares null with each table's type, so only tables whose type is also
     * null pass.
     */
    private var selectedTableTypeItem: TableTypeFilterItem? = null


    // 接口返回的原始桌台数据
    private var originalTableData: List<TableQueryResultModel.TableStatusGroup>? = null


    /**
     * Logs the construction arguments. Views do not exist yet, because they are bound in onCreate.
     */
    init {
        debugLog("log_tag_num_operation", "创建桌台选择对话框 - 订单ID: $orderViewId, 人数: $peopleCount, 队列号: $queueNO")
    }

    /**
     * These lateinit fields are assigned in initViews and initRecyclerView. Reading them before
     * onCreate has run throws UninitializedPropertyAccessException.
     */
    private lateinit var tableRecyclerView: RecyclerView
    private lateinit var adapter: TableSelectionAdapter
    private lateinit var tableTypeAdapter: TableTypeFilterAdapter


    /**
     * The init order matters: initViews binds the views that every later init step dereferences,
     * and loadTableData runs last because its callback uses both adapters and the bottom buttons.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        debugLog("log_tag_num_operation", "桌台选择对话框onCreate开始 - 订单ID: $orderViewId")
        
        if (isBigScreen()) {
            setContentView(R.layout.dialog_table_selection_hd)
            window?.let {
                it.setGravity(Gravity.END)
                val displayMetrics = context.resources.displayMetrics
                // The width is the screen width in pixels less 300. For example, 1920 becomes
                // 1620, and the window is pinned to the end edge at full height.
                val width = displayMetrics.widthPixels / 1 - 300 // 固定大屏宽度
                it.setLayout(width, WindowManager.LayoutParams.MATCH_PARENT)
            }
            window?.setWindowAnimations(R.style.RightDialogAnimation)
        } else {
            // Small screens get a full-width bottom sheet whose height wraps its content.
            setContentView(R.layout.dialog_table_selection)
            // 设置对话框底部显示和小屏幕适配
            window?.let {
                it.setGravity(Gravity.BOTTOM)
                it.setLayout(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT
                )
            }
            window?.setWindowAnimations(R.style.BottomDialogAnimation)
        }

        initViews()
        initRecyclerView()
        initTableTypeRecyclerView()
        initFilterButtons()
        initBottomButtons()
        // The query is asynchronous, so the grid, the type chips and the default selection are
        // filled in later from its callback.
        loadTableData()

        // 曝光
        LogView(this, "null", "order_b_5g5xa59y", hashMapOf("poi_id" to ShopConfigManager.getInstance().shopIdStr))
        
        // Back or outside-touch cancellation stops any polling still in progress for this order.
        setOnCancelListener {
            debugLog("log_tag_num_operation", "桌台选择对话框被取消 - 订单ID: $orderViewId")
            TableSelectionPollingManager.stopPolling()
        }
        
        // Runs on every close, whether from the cancel button, a successful selection, direct
        // dining or cancellation, so polling is stopped however the dialog goes away.
        setOnDismissListener {
            debugLog("log_tag_num_operation", "桌台选择对话框被关闭 - 订单ID: $orderViewId")
            onCancel?.invoke()
            TableSelectionPollingManager.stopPolling()
        }
        
        debugLog("log_tag_num_operation", "桌台选择对话框onCreate完成 - 订单ID: $orderViewId")
    }
    
    // 清理资源，避免内存泄漏
    override fun onDetachedFromWindow() {
        // Stops polling again in case the window goes away without the dismiss listener firing
        // first. It also drops the progress dialog reference.
        super.onDetachedFromWindow()
        TableSelectionPollingManager.stopPolling()
        mDialog = null
    }
    
    /**
     * Must run before the other init methods, because they all use the views bound here.
     */
    private fun initViews() {
        debugLog("log_tag_num_operation", "初始化桌台选择对话框视图 - 订单ID: $orderViewId")
        
        tableRecyclerView = findViewById(R.id.tableRecyclerView)

        emptyStateLayout = findViewById(R.id.emptyStateLayout)
        loadingOverlay = findViewById(R.id.loadingOverlay)
        cancelButton = findViewById(R.id.cancelButton)
        confirmButton = findViewById(R.id.confirmButton)
        repastButton = findViewById(R.id.repastButton)
        statusAvailable = findViewById(R.id.statusAvailable)
        statusAll = findViewById(R.id.statusAll)
        tableTypeRecyclerView = findViewById(R.id.tableTypeRecyclerView)

        
        // 设置刷新数据按钮点击事件
        val refreshDataButton = findViewById<TextView>(R.id.refreshDataButton)
        // A manual refresh re-queries with the current status. Because each load rebuilds the type
        // chips, the type filter returns to the server's default type.
        refreshDataButton.setOnClickListener {
            debugLog("log_tag_num_operation", "用户点击刷新数据按钮 - 订单ID: $orderViewId")
            loadTableData()
            LogClick(this, "null", "order_b_qgp5mnsf", hashMapOf("poi_id" to ShopConfigManager.getInstance().shopIdStr))
        }
        debugLog("log_tag_num_operation",  "桌台选择对话框视图初始化完成 - 订单ID: $orderViewId")
    }

    /**
     * Any null or empty title falls back to the default loading text. isShowing here refers to
     * this table dialog, not the progress dialog, so nothing is shown while the table dialog is
     * not on screen. Any current progress dialog is dismissed before the message is reset and it
     * is shown again, and exceptions from show() are only printed.
     */
    private fun showProgressDialog(title: String?) {
        var message = title
        if (TextUtils.isEmpty(message)) {
            message = "载入中..."
        }
        if (!isShowing) {
            return
        }
        dismissProgressDialog()

        if (mDialog == null) {
            mDialog = ProgressDialog(context).apply {
                setCanceledOnTouchOutside(false)
            }
        }
        mDialog!!.setMessage(message)
        try {
            mDialog!!.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Also checks isShowing of the table dialog, not of the progress dialog. The reference is kept
     * so showProgressDialog can reuse the instance.
     */
    private fun dismissProgressDialog() {
        if (mDialog != null && isShowing) {
            try {
                mDialog!!.dismiss()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
    
    /**
     * The grid uses 3 columns on big screens and 4 otherwise. The spacing decoration is built with
     * the same span count as the layout manager so gaps are computed per column.
     */
    private fun initRecyclerView() {
        debugLog("log_tag_num_operation", "初始化桌台列表RecyclerView - 订单ID: $orderViewId")
        
        // 设置网格布局
        val spanCount = if (isBigScreen()) 3 else 4
        val gridLayoutManager = GridLayoutManager(context, spanCount)
        tableRecyclerView.layoutManager = gridLayoutManager

        // 添加基于宽度计算的网格间距
        val spacing = context.resources.getDimensionPixelSize(R.dimen.dp_9)
        val itemDecoration = PerfectGridSpacingItemDecoration(spanCount, spacing)


        tableRecyclerView.addItemDecoration(itemDecoration)


        
        // 初始化适配器
        adapter = TableSelectionAdapter { table ->
            onTableClick(table)
        }
        // A tap on a grid item goes to onTableClick, which records the selection and enables
        // confirm.
        tableRecyclerView.adapter = adapter
        debugLog("log_tag_num_operation", "桌台列表RecyclerView初始化完成 - 订单ID: $orderViewId, 网格列数: 4")
    }
    
    /**
     * Type chips use FixedGridLayoutManager with a spacing decoration whose span count follows the
     * same 3 or 4 rule as the table grid.
     */
    private fun initTableTypeRecyclerView() {
        debugLog("log_tag_num_operation", "初始化桌型筛选RecyclerView - 订单ID: $orderViewId")
        
        tableTypeRecyclerView.layoutManager = FixedGridLayoutManager(context)

        
        // The order matters: onTableTypeItemClick must rebuild filteredTables before
        // selectFirstItemDefault searches it. If the new type has no available table, the
        // selection stays cleared and confirm stays disabled.
        tableTypeAdapter = TableTypeFilterAdapter { item ->
            onTableTypeItemClick(item)
            // 桌型筛选条件改变时，清除已有选中结果并默认选中第一个
            selectedTable = null
            adapter.setSelectedTable(null)
            // 默认选中第一项
            selectFirstItemDefault()
            updateConfirmButtonState()
        }
        tableTypeRecyclerView.adapter = tableTypeAdapter

        // 添加分割线
        val tableTypeSpacing = context.resources.getDimensionPixelSize(R.dimen.dp_9)
        val spanCount = if (isBigScreen()) 3 else 4
        val tableTypeGridSpacing = PerfectGridSpacingItemDecoration(spanCount, tableTypeSpacing)
        tableTypeRecyclerView.addItemDecoration(tableTypeGridSpacing)
        


        debugLog("log_tag_num_operation", "桌型筛选RecyclerView初始化完成 - 订单ID: $orderViewId")
    }
    
    // 默认选中第一个空台
    private fun selectFirstItemDefault() {
        // Takes the first AVAILABLE table in list order. When none is found nothing changes, so
        // any earlier selection is left as it was.
        val firstAvailableTable = filteredTables.find { it.status == TableStatus.AVAILABLE }
        firstAvailableTable?.let { table ->
            selectedTable = table
            adapter.setSelectedTable(table) // 同步选中状态到适配器
            updateFilterButtonStates() // 确保状态过滤按钮状态正确
            updateConfirmButtonState() // 更新确认按钮状态
        }
    }
    
    /**
     * The status chips only change selectedStatus and trigger a reload. AVAILABLE is highlighted
     * at first because it is the field's initial value.
     */
    private fun initFilterButtons() {
        debugLog("log_tag_num_operation", "初始化筛选按钮 - 订单ID: $orderViewId")
        
        // 空台筛选点击事件
        statusAvailable.setOnClickListener {
            debugLog("log_tag_num_operation", "用户点击状态筛选-空台 - 订单ID: $orderViewId")
            setStatusFilter(TableStatus.AVAILABLE)
        }
        
        // 全部筛选点击事件
        statusAll.setOnClickListener {
            debugLog("log_tag_num_operation", "用户点击状态筛选-全部 - 订单ID: $orderViewId")
            setStatusFilter(TableStatus.ALL)
        }
        
        updateFilterButtonStates()
        debugLog("log_tag_num_operation", "筛选按钮初始化完成 - 订单ID: $orderViewId, 默认状态: ${selectedStatus.name}")
    }
    
    private fun initBottomButtons() {
        debugLog("log_tag_num_operation", "初始化底部按钮 - 订单ID: $orderViewId")
        
        // 取消按钮点击事件
        cancelButton.setOnClickListener {
            debugLog("log_tag_num_operation", "用户点击取消按钮 - 订单ID: $orderViewId")
            // Reports cancellation to the caller and then closes, which also fires the dismiss
            // listener.
            onCancel?.invoke()
            dismiss()
        }
        
        // 确认按钮点击事件
        confirmButton.setOnClickListener {
            debugLog("log_tag_num_operation", "用户点击确认按钮 - 订单ID: $orderViewId, 选中桌台: ${selectedTable?.id ?: "无"}")
            // Confirm only fires while enabled, that is, while a table is selected and no load is
            // showing.
            onConfirmButtonClick()
        }
        
        // 直接就餐按钮点击事件（左下角）
        repastButton.setOnClickListener {
            debugLog("log_tag_num_operation", "用户点击直接就餐按钮 - 订单ID: $orderViewId")
            // Closes before notifying the caller, and passes null because no table is chosen on
            // this path.
            dismiss()
            onRepastOrder?.invoke(null) // 直接就餐，传递null表示无桌台
        }
        
        // 初始状态下确认按钮禁用
        updateConfirmButtonState()
        debugLog("log_tag_num_operation", "底部按钮初始化完成 - 订单ID: $orderViewId")
    }
    
    /**
     * A status change needs a full reload, because both the converted table list and the set of
     * type chips depend on selectedStatus. The current selection is not cleared here.
     */
    private fun setStatusFilter(status: TableStatus) {
        debugLog("log_tag_num_operation", "设置状态筛选 - 订单ID: $orderViewId, 从 ${selectedStatus.name} 切换到 ${status.name}")
        selectedStatus = status
        updateFilterButtonStates()
        loadTableData() // 状态筛选变了，需要重新加载数据
    }


    
    /**
     * Only rebuilds filteredTables from the already loaded allTables; there is no network call.
     */
    private fun onTableTypeItemClick(item: TableTypeFilterItem) {
        debugLog("log_tag_num_operation", "用户点击桌型筛选 - 订单ID: $orderViewId, 选择桌型: ${item.displayName}")
        selectedTableTypeItem = item
        applyLocalFilters() // 桌型筛选是本地操作
    }
    
    /**
     * Exactly one status chip is selected, because selectedStatus holds either AVAILABLE or ALL
     * here.
     */
    private fun updateFilterButtonStates() {
        debugLog("log_tag_num_operation", "更新筛选按钮状态 - 订单ID: $orderViewId, 状态: ${selectedStatus.name}")
        
        // 更新状态过滤按钮选中状态
        statusAvailable.isSelected = selectedStatus == TableStatus.AVAILABLE
        statusAll.isSelected = selectedStatus == TableStatus.ALL
    }
    
    // 按选中的桌型在本地筛选桌台
    private fun applyLocalFilters() {
        debugLog("log_tag_num_operation", 
            "应用本地筛选 - 订单ID: $orderViewId, 原始桌台数: ${allTables.size}, 筛选条件: ${selectedTableTypeItem?.displayName ?: "无"}")
        
        // This is an exact string match on type. For example, with tables typed A, A and B and
        // chip A selected, two tables remain.
        var filteredList = allTables

        // 按桌型筛选（本地操作）
        filteredList = filteredList.filter { table -> selectedTableTypeItem?.typeName == table.type }
        
        filteredTables = filteredList
        debugLog("log_tag_num_operation", "本地筛选完成 - 订单ID: $orderViewId, 筛选后桌台数: ${filteredTables.size}")
        
        updateUI()
    }
    
    /**
     * When the list is empty, the grid is hidden without calling updateTables, so the adapter
     * keeps its previous items behind the empty state. The view event is logged each time the
     * empty state is shown.
     */
    private fun updateUI() {
        debugLog("log_tag_num_operation", "更新UI显示 - 订单ID: $orderViewId, 桌台数量: ${filteredTables.size}")
        
        if (filteredTables.isEmpty()) {
            debugLog("log_tag_num_operation", "显示空状态 - 订单ID: $orderViewId")
            tableRecyclerView.visibility = View.GONE
            emptyStateLayout.visibility = View.VISIBLE

            // 展示统计
            LogView(this, "null", "order_b_qgp5mnsf", hashMapOf("poi_id" to ShopConfigManager.getInstance().shopIdStr))
        } else {
            debugLog("log_tag_num_operation", "显示桌台列表 - 订单ID: $orderViewId, 桌台列表: ${filteredTables.map { "${it.id}(${it.type}-${it.status.name})" }}")
            tableRecyclerView.visibility = View.VISIBLE
            emptyStateLayout.visibility = View.GONE
            adapter.updateTables(filteredTables)
        }
    }
    
    /**
     * Any tapped table becomes the selection whatever its status; the adapter only redraws the
     * highlight.
     */
    private fun onTableClick(table: Table) {
        debugLog("log_tag_num_operation", "用户点击桌台 - 订单ID: $orderViewId, 桌台: ${table.id}, 桌型: ${table.type}, 状态: ${table.status.name}, 之前选中: ${selectedTable?.id ?: "无"}")
        selectedTable = table
        adapter.setSelectedTable(table)
        updateConfirmButtonState()
        debugLog("log_tag_num_operation", "桌台选中完成 - 订单ID: $orderViewId, 当前选中桌台: ${table.id}")
    }
    
    /**
     * Confirm is enabled exactly when a table is selected, and its alpha is 1.0 when enabled and
     * 0.5 when disabled.
     */
    private fun updateConfirmButtonState() {
        val hasSelection = selectedTable != null
        debugLog("log_tag_num_operation", "更新确认按钮状态 - 订单ID: $orderViewId, 是否有选中桌台: ${hasSelection}, 按钮是否可用: $hasSelection")
        
        confirmButton.isEnabled = hasSelection
        confirmButton.alpha = if (confirmButton.isEnabled) 1.0f else 0.5f
    }
    
    /**
     * With a selection, the loading dialog is shown and the submit starts. The click event carries
     * the table id as index, or the string "null" when there is no selection.
     */
    private fun onConfirmButtonClick() {
        val table = selectedTable
        if (table != null) {
            debugLog("log_tag_num_operation", "开始确认桌台选择 - 订单ID: $orderViewId, 选中桌台: ${table.id}, 桌型: ${table.type}, 状态: ${table.status.name}")
            showLoading(true)
            submitTableSelection(table)


            LogClick(this, "null", "order_b_5g5xa59y", hashMapOf("poi_id" to ShopConfigManager.getInstance().shopIdStr, "index" to table.id))
        } else {
            debugLog("log_tag_num_operation", "确认按钮点击但无选中桌台 - 订单ID: $orderViewId")
            LogClick(this, "null", "order_b_5g5xa59y", hashMapOf("poi_id" to ShopConfigManager.getInstance().shopIdStr, "index" to "null"))
        }
    }
    
    private fun submitTableSelection(table: Table) {
        debugLog("log_tag_num_operation", "开始提交桌台选择 - 订单ID: $orderViewId, 桌台: ${table.id}, 桌型: ${table.type}, 状态: ${table.status}")
        
        // 验证桌台信息
        val originaltableCode = TableDataConverter.getOriginalTableId(table)
        if (originaltableCode == null) {
            debugLog("log_tag_num_operation", "桌台信息异常，原始桌台ID为空 - 订单ID: $orderViewId, 桌台: ${table.id}")
            showLoading(false)
            showErrorMessage("桌台信息异常，请重新选择")
            return
        }
        
        debugLog("log_tag_num_operation", "桌台信息验证通过，发起网络请求 - 订单ID: $orderViewId, 桌台: ${table.id}, 原始桌台ID: $originaltableCode, 队列号: ${queueNO}")
        
        // Sends the table id and tableCode with the queue number, and sends a people count of 0
        // when none was given.
        TableSelectionManager.submitTableSelection(orderViewId, table.id, table.tableCode, queueNO, peopleCount ?: 0, object : Result<TableSelectionResultPollingModel> {
            // There are three outcomes. A true result starts polling and keeps the progress dialog
            // up, a false result shows a failure toast, and a null body is treated as immediate
            // success.
            override fun onSuccess(data: TableSelectionResultPollingModel?) {
                debugLog("log_tag_num_operation", "桌台选择网络请求成功 - 订单ID: $orderViewId, 桌台: ${table.id}, 响应数据: ${data?.let { "result=${it.result}, pollingCount=${it.pollingCount}, pollingInterval=${it.pollingInterval}" } ?: "null"}")
                // 检查返回结果
                data?.let { selectionResult ->
                    if (selectionResult.result) {
                        // 提交成功，开始轮询选择结果
                        debugLog("log_tag_num_operation", "桌台选择成功，执行成功回调 - 订单ID: $orderViewId, 桌台: ${table.id}, 轮询参数: ${selectionResult.pollingCount}次/${selectionResult.pollingInterval}ms")
                        startPollingForResult(selectionResult, table)
                    } else {
                        // 桌台选择失败，服务器返回失败结果
                        debugLog("log_tag_num_operation", "桌台选择失败，服务器返回失败结果 - 订单ID: $orderViewId, 桌台: ${table.id}")
                        showLoading(false)
                        showErrorMessage("桌台选择失败")
                    }
                } ?: run {
                    // 响应数据为空，按成功处理
                    debugLog("log_tag_num_operation", "桌台选择响应数据为空，按成功处理 - 订单ID: $orderViewId, 桌台: ${table.id}")
                    // The null-body path skips polling completely and closes at once after
                    // reporting the table.
                    showLoading(false)
                    onTableSelectionSuccess?.invoke(table)
                    dismiss()
                }
            }
            
            // Any request error turns into the unavailable-table dialog plus a toast. The toast
            // shows the server message, or a generic failure text when the message is null.
            override fun onError(errorCode: Int, msg: String?) {
                debugLog("log_tag_num_operation", "桌台选择网络请求失败 - 订单ID: $orderViewId, 桌台: ${table.id}, 错误码: $errorCode, 错误信息: $msg")

                showLoading(false)

                val errorTitleMsg = msg ?: "提交失败"
                // The table name is preferred for display, and the table id is used when the name
                // is null.
                showTableUnavailableDialog(table.name ?: table.id, msg)
                showErrorMessage(errorTitleMsg)
            }
        })
    }
    
    /**
     * 显示桌台不可选对话框
     */
    private fun showTableUnavailableDialog(displayTableName: String?, errorTitleMsg: String?) {
        // The first callback reselects by refreshing the data. The second dines directly with the
        // current selection, and does nothing when nothing is selected.
        debugLog("log_tag_num_operation", "显示桌台不可选对话框 - 订单ID: $orderViewId, 桌台: $displayTableName")
        
        TableUnavailableDialog(
            context,
            displayTableName ?: "",
            {
                debugLog("log_tag_num_operation", "桌台不可选对话框-重新选择 - 订单ID: $orderViewId, 桌台: $displayTableName")

                // Clears the selection and reloads, so that the next default pick starts from
                // fresh data.
                refreshTableDataAndClearSelection()

            },
            {
                debugLog("log_tag_num_operation", "桌台不可选对话框-直接就餐 - 订单ID: $orderViewId, 桌台: $displayTableName")
            
                // 获取当前选中的桌台
                val currentTable = selectedTable
                // selectedTable is read when the button is tapped, not when this dialog opens, so
                // it is the selection at that moment.
                if (currentTable != null) {
                    onRepastOrder?.invoke(currentTable)
                    // 关闭桌台选择对话框
                    dismiss()
                }
            }
        ).show()
    }
    
    /**
     * 刷新桌台数据并清除选中状态
     */
    private fun refreshTableDataAndClearSelection() {
        // 清除选中状态
        selectedTable = null
        // The selection is cleared before loadTableData, because selectFirstItemDefault leaves the
        // old selection when the new data has no available table.
        adapter.setSelectedTable(null)
        updateConfirmButtonState()
        // 刷新桌台数据（这会重新加载并应用当前筛选条件）
        loadTableData()
    }
    

    
    /**
     * The server is always queried without a status, and the status filter is applied afterwards
     * by TableDataConverter. The loading dialog stays up until a callback clears it.
     */
    private fun loadTableData() {
        debugLog("log_tag_num_operation", "开始加载桌台数据 - 订单ID: $orderViewId, 当前状态筛选: ${selectedStatus.name}")
        showLoading(true)
        
        debugLog("log_tag_num_operation", "桌台数据请求参数 - 订单ID: $orderViewId, 状态参数: null, 人数: $peopleCount, 队列号: $queueNO")
        
        // 调用接口获取桌台数据，状态参数不再传递
        TableSelectionManager.queryTableStatus(
            orderViewId,
            null,
            peopleCount,
            queueNO,
            object : Result<List<TableQueryResultModel.TableStatusGroup>> {
                // The order matters: the labels, the default type and allTables are set first,
                // then the type chips (which set selectedTableTypeItem), then the local filter
                // that needs that item, and finally the default table pick.
                override fun onSuccess(data: List<TableQueryResultModel.TableStatusGroup>?) {
                    showLoading(false)
                    debugLog("log_tag_num_operation", "桌台请求刷新，selectedStatus = ${selectedStatus.name}")

                    // 修改标题栏(空台 全部)
                    if (data != null && data.size > 0) {
                        // Group 0's description labels the available chip and group 1's labels the
                        // all chip. A blank or missing description keeps the current label.
                        data[0]?.statusDesc?.takeIf { !it.isEmpty() }?.let {
                            statusAvailable.text = it
                        }
                    }

                    if (data != null && data.size > 1) {
                        data[1]?.statusDesc?.takeIf { it.isNotEmpty() }?.let {
                            statusAll.text = it
                        }
                    }

                    // The raw groups are kept alongside the converted allTables.
                    originalTableData = data
                    // 更新默认选中的桌型
                    defaultTableTypeName = data?.getOrNull(0)?.defaultTableTypeName
                    // 转换原始数据为桌台列表
                    allTables = TableDataConverter.convertToTableList(data, selectedStatus)


                    // 生成桌型筛选选项（应该基于loadTableData接口数据）
                    generateTableTypeFilterItemsAfterLoadData(data)


                    // 应用本地筛选
                    applyLocalFilters()
                    // 默认选中第一项
                    selectFirstItemDefault()
                    // Runs even when no default was picked, so confirm reflects whatever selection
                    // remains after the reload.
                    updateConfirmButtonState()
                    
                    debugLog("log_tag_num_operation", "桌台数据加载完成 - 订单ID: $orderViewId, 最终显示桌台数: ${filteredTables.size}")
                }
                
                // A failure clears the loaded data and shows the empty state. The type chips and
                // the current selection are left as they were.
                override fun onError(errorCode: Int, msg: String?) {
                    debugLog("log_tag_num_operation", "桌台数据请求失败 - 订单ID: $orderViewId, 错误码: $errorCode, 错误信息: $msg")
                    showLoading(false)
                    val errorTitleMsg = msg ?: "加载桌台数据失败"
                    showErrorMessage(errorTitleMsg)
                    allTables = emptyList()
                    originalTableData = null

                    updateUI()

                }
            }
        )
    }
    
    // 基于load Table Data接口数据生成桌型筛选选项
    private fun generateTableTypeFilterItemsAfterLoadData(data: List<TableQueryResultModel.TableStatusGroup>?) {
        // With AVAILABLE, only groups whose status is 1 contribute types, while ALL takes every
        // group. mutableSetOf keeps insertion order, so types A, B, A, C found in that order give
        // the chips A, B, C.
        debugLog("log_tag_num_operation", "开始生成桌型筛选选项 - 订单ID: $orderViewId")

        val tableTypeFilterItems = mutableListOf<TableTypeFilterItem>()

        // 收集所有唯一的 tableTypeName
        val uniqueTypeNames = mutableSetOf<String>()

        data?.forEach { group ->
            // 检查当前分组的状态是否符合筛选条件
            val shouldProcessGroup = when (selectedStatus) {
                TableStatus.AVAILABLE -> group.status == 1
                TableStatus.ALL -> true
                else -> true
            }

            if (shouldProcessGroup) {
                group.tableTypes?.forEach { typeStatusItem ->
                    // 直接将 tableTypeName 加入 Set 中，自动去重
                    typeStatusItem.tableTypeName?.let {
                        uniqueTypeNames.add(it)
                    }
                }
            }
        }

        // 将去重后的 tableTypeName 集合，转换为 filter item
        uniqueTypeNames.forEach { typeName ->
            // typeName 和 displayName 都用 tableTypeName
            tableTypeFilterItems.add(TableTypeFilterItem(typeName, typeName))
        }

        debugLog("log_tag_num_operation", "桌型筛选选项生成完成 - 订单ID: $orderViewId, 桌型数量: ${tableTypeFilterItems.size}, 桌型列表: ${tableTypeFilterItems.map { it.displayName }}")

        // The default type name, or an empty string when there is none, is passed so the adapter
        // can highlight it.
        tableTypeAdapter.updateItems(tableTypeFilterItems, defaultTableTypeName ?: "")

        // 默认选中接口指定的桌型，找不到时选中第一个
        val defaultIndex = tableTypeFilterItems.indexOfFirst { it.typeName == defaultTableTypeName }.coerceAtLeast(0)
        if (tableTypeFilterItems.isNotEmpty()) {
            // 设置选中筛选条件
            selectedTableTypeItem = tableTypeFilterItems[defaultIndex]
            debugLog("log_tag_num_operation",
                "默认选中第一个桌型 - 订单ID: $orderViewId, 选中桌型: ${selectedTableTypeItem?.displayName}")
        }
    }
    
    /**
     * While loading, confirm is forced off. Afterwards it comes back only if a table is still
     * selected.
     */
    private fun showLoading(show: Boolean) {
        debugLog("log_tag_num_operation", "显示加载状态 - 订单ID: $orderViewId, 是否显示: $show")

        if (show) {
            showProgressDialog("加载中")
        } else {
            dismissProgressDialog()
        }

        // 加载时禁用确认按钮
        confirmButton.isEnabled = !show && selectedTable != null
        confirmButton.alpha = if (confirmButton.isEnabled) 1.0f else 0.5f
    }
    
    /**
     * HoraiToastUtil is used when the context is an Activity, and a plain short Toast otherwise.
     */
    private fun showErrorMessage(message: String) {
        if (context is Activity) {
            HoraiToastUtil.showShort(context as Activity, message)
        } else {
            // 降级处理
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        }
    }
    
    /**
     * 开始轮询查询桌台接口
     */
    private fun startPollingForResult(selectionResult: TableSelectionResultPollingModel, table: Table) {
        // The progress dialog shown by confirm stays up until one of the polling callbacks
        // dismisses it.
        debugLog("log_tag_num_operation", "开始轮询桌台选择结果 - 订单ID: $orderViewId, 桌台: ${table.id}, 轮询参数: ${selectionResult.pollingCount}次/${selectionResult.pollingInterval}ms")
        
        // On success the table is reported and the dialog closes. On failure the server message is
        // toasted and the unavailable-table dialog offers a reselect or direct dining.
        TableSelectionPollingManager.startPolling(
            orderViewId,
            selectionResult,
            { _ ->
                debugLog("log_tag_num_operation", "轮询完成 - 结果成功 - 订单ID: $orderViewId, 桌台: ${table.id}")
                dismissProgressDialog()
                onTableSelectionSuccess?.invoke(table)
                dismiss()
            },
            { result ->
                debugLog("log_tag_num_operation", "轮询完成 - 结果失败 - 订单ID: $orderViewId, 桌台: ${table.id}")
                dismissProgressDialog()
                // The same message also goes to the unavailable-table dialog on the next line.
                HoraiToastUtil.showShort(this, result?.msg)

                showTableUnavailableDialog(table.name ?: table.id, result?.msg)
            }
        )
    }
}
