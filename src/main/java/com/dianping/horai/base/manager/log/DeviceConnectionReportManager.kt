/*
 * Keeps one TVConnectReportData per device id through a connection attempt and sends each stage as
 * a metric with tags. recordConnectStart replaces the device's record and samples signal strength:
 * Wi-Fi at once, Bluetooth through an async GATT RSSI read. It then reports the start and
 * schedules a one-shot timeout check. recordConnectionActive and recordConnectComplete mark the
 * record established or communicating, and recordDisConnect clears those flags. After each
 * completion report, a self-reposting loop on the main handler flags established devices that have
 * gone quiet as disconnected. The map and the current loop runnable are shared module-level state.
 */
package com.dianping.horai.base.manager.log

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothProfile

import com.dianping.horai.base.initapplication.AppContext
import com.dianping.horai.base.model.TVConnectReportData
import com.dianping.horai.base.utils.NetworkUtils
import com.dianping.horai.base.utils.debugLog
import com.dianping.horai.base.utils.getAppId
import com.dianping.monitor.impl.MetricMonitorService
import com.meituan.android.common.sniffer.handler.MainHandler
import com.meituan.diancan.nbconnect.core.BaseDevice

import org.greenrobot.eventbus.EventBus

object DeviceConnectionReportManager {
    /**
     * Keyed by device id, which may be null. Completion looks a device up by MAC address when
     * connectType is 1 and by remote address otherwise, so the start must use the same key.
     */
    private var reportDataMap = mutableMapOf<String?, TVConnectReportData>()
    private val TAG_CONNECT_REUSE = "connect_reuse"
    private val TAG_NET_QUALITY = "net_quality"
    private val TAG_FAIL_MSG = "fail_msg"
    private val TAG_CONNECT_MODULE = "connect_module"
    private val TAG_CONNECT_RESULT = "connect_result"
    const val TAG_COST_TIME = "cost_time"
    private val KEY_REPORT = "horai_connection"
    private const val TAG_CONNECT_TYPE = "connect_type"
    const val PREF_KEY_LAST_CONNECTION_TYPE = "last_connection_type"
    const val PREF_VALUE_LAST_CONNECTION_WIFI = "wifi"


    const val PREF_VALUE_LAST_CONNECTION_BLUETOOTH = "blooth"
    const val TAG_START_TIME = "start_time"
    private const val DEBUG_TAG_CONNECTION = "log_tag_horai_connection"
    /**
     * Delay before the one-shot timeout check that follows a start.
     */
    private const val TIMEOUT_INIT_CONNECTION_MILLISECOND = 10000L
    /**
     * The loop treats an established device whose last activity is older than this as passively
     * disconnected.
     */
    private const val TIMEOUT_LOOP_CONNECTION_MONITOR_MILLISECOND = 15000L
    /**
     * Period of the monitor loop.
     */
    private const val INTERVAL_BLE_CONNECTION_DETECTION = 5000L
    /**
     * Used only to sample RSSI: once connected it requests a remote RSSI read, and either the
     * result or a disconnect closes the GATT.
     */
    private val bleGattCb: BluetoothGattCallback = object : BluetoothGattCallback() {
        override fun onConnectionStateChange(gatt: BluetoothGatt?, status: Int, newState: Int) {
            super.onConnectionStateChange(gatt, status, newState)
            debugLog(
                DEBUG_TAG_CONNECTION,
                String.format("gatt onConnectionStateChange, new state: %s", newState)
            )
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt?.readRemoteRssi()
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                gatt?.close()
            }
        }

