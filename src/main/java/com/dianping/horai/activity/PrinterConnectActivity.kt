/*
 * Hosts the printer connection screen: it only inflates its layout and hides the action bar, and
 * has no logic of its own.
 */
package com.dianping.horai.activity

import android.os.Bundle
import com.dianping.horai.base.base.BaseHoraiActivity
import com.dianping.horai.common.R

class PrinterConnectActivity : BaseHoraiActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_printer_connect)
        hideActionBar()
    }

    override fun pageName() = "horai_printer_connect"
}
