/*
 * Shows one queue entry in a dialog where the user can edit its remark and party size, delete it,
 * reprint its ticket or keep it. Each button writes the edited fields into `queueInfo` and then
 * reports `originQueueInfo` to the base class's `listener` through `onConfirm` or `onCancel`.
 * Reprinting refreshes the QR code state, saves the entry through `QueueDataService` and sends a
 * reprint ticket to the printer. `onConfirm` is reported again once printing succeeds.
 */
package com.dianping.horai.fragment.infodialog.local

import android.os.Bundle
import android.view.View

import com.dianping.horai.base.manager.QRCodesManager
import com.dianping.horai.base.model.QueueInfo
import com.dianping.horai.base.utils.LogClick
import com.dianping.horai.base.utils.printer.PrintInfoCreator
import com.dianping.horai.base.view.CommonDialog
import com.dianping.horai.common.R
import com.dianping.horai.fragment.infodialog.BaseQInfoFragmentDialog
import com.dianping.horai.localservice.QueueDataService

class QLocalInfoFragmentDialog : BaseQInfoFragmentDialog<QueueInfo>() {


    override fun initView(view: View?) {
        super.initView(view)
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.confirmBtn -> {
                queueInfo.orderRemark = orderRemarkEt.text.toString().trim()
                // A negative counter value is stored as 0 (for example, -1 becomes 0), and any
                // other value is kept as it is.
                queueInfo.peopleCount = if (addMinusView.current < 0) 0 else addMinusView.current
                // The confirm is reported before the dialog is dismissed, so the listener already
                // has the edited entry when the dialog closes.
                doConfirm()
                dismiss()
            }
            R.id.deleteBtn -> {
                LogClick(this, "null", "b_order_b_tgz6ja1y_mc", commonParamete)
                val text = "是否删除${queueInfo.flag}${queueInfo.num}排队号码？"
                // `context!!` throws if the fragment is no longer attached when the delete button
                // is clicked.
                dialogCommon = CommonDialog("提示", text, context!!)
                // The button in the cancel slot is labelled "是" and performs the delete, while the
                // confirm-slot button labelled "否" only closes the prompt.
                dialogCommon.setCancelButton("是") {
                    queueInfo.ignoreQueue = 1 //删除数据
                    // If `originQueueInfo` is null, no listener is called, but both dialogs still
                    // close.
                    queueInfo.originQueueInfo?.let { listener?.onCancel(it) }
                    dialogCommon.dismiss()
                    dismiss()
                }
                dialogCommon.setConfirmButton("否") { dialogCommon.dismiss() }
                dialogCommon.show()
            }
            R.id.printBtn -> {
                LogClick(this, "null", "b_order_b_a45u2klv_mc", commonParamete)
                // Only entries with a non-null, non-empty `orderViewId` are reprinted, so for any
                // other entry the click only logs.
                queueInfo.orderViewId.takeIf { !it.isNullOrEmpty() }?.let {
                    queueInfo.orderRemark = orderRemarkEt.text.toString().trim()
                    queueInfo.peopleCount = if (addMinusView.current < 0) 0 else addMinusView.current
                    doConfirm()
                    queueInfo.originQueueInfo?.let { info ->
                        //更新二维码的状态
                        QRCodesManager.instance.getPrintQRUrl(info)
                        QueueDataService.getInstance().updateQueueInfo(info)
                        queueInfo.rePrintCount+=1
                        // `waitNum` comes from the base class and is printed together with the
                        // entry.
                        val createPrintInfo = PrintInfoCreator.createPrintInfo(info, waitNum)
                        createPrintInfo.rePrint = true
                        printerQueueInfo(createPrintInfo)
                    }
                }
            }
            R.id.closeView -> dismiss()
            R.id.keepBtn -> {
                // Unlike the confirm button, this button neither copies the edited remark or count
                // nor closes the dialog.
                doConfirm()
            }
        }
    }

    override fun onPrintSuccess(currentTime: Long) {
        super.onPrintSuccess(currentTime)
        // The print path already called `doConfirm`, so one successful reprint makes the listener
        // receive `onConfirm` twice.
        doConfirm()
    }

    private fun doConfirm() {
        // Nothing happens when either `originQueueInfo` or `listener` is null.
        queueInfo.originQueueInfo?.let {
            listener?.onConfirm(it)
        }
    }

    companion object {
        fun newInstance(
            queueInfo: QueueInfo,
            isFromSearch: Boolean = false
        ): QLocalInfoFragmentDialog {
            val bundle = Bundle()
            bundle.putSerializable("queue_info", QueueShowData(queueInfo))
            // Promotion and table data are added to the same bundle that holds the wrapped entry.
            updatePromotionAndTableData(queueInfo, bundle)
            val fragment = QLocalInfoFragmentDialog()
            fragment.arguments = bundle
            return fragment
        }
    }
}