        override fun onReadRemoteRssi(gatt: BluetoothGatt, rssi: Int, status: Int) {
            super.onReadRemoteRssi(gatt, rssi, status)
            val device = gatt.device
            val address = device.address
            var reportData =
                String.format(
                    "远端设备地址:" + address + " ,蓝牙信号信息 -> rssi值: %d, status状态: %d",
                    rssi, status
                )
            debugLog(DEBUG_TAG_CONNECTION, reportData)
            // The RSSI is stored only when a record is keyed by this address, so for Bluetooth the
            // device id must equal the address.
            reportDataMap[address]?.apply {
                connectNetQuality = rssi
            }
            gatt.close()
        }
    }

    internal fun getDeviceReportData(deviceId: String?): TVConnectReportData {
        // An unknown id gets a fresh record that is not stored, so writes to it do not reach the
        // map.
        return reportDataMap.get(deviceId) ?: TVConnectReportData()
    }

    /**
     * 记录连接有效
     *
     */
    fun recordConnectionActive(deviceId: String?, isRead: Boolean) {
        // Does nothing for devices without a record. Any call marks the connection established and
        // refreshes the activity time the loop checks; a read also marks it communicated.
        reportDataMap[deviceId]?.apply {
            this.lastActiveTimeMillis = System.currentTimeMillis()
            this.isConnectionEstablished = true
            if (isRead) {
                this.isConnectionCommunicated = true
            }
        }
    }

    fun recordDisConnect(deviceId: String?) {
        reportDataMap[deviceId]?.apply {
            this.isConnectionCommunicated = false
            this.isConnectionEstablished = false
            // Clearing this lets the next recordConnectComplete report again.
            this.hasRecordCompletion = false
        }
    }


    /**
     * 设备连接开始时间记录
     *
     * @param deviceId
     * @param type
     * @param isConnectReuse
     */
    fun recordConnectStart(
        deviceId: String?,
        type: DeviceConnectType,
        isConnectReuse: Boolean = false,
        deviceAddress: String? = null,
    ) {
        var deviceReportData = getDeviceReportData(deviceId)
        // The device's earlier state, including its completion flag, is thrown away and replaced
        // by a fresh record.
        deviceReportData = resetReportData(deviceId, deviceReportData) ?: return
        deviceReportData?.run {
            connectStartTime = System.currentTimeMillis()
            this.connectType = type.type
            connectResult = DeviceConnectResult.CONNECT_START.res
            connectReuse = if (isConnectReuse) 1 else 0
            if (type == DeviceConnectType.CONNECT_TYPE_BLUETOOTH) {
                if (!deviceAddress.isNullOrEmpty()) {
                    getBlueToothGattRssiAsync(deviceAddress)
                }
            }
            if (type == DeviceConnectType.CONNECT_TYPE_WIFI) {
                // Wi-Fi RSSI is read synchronously, while the Bluetooth value arrives later
                // through the callback, after the start report has been sent.
                connectNetQuality = NetworkUtils.getWifiRssi()
            }
            sendReport(this)
            debugLog(DEBUG_TAG_CONNECTION, "设备开始建连: ${deviceReportData}")
            monitorConnectionTimeout(deviceId)
        }

    }


    private fun getBlueToothGattRssiAsync(macAddress: String?) {
        debugLog(DEBUG_TAG_CONNECTION, "获取蓝牙信号强度, 远端mac地址: $macAddress")
        val remoteDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(macAddress)
        try {
            // autoConnect is false, so this is a direct connection attempt; the callback reads
            // RSSI once connected.
            remoteDevice.connectGatt(AppContext.application, false, bleGattCb)
        } catch (e: Exception) {
            debugLog(DEBUG_TAG_CONNECTION, "蓝牙 connect gatt error${e.message}")
        }
    }

    /**
     * 监听连接超时
     *
     * @param deviceId
     */
    private fun monitorConnectionTimeout(deviceId: String?) {
        MainHandler.instance().post(object : Runnable {
            override fun run() {
                // The record is looked up again when the check fires, so a record replaced or
                // marked active in the meantime is the one checked.
                getDeviceReportData(deviceId).let {
                    // Example: a start at t=0 with no activity reports result 4 at about t=10000
                    // with a cost of about 10000 ms.
                    if (!it.isConnectionEstablished && !it.isConnectionCommunicated) {
                        it.connectResult = DeviceConnectResult.CONNECT_TIMEOUT.res
                        it.connectCostTime = calculateConnectionCostTime(it.connectStartTime)
                        sendReport(it)
                        debugLog(DEBUG_TAG_CONNECTION, "设备建连超时: $it")
                    }
                }
            }

        }, TIMEOUT_INIT_CONNECTION_MILLISECOND)
    }

    /**
     * 计算建连耗时， 如果建连开始时间为0， 耗时为0
     *
     * @param connectionStartTime
     * @return
     */
    internal fun calculateConnectionCostTime(connectionStartTime: Long): Long {
        // Example: a start at 1000 checked at 4500 gives 3500. A reset record starts at 0 and
        // gives 0.
        return if (connectionStartTime <= 0) {
            0
        } else {
            System.currentTimeMillis() - connectionStartTime
        }

    }

    /**
     * 建连完成结果打点
     *
     * @param device
     * @param result
     */
    fun recordConnectComplete(device: BaseDevice, result: DeviceConnectResult, errorMsg: String? = null) {
        val deviceId = if (device.connectType == 1) {
            device.macAddress
        } else {
            device.remoteAddress
        }
        reportDataMap[deviceId]?.apply {
            // Only the first completion of an attempt is reported. The flag is cleared by
            // recordDisConnect, by the loop, or by a reset.
            if (hasRecordCompletion) {
                return
            }
            // This is posted on every first completion, whatever the result.
            EventBus.getDefault().post("bluetooth_connection_reconnect")
            hasRecordCompletion = true
            connectCostTime = calculateConnectionCostTime(connectStartTime)
            connectResult = result.res
            connectFailedMsg = errorMsg
            if (result == DeviceConnectResult.CONNECT_ESTABLISH) {
                isConnectionEstablished = true
            }
            if (result == DeviceConnectResult.CONNECT_SEND_MSG) {
                isConnectionCommunicated = true
            }
            sendReport(this)
            debugLog(DEBUG_TAG_CONNECTION, "建连完成打点: ${this}")
            // After a communicating or failed result, the record is replaced by a blank one with
            // start time 0, so later cost times come out as 0. An established result keeps the
            // record so the loop can watch it.
            if (result == DeviceConnectResult.CONNECT_SEND_MSG||result== DeviceConnectResult.CONNECT_FAIL) {
                resetReportData(deviceId, this)
            }
            // Each reported completion restarts the loop timer from now.
            postConnectionLoopRunnable()
        }

    }

    /**
     * 重新进入循环检测
     */
    private fun postConnectionLoopRunnable() {
        // Cancels the previous pending runnable, so a new completion does not stack a second loop.
        MainHandler.instance().remove(currentConnectionMonitorRunnable)
        currentConnectionMonitorRunnable = ConnectionMonitorRunnable()
        MainHandler.instance()
            .post(currentConnectionMonitorRunnable, INTERVAL_BLE_CONNECTION_DETECTION)

    }

    /**
     * 重置设备的打点数据
     *
     * @param deviceId
     * @param deviceData
     * @return
     */
    private fun resetReportData(deviceId: String?, deviceData: TVConnectReportData): TVConnectReportData? {
        // Builds a blank record holding only the id and a zero start time, and stores it in place
        // of the previous one.
        deviceData.let {
            val reportData = TVConnectReportData().apply {
                connectStartTime=0
                this.deviceId = deviceId
            }
            reportDataMap.put(deviceId, reportData)
        }
        return reportDataMap[deviceId]

    }

    /**
     * The last posted loop runnable, kept so it can be removed before a new one is posted.
     */
    private var currentConnectionMonitorRunnable: ConnectionMonitorRunnable? = null

    class ConnectionMonitorRunnable : Runnable {
        override fun run() {
            // Reschedules itself before checking, so once started the loop runs every 5000 ms.
            postConnectionLoopRunnable()
            var filter = reportDataMap?.toList()?.filter {
                val activeBeatTime = it.second
                // Example: established and last active at t=0, checked at t=20000, gives 20000 >
                // 15000, so the device counts as disconnected.
                activeBeatTime.isConnectionEstablished && System.currentTimeMillis() - activeBeatTime.lastActiveTimeMillis > TIMEOUT_LOOP_CONNECTION_MONITOR_MILLISECOND
            }
            if (!filter.isNullOrEmpty()) {
                for (pair in filter) {
                    var data = pair.second
                    debugLog(DEBUG_TAG_CONNECTION, "15s连接自动轮询检测， 设备号: ${pair.first}， 被动断开连接")
                    data.isConnectionEstablished = false
                    data.isConnectionCommunicated = false
                    data.hasRecordCompletion = false
                    // One disconnect event is posted per stale device.
                    EventBus.getDefault().post("bluetooth_connection_disconnect")
                }
                debugLog(DEBUG_TAG_CONNECTION, "连接自动检测结束.....")
            }

        }
    }

    internal fun sendReport(data: TVConnectReportData) {
        // A new MetricMonitorService is built for each report.
        val monitorService = MetricMonitorService(getAppId(AppContext.application.applicationContext), AppContext.application.applicationContext);
        // The only metric value is the cost time; every other field is sent as a string tag.
        monitorService.addValues(KEY_REPORT, listOf(data.connectCostTime.toFloat()))
        monitorService.addTags(TAG_CONNECT_MODULE, data.connectModule.toString())
        monitorService.addTags(TAG_CONNECT_TYPE, data.connectType.toString())
        monitorService.addTags(TAG_CONNECT_RESULT, data.connectResult.toString())
        monitorService.addTags(TAG_CONNECT_REUSE, data.connectReuse.toString())
        monitorService.addTags(TAG_FAIL_MSG, data.connectFailedMsg)
        monitorService.addTags(TAG_NET_QUALITY, data.connectNetQuality.toString())
        monitorService.send()
    }
}
