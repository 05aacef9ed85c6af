/*
 * Diagnoses the printer setup of the device it runs on and offers one-tap fixes for what it finds.
 * checkPrinterInfo compares Build.BRAND and Build.MODEL with the printer type and paper setting
 * reported by PrinterManager and DishMerchantPrinterManager. It records each problem as an
 * ERROR_CODE in checkResults and writes a message for it. The fix button then walks checkResults
 * and sends each code to its repair method. When a repair cannot be made automatically,
 * gotoPrinterPage asks the user to pick a printer by hand. The test button prints a test page and
 * only logs the callbacks.
 */
package com.dianping.horai.fragment

import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import com.dianping.horai.base.base.HoraiBaseFragment
import com.dianping.horai.base.manager.config.ShopConfigManager
import com.dianping.horai.base.printer.WeakPrintCallback
import com.dianping.horai.base.utils.app
import com.dianping.horai.base.utils.startSubSettingActivity
import com.dianping.horai.base.utils.printer.PrinterTestTask
import com.dianping.horai.base.view.CommonDialog
import com.dianping.horai.base.view.HoraiToastUtil
import com.dianping.horai.common.R
import com.dianping.znct.holy.printer.common.listener.PrintCallback
import com.dianping.znct.holy.printer.core.DishMerchantPrinterManager
import com.dianping.znct.holy.printer.core.NewPrinterManager
import com.dianping.znct.holy.printer.core.PrinterDevice
import com.dianping.znct.holy.printer.core.PrinterManager
import com.dianping.znct.holy.printer.core.listener.DPPosPrintCallback
import com.dianping.znct.holy.printer.core.model.PrintResult

class CheckPrinterInfoFragment : HoraiBaseFragment() {
    /**
     * Unwraps the view with !!, so every getView() call throws if the view does not exist yet or
     * has been destroyed; all callers here run after onBaseCreateView.
     */
    override fun getView(): View = super.getView()!!


    /**
     * Compared with Build.BRAND ignoring case; a SUNMI brand expects printer type "3" in both
     * checkPrinterInfo and connectPrinter.
     */
    val MANUFACTURER_SUNMI = "SUNMI"
    //旺POS
    val MANUFACTURER_WANG = "weipass"
    //旺POS
    val MANUFACTURER_WANG_2 = "wiseasy"
    //旺POS
    val MANUFACTURER_WANG_3 = "rockchip"
    /**
     * LANDI, newland and Centerm brands all map to printer type "5".
     */
    val MANUFACTURER_LANDI = "LANDI"
    val MANUFACTURER_NEW_LAND = "newland"

    val MANUFACTURER_CENTERM = "Centerm"


    /**
     * Built-in POS printers keyed by type code, filled in onActivityCreated with "3", "5" and "4";
     * connectPrinter looks up the code derived from the brand, so a brand outside these groups
     * finds nothing and connects nothing.
     */
    private val devices = hashMapOf<String, PrinterDevice>()

