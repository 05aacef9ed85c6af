/*
 * Routes the app's printing through the printer SDK. initMyPrinterService sets up the SDK's
 * logging and PrinterManager in the main process. Each top-level print function builds a task
 * object for one kind of ticket and starts it. HoraiPrinterService puts those functions, plus
 * connect, disconnect and status checks, behind IPrinterService. The service keeps the device it
 * connected itself in connectedDevice, which disconnectPrinter uses first and then clears, while
 * the status checks ask PrinterManager directly. initPrinterService is the path that leads to
 * PrinterManager.init.
 */
package com.dianping.horai.base.utils.printer

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.support.v4.app.FragmentActivity
import com.dianping.horai.base.mapimodel.OQWStatisticalDataResponse
import com.dianping.horai.base.model.PrintInfo
import com.dianping.horai.base.model.PrinterMealInfo
import com.dianping.horai.base.model.PrinterTableSelectionInfo
import com.dianping.horai.base.model.TableSelectionPrintTask
import com.dianping.horai.base.printer.IHoraiPrintCallback
import com.dianping.horai.base.printer.IHoraiPrintConnectCallback
import com.dianping.horai.base.printer.IPrinterService
import com.dianping.horai.base.utils.app
import com.dianping.horai.base.utils.sendNovaCodeLog
import com.dianping.horai.base.utils.sendNovaCodeLogI
import com.dianping.util.AppUtils
import com.dianping.znct.holy.printer.common.listener.PrintCallback
import com.dianping.znct.holy.printer.core.PrinterDevice
import com.dianping.znct.holy.printer.core.PrinterManager
import com.dianping.znct.holy.printer.core.utils.CLog

fun initMyPrinterService() {
    // Only the main process sets up logging and the SDK; other processes of the app skip all of
    // it.
    if (AppUtils.isMainProcess(app())) {
        CLog.enable()
        // SDK info logs go to sendNovaCodeLogI and error logs to sendNovaCodeLog, so both levels
        // reach the app's code log.
        CLog.setCodeLogListener(object: CLog.CodeLogListener{
            override fun i(clazz: Class<*>, subTag: String, message: String) {
                sendNovaCodeLogI(clazz, subTag, message)
            }

            override fun e(clazz: Class<*>, subTag: String, message: String) {
                sendNovaCodeLog(clazz, subTag, message)
            }

        })
        // A failing init is caught and only printed, so startup carries on instead of crashing.
        try {
            PrinterManager.init(app())
        } catch (e: Exception) {
            e.printStackTrace()

        }
    }
}

///////////////////////////////////////////////////////////////////////////
// printer task
///////////////////////////////////////////////////////////////////////////

fun printQueueOrder(activity: FragmentActivity, printInfo: PrintInfo?, printCallback: IHoraiPrintCallback?) {
    // Builds a fresh task on each call and starts it at once; the callback is handed to the task
    // and may be null.
    OrderPrintTask(activity, printInfo, printCallback).print()
}

fun printQueuePromotion(fragment: android.support.v4.app.Fragment, printInfo: PrinterMealInfo?, printCallback: IHoraiPrintCallback?) {
    PromotionPrintTask(fragment, printInfo, printCallback).print()
}

fun printQueueTodayData(printInfo: OQWStatisticalDataResponse?, begindate: String, enddate: String, printCallback: IHoraiPrintCallback?) {
    // Uses the application context rather than an activity, so this print needs no UI host.
    TodayDataPrintTask(app(), printInfo, begindate, enddate, printCallback).print()
}

/**
 * The app's printer layer (registered with HoraiInitApp.addPrintService by initHoraiApp): built-in
 * POS and Bluetooth printers through the printer SDK's PrinterManager, tickets through the print
 * tasks above.
 */
class HoraiPrinterService : IPrinterService {

    /**
     * Set only by a successful connectPrinter and cleared by disconnectPrinter; isConnectPrinter
     * does not read it.
     */
    private var connectedDevice: PrinterDevice? = null

    override fun initPrinterService() {
        initMyPrinterService()
    }

    override fun releasePrinterService() {
        PrinterManager.stopPrintService()
    }

    override fun connectPrinter(device: PrinterDevice, callback: IHoraiPrintConnectCallback?) {
        // connectedDevice changes only in onSuccess, so a failed attempt leaves any earlier device
        // in place.
        device.connect(app(), object : PrintCallback {
            override fun onSuccess(printerType: String?, result: String?) {
                connectedDevice = device
                callback?.onConnectSuccess(printerType, device.address)
            }

            override fun onFailed(printerType: String?, code: String?, errorMsg: String?) {
                callback?.onConnectFailed(printerType, device.address)
            }
        })
    }

    /**
     * Disconnects the printer connected through connectPrinter, else the connected Bluetooth
     * printer.
     */
    override fun disconnectPrinter() {
        var device = connectedDevice
        // With no remembered device, a wrapper is rebuilt from the SDK's current Bluetooth printer
        // type and device so that it can still be disconnected.
        if (device == null && PrinterManager.hasConnectedBluetoothDevice()) {
            device = PrinterDevice(PrinterManager.getBluetoothPrinterType(), getBlueToothDevice())
        }
        // Cleared before disconnecting, so a disconnect that fails still leaves no stale reference
        // behind.
        connectedDevice = null
        device?.disconnect(app(), null)
    }

    override fun isPos(): Boolean = PrinterManager.isPos()

    override fun isConnectPrinter(): Boolean = PrinterManager.hasConnectedPrinter()

    /**
     * Reports true whatever the hardware.
     */
    override fun isSupportConnectPrinter(): Boolean = true

    override fun printOrder(context: FragmentActivity, printInfo: PrintInfo?, callback: IHoraiPrintCallback?) {
        printQueueOrder(context, printInfo, callback)
    }

    override fun printTodayData(response: OQWStatisticalDataResponse?, startTimeShow: String, endTimeShow: String, callback: IHoraiPrintCallback?) {
        printQueueTodayData(response, startTimeShow, endTimeShow, callback)
    }

    override fun printPromotion(context: android.support.v4.app.Fragment, meal: PrinterMealInfo?, callback: IHoraiPrintCallback?) {
        printQueuePromotion(context, meal, callback)
    }

    override fun printTableSelection(context: Context, info: PrinterTableSelectionInfo?, callback: IHoraiPrintCallback?) {
        // Table-selection tickets build their task here directly instead of going through a
        // top-level print function.
        TableSelectionPrintTask(callback, info, context).print()
    }

    override fun getBlueToothDevice(): BluetoothDevice? = PrinterManager.getBluetoothDevice(app())
}
