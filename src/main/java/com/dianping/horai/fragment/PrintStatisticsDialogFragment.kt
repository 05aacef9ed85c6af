/*
 * Lets the user choose a date range and a meal period, then fetches statistics for that choice and
 * sends them to the connected printer. initView binds the views, and onActivityCreated wires
 * clicks, sets the date to today, applies the network state and subscribes to EventBus. Every
 * click changes dataType or selectedDate and then calls checkData to repaint the period highlight.
 * printData checks the printer, shows a progress dialog and builds a StatisticalDataParam from
 * dataType and selectedDate; the request's error path or the print callbacks close that dialog.
 * While offline, network events force the date back to today, and onDestroy drops the
 * subscription.
 */
package com.dianping.horai.fragment

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.appeaser.sublimepickerlibrary.datepicker.SelectedDate
import com.dianping.horai.base.HoraiInitApp
import com.dianping.horai.base.base.HoraiBaseDialogFragment
import com.dianping.horai.base.dataservice.HoraiMapiException
import com.dianping.horai.base.dataservice.TableDataService
import com.dianping.horai.base.initapplication.AppContext
import com.dianping.horai.base.mapimodel.OQWStatisticalDataResponse
import com.dianping.horai.base.mapimodel.StatisticalDataParam
import com.dianping.horai.base.printer.HoraiPrinterException
import com.dianping.horai.base.printer.IHoraiPrintCallback
import com.dianping.horai.base.printer.WeakHoraiPrintCallback
import com.dianping.horai.base.utils.currentTimeMillis
import com.dianping.horai.base.utils.startActivity
import com.dianping.horai.base.utils.DateUtils
import com.dianping.horai.base.view.CommonDialog
import com.dianping.horai.base.view.HoraiToastUtil
import com.dianping.horai.common.getTodayData
import com.dianping.horai.common.R

import java.util.Calendar

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import rx.functions.Action1

class PrintStatisticsDialogFragment : HoraiBaseDialogFragment(), View.OnClickListener, IHoraiPrintCallback {

    /**
     * Only onClick changes this. checkData reads it for the highlight and getStatisticalDataParam
     * reads it for the time window.
     */
    private var dataType = 0 //  0全天，1.午市，2.晚市; 默认是全天
    private lateinit var printBtn: Button
    private lateinit var closeView: ImageView
    private lateinit var dateTextView: TextView
    private lateinit var wholeDay: LinearLayout
    private lateinit var nooningItem: LinearLayout
    private lateinit var dinnerItem: LinearLayout
    private lateinit var wholeDayText: TextView
    private lateinit var nooningItemText: TextView
    private lateinit var nooningItemTimeText: TextView
    private lateinit var dinnerItemText: TextView
    private lateinit var dinnerItemTimeText: TextView
    /**
     * Set in onActivityCreated before any read, then replaced by the picker callback or by
     * updateNetworkInfo when offline.
     */
    private lateinit var selectedDate: SelectedDate
    private lateinit var textNoNetwork: View

    override fun layout(): Int {
        return R.layout.fragment_print_statistics_layout
    }

