/*
 * A dialog for one queue ticket: it shows the ticket's flag and number, phone, party size,
 * scanned-QR badge, keep mark and promotion lines, and lets staff edit the remark and party size,
 * toggle keeping, delete or reprint it. onCreate parses the "queue_info" JSON argument into
 * queueInfo and copies the other arguments into fields. initView reads those fields to fill the
 * views, so the arguments must be parsed first. Each button writes its edits back into the same
 * queueInfo object and reports it through OnDismissListener. Reprinting goes to the app's printer
 * service, and this dialog receives the result through its IHoraiPrintCallback methods.
 */
package com.dianping.horai.fragment

import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.dianping.horai.base.HoraiInitApp
import com.dianping.horai.base.base.HoraiBaseDialogFragment
import com.dianping.horai.base.manager.QRCodesManager
import com.dianping.horai.base.model.PrintInfo
import com.dianping.horai.base.model.QueueInfo
import com.dianping.horai.base.printer.HoraiPrinterException
import com.dianping.horai.base.printer.IHoraiPrintCallback
import com.dianping.horai.base.printer.WeakHoraiPrintCallback
import com.dianping.horai.base.utils.KeyboardUtil
import com.dianping.horai.base.utils.LogClick
import com.dianping.horai.base.utils.LogView
import com.dianping.horai.base.utils.app
import com.dianping.horai.base.utils.getChannel
import com.dianping.horai.base.utils.myGson
import com.dianping.horai.base.utils.numberFormat
import com.dianping.horai.base.utils.sendNovaCodeLog
import com.dianping.horai.base.view.CommonDialog
import com.dianping.horai.base.view.HoraiToastUtil
import com.dianping.horai.common.R
import com.dianping.horai.localservice.QueueDataService
import com.dianping.horai.view.AddMinusView
import com.dianping.horai.view.TakeNumView
import com.dianping.znct.holy.printer.core.PrinterManager
import java.util.HashMap

/**
 * Acts as its own click listener for the buttons and as the print callback for reprints.
 */
