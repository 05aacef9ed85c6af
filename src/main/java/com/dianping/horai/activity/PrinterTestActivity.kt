/*
 * Prints a fixed sample queue ticket each time the button is tapped. It writes a test shop name
 * into the shared ShopConfigManager, fills a QueueInfo with set values, and passes it to the app's
 * printer service. The callback sets the shop name back to empty when the print succeeds or fails.
 */
package com.dianping.horai.activity

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.Button
import com.dianping.horai.R
import com.dianping.horai.base.HoraiInitApp
import com.dianping.horai.base.manager.config.ShopConfigManager
import com.dianping.horai.base.model.PrintInfo
import com.dianping.horai.base.model.QueueInfo
import com.dianping.horai.base.printer.HoraiPrinterException
import com.dianping.horai.base.printer.IHoraiPrintCallback
import com.dianping.horai.base.utils.currentTimeMillis

class PrinterTestActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_printer_test_layout)
        findViewById<Button>(R.id.printText).setOnClickListener {
            val queueInfo = QueueInfo()
            // The shop name is global state that the print can read. It is set before the print
            // and is reset only in the success and failure callbacks.
            ShopConfigManager.getInstance().shopName = "测试"
            // Each tap stamps the current time, so repeated test prints differ only in their add
            // time.
            queueInfo.addTime = currentTimeMillis()
            queueInfo.flag = "G"
            queueInfo.num = 32
            queueInfo.orderViewId = "11111111111"
            queueInfo.tableTypeName = "大桌"
            HoraiInitApp.getInstance().printerService.printOrder(
                this, PrintInfo(queueInfo, 4), object : IHoraiPrintCallback {
                    override fun onPrePrint(currentTime: Long) {
                    }

                    override fun onPrintFinished(currentTime: Long) {
                    }

                    override fun onPrintSuccess(currentTime: Long) {
                        // If neither outcome callback runs, the test name stays set for the rest
                        // of the app.
                        ShopConfigManager.getInstance().shopName = ""
                    }

                    override fun onPrintFail(currentTime: Long, e: HoraiPrinterException) {
                        ShopConfigManager.getInstance().shopName = ""
                    }

                    override fun onPrintLog(currentTime: Long, log: String) {
                    }

                })
        }
    }
}
