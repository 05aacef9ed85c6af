/*
 * Shows the Bluetooth printer setup screen by inflating a fixed layout and titling the action bar;
 * it holds no further logic.
 */
package com.dianping.horai.printer.activity

import android.os.Bundle

import com.dianping.horai.R
import com.dianping.horai.base.base.BaseHoraiActivity

class PrinterConnectActivity : BaseHoraiActivity() {
    override fun pageName(): String = "horai_printer_connect"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_printer_connect)
        initActionBar("蓝牙打印机设置")
    }
}