    override fun initView(view: View?) {
        // onActivityCreated reads these lateinit fields, so a non-null view is needed here.
        view?.let {
            printBtn = it.findViewById(R.id.printBtn)
            closeView = it.findViewById(R.id.closeView)
            dateTextView = it.findViewById(R.id.dateTextView)
            wholeDay = it.findViewById(R.id.wholeDay)
            nooningItem = it.findViewById(R.id.nooningItem)
            dinnerItem = it.findViewById(R.id.dinnerItem)
            wholeDayText = it.findViewById(R.id.wholeDayText)
            nooningItemText = it.findViewById(R.id.nooningItemText)
            nooningItemTimeText = it.findViewById(R.id.nooningItemTimeText)
            dinnerItemText = it.findViewById(R.id.dinnerItemText)
            dinnerItemTimeText = it.findViewById(R.id.dinnerItemTimeText)
            textNoNetwork = it.findViewById(R.id.text_no_network)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        printBtn.setOnClickListener(this)
        wholeDay.setOnClickListener(this)
        nooningItem.setOnClickListener(this)
        dinnerItem.setOnClickListener(this)
        closeView.setOnClickListener(this)
        dateTextView.setOnClickListener(this)

        // When TableDataService holds any periods, the fixed lunch and dinner options are hidden,
        // so whole day is the only period left to pick.
        if (TableDataService.getInstance().getPeriodList().isNotEmpty()) {
            nooningItem.visibility = View.GONE
            dinnerItem.visibility = View.GONE
        }

        // checkData touches only the period views, so it can run before selectedDate is assigned.
        checkData()
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = currentTimeMillis()
        // Built from one Calendar. When its start and end times match, updateSelectedDate shows a
        // single day.
        selectedDate = SelectedDate(calendar)
        updateSelectedDate()
        // Runs after the initial date is set, so offline it resets the date to today again. It
        // also sets the banner visibility that the date click and printData check.
        updateNetworkInfo()
        // 注册事件订阅
        EventBus.getDefault().register(this)
    }

    /**
     * Resets all three period items to a transparent background and gray text, then marks only the
     * item that matches dataType with the theme border and colour. It returns early when there is
     * no activity, for example once the fragment is detached.
     */
    private fun checkData() {
        val res = activity?.resources
        if (res == null) return
        nooningItem.background = res.getDrawable(R.drawable.transparent_button_bg)
        wholeDay.background = res.getDrawable(R.drawable.transparent_button_bg)
        dinnerItem.background = res.getDrawable(R.drawable.transparent_button_bg)
        wholeDayText.setTextColor(res.getColor(R.color.middle_gray))
        nooningItemText.setTextColor(res.getColor(R.color.middle_gray))
        dinnerItemText.setTextColor(res.getColor(R.color.middle_gray))
        nooningItemTimeText.setTextColor(res.getColor(R.color.middle_gray))
        dinnerItemTimeText.setTextColor(res.getColor(R.color.middle_gray))
        when (dataType) {
            0 -> {
                wholeDay.background = res.getDrawable(R.drawable.btn_theme_border_normal)
                wholeDayText.setTextColor(res.getColor(R.color.theme_color))
            }
            1 -> {
                nooningItem.background = res.getDrawable(R.drawable.btn_theme_border_normal)
                nooningItemText.setTextColor(res.getColor(R.color.theme_color))
                nooningItemTimeText.setTextColor(res.getColor(R.color.theme_color))
            }
            2 -> {
                dinnerItem.background = res.getDrawable(R.drawable.btn_theme_border_normal)
                dinnerItemText.setTextColor(res.getColor(R.color.theme_color))
                dinnerItemTimeText.setTextColor(res.getColor(R.color.theme_color))
            }
        }
    }

    /**
     * Each click, including print and close, ends in checkData, so the highlight always follows
     * dataType.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.wholeDay -> dataType = 0
            R.id.nooningItem -> dataType = 1
            R.id.dinnerItem -> dataType = 2
            R.id.printBtn -> printData()
            R.id.closeView -> dismiss()
            R.id.dateTextView -> {
                // While the no-network banner shows, the picker stays closed and the date stays on
                // today.
                if (textNoNetwork.visibility == View.VISIBLE) {
                    return
                }
                val fragment = DateRangePickerFragment()
                val bundle = Bundle()
                // Hands the current range to the picker as its starting range.
                bundle.putSerializable("startCal", selectedDate.startDate)
                bundle.putSerializable("endCal", selectedDate.endDate)
                fragment.arguments = bundle
                fragment.setCallback(object : DateRangePickerFragment.Callback {
                    override fun onDateTimeRecurrenceSet(selectedDate: SelectedDate, hourOfDay: Int,
                                                         minute: Int) {
                        // Only the chosen range is kept. hourOfDay and minute are ignored, because
                        // getStatisticalDataParam takes the time of day from dataType.
                        this@PrintStatisticsDialogFragment.selectedDate = selectedDate
                        updateSelectedDate()
                    }

                    override fun onCancelled() {}
                })
                fragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0)
                fragment.show(activity!!.supportFragmentManager, "SUBLIME_PICKER")
            }
        }
        checkData()
    }

    /**
     * Does nothing when the fragment is detached or the activity is finishing, so the close button
     * has no effect in those states.
     */
    override fun dismiss() {
        if (activity != null && isAdded && !activity!!.isFinishing) {
            super.dismiss()
        }
    }

    private fun updateSelectedDate() {
        // Equal start and end show one date, with "(今天)" added when it is today; any other range
        // shows "start - end".
        if (selectedDate.startDate.timeInMillis == selectedDate.endDate.timeInMillis) {
            dateTextView.text = DateUtils.calendarToYMD(selectedDate.startDate)
            // 如果是今天
            if (android.text.format.DateUtils.isToday(selectedDate.startDate.timeInMillis)) {
                dateTextView.append("(今天)")
            }
        } else {
            dateTextView.text = DateUtils.calendarToYMD(selectedDate.startDate) + " - " + DateUtils.calendarToYMD(selectedDate.endDate)
        }
    }

    private fun printData() {
        // Returns before the progress dialog appears, so no dialog is left open when no printer is
        // connected.
        if (!HoraiInitApp.getInstance().getPrinterService().isConnectPrinter()) {
            showConnectPrinterDialog()
            return
        }
        showProgressDialog("正在打印")
        // The print service reports through this wrapper to onPrintSuccess or onPrintFail, which
        // close the progress dialog.
        val callback = WeakHoraiPrintCallback(this@PrintStatisticsDialogFragment)
        val param = getStatisticalDataParam()
        // The second argument is true only when the no-network banner is hidden.
        getTodayData(param, textNoNetwork.visibility != View.VISIBLE)
                .subscribe({ oqwStatisticalDataResponse: OQWStatisticalDataResponse? ->
                    HoraiInitApp.getInstance().getPrinterService().printTodayData(oqwStatisticalDataResponse, DateUtils.calendarToYMD(selectedDate.startDate),
                            DateUtils.calendarToYMD(selectedDate.endDate), callback)
                }, { it: Throwable? ->
                    if (!isAdded) {
                        // A failure that arrives after the fragment is detached is dropped
                        // silently, with no toast and no dismissal.
                        return@subscribe
                    }
                    // A HoraiMapiException shows its own message; any other error gets a generic
                    // retry message.
                    if (it is HoraiMapiException) {
                        HoraiToastUtil.showLong(activity, it.message)
                    } else {
                        HoraiToastUtil.showLong(activity, "打印失败，请稍后重试")
                    }
                    it?.printStackTrace()
                    dismissProgressDialog()
                })
    }

    /**
     * The date range comes from selectedDate and the clock window from dataType. For example,
     * dataType 1 on a one-day range gives the same start and end date with 10:00:00–15:00:00.
     * dataType 2 gives 15:00:00–23:59:59, and any other value covers the whole day.
     */
    private fun getStatisticalDataParam(): StatisticalDataParam {
        val start = DateUtils.calendarToYMD(selectedDate.startDate)
        val end = DateUtils.calendarToYMD(selectedDate.endDate)
        val startTime: String
        val endTime: String
        when (dataType) {
            1 -> {
                startTime = "10:00:00"
                endTime = "15:00:00"
            }
            2 -> {
                startTime = "15:00:00"
                endTime = "23:59:59"
            }
            else -> {
                startTime = "00:00:00"
                endTime = "23:59:59"
            }
        }
        return StatisticalDataParam(start, end, dataType, startTime, endTime)
    }

    /**
     * Only success and failure close the progress dialog; the other print callbacks are ignored.
     */
    override fun onPrePrint(currentTime: Long) {}
    override fun onPrintSuccess(currentTime: Long) {
        dismissProgressDialog()
    }

    override fun onPrintFail(currentTime: Long, horaiPrinterException: HoraiPrinterException) {
        dismissProgressDialog()
    }

    override fun onPrintFinished(currentTime: Long) {}
    override fun onPrintLog(currentTime: Long, log: String) {}

    /**
     * Skipped when the activity is missing or finishing. The button labelled 取消 only closes the
     * dialog, and the one labelled 前往设置 also opens the printerconnect route.
     */
    fun showConnectPrinterDialog() {
        if (activity == null || activity!!.isFinishing) {
            return
        }
        val context = activity
        val dialog = CommonDialog(context!!)
        dialog.setTitle("您尚未连接打印机")
        dialog.setContent("请检查打印机是否打开且已配对")
        dialog.setConfirmButton("取消") {
            dialog.dismiss()
        }
        dialog.setCancelButton("前往设置") {
            startActivity(context, "printerconnect")
            dialog.dismiss()
        }
        // An exception from show is printed instead of being thrown to the caller.
        try {
            dialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Shows the banner when offline and resets selectedDate to today, which also undoes any range
     * chosen earlier.
     */
    private fun updateNetworkInfo() {
        val connected = AppContext.isNetworkAvailable()
        textNoNetwork.visibility = if (connected) View.GONE else View.VISIBLE
        // 无网络状态 强制将起始日期调整至今日
        if (!connected) {
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = currentTimeMillis()
            selectedDate = SelectedDate(calendar)
            updateSelectedDate()
        }
    }

    /**
     * MAIN mode delivers events on the main thread, so views can be changed here. Only
     * "network_status_change" triggers an update.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: String) {
        when (event) {
            "network_status_change" -> updateNetworkInfo()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in onActivityCreated.
        EventBus.getDefault().unregister(this)
    }
}