open class QueueInfoFragmentDialog : HoraiBaseDialogFragment(), View.OnClickListener,
    IHoraiPrintCallback {

    private lateinit var rootView: View
    private lateinit var closeView: ImageView
    private lateinit var flagNumTv: TextView
    /**
     * Empty until onCreate parses the ticket; while empty, initView leaves the layout's own text
     * in place.
     */
    private var flagNum = ""
    private lateinit var mobileNumTv: TextView
    /**
     * Null or empty shows the placeholder "— —" instead of a number.
     */
    private var mobileNum: String? = null
    private lateinit var peopleNumTv: TextView
    private lateinit var editNumTv: TextView
    private lateinit var orderRemarkEt: EditText
    protected lateinit var printBtn: TextView
    private lateinit var confirmBtn: TextView
    lateinit var queueInfo: QueueInfo
    private lateinit var deleteBtn: View
    private lateinit var keepBtn: TextView
    private var type: Int = 0
    var listener: OnDismissListener? = null
    /**
     * Both bounds come from arguments and default to 0, which hides the party-size stepper.
     */
    private var tableMaxPeople = 0
    private var tableMinPeople = 0
    /**
     * Passed unchanged into the PrintInfo built for a reprint.
     */
    private var waitNum: Int = 0
    /**
     * Each entry becomes one line of the promotion text, and an empty list hides the promotion
     * block.
     */
    private var promotion = arrayListOf<String>()
    private lateinit var addMinusView: AddMinusView
    private lateinit var addMinusViewParent: View
    private lateinit var promotionLayout: View
    private lateinit var promotionTv: TextView
    private lateinit var textKeep: TextView
    private lateinit var textScannedQrcode: TextView

    override fun layout(): Int = R.layout.dialog_fragment_queueinfo

    override fun initView(view: View?) {
        view?.apply {
            // The label is needed because inside apply, rootView would resolve to the View's own
            // read-only rootView property.
            this@QueueInfoFragmentDialog.rootView = findViewById(R.id.rootView)
            closeView = findViewById(R.id.closeView)
            flagNumTv = findViewById(R.id.flagNumTv)
            mobileNumTv = findViewById(R.id.mobileNumTv)
            peopleNumTv = findViewById(R.id.peopleNumTv)
            editNumTv = findViewById(R.id.editNumTv)
            orderRemarkEt = findViewById(R.id.orderRemarkEt)
            printBtn = findViewById(R.id.printBtn)
            confirmBtn = findViewById(R.id.confirmBtn)
            addMinusView = findViewById(R.id.addMinusView)
            addMinusViewParent = findViewById(R.id.addMinusViewParent)
            promotionLayout = findViewById(R.id.promotionLayout)
            promotionTv = findViewById(R.id.promotionTv)
            deleteBtn = findViewById(R.id.deleteBtn)
            keepBtn = findViewById(R.id.keepBtn)
            textKeep = findViewById(R.id.textKeep)
            textScannedQrcode = findViewById(R.id.textScannedQrcode)
        }
        if (!TextUtils.isEmpty(flagNum)) {
            flagNumTv.text = flagNum
        }
        if (!TextUtils.isEmpty(mobileNum)) {
            mobileNumTv.text = mobileNum
        } else {
            mobileNumTv.text = "— —"
        }
        // The cursor stays hidden until the field is tapped, so the dialog opens without an
        // active-looking input.
        orderRemarkEt.isCursorVisible = false
        orderRemarkEt.setOnClickListener { orderRemarkEt.isCursorVisible = true }
        orderRemarkEt.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Updates the "n/20" counter on every change. Text over 20 characters is cut to its
            // first 20, and setText fires this listener again. For example, pasting 25 characters
            // shows "25/20" and then "20/20". Exceptions are printed and swallowed so a typing
            // error cannot crash the dialog.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                try {
                    val text = s!!.length.toString() + "/20"
                    editNumTv.text = text
                    if (s.isNotEmpty() && s.length > 20) {
                        orderRemarkEt.setText(s.subSequence(0, 20).toString())
                        orderRemarkEt.setSelection(s.length - 1)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
        // queueInfo is left unset when onCreate found no usable argument. In that case the dialog
        // closes instead of binding listeners.
        if (this::queueInfo.isInitialized) {
            if (!TextUtils.isEmpty(queueInfo.orderRemark)) {
                orderRemarkEt.setText(queueInfo.orderRemark)
                orderRemarkEt.setSelection(queueInfo.orderRemark?.length ?: 0)
            }
            //打开时不弹出软键盘
            orderRemarkEt.clearFocus()
            // Posting defers hiding the keyboard until the view is attached and the activity's
            // window can be reached.
            orderRemarkEt.post {
                activity?.let {
                    KeyboardUtil.hideSoftInput(it, orderRemarkEt)
                }
            }

            // A party of 0 or fewer hides the label. Otherwise a party of 4 shows "4人".
            if (queueInfo.peopleCount <= 0) {
                peopleNumTv.visibility = View.GONE
            } else {
                val str = String.format("%d人", queueInfo.peopleCount)
                peopleNumTv.text = str
            }
            // 保留排号 勾选状态
            updateKeepBtn(queueInfo.keepQueue)
            updateKeep(queueInfo.keepQueue)
            // scannedQrcode is treated as a count or flag, and any positive value shows the badge.
            textScannedQrcode.visibility = if (queueInfo.scannedQrcode > 0) View.VISIBLE else View.GONE
            printBtn.setOnClickListener(this)
            confirmBtn.setOnClickListener(this)
            closeView.setOnClickListener(this)
            deleteBtn.setOnClickListener(this)
            keepBtn.setOnClickListener(this)
        } else {
            dismiss()
        }
        // The stepper appears only when both table bounds and the party size are positive. For
        // example, min 2, max 6 and party 3 shows the stepper set to 3.
        if (tableMaxPeople > 0 && tableMinPeople > 0 && queueInfo.peopleCount > 0) {
            addMinusView.setupInfo(
                tableMaxPeople,
                tableMinPeople,
                queueInfo.peopleCount
            )
            addMinusViewParent.visibility = View.VISIBLE
        } else {
            addMinusViewParent.visibility = View.GONE
        }

        if (promotion.size == 0) {
            promotionLayout.visibility = View.GONE
        } else {
            promotionLayout.visibility = View.VISIBLE
            // Joins entries with CRLF, with no separator before the first one. For example,
            // ["A","B"] becomes "A\r\nB".
            var pStr = ""
            var arg = true
            promotion.forEach {
                if (!arg) {
                    pStr += "\r\n"
                }
                pStr += it
                arg = false
            }
            promotionTv.text = pStr
        }
    }

    /**
     * 根据保留状态显示保留标记
     */
    fun updateKeep(keep: Int) {
        textKeep.visibility = if (keep == 1) View.VISIBLE else View.GONE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing or empty argument closes the dialog early and leaves queueInfo unset for
        // initView to detect.
        if (TextUtils.isEmpty(arguments?.getString("queue_info"))) {
            dismiss()
            return
        }
        LogView(this, "c_f8wgd9p5", "b_order_b_z8h4zmlo_mv")
        val gson = myGson()
        // Gson returns null for the JSON literal "null", which also closes the dialog.
        val info = gson.fromJson(arguments?.getString("queue_info"), QueueInfo::class.java)
        if (info == null) {
            dismiss()
            return
        }
        queueInfo = info
        type = queueInfo.tableType
        flagNum = queueInfo.flag + numberFormat(queueInfo.num)
        mobileNum = queueInfo.phoneNo

        promotion = arguments?.getStringArrayList("promotion") ?: arrayListOf()
        // The key is spelled "queue_waitnumm". getInt yields 0 for a missing key, and the elvis
        // operator covers absent arguments.
        waitNum = arguments?.getInt("queue_waitnumm") ?: 0
        tableMaxPeople = arguments?.getInt("table_max_people") ?: 0
        tableMinPeople = arguments?.getInt("table_min_people") ?: 0
    }

    override fun onClick(v: View) {
        // Every tracked click in this dialog is logged with the ticket's orderViewId.
        val params = HashMap<String, Any>().apply {
            put("orderviewid", queueInfo.orderViewId)
        }
        when (v.id) {
            R.id.closeView -> dismiss()
            R.id.printBtn -> {
                LogClick(this, "null", "b_order_b_a45u2klv_mc", params)
                // Reprinting is skipped for a ticket with no orderViewId. Otherwise edits are
                // saved to queueInfo and reported before printing. A negative stepper value is
                // stored as 0.
                if (!TextUtils.isEmpty(queueInfo.orderViewId)) {
                    queueInfo.orderRemark = orderRemarkEt.text.toString().trim()
                    queueInfo.peopleCount = if (addMinusView.getCurrent() >= 0) {
                        addMinusView.getCurrent()
                    } else {
                        0
                    }
                    listener?.onConfirm(queueInfo)
                    printerQueueInfo()
                }
            }
            R.id.confirmBtn -> {
                // Saves the same edits as print but always closes afterwards, without printing.
                queueInfo.orderRemark = orderRemarkEt.text.toString().trim()
                queueInfo.peopleCount = if (addMinusView.getCurrent() >= 0) {
                    addMinusView.getCurrent()
                } else {
                    0
                }
                listener?.onConfirm(queueInfo)
                dismiss()
            }
            R.id.deleteBtn -> {
                LogClick(this, "null", "b_order_b_tgz6ja1y_mc", params)
                // The "是" (yes) action is wired to the cancel button and performs the deletion.
                // The "否" (no) action on the confirm button only closes the prompt. Deleting sets
                // ignoreQueue to 1 and reports the ticket through onCancel.
                val deleteStr = "是否删除${queueInfo.flag}${queueInfo.num}排队号码？"
                val dialog = CommonDialog("提示", deleteStr, context!!)
                dialog.setCancelButton("是") {
                    queueInfo.ignoreQueue = 1
                    listener?.onCancel(queueInfo)
                    dialog.dismiss()
                    dismiss()
                }
                dialog.setConfirmButton("否") {
                    dialog.dismiss()
                }
                dialog.show()
            }
            R.id.keepBtn -> {
                LogClick(this, "null", "b_order_b_nlwoyif4_mc", params)
                // Flips the flag between 0 and 1, reports it at once without closing, and
                // refreshes both the button text and the keep mark.
                queueInfo.keepQueue = 1 - queueInfo.keepQueue
                listener?.onConfirm(queueInfo)
                updateKeepBtn(queueInfo.keepQueue)
                updateKeep(queueInfo.keepQueue)
            }
        }
    }

    /**
     * The label names the action that the next tap performs.
     */
    fun updateKeepBtn(keep: Int) {
        keepBtn.text = if (keep == 1) "取消保留" else "保留排号"
    }

    /**
     * Every close reaches the listener, including closes after delete, confirm and a successful
     * print.
     */
    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)
        listener?.onDismiss()
    }

    interface OnDismissListener {
        //点击确认
        fun onConfirm(queueInfo: QueueInfo)

        //取消
        fun onCancel(queueInfo: QueueInfo)

        //dismiss
        fun onDismiss()
    }

    /**
     * If no printer is connected, only a toast is shown. Otherwise the ticket is saved through
     * QueueDataService, its rePrintCount is raised by one, and it is sent as a PrintInfo marked as
     * a reprint.
     */
    private fun printerQueueInfo() {
        val horaiPrinterService = HoraiInitApp.getInstance().getPrinterService()
        if (horaiPrinterService.isConnectPrinter()) {
            val printCallback = WeakHoraiPrintCallback(this)
            QRCodesManager.instance.getPrintQRUrl(queueInfo)
            val queueInfoService = QueueDataService.getInstance()
            queueInfoService.updateQueueInfo(queueInfo)
            queueInfo.apply {
                rePrintCount = rePrintCount + 1
            }
            val printInfo = PrintInfo(queueInfo, waitNum)
            printInfo.rePrint = true
            HoraiInitApp.getInstance().getPrinterService()
                .printOrder(activity, printInfo, printCallback)
        } else {
            HoraiToastUtil.showShort(activity, "请连接打印机")
        }
    }

    override fun onPrePrint(currentTime: Long) {
    }

    /**
     * Logging failures are swallowed so the toast, the final onConfirm and the dismiss still
     * happen.
     */
    override fun onPrintSuccess(currentTime: Long) {
        try {
            val logData =
                TakeNumView.LogData(
                    queueInfo.orderViewId,
                    0L, getChannel(app()), PrinterManager.getConnectedPrinterType()
                )
            sendNovaCodeLog(
                QueueInfoFragmentDialog::class.java,
                "print_succ",
                logData.toString()
            )
        } catch (e: Exception) {
        }
        HoraiToastUtil.showShort(activity, "打印成功")
        listener?.onConfirm(queueInfo)
        dismiss()
    }

    override fun onPrintFail(
        currentTime: Long,
        e: HoraiPrinterException
    ) {
        // The dialog stays open after a failure, so the user can tap print again.
        HoraiToastUtil.showShort(activity, "打印失败")
    }

    override fun onPrintFinished(currentTime: Long) {
    }

    override fun onPrintLog(currentTime: Long, log: String) {
    }

    /**
     * The close is ignored when the fragment is not added or its activity is gone or finishing.
     * This covers late print callbacks and the early dismiss calls in onCreate and initView.
     */
    override fun dismiss() {
        val activity = activity
        if (activity == null || !isAdded || activity.isFinishing) {
            return
        }

        super.dismiss()
    }

}
