package com.dianping.horai.base.utils.printer

import android.support.v4.app.FragmentActivity
import com.dianping.horai.base.mapimodel.OQWStatisticalDataResponse
import com.dianping.horai.base.model.PrintInfo
import com.dianping.horai.base.model.PrinterMealInfo
import com.dianping.horai.base.printer.IHoraiPrintCallback
import com.dianping.horai.base.utils.app
import com.dianping.horai.base.utils.sendNovaCodeLog
import com.dianping.horai.base.utils.sendNovaCodeLogI
import com.dianping.util.AppUtils
import com.dianping.znct.holy.printer.core.PrinterManager
import com.dianping.znct.holy.printer.core.utils.CLog

/**
 * Runs only in the main process; other processes skip both CLog setup and printer init.
 */
fun initMyPrinterService() {
    if (AppUtils.isMainProcess(app())) {
        CLog.enable()
        // The listener is installed before PrinterManager.init so logs emitted during init are
        // forwarded. Info goes to sendNovaCodeLogI, errors to sendNovaCodeLog.
        CLog.setCodeLogListener(object: CLog.CodeLogListener{
            override fun i(clazz: Class<*>, subTag: String, message: String) {
                sendNovaCodeLogI(clazz, subTag, message)
            }

            override fun e(clazz: Class<*>, subTag: String, message: String) {
                sendNovaCodeLog(clazz, subTag, message)
            }

        })
        // An init failure is only printed, so the app keeps running without a ready printer.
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
    OrderPrintTask(activity, printInfo, printCallback).print()
}

fun printQueuePromotion(fragment: android.support.v4.app.Fragment, printInfo: PrinterMealInfo?, printCallback: IHoraiPrintCallback?) {
    PromotionPrintTask(fragment, printInfo, printCallback).print()
}

/**
 * Runs on the application context because there is no activity or fragment to bind to.
 */
fun printQueueTodayData(printInfo: OQWStatisticalDataResponse?, begindate: String, enddate: String, printCallback: IHoraiPrintCallback?) {
    TodayDataPrintTask(app(), printInfo, begindate, enddate, printCallback).print()
}
