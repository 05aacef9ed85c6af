/*
 * Shows queue table types in two tabs, common (tag 0) and activity (tag 1), in one RecyclerView
 * whose adapter is built once and then refilled through setData. initView creates the tabs and
 * loads the list for the current tableListType. It also asks DeskDataService for desk info and
 * registers this fragment for desk updates, which onStop removes again. Adapter callbacks open
 * TableTypeAddFragment to add, edit or preview a type, delete a type after a confirm dialog and a
 * server call, or toggle a type's status through commonTableTypeCheck. A tip bar lists desk tables
 * that DeskDataService reports as unbound or changed, and is redrawn on each desk update.
 */
package com.dianping.horai.fragment

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v7.widget.LinearLayoutManager
import android.content.Context
import com.dianping.dataservice.mapi.MApiRequest
import com.dianping.dataservice.mapi.ModelRequestHandler
import com.dianping.horai.adapter.TableTypeAdapter
import com.dianping.horai.base.dataservice.TableDataService
import com.dianping.horai.base.manager.authority.AuthorityLeaveManager
import com.dianping.horai.base.mapimodel.OQWResponse
import com.dianping.horai.base.model.TableTypeInfo
import com.dianping.horai.base.utils.sendNovaCodeLogI
import com.dianping.horai.base.utils.shortToast
import com.dianping.horai.base.utils.startSettingFragment
import com.dianping.horai.base.view.CommonDialog
import com.dianping.horai.common.commonTableTypeCheck
import com.dianping.horai.common.R
import com.dianping.horai.desk.DeskDataService
import com.dianping.model.SimpleMsg
import kotlinx.android.synthetic.main.fragment_table_type_list.*
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class TableTypeListFragment: HoraiBaseSettingFragment() , DeskDataService.OnDeskUpdate{

    /**
     * Index of the shown tab, matching the tab tags: 0 for common types, 1 for activity types. Its
     * value when initView runs picks the first selected tab, and it decides which list refreshList
     * loads.
     */
    var tableListType = 0

    /**
     * Created in refreshList; refreshListView checks isInitialized, so the first call builds the
     * adapter and later calls only refill it.
     */
    lateinit var adapter: TableTypeAdapter

    /**
     * Rows currently shown. refreshList points it at TableDataService's tableList or
     * customizeTableList, so later removes and filters act on whichever list it holds at that
     * moment.
     */
    var tableTypeInfoList = mutableListOf<TableTypeInfo>()

    /**
     * Result of the time_table_auth check in initData; passed to the adapter and to the edit and
     * preview screens.
     */
    private var showOperate = true

    override fun layout(): Int {
        return R.layout.fragment_table_type_list
    }

    override fun initData() {
        showOperate = AuthorityLeaveManager.getInstance().checkOperate("time_table_auth")
    }

    override fun initActionBar() {
        addActionBar("排队桌型管理")
    }

    override fun initView() {
        // Tabs are added only when the layout has none, so running initView again neither
        // duplicates the tabs nor attaches a second listener.
        if (switcherView.tabCount == 0) {
            switcherView.addTab(switcherView.newTab().setText("常用桌型").setTag(0))
            switcherView.addTab(switcherView.newTab().setText("活动桌型").setTag(1))
            // Selecting the tab before the listener is attached means this initial select triggers
            // no refresh; refreshList(true) below does the first load.
            switcherView.getTabAt(tableListType)?.select()
            switcherView.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    if (tab?.tag != null) {
                        if (tab.tag is Int) {
                            // tab.tag is Any, so this compares by equals; reselecting the current
                            // type does nothing.
                            if (tableListType != tab.tag) {
                                this@TableTypeListFragment.tableListType = tab.tag as Int
                                refreshList(false)
                            }
                        }
                    }
                }

                override fun onTabUnselected(tab: TabLayout.Tab) {

                }

                override fun onTabReselected(tab: TabLayout.Tab) {

                }
            })
        }
        refreshList(true)
        // The tip is drawn at once from whatever desk lists the service already holds;
        // onStatusUpdate and onBindInfoUpdate redraw it later.
        DeskDataService.instance.getDeskInfo()
        DeskDataService.instance.setOnDeskUpdate(this)
        refreshDeskTip()
    }

    /**
     * first is true only when called from initView. For the activity tab it forces a fresh fetch,
     * while tab switches reuse the cached customizeTableList.
     */
    private fun refreshList(first: Boolean) {

        // Builds the layout manager and adapter when none exists yet. Otherwise it hands the
        // current tableListType and tableTypeInfoList to the existing adapter and redraws.
        var refreshListView = {
            if (!this::adapter.isInitialized || tableTypeListRecycler.adapter == null) {
                tableTypeListRecycler.layoutManager = LinearLayoutManager(this@TableTypeListFragment.getFragmentActivity().get() as Context?, LinearLayoutManager.VERTICAL, false)
                adapter = TableTypeAdapter(tableTypeInfoList, tableListType,showOperate)
                adapter.setItemClickListener(object : TableTypeAdapter.OnItemClickListener {
                    override fun onClick(action: String, data: Any) {
                        // editTable and previewTable pass the same bundle, the type id plus
                        // showOperate; addTable passes no bundle.
                        if (action == "editTable") {
                            val bundle = Bundle()
                            bundle.putInt("type", (data as TableTypeInfo).type)
                            bundle.putBoolean("showOperate",showOperate)
                            this@TableTypeListFragment.getFragmentActivity().get()?.let {
                                it.startSettingFragment(TableTypeAddFragment::class.java, bundle)
                            }
                        } else if (action == "addTable") {
                            this@TableTypeListFragment.getFragmentActivity().get()?.let {
                                it.startSettingFragment(TableTypeAddFragment::class.java, null)
                            }
                        } else if (action == "deleteTable") {
                            if (data is TableTypeInfo) {
                                activity?.let {
                                    var commonDialog = CommonDialog("", "删除后该桌型不可恢复，您确定删除吗？", it)
                                    commonDialog.setCancelButton("取消") {
                                        commonDialog.dismiss()
                                    }
                                    commonDialog.setConfirmButton("确定") {
                                        // Status -1 is set before the request is sent. Both
                                        // failure paths set it to 1, not to the value it held
                                        // before.
                                        data.status = -1
                                        TableDataService.getInstance().updateCustomTable(data, object : ModelRequestHandler<OQWResponse>() {
                                            override fun onRequestFailed(req: MApiRequest<OQWResponse>?, error: SimpleMsg?) {
                                                data.status = 1
                                                activity?.let {
                                                    it.shortToast("删除失败，请重试")
                                                }
                                            }

                                            override fun onRequestFinish(req: MApiRequest<OQWResponse>?, result: OQWResponse?) {
                                                // Only statusCode 2000 counts as success. A null
                                                // result or any other code takes the failure branch,
                                                // whose toast shows errorDescription, which prints
                                                // null when result is null.
                                                if (result != null && result.statusCode == 2000) {
                                                    activity?.let {
                                                        it.shortToast("删除成功")
                                                    }
                                                    // On success the row leaves the shown list and the
                                                    // local cache through deleteCustomTable, and then
                                                    // the adapter is refilled.
                                                    tableTypeInfoList.remove(data)
                                                    TableDataService.getInstance().deleteCustomTable(data.type)
                                                    adapter.setData(tableListType, tableTypeInfoList)
                                                    adapter.notifyDataSetChanged()
                                                } else {
                                                    data.status = 1
                                                    activity?.let {
                                                        it.shortToast("删除失败，${result?.errorDescription}")
                                                    }
                                                }
                                            }
                                        })
                                        // The dialog closes as soon as the request is sent; the
                                        // toast reports the outcome later.
                                        commonDialog.dismiss()
                                    }
                                    commonDialog.show()
                                }
                            }
                        } else if (action == "previewTable") {
                            val bundle = Bundle()
                            bundle.putInt("type", (data as TableTypeInfo).type)
                            bundle.putBoolean("showOperate",showOperate)
                            this@TableTypeListFragment.getFragmentActivity().get()?.let {
                                it.startSettingFragment(TableTypeAddFragment::class.java, bundle)
                            }
                        }
                    }

                    override fun onCheck(action: String, data: TableTypeInfo, handler: (checkedStatus: Int) -> Unit) {
                        if (action == "selectTable") {

                            // status holds the value before the click: 1 gives realStatus 0
                            // (uncheck), and 0 gives 1 (check).
                            var status = data.status
                            // toggles the status between 0 and 1
                            var realStatus = Math.abs(status - 1)

                            // Writes the new status into the local table, then sends
                            // updateTableType and hands that request to addAutoAbortRequest.
                            var saveTable = {
                                data.status = realStatus
                                TableDataService.getInstance().updateTable(data)
                                var updateTableType = TableDataService.getInstance().updateTableType()
                                addAutoAbortRequest(updateTableType)
                            }

                            // This lambda and openDeskService run nothing, so only checkTable's
                            // confirm path changes the table.
                            var closeOtherService = {

                            }
                            var openDeskService = {

                            }

                            // Blocks unchecking the last enabled type. With statuses [1, 0] and
                            // the first row clicked, size is 1 and the toast shows. With [1, 1],
                            // size is 2, so it saves and calls handler(0) so the row shows its new
                            // state.
                            var checkTable=  {
                                val size =  tableTypeInfoList.filter { b -> b.status == 1 }.size
                                if (status == 1 && size <= 1) {
                                    shortToast("请至少选择一个桌型")
                                } else {
                                    saveTable()
                                    handler(realStatus)
                                }
                            }

                            // context!! requires the fragment to be attached when the check runs.
                            commonTableTypeCheck(inQueueHandler = closeOtherService, cancelHandler = openDeskService, confirmHandler = checkTable, context = context!!)

                        }
                    }

                })
                tableTypeListRecycler.adapter = adapter
            } else {
                adapter.setData(tableListType, tableTypeInfoList)
                adapter.notifyDataSetChanged()
            }
        }
        // The description text changes per tab, and only the activity tab can need a network load.
        if (tableListType == 1) {
            decTextView.text = "活动桌型为门店在所设定时间段内所使用的桌型，它仅适用于设定的取号时间段"
            if (first) {
                // The list is emptied and drawn before loading, so the previous tab's rows are not
                // shown during the fetch.
                tableTypeInfoList.clear()
                adapter.setData(tableListType, tableTypeInfoList)
                adapter.notifyDataSetChanged()
                showProgressDialog("加载中...")
                // Fetches on the IO scheduler and continues on the main thread. On success it
                // reads the service's customizeTableList, not the emitted value. On error it
                // closes the dialog, logs the message and leaves the list empty.
                TableDataService.getInstance().customizeTableInfo.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).

                        subscribe({
                            tableTypeInfoList = TableDataService.getInstance().customizeTableList
                            refreshListView()
                            dismissProgressDialog()
                        }, { e ->
                            dismissProgressDialog()
                            sendNovaCodeLogI(TableTypeListFragment::class.java, "customizeTableInfo", e.message)
                        })
            } else {
                tableTypeInfoList = TableDataService.getInstance().customizeTableList
                refreshListView()
            }
        } else {
            decTextView.text = "常用桌型为门店固定使用桌型，在所有时间段皆可用"
            // Common types come straight from the service's cached tableList, with no request.
            tableTypeInfoList = TableDataService.getInstance().tableList
            refreshListView()
        }
    }

    /**
     * Builds one tip from two DeskDataService lists: tables not mapped to a type first, then
     * tables whose people count changed.
     */
    private fun refreshDeskTip(){
        var builder = StringBuffer()
        var unMapSize = DeskDataService.instance.unMapShopDeskTableList.size
        var modifySize = DeskDataService.instance.modifyMapShopDeskTableList.size
        // each list shows at most five table names
        if(unMapSize > 0) {
            // index counts names. A 、 separator goes before every name except the first, and
            // reaching the sixth name appends an ellipsis instead and stops, so seven tables give
            // A、B、C、D、E ...
            var index = 0
            for (info in DeskDataService.instance.unMapShopDeskTableList) {
                index ++
                if(index == 6){
                    builder.append(" ...")
                    break
                } else if(index != 1){
                    builder.append("、")
                }
                builder.append(info.tableName)
            }
            // The count is unMapSize + modifySize, so 3 unmapped and 2 changed tables report 5,
            // though only the 3 unmapped names come before it.
            builder.append(" ${unMapSize + modifySize}个桌号尚未绑定桌型，请核对并进行绑定。  ")
        }
        // The changed list runs through the same five-name rule, and its sentence follows directly
        // after the unmapped part.
        if(modifySize > 0){
            var index = 0
            for (info in DeskDataService.instance.modifyMapShopDeskTableList) {
                index ++
                if(index == 6){
                    builder.append(" ... ")
                    break
                } else if(index != 1){
                    builder.append("、")
                }
                builder.append(info.tableName)
            }
            builder.append("的人数发生变化，已自动取消原有桌型的关联，请重新关联新桌型。")
        }
        // An empty builder means both lists were empty, so the bar is hidden.
        if(builder.length > 0) {
            tipBar.setMessage(builder.toString(),5)
            tipBar.show()
        } else {
            tipBar.hide()
        }
    }

    /**
     * Both desk callbacks only redraw the tip; the table type list is not reloaded.
     */
    override fun onStatusUpdate() {
        refreshDeskTip()
    }

    override fun onBindInfoUpdate() {
        refreshDeskTip()
    }

    /**
     * Removes the listener set in initView, so DeskDataService stops calling this fragment once it
     * has stopped.
     */
    override fun onStop() {
        super.onStop()
        DeskDataService.instance.removeDeskStatusUpdate(this)
    }
}