    override fun onBaseCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(
                R.layout.fragment_check_printer_state_layout, container, false)
    }

    override fun initActionBar() {
        addCustomActionbar("打印问题诊断")
    }

    /**
     * Filled by checkPrinterInfo; PRINTER_QRCODE_HIDE has no repair and reaches the empty else
     * branch of the fix handler.
     */
    enum class ERROR_CODE {
        PRINTER_CONNECT_BROKEN,
        PRINTER_TYPE_DIS_MATCH,
        PRINTER_PAPER_TYPE_DIS_MATCH, PRINTER_QRCODE_HIDE
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Assigning by key replaces any earlier entry, so running onActivityCreated again does not
        // add duplicates.
        devices["3"] =
                PrinterDevice("3", "商米POS")
        devices["5"] =
                PrinterDevice("5", "美团智能POS")
        devices["4"] =
                PrinterDevice("4", "旺POS")
        // Repairs run in the order the codes were added. Type and paper mismatch never appear
        // together, because the paper check only runs when the type matches.
        getView().findViewById<Button>(R.id.fixBtn).setOnClickListener { checkResults.forEach { v ->
            when (v) {
                CheckPrinterInfoFragment.ERROR_CODE.PRINTER_TYPE_DIS_MATCH -> {
                    checkoutPrinterType()
                }
                CheckPrinterInfoFragment.ERROR_CODE.PRINTER_PAPER_TYPE_DIS_MATCH -> {
                    checkoutPrinterPaper()
                }
                CheckPrinterInfoFragment.ERROR_CODE.PRINTER_CONNECT_BROKEN -> {
                    connectPrinter()
                }
                else -> {}
            }

        } }

        // Runs after the fix listener is set, so the button text and enabled state reflect the
        // results of this first check.
        checkPrinterInfo()
        getView().findViewById<Button>(R.id.testPrinterBtn).setOnClickListener {
            // The cast of activity throws if the fragment is detached; the callback is wrapped in
            // WeakPrintCallback and only logs each stage.
            PrinterTestTask(activity as Context, WeakPrintCallback(object : DPPosPrintCallback {
                override fun onPrintLog(currentTime: Long, log: String?) {
                    Log.d("check", log)
                }

                override fun onPrintFailed(currentTime: Long, printResult: PrintResult?) {
                    Log.d("check", "onPrintFailed")
                }

                override fun onPrintSuccess(currentTime: Long, printResult: PrintResult?) {
                    Log.d("check", "onPrintSuccess")
                }

                override fun onPrePrint(currentTime: Long) {
                    Log.d("check", "onPrePrint")
                }

                override fun onPrintFinished(currentTime: Long, printResult: PrintResult?) {
                    Log.d("check", "onPrintFinished")
                }

            })).print()
        }



    }

    /**
     * Cleared at the start of every check. Any printer code comes first and the QR code, if
     * present, comes last.
     */
    private var checkResults = arrayListOf<ERROR_CODE>()

    private fun checkPrinterInfo() {
        checkResults.clear()
        getView().findViewById<TextView>(R.id.printerResult).text = ""
        val brand = Build.BRAND
        val model = Build.MODEL
        // Type and paper are checked only when a printer is connected; otherwise the only printer
        // result is PRINTER_CONNECT_BROKEN.
        if (PrinterManager.hasConnectedPrinter()) {

            //检测类型是否匹配
            val checkPosTypeMismatch: Boolean
            // Expected type by brand: LANDI, newland or Centerm gives "5", SUNMI gives "3",
            // weipass, wiseasy or rockchip gives "4", and any other brand gives "1". For example,
            // brand "sunmi" with connected type "1" is a mismatch.
            checkPosTypeMismatch = if (brand.equals(MANUFACTURER_LANDI, true)
                    || brand.equals(MANUFACTURER_NEW_LAND, true)
                    || brand.equals(MANUFACTURER_CENTERM, true)) {
                PrinterManager.getConnectedPrinterType() != "5"
            } else if (brand.equals(MANUFACTURER_SUNMI, true)) {
                PrinterManager.getConnectedPrinterType() != "3"
            } else if (brand.equals(MANUFACTURER_WANG, true)
                    || brand.equals(MANUFACTURER_WANG_2, true)
                    || brand.equals(MANUFACTURER_WANG_3, true)) {
                PrinterManager.getConnectedPrinterType() != "4"
            } else {
                PrinterManager.getConnectedPrinterType() != "1"
            }
            if (checkPosTypeMismatch) {
                checkResults.add(ERROR_CODE.PRINTER_TYPE_DIS_MATCH)
                getView().findViewById<TextView>(R.id.printerResult).append("打印机连接类型错误")
                getView().findViewById<TextView>(R.id.printerResult).append("\r\n小票打印可能会乱码")
            } else {
                // Paper width is checked only for type "3" on model T1 or T2 (ignoring case), or
                // for Bluetooth type "1".
                if (PrinterManager.getConnectedPrinterType() == "3" &&
                        (model.equals("T2", true) || model.equals("T1", true))) {
                    //检测纸张类型是否匹配
                    val paperType = DishMerchantPrinterManager.getPrinterPaperType(app())
                    // Paper type 0 is the flagged value; checkoutPrinterPaper writes 1 for these
                    // same device cases.
                    if (paperType == 0) {
                        checkResults.add(ERROR_CODE.PRINTER_PAPER_TYPE_DIS_MATCH)
                        getView().findViewById<TextView>(R.id.printerResult).append("\r\n小票纸宽选择错误")

                    }
                } else if (PrinterManager.getConnectedPrinterType() == "1") {
                    //蓝牙
                    if (PrinterManager.getBluetoothDevice(app()) != null) {
                        val btDevice = PrinterManager.getBluetoothDevice(app())
                        // A "pos80 bt" device with paper type 0 is flagged; checkoutPrinterPaper
                        // writes 1 for it.
                        if (btDevice.name.equals("pos80 bt", true) &&
                                DishMerchantPrinterManager.getPrinterPaperType(app()) == 0) {
                            checkResults.add(ERROR_CODE.PRINTER_PAPER_TYPE_DIS_MATCH)
                            getView().findViewById<TextView>(R.id.printerResult).append("\r\n小票纸宽选择错误")
                        }
                    }
                }
            }

        } else {
            //检测打印机是否连接
            getView().findViewById<TextView>(R.id.printerResult).append("打印机未连接")
            checkResults.add(ERROR_CODE.PRINTER_CONNECT_BROKEN)
        }
        // The QR check does not depend on the printer. It flags only when the detail is present
        // and isSwitchOpen equals 0.
        if (ShopConfigManager.getInstance().configDetail.qrCodeSwitchDetail != null && ShopConfigManager.getInstance().configDetail.qrCodeSwitchDetail.isSwitchOpen == 0) {
            getView().findViewById<TextView>(R.id.printerResult).append("\r\n二维码已关闭")
            checkResults.add(ERROR_CODE.PRINTER_QRCODE_HIDE)

        }

        // With no findings, the fix button is disabled and relabelled, and the result label and
        // text are hidden.
        if (checkResults.size == 0) {
            getView().findViewById<Button>(R.id.fixBtn).text = resources.getText(R.string.error_clear)
            getView().findViewById<Button>(R.id.fixBtn).isEnabled = false
            getView().findViewById<TextView>(R.id.printerLabel).visibility = View.GONE
            getView().findViewById<TextView>(R.id.printerResult).visibility = View.GONE
        } else {
            getView().findViewById<Button>(R.id.fixBtn).text = resources.getText(R.string.quick_fix)
            getView().findViewById<Button>(R.id.fixBtn).isEnabled = true
            getView().findViewById<TextView>(R.id.printerLabel).visibility = View.VISIBLE
            getView().findViewById<TextView>(R.id.printerResult).visibility = View.VISIBLE
        }
    }

    /**
     * Only the first connected device is disconnected. On success the built-in printer is
     * connected; on failure the manual-selection dialog is shown.
     */
    private fun checkoutPrinterType() {
        // 断开第一台已连接的打印机
        if (NewPrinterManager.getConnectePrinterDeviceList() != null && NewPrinterManager.getConnectePrinterDeviceList().size > 0) {
            (NewPrinterManager.getConnectePrinterDeviceList()[0]).disconnect(context, object : PrintCallback {
                override fun onSuccess(printerType: String, macAddr: String) {
                    connectPrinter()
                }

                override fun onFailed(printerType: String, macAddr: String, msg: String) {
                    gotoPrinterPage()
                }

            })
        } else {
            connectPrinter()
        }
    }

    /**
     * Writes paper type 1 for type "3" on T1 or T2, or for a Bluetooth device named "pos80 bt".
     * Any other case writes 0, so calling this after a successful connect also resets other
     * printers to 0.
     */
    fun checkoutPrinterPaper() {
        val model = Build.MODEL

        var badType = 0
        if (PrinterManager.getConnectedPrinterType() == "3" &&
                (model.equals("T2", true) || model.equals("T1", true))) {
            badType = 1
        } else if (PrinterManager.getConnectedPrinterType() == "1") {
            //蓝牙
            val btDevice = PrinterManager.getBluetoothDevice(app())
            if (btDevice.name.equals("pos80 bt", true)) {
                badType = 1
            }
        }
        DishMerchantPrinterManager.setPrinterPaperType(app(), badType)
    }

    /**
     * Only POS devices can switch automatically; on any other device the manual-selection dialog
     * opens directly.
     */
    private fun connectPrinter() {
        if (PrinterManager.isPos()) {
            var posType = ""
            val brand = Build.BRAND
            if (brand.equals(MANUFACTURER_LANDI, true)
                    || brand.equals(MANUFACTURER_NEW_LAND, true)
                    || brand.equals(MANUFACTURER_CENTERM, true)) {
                posType = "5"
            } else if (brand.equals(MANUFACTURER_SUNMI, true)) {
                posType = "3"
            } else if (brand.equals(MANUFACTURER_WANG, true)
                    || brand.equals(MANUFACTURER_WANG_2, true)
                    || brand.equals(MANUFACTURER_WANG_3, true)) {
                posType = "4"
            }
            val pos1 = devices[posType]

            if (pos1 != null) {
                // On success the paper type is rewritten before the toast. The toast is posted
                // through runOnUIThread because it must be shown on the main thread.
                pos1.connect(app(), object : PrintCallback {
                    override fun onSuccess(printerType: String?, macAddr: String?) {
                        checkoutPrinterPaper()
                        runOnUIThread(object : Runnable {
                            override fun run() {
                                HoraiToastUtil.showShort(activity as Activity, "切换成功")
                            }
                        })
                    }

                    override fun onFailed(printerType: String?, macAddr: String?, msg: String?) {
                        gotoPrinterPage()
                    }

                })
            }
        } else {
            gotoPrinterPage()
        }
    }

    /**
     * activity!! throws if the fragment is detached. Confirming opens NewPrinterConnectFragment
     * through startSubSettingActivity, and either button dismisses the dialog.
     */
    fun gotoPrinterPage() {
        val messageDialog = CommonDialog("",
                "现无法自动切换打印机类型，是否手动选择打印机?", activity!!)
        messageDialog.setCancelButton("取消") {
            messageDialog.dismiss()
        }

        messageDialog.setConfirmButton("确定") {
            activity?.let {
                it.startSubSettingActivity(NewPrinterConnectFragment::class.java)
            }
            messageDialog.dismiss()

        }
        messageDialog.show()
    }


}
