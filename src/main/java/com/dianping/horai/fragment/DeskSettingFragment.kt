/*
 * Lets the user pick a desk area and toggle desks in it for one table type, then confirm or cancel
 * from the action bar. initData reads the type, min, max and period from the arguments and sets up
 * the DeskDataService mapping cache. initView fills the area list, and refreshDeskInfoList fills
 * the desks of the selected area. Each desk toggle goes straight to DeskDataService.bindTable.
 * onDestroy clears the mapping list that the service holds.
 */
package com.dianping.horai.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import com.dianping.horai.adapter.ShopDeskAreaAdapter
import com.dianping.horai.adapter.ShopDeskInfoAdapter
import com.dianping.horai.base.mapimodel.OQWShopTableInfo
import com.dianping.horai.base.utils.LogClick
import com.dianping.horai.base.utils.LogView
import com.dianping.horai.base.view.HoraiToastUtil
import com.dianping.horai.common.R
import com.dianping.horai.desk.DeskDataService
import kotlinx.android.synthetic.main.frgment_desk_setting_layout.*

class DeskSettingFragment : HoraiBaseSettingFragment() {

    // Stays empty until initView picks the first area, and refreshDeskInfoList does nothing while
    // it is empty.
    var currentAreaId = ""
    private lateinit var areaAdapter: ShopDeskAreaAdapter
    private lateinit var deskInfoAdapter: ShopDeskInfoAdapter
    // The 1 set here and below is replaced by initData before any view is built.
    var currentTableType = 1
    var tableMin: Int = 1
    var tableMax: Int = 1
    private var deskListInfo: MutableList<OQWShopTableInfo> = ArrayList()
    var periodId: Int = 0

    override fun initActionBar() {
        addOperatorActionBar("绑定桌台", View.OnClickListener {
            // The first lambda gets a message string and shows it as a toast. The second runs only
            // on success and updates the bind info before closing.
            DeskDataService.instance.updateDeskMapInfo({
                HoraiToastUtil.showShort(activity, it)
            }){
                DeskDataService.instance.updateBindTableInfo()
                LogClick(this, "c_order_b_izre1hzs", "b_order_b_w61dvkeq_mc")
                HoraiToastUtil.showShort(activity, "绑定成功")
                val bundle = Bundle()
                // Both buttons return the table type as a string under "type", so type 2 comes
                // back as "2".
                bundle.putString("type", currentTableType.toString())
                finish(bundle)
            }
        }, View.OnClickListener {
            val bundle = Bundle()
            bundle.putString("type", currentTableType.toString())
            finish(bundle)
        })
    }

    override fun layout(): Int {
        return R.layout.frgment_desk_setting_layout
    }

    override fun initView() {
        val areaList = DeskDataService.instance.getDeskAreaInfo().toList()
        if (TextUtils.isEmpty(currentAreaId) && areaList.isNotEmpty()) {
            currentAreaId = areaList[0].areaId
        }
        // When the adapter is already attached, which happens when an area click calls initView
        // again, only the selection and the desk list are updated; no new adapter is made.
        if (this::areaAdapter.isInitialized) {
            if (deskAreaList.adapter != null) {
                areaAdapter.currentAreaId = currentAreaId
                areaAdapter.notifyDataSetChanged()
                refreshDeskInfoList()
                LogView(this, "c_order_b_izre1hzs")
                return
            }
        }
        deskAreaList.layoutManager = LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false)
        areaAdapter = ShopDeskAreaAdapter(currentAreaId, areaList)
        areaAdapter.setOnItemClick(object : ShopDeskAreaAdapter.OnItemClick {
            override fun onClick(data: DeskDataService.AreaInfo) {
                // Tapping the area that is already selected does nothing.
                if (currentAreaId != data.areaId) {
                    currentAreaId = data.areaId
                    initView()
                }
            }

        })
        deskAreaList.adapter = areaAdapter
        refreshDeskInfoList()
        LogView(this, "c_order_b_izre1hzs")
    }

    private fun refreshDeskInfoList() {
        if (TextUtils.isEmpty(currentAreaId)) {
            return
        }
        deskListInfo = DeskDataService.instance.getDeskInfoByArea(currentAreaId)
        // Same reuse as in initView: an attached adapter gets the new area's desks and limits
        // instead of being replaced.
        if (this::deskInfoAdapter.isInitialized) {
            if (deskInfoList.adapter != null) {
                deskInfoAdapter.setTableType(currentTableType)
                deskInfoAdapter.setData(deskListInfo)
                deskInfoAdapter.min = tableMin
                deskInfoAdapter.max = tableMax
                return
            }
        }
        deskInfoList.layoutManager = LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false)
        deskInfoAdapter = ShopDeskInfoAdapter(currentTableType, deskListInfo, tableMin, tableMax, periodId)
        deskInfoAdapter.setOnItemClick(object : ShopDeskInfoAdapter.OnItemClick {
            override fun onClick(state: Boolean, data: OQWShopTableInfo) {
                DeskDataService.instance.bindTable(data, currentTableType, state)
            }

        })
        deskInfoList.adapter = deskInfoAdapter
    }

    override fun initData() {
        // Bundle.getInt returns 0 for a missing key, so the fallback matters only when arguments
        // is null; a missing "tableMax" still gives 0.
        currentTableType = arguments?.getInt("tableType") ?: 0
        tableMin = arguments?.getInt("tableMin") ?: 0
        tableMax = arguments?.getInt("tableMax") ?: 0
        periodId = arguments?.getInt("periodId") ?: 0
        // This cache belongs to this screen and is cleared again in onDestroy.
        DeskDataService.instance.createCacheMapInfo() //初始化桌台映射缓存
    }

    override fun onDestroy() {
        super.onDestroy()
        DeskDataService.instance.cacheMappingInfoList.clear()
    }


}
