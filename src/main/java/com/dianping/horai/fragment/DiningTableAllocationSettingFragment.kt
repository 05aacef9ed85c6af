/*
 * Shows three shop switches: table allocation at dining, auto ticket printing and auto table
 * selection, and sends each change to TableSelectionManager. On view creation, the flags are read
 * from ShopConfigManager's config detail and pushed into the SwitchViews; the two dependent rows
 * are visible only while the main switch is on. Each listener updates its flag, marks
 * hasDataChanged and calls saveSettingsIfNeeded, which sends all three flags together, lets one
 * request run at a time and resends when flags change meanwhile. A successful reply overwrites the
 * flags and ShopConfigManager, and onPause calls the save again for any pending change.
 */
package com.dianping.horai.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dianping.horai.base.base.HoraiBaseFragment
import com.dianping.horai.base.cloud.operate.TableSelectionManager
import com.dianping.horai.base.manager.config.ShopConfigManager
import com.dianping.horai.base.net.Result
import com.dianping.horai.base.utils.LogClick
import com.dianping.horai.base.utils.debugLog
import com.dianping.horai.base.utils.getShopIdStr
import com.dianping.horai.base.view.HoraiToastUtil
import com.dianping.horai.common.R
import com.dianping.horai.view.SwitchView
import com.dianping.horai.view.standard.StandardSettingItemContainer
import com.google.gson.internal.LinkedTreeMap

/**
 * 就餐分配桌台设置页面
 */
class DiningTableAllocationSettingFragment : HoraiBaseFragment() {

    // 就餐分配桌台开关状态
    private var isDiningAllocationOpen = false

    // 自动打印小票开关状态
    private var isAutoPrintOpen = false

    // 自动选择桌号开关状态
    private var isAutoSelectTableOpen = false

    // 标记是否有数据变化需要保存
    private var hasDataChanged = false

    // 标记是否正在保存数据
    private var isSaving = false

