/*
 * Sets up the printer core and gives the rest of the app one entry point to it. Setup runs only in
 * the main process: it turns on CLog and forwards its error and info lines to the app's code-log
 * senders before PrinterManager is initialised. Each print function wraps its data in a print task
 * and calls print() at once. The device-name and state functions pass straight through to
 * PrinterManager.
 */
package com.dianping.horai.utils.printer

import android.bluetooth.BluetoothDevice
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import com.dianping.horai.mapimodel.OQWStatisticalDataResponse
import com.dianping.horai.model.PrintInfo
import com.dianping.horai.base.model.PromotionPrinterData
import com.dianping.horai.printer.IHoraiPrintCallback
import com.dianping.horai.utils.app
import com.dianping.horai.utils.sendNovaCodeLog
import com.dianping.horai.utils.sendNovaCodeLogI
import com.dianping.util.AppUtils
import com.dianping.znct.holy.printer.core.PrinterManager
import com.dianping.znct.holy.printer.core.utils.CLog

/**
 * 初始化打印服务
 */
fun initMyPrinterService(){
    // Other processes skip all setup, so in them CLog stays without a listener and PrinterManager
    // is never initialised by this function.
    if(AppUtils.isMainProcess(app())){
        CLog.enable()
        // Maps CLog levels one to one: e goes to sendNovaCodeLog and i goes to sendNovaCodeLogI.
        CLog.setCodeLogListener(object:CLog.CodeLogListener{
            override fun e(clazz: Class<*>, subTag: String, message: String) {
                sendNovaCodeLog(clazz, subTag, message)
            }

            override fun i(clazz: Class<*>, subTag: String, message: String) {
                sendNovaCodeLogI(clazz, subTag, message)
            }
        })
        PrinterManager.init(app())
    }
}
fun printQueueOrder(activity: FragmentActivity, printInfo: PrintInfo? , printCallback: IHoraiPrintCallback?){
    OrderPrintTask(activity,printInfo,printCallback).print()
}

fun printQueuePromotion(fragment: Fragment, printInfo: PromotionPrinterData?, printCallback: IHoraiPrintCallback?){
    PromotionPrintTask(fragment,printInfo,printCallback).print()
}

fun printQueueTodayData(printInfo: OQWStatisticalDataResponse?, begindate:String, enddate:String,printCallback:IHoraiPrintCallback?){
    // This task gets the application context from app(), not a screen, so the statistics print
    // needs no open activity or fragment.
    TodayDataPrintTask(app(),printInfo,begindate,enddate,printCallback).print()
}

fun converBluetoothDeviceName(bluetoothDevice: BluetoothDevice) = PrinterManager.getBluetoothDeviceName(bluetoothDevice)

fun getPrintState(): Int{
    return PrinterManager.getState()
}
