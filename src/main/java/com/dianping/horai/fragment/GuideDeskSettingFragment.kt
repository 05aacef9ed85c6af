/*
 * First-time setup step where the user picks the active table types; it is reached from the
 * page-mode step and leads to printer connection. The table list is read from TableDataService
 * into a GuideTableTypeAdapter. Each check flips a table's status between 1 and 0 in the service
 * and sends an update request. Both the check and the next button refuse to leave no table at
 * status 1. A per-shop guide_step preference of step 3 skips this page at once.
 */
package com.dianping.horai.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dianping.horai.adapter.GuideTableTypeAdapter
import com.dianping.horai.base.base.HoraiBaseFragment
import com.dianping.horai.base.constants.CommonConstants
import com.dianping.horai.base.dataservice.TableDataService
import com.dianping.horai.base.model.TableTypeInfo
import com.dianping.horai.base.utils.LogClick
import com.dianping.horai.base.utils.LogView
import com.dianping.horai.base.utils.PreferencesUtils
import com.dianping.horai.base.utils.getShopIdSuffix
import com.dianping.horai.base.utils.shortToast
import com.dianping.horai.common.R
import kotlinx.android.synthetic.main.fragment_guide_desk_setting_layout.*
import org.greenrobot.eventbus.EventBus

class GuideDeskSettingFragment : HoraiBaseFragment() {

    /**
     * Empty until loadTableData runs, which must happen before initView hands this list to the
     * adapter.
     */
    var tableTypeInfoList: List<TableTypeInfo> = ArrayList()

    override fun onBaseCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_guide_desk_setting_layout, container, false)
    }

    override fun onBaseViewCreated(view: View, savedInstanceState: Bundle?) {
        loadTableData()
        initView()
        LogView(this, "queue_setting_guide_table")
    }

    private fun loadTableData() {
        tableTypeInfoList = TableDataService.getInstance().tableList
    }

    override fun initActionBar() {
    }

    private fun initView() {
        // 绑定下一步按钮事件
        nextStepBtn.setOnClickListener {
            LogClick(this, "queue_setting_guide_table", "queue_setting_guide_table_nextbtn")
            nextClick()
        }

        nextStepBtn.text = "下一步"

        // 初始化列表
        tableListView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        adapter = GuideTableTypeAdapter(tableTypeInfoList, context!!)
        adapter.setItemClickListener(object: GuideTableTypeAdapter.OnItemClickListener {
            // Only the selectTable action is handled. The change is made on the object the service
            // returns for that type, and handler gets the new status so the row can redraw.
            override fun onCheck(action: String, data: TableTypeInfo, handler: (Int) -> Unit) {
                if (action == "selectTable") {
                    val tableTypeInfo = TableDataService.getInstance().getTableByType(data.type)
                    if (tableTypeInfo != null) {
                        val status = tableTypeInfo.status
                        // Flips 1 to 0 and 0 to 1.
                        var newStatus = Math.abs(status - 1)

                        // 至少选择一个桌型
                        val selectedTableSize = TableDataService.getInstance().tableList.filter {
                            it.status == 1
                        }.size

                        // Blocks unchecking the last selected table: with one table at status 1,
                        // tapping it gives a count of 1 and returns without saving or calling
                        // handler.
                        if (status == 1 && selectedTableSize <= 1) {
                            activity?.shortToast("请至少选择一个桌型")
                            return
                        }

                        tableTypeInfo.status = newStatus
                        TableDataService.getInstance().updateTable(tableTypeInfo)
                        val request = TableDataService.getInstance().updateTableType()
                        addAutoAbortRequest(request)
                        handler(newStatus)
                    } else {
                        activity?.shortToast("桌型错误")
                    }
                }
            }

            override fun onClick(action: String, data: Any) {}
        })

        tableListView.adapter = adapter

        // 引导已进行到第三步时直接进入下一页，否则记录当前步骤
        val nextStep = PreferencesUtils.getInt(context, getShopIdSuffix("guide_step"), CommonConstants.GUIDE_STEP_FINISH)
        // The GUIDE_STEP_FINISH default applies when nothing is stored. Only a stored step 3 skips
        // ahead; otherwise step 2 is written so a later launch can resume here.
        if (nextStep == CommonConstants.GUIDE_STEP_3) {
            nextClick()
        } else {
            PreferencesUtils.putInt(context, getShopIdSuffix("guide_step"), CommonConstants.GUIDE_STEP_2)
        }
    }

    fun nextClick() {
        val selectedTableSize = TableDataService.getInstance().tableList.filter {
            it.status == 1
        }.size

        if (selectedTableSize < 1) {
            activity?.shortToast("请至少选择一个桌型")
        } else {
            // The calls are null-safe, so with no fragmentManager no page change happens, but the
            // event below is still posted.
            val fragmentTransaction = fragmentManager?.beginTransaction()
            fragmentTransaction?.setCustomAnimations(R.anim.layout_in, R.anim.layout_out, R.anim.pop_layout_in, R.anim.pop_layout_out)
            fragmentTransaction?.addToBackStack(null)
            fragmentTransaction?.replace(R.id.fragmentContainer, GuidePrinterConnectFragment())
            fragmentTransaction?.commit()
            EventBus.getDefault().post("show_guide_action_bar")
        }
    }

    override fun onStart() {
        super.onStart()

        // Redraws rows from current data on each start. adapter is lateinit and set in initView,
        // so reading it before the view is created would throw.
        adapter.notifyDataSetChanged()
    }

    lateinit var adapter: GuideTableTypeAdapter
}