    override fun onBaseCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_dining_table_allocation_setting, container, false)
    }

    override fun initActionBar() {
        addCustomActionbar("就餐分配桌台设置")
    }

    /**
     * Flags must be loaded before initSwitchViews, which reads them to set switch states and row
     * visibility.
     */
    override fun onBaseViewCreated(view: View, savedInstanceState: Bundle?) {
        // 从配置中获取当前设置
        loadCurrentSettings()
        
        // 初始化开关状态
        initSwitchViews()
    }

    /**
     * 加载当前配置
     */
    private fun loadCurrentSettings() {
        // Any null along configDetail?.tableSelect leaves the matching flag false, so a shop
        // without this config starts with every switch off and both dependent rows hidden.
        val configDetail = ShopConfigManager.getInstance().getConfigDetail()
        isDiningAllocationOpen = configDetail?.tableSelect?.open ?: false
        isAutoPrintOpen = configDetail?.tableSelect?.autoPrint ?: false
        isAutoSelectTableOpen = configDetail?.tableSelect?.autoSelect ?: false
    }

    /**
     * 初始化开关按钮
     */
    private fun initSwitchViews() {
        if (isDiningAllocationOpen) {
            requireView().findViewById<StandardSettingItemContainer>(R.id.llAutoPrintTicket).visibility = View.VISIBLE
            requireView().findViewById<StandardSettingItemContainer>(R.id.llAutoSelectTable).visibility = View.VISIBLE
        } else {
            requireView().findViewById<StandardSettingItemContainer>(R.id.llAutoPrintTicket).visibility = View.GONE
            requireView().findViewById<StandardSettingItemContainer>(R.id.llAutoSelectTable).visibility = View.GONE
        }
        // 就餐分配桌台开关
        requireView().findViewById<SwitchView>(R.id.diningAllocationSwitchView).setOpened(isDiningAllocationOpen)
        // Each callback first checks its flag, so a callback that matches the current state does
        // nothing and sends no duplicate save or log.
        requireView().findViewById<SwitchView>(R.id.diningAllocationSwitchView).setOnStateChangedListener(object : SwitchView.OnStateChangedListener {
            override fun toggleToOn(view: SwitchView) {
                if (!isDiningAllocationOpen) {
                    isDiningAllocationOpen = true
                    hasDataChanged = true
                    requireView().findViewById<SwitchView>(R.id.diningAllocationSwitchView).setOpened(true)
                    // The save sends the current values of all three flags, so turning the main
                    // switch on also resends the kept auto print and auto select values.
                    saveSettingsIfNeeded()
                    showAutoPrintTicketSwitchView(true)
                    showAutoSelectTableSwitchView(true)
                    //log  就餐分配桌台开关
                    LogClick(this,"","order_b_zt24kcht",hashMapOf(Pair("poi_id",getShopIdStr()),Pair("status",1)))
                }
            }

            override fun toggleToOff(view: SwitchView) {
                if (isDiningAllocationOpen) {
                    isDiningAllocationOpen = false
                    hasDataChanged = true
                    requireView().findViewById<SwitchView>(R.id.diningAllocationSwitchView).setOpened(false)
                    saveSettingsIfNeeded()
                    // Turning the main switch off only hides the two dependent rows; their flags
                    // keep their values and are sent along with the main flag.
                    showAutoPrintTicketSwitchView(false)
                    showAutoSelectTableSwitchView(false)
                    //log  就餐分配桌台开关
                    LogClick(this,"","order_b_zt24kcht",hashMapOf(Pair("poi_id",getShopIdStr()),Pair("status",0)))
                }

            }
        })
        // 自动选号进行打印开关
        requireView().findViewById<SwitchView>(R.id.autoPrintTicketSwitchView).setOpened(isAutoPrintOpen)

        requireView().findViewById<SwitchView>(R.id.autoSelectTableSwitch).setOpened(isAutoSelectTableOpen)
        // Auto select and auto print follow the same steps as the main switch: set the flag, mark
        // the change, redraw the switch, save, then log.
        requireView().findViewById<SwitchView>(R.id.autoSelectTableSwitch).setOnStateChangedListener(object : SwitchView.OnStateChangedListener {
            override fun toggleToOn(view: SwitchView) {
                if (!isAutoSelectTableOpen) {
                    isAutoSelectTableOpen = true
                    hasDataChanged = true
                    requireView().findViewById<SwitchView>(R.id.autoSelectTableSwitch).setOpened(true)
                    saveSettingsIfNeeded()
                    //log  自动选号开关
                    LogClick(this,"","order_b_gjkcry4v",hashMapOf(Pair("poi_id",getShopIdStr()),Pair("status",1)))
                }
            }

            override fun toggleToOff(view: SwitchView) {
                if (isAutoSelectTableOpen) {
                    isAutoSelectTableOpen = false
                    hasDataChanged = true
                    requireView().findViewById<SwitchView>(R.id.autoSelectTableSwitch).setOpened(false)
                    saveSettingsIfNeeded()
                    //log  自动选号开关
                    LogClick(this,"","order_b_gjkcry4v",hashMapOf(Pair("poi_id",getShopIdStr()),Pair("status",0)))
                }

            }
        })

        // 自动打印小票开关
        requireView().findViewById<SwitchView>(R.id.autoPrintTicketSwitchView).setOnStateChangedListener(object : SwitchView.OnStateChangedListener {
            override fun toggleToOn(view: SwitchView) {
                if (!isAutoPrintOpen) {
                    isAutoPrintOpen = true
                    hasDataChanged = true
                    requireView().findViewById<SwitchView>(R.id.autoPrintTicketSwitchView).setOpened(true)
                    saveSettingsIfNeeded()
                    //log  自动选号开关
                    LogClick(this,"","order_b_gjkcry4v",hashMapOf(Pair("poi_id",getShopIdStr()),Pair("status",1)))
                }
            }

            override fun toggleToOff(view: SwitchView) {
                if (isAutoPrintOpen) {
                    isAutoPrintOpen = false
                    hasDataChanged = true
                    requireView().findViewById<SwitchView>(R.id.autoPrintTicketSwitchView).setOpened(false)
                    saveSettingsIfNeeded()
                    //log  自动选号开关
                    LogClick(this,"","order_b_gjkcry4v",hashMapOf(Pair("poi_id",getShopIdStr()),Pair("status",0)))
                }

            }
        })
    }

    /**
     * 控制自动打印小票开关显隐
     */
    private fun showAutoPrintTicketSwitchView(isShow: Boolean) {
        // This is called only from the main switch listener; it changes visibility, not the auto
        // print flag.
        requireView().findViewById<StandardSettingItemContainer>(R.id.llAutoPrintTicket).visibility = if (isShow) View.VISIBLE else View.GONE
    }

    /**
     * 控制自动选桌开关显隐
     */
    private fun showAutoSelectTableSwitchView(isShow: Boolean) {
        requireView().findViewById<StandardSettingItemContainer>(R.id.llAutoSelectTable).visibility = if (isShow) View.VISIBLE else View.GONE
    }

    /**
     * 保存开关状态
     */
    private fun saveSettingsIfNeeded() {
        // With no pending change there is nothing to send, so an onPause after a successful save
        // does nothing.
        if (!hasDataChanged) {
            return
        }

        // Only one request runs at a time. A toggle made while a save is in flight returns here,
        // and is sent once the running save succeeds.
        if (isSaving) {
            return
        }

        isSaving = true
        // The flag is cleared before sending, so any toggle during the request sets it again and
        // onSuccess detects it.
        hasDataChanged = false

        // 调用接口保存开关状态
        TableSelectionManager.updateTableSelectConfig(
            isDiningAllocationOpen,
            isAutoPrintOpen,
            isAutoSelectTableOpen,
            object : Result<Any> {
                override fun onSuccess(data: Any?) {
                    // isSaving is cleared before checking for newer changes so the recursive call
                    // is not stopped by the in-flight guard.
                    isSaving = false
                    // Example: turning the main switch on sends (true, false, false); auto print
                    // is turned on during that request; on success a second request sends (true,
                    // true, false).
                    if (hasDataChanged) {
                        // 保存期间有新的修改，继续提交最新状态
                        saveSettingsIfNeeded()
                        // Returning here skips the older reply, so the flags, cache and toast come
                        // only from the latest request's reply.
                        return
                    }
                    
                    // 读取接口返回的数据并更新本地缓存和UI
                    val configData = data as LinkedTreeMap<String, Boolean>
                    // The reply is read as a map of Booleans; a missing key turns that flag off,
                    // and these values replace the local flags that later saves send.
                    isDiningAllocationOpen = configData["open"] ?: false
                    isAutoPrintOpen = configData["autoPrint"] ?: false
                    isAutoSelectTableOpen = configData["autoSelect"] ?: false

                    debugLog("log_tag_dining_allocation", "开关保存成功，桌台开关: $isDiningAllocationOpen, 自动打印开关: $isAutoPrintOpen")
                    
                    // 更新本地缓存
                    updateLocalConfig()
                    
                    // 显示成功提示
                    val activity = getActivity()
                    // If no Activity is attached when the reply arrives, only the toast is
                    // skipped; the flags and cache are already updated.
                    if (activity != null) {
                        HoraiToastUtil.showShort(activity ,"开关 保存成功")
                    }
                }

                // hasDataChanged is set again here, so the next toggle or onPause tries the save
                // again.
                override fun onError(errorCode: Int, msg: String?) {
                    // The flags stay as the user set them, so the switches keep showing the
                    // unsaved state.
                    isSaving = false
                    hasDataChanged = true
                    debugLog("log_tag_dining_allocation", "开关保存失败, code${errorCode} msg:${msg}")

                    val errorMsg = msg ?: "开关保存失败，请重试"
                    val activity = getActivity()
                    if (activity != null) {
                        HoraiToastUtil.showShort(activity ,errorMsg)
                    }
                }
            }
        )
    }

    /**
     * 更新本地配置缓存
     */
    private fun updateLocalConfig() {
        // 更新本地配置
        ShopConfigManager.getInstance().setTableSelectionEnabled(isDiningAllocationOpen)
        // This runs only from onSuccess, so a failed save leaves ShopConfigManager unchanged.
        ShopConfigManager.getInstance().setAutoTablePrintEnabled(isAutoPrintOpen)
        ShopConfigManager.getInstance().setAutoTableSelectEnabled(isAutoSelectTableOpen)
    }

    /**
     * A pause while isSaving is true sends nothing here, because the running request's onSuccess
     * sends any pending change.
     */
    override fun onPause() {
        super.onPause()
        // 页面不可见时自动保存修改
        saveSettingsIfNeeded()
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
