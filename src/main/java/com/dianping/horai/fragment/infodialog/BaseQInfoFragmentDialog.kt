/*
 * Shows the details of one queued order in a dialog: ticket flag and number, phone, party size, a
 * remark capped at 20 characters, promotions and a keep switch. It is a base class that subclasses
 * extend. A caller puts a serialized QueueShowData under "queue_info" into the arguments, and
 * updatePromotionAndTableData adds the wait, promotion and table-size values. onCreate copies the
 * arguments into fields, onStart sizes the window, and initView fills the views and wires the
 * listeners. Edits go through QueueShowData setters to the wrapped QueueInfo or
 * QueueOrderDetailModel. Printing reports back through the IHoraiPrintCallback methods, and a
 * successful print closes the dialog.
 */
package com.dianping.horai.fragment.infodialog

import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.dianping.horai.base.HoraiInitApp
import com.dianping.horai.base.base.HoraiBaseDialogFragment
import com.dianping.horai.base.cloud.model.QueueOrderDetailModel
import com.dianping.horai.base.constants.NotifyBaseQueueEvent
import com.dianping.horai.base.manager.HoraiAccountManager
import com.dianping.horai.base.manager.PromotionManager
import com.dianping.horai.base.manager.config.ShopConfigManager
import com.dianping.horai.base.model.IQueueOrderInfo
import com.dianping.horai.base.model.PrintInfo
import com.dianping.horai.base.model.QueueInfo
import com.dianping.horai.base.printer.HoraiPrinterException
import com.dianping.horai.base.printer.IHoraiPrintCallback
import com.dianping.horai.base.printer.WeakHoraiPrintCallback
import com.dianping.horai.base.utils.app
import com.dianping.horai.base.utils.currentTimeMillis
import com.dianping.horai.base.utils.getChannel
import com.dianping.horai.base.utils.isBigScreen
import com.dianping.horai.base.utils.numberFormat
import com.dianping.horai.base.utils.sendNovaCodeLog
import com.dianping.horai.base.utils.KeyboardUtil
import com.dianping.horai.base.utils.LogClick
import com.dianping.horai.base.utils.LogClickCloudMode
import com.dianping.horai.base.utils.LogView
import com.dianping.horai.base.utils.queryTableTypeInfo
import com.dianping.horai.base.utils.UserTakeNumUtil
import com.dianping.horai.base.view.CommonDialog
import com.dianping.horai.common.R
import com.dianping.horai.localservice.QMixDataService
import com.dianping.horai.view.AddMinusView
import com.dianping.horai.view.SwitchView
import com.dianping.horai.view.TakeNumView
import com.dianping.znct.holy.printer.core.PrinterManager
import org.greenrobot.eventbus.EventBus
import java.io.Serializable

/**
 * Description:排队列表的弹框详情 基类 只做订单详情的展示
 */

open class BaseQInfoFragmentDialog<T>() : HoraiBaseDialogFragment(), View.OnClickListener,
    IHoraiPrintCallback {

    /**
     * Assigned only in onCreate, and only when the "queue_info" argument is a QueueShowData.
     * initView checks isInitialized and dismisses the dialog when it was never set.
     */
    protected lateinit var queueInfo: QueueShowData

    protected lateinit var addMinusView: AddMinusView

    /**
     * Receives onDismiss from this class's onDismiss. onConfirm and onCancel are not called
     * anywhere in this class.
     */
    var listener: OnDismissListener<T>? = null


    protected lateinit var cancelBtn: View

    protected lateinit var keepLayout: View

    private lateinit var promotionLayout: View
    private lateinit var promotionTv: TextView

    private lateinit var rootView: View
    private lateinit var closeView: View
    private lateinit var flagNumTv: TextView
    private lateinit var mobileNumTv: TextView
    lateinit var peopleNumTv: TextView
    private lateinit var editNumTv: TextView
    protected lateinit var orderRemarkEtContainer: View

    protected lateinit var orderRemarkEt: EditText
    protected lateinit var printBtn: View
    private lateinit var confirmBtn: View
    protected lateinit var deleteBtn: View
    protected lateinit var keepBtn: TextView

    private lateinit var addMinusViewParent: View
    protected lateinit var dialogCommon: CommonDialog
    /**
     * These four fields are copied from the arguments in onCreate and read only while initView
     * builds the views.
     */
    private var type = 0
    private var flagNum = ""
    private var mobileNum: String? = null
    private var promotion = arrayListOf<String>()

    /**
     * Read from the "order_max", "order_min" and "order_type" arguments, which default to 0 and ""
     * when missing. They are then written onto queueInfo.
     */
    var orderMaxPeople = 0
    var orderMinPeople = 0
    var orderType = ""

    /**
     * The add/minus stepper is shown only when both of these and the party size are positive.
     */
    private var tableMaxPeople = 0
    private var tableMinPeople = 0

    //keepSwitch
    protected lateinit var keepSwitchView: SwitchView

    companion object {
        /**
         * Works out elapsed minutes by integer division. If the order has been called, the elapsed
         * time stops at callTime and forceAdd is set. Example: addTime 1,000,000 ms and callTime
         * 1,600,000 ms give 600,000 ms, which is 10 minutes. The bundle keys must match the ones
         * onCreate reads.
         */
        fun updatePromotionAndTableData(queueInfo: IQueueOrderInfo, bundle: Bundle) {
            val timeStamp: Long = queueInfo.addTime
            var leftUpDt: Long = currentTimeMillis() - timeStamp
            var forceAdd: Boolean = false
            if (0L != queueInfo.callTime) {
                leftUpDt = queueInfo.callTime - timeStamp
                forceAdd = true
            }
            val seconds = (leftUpDt / 1000 / 60)
            val leftMinutes = QMixDataService.getInstance().dataService.getWaitNum(queueInfo)
            bundle.putInt("queue_waitnumm", leftMinutes)
            // Only the first element of the pair from getPromotion is stored, as the promotion
            // list.
            bundle.putStringArrayList(
                "promotion",
                PromotionManager.getInstance().getPromotion(
                    queueInfo.addTime,
                    seconds.toInt(), true, forceAdd
                ).first as ArrayList<String>
            )
            // If no table type is found, both bounds become 0, which hides the stepper in
            // initView.
            val tableType = queryTableTypeInfo(queueInfo.tableType)
            bundle.putInt("table_max_people", tableType?.maxPeople ?: 0)
            bundle.putInt("table_min_people", tableType?.minPeople ?: 0)
        }
    }

    /**
     * Returns early on a missing argument or one of the wrong type, so none of the fields below
     * get set. The view log is sent only once the argument is non-null.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (isBigScreen()) {
            setStyle(STYLE_NO_TITLE, R.style.BottomFullScreenDialog)
        }
        var data = arguments?.getSerializable("queue_info")
        if (data == null) {
            dismiss()
            return
        }
        LogView(this, "c_f8wgd9p5", "b_order_b_z8h4zmlo_mv")
        if (data !is QueueShowData) {
            dismiss()
            return
        }
        queueInfo = data
        type = queueInfo.tableType
        flagNum = queueInfo.flag + numberFormat(queueInfo.num)
        mobileNum = queueInfo.phoneNo
        promotion = arguments?.getStringArrayList("promotion") ?: arrayListOf<String>()
        // getInt returns 0 for a missing key. The elvis covers the case where the arguments
        // themselves are null.
        waitNum = arguments?.getInt("queue_waitnumm") ?: 0
        tableMaxPeople = arguments?.getInt("table_max_people") ?: 0
        tableMinPeople = arguments?.getInt("table_min_people") ?: 0
        orderMaxPeople = arguments?.getInt("order_max") ?: 0
        orderMinPeople = arguments?.getInt("order_min") ?: 0
        orderType = arguments?.getString("order_type") ?: ""

        // These are plain fields with no write-through setter, so only the wrapper changes. They
        // overwrite the bounds the detail-model constructor copied, with 0 when the arguments lack
        // them.
        queueInfo.orderMax = orderMaxPeople
        queueInfo.orderMin = orderMinPeople
        queueInfo.orderType = orderType

    }

    override fun layout(): Int {
        return R.layout.dialog_fragment_queueinfo
    }

    protected lateinit var commonParamete: HashMap<String, Any>

    protected var waitNum = 0

    /**
     * On big screens the window takes half the screen width, full height, and sits at the end
     * edge. Example: 1920 px at density 2 is 960 dp, half is 480 dp, and dip2px turns that back
     * into 960 px. The background is made transparent and the area behind is dimmed to 0.6.
     */
    override fun onStart() {
        super.onStart()
        val window = dialog?.window
        var widthPixels = resources.displayMetrics.widthPixels.toFloat()
        val screenWidth: Float = widthPixels / resources.displayMetrics.density
        if (window != null) {
            window.setBackgroundDrawable(ColorDrawable(0))

            val lp = window.attributes
            if (isBigScreen()) {
                lp.width = dip2px(context!!, screenWidth / 2.0f)
                lp.height = ViewGroup.LayoutParams.MATCH_PARENT
                window.setWindowAnimations(R.style.RightDialogAnimation)
                lp.gravity = Gravity.END
            }


            lp.x = 0
            lp.y = 0
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            lp.dimAmount = 0.6f
            window.attributes = lp
        }
    }


    /**
     * Adding 0.5 before truncating rounds positive values to the nearest pixel. Example: 11 dp at
     * density 1.5 gives 16.5 + 0.5 = 17 px.
     */
    fun dip2px(context: Context, dpValue: Float): Int {
        val scale: Float = context.resources.displayMetrics.density
        return (dpValue * scale + 0.5f).toInt()
    }

    /**
     * These four helpers read displayMetrics directly. The dp versions divide by density, so 1080
     * px at density 3 gives 360 dp.
     */
    fun getScreenWidth(context: Context): Int {
        return context.resources.displayMetrics.widthPixels
    }

    fun getScreenHeight(context: Context): Int {
        return context.resources.displayMetrics.heightPixels
    }

    fun getScreenWidthDp(context: Context): Float {
        return context.resources.displayMetrics.widthPixels.toFloat() / context.resources.displayMetrics.density
    }

    fun getScreenHeightDp(context: Context): Float {
        return context.resources.displayMetrics.heightPixels.toFloat() / context.resources.displayMetrics.density
    }

    /**
     * Binds the views and fills them from the fields set in onCreate. If queueInfo was never
     * initialized, it dismisses and returns before any button listener is attached.
     */
    override fun initView(root: View?) {
        if (root != null) {
            rootView = root.findViewById(R.id.rootView)
            closeView = root.findViewById(R.id.closeView)
            flagNumTv = root.findViewById(R.id.flagNumTv)
            mobileNumTv = root.findViewById(R.id.mobileNumTv)
            peopleNumTv = root.findViewById(R.id.peopleNumTv)
            editNumTv = root.findViewById(R.id.editNumTv)
            orderRemarkEtContainer = root.findViewById(R.id.orderRemarkEtContainer)
            orderRemarkEt = root.findViewById(R.id.orderRemarkEt)
            printBtn = root.findViewById(R.id.printBtn)
            confirmBtn = root.findViewById(R.id.confirmBtn)
            addMinusView = root.findViewById(R.id.addMinusView)
            addMinusViewParent = root.findViewById(R.id.addMinusViewParent)
            promotionLayout = root.findViewById(R.id.promotionLayout)
            promotionTv = root.findViewById(R.id.promotionTv)
            deleteBtn = root.findViewById(R.id.deleteBtn)
            keepBtn = root.findViewById(R.id.keepBtn)
            keepLayout = root.findViewById(R.id.keepLayout)
            cancelBtn = root.findViewById(R.id.cancelBtn)
            keepSwitchView = root.findViewById(R.id.keep_btn_switch)
        }
        // An empty flagNum leaves the text the layout already has.
        if (!TextUtils.isEmpty(flagNum)) {
            flagNumTv.text = flagNum
        }
        when {
            !TextUtils.isEmpty(mobileNum) -> {
                mobileNumTv.text = mobileNum
            }
            else -> {
                mobileNumTv.text = "— —"
            }
        }
        // The cursor stays hidden until the field is tapped.
        orderRemarkEt.isCursorVisible = false
        orderRemarkEt.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                orderRemarkEt.isCursorVisible = true
            }
        })
        // Tapping the container only sends a click log.
        orderRemarkEtContainer.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                LogClickCloudMode(
                    this@BaseQInfoFragmentDialog,
                    "c_f8wgd9p5",
                    "b_order_b_wuys8m6b_mc",
                    ""
                )
            }

        })

        orderRemarkEt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Updates the "n/20" counter. Past 20 characters it keeps the first 20 and moves the
            // cursor to the end. That setText fires this watcher again at length 20, which does
            // not pass the check, so it stops there. Example: pasting 25 characters shows "25/20"
            // and then "20/20".
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                try {
                    editNumTv.text = s!!.length.toString() + "/20"
                    if (s!!.length > 0 && s.length > 20) {
                        val editable: CharSequence = s.subSequence(0, 20)

                        orderRemarkEt.setText(editable.toString())
                        orderRemarkEt.setSelection(editable.length)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })

        // Restores the saved remark with the cursor at its end. Hiding the keyboard is posted so
        // it runs after the view is attached.
        if (this::queueInfo.isInitialized) {
            if (!TextUtils.isEmpty(queueInfo.orderRemark)) {
                orderRemarkEt.setText(queueInfo.orderRemark)
                orderRemarkEt.setSelection(queueInfo.orderRemark?.let { it.length } ?: 0)
            }
            orderRemarkEt.clearFocus()
            orderRemarkEt.post(object : Runnable {
                override fun run() {
                    if (activity != null)
                        KeyboardUtil.hideSoftInput(activity!!, orderRemarkEt)
                }

            })
            // With a cloud login, the party size is drawn by UserTakeNumUtil using the order
            // bounds. Otherwise it shows "N人", or hides the view when the count is 0.
            if (HoraiAccountManager.getInstance().isCloudLogin) {
                //云端
                UserTakeNumUtil.getInstance().updateTablePeopleNumTextUI(
                    peopleNumTv,
                    queueInfo.orderMin,
                    queueInfo.orderMax,
                    queueInfo.peopleCount,
                    queueInfo.flag
                )
            } else {
                if (queueInfo.peopleCount > 0) {
                    peopleNumTv.text = String.format("%d人", queueInfo.peopleCount)
                } else {
                    peopleNumTv.visibility = View.GONE
                }
            }
            // The keep row is always visible. Its label includes the minute limit only when
            // reserveLimit is positive.
            var reserveLimit = ShopConfigManager.getInstance().reserveLimit
            keepLayout.visibility = View.VISIBLE
            keepBtn.text = if (reserveLimit > 0) "保留${reserveLimit}分钟" else "保留位置"
            updateKeepBtn(queueInfo.keepQueue)
            updateKeep(queueInfo.keepQueue)
            printBtn.setOnClickListener(this@BaseQInfoFragmentDialog)
            confirmBtn.setOnClickListener(this@BaseQInfoFragmentDialog)
            closeView.setOnClickListener(this@BaseQInfoFragmentDialog)
            deleteBtn.setOnClickListener(this@BaseQInfoFragmentDialog)
            keepBtn.setOnClickListener(this@BaseQInfoFragmentDialog)
            cancelBtn.setOnClickListener(this@BaseQInfoFragmentDialog)

        } else {
            dismiss()
            return
        }

        // Safe call on a lateinit view.
        if (tableMaxPeople > 0 && tableMinPeople > 0 && queueInfo.peopleCount > 0) {
            addMinusView?.setupInfo(tableMaxPeople, tableMinPeople, queueInfo.peopleCount)
            addMinusViewParent.visibility = View.VISIBLE
        } else {
            addMinusViewParent.visibility = View.GONE
        }

        // Joins the promotions with CRLF, so ["A","B"] becomes "A\r\nB". An empty list hides the
        // layout.
        if (!promotion.size.equals(0)) {
            promotionLayout.visibility = View.VISIBLE
            var text = ""
            var isFirst = true
            promotion.forEach {
                if (!isFirst) {
                    text = text + "\r\n"
                }
                text += it
                isFirst = false
            }
            promotionTv.text = text
        } else {
            promotionLayout.visibility = View.GONE
        }


        // Turning the switch on writes 1 through the keepQueue setter to the origin object, then
        // calls the updateKeepState hook.
        keepSwitchView.setOnStateChangedListener(object : SwitchView.OnStateChangedListener {
            override fun toggleToOn(view: SwitchView) {
                queueInfo.keepQueue = 1
                keepSwitchView.setOpened(true)
                updateKeepState(true)
            }

            // The switch is first held on and deactivated until the outcome is decided. A
            // confirmation dialog is needed only while a countdown is still running. Example:
            // reserveLimit 15 gives 900,000 ms, and reserveTime 300,000 ms ago leaves 600,000 ms,
            // which is above 0. Data built from a QueueInfo has reserveTime 0, so it never
            // prompts.
            override fun toggleToOff(view: SwitchView) {
                view.setOpened(true)
                view.setActivate(false)
                //检查本地的keep是否打开 倒计时清零
                val reserveLimit = ShopConfigManager.getInstance().reserveLimit
                if (reserveLimit > 0
                    && queueInfo.keepQueue == 1
                    && queueInfo.reserveTime > 0
                    && (reserveLimit * 60 * 1000L - (System.currentTimeMillis() - queueInfo.reserveTime) > 0)
                ) {
                    var mContext = context!!
                    var cd = CommonDialog(mContext)
                    cd.setTitle("该笔订单正在倒计时，是否取消倒计时？")
                    // Confirming turns the keep off on the wrapper and its QueueInfo origin, then
                    // posts a NotifyBaseQueueEvent on the default EventBus. The path without a
                    // dialog does not post this event.
                    cd.setConfirmButton("确认") {
                        cd.dismiss()
                        view.setActivate(true)
                        view.setOpened(false)
                        queueInfo.keepQueue = 0
                        queueInfo.originQueueInfo?.let {
                            queueInfo?.originQueueInfo?.keepQueue = 0
                        }
                        updateKeepState(false)
                        EventBus.getDefault().post(NotifyBaseQueueEvent(true))
                    }
                    cd.setCancelButton("取消") {
                        view.setActivate(true)
                        cd.dismiss()
                    }
                    // Runs on every close, including back, so the switch is never left
                    // deactivated.
                    cd.setOnDismissListener(object : DialogInterface.OnDismissListener {
                        override fun onDismiss(dialog: DialogInterface?) {
                            view.setActivate(true)
                        }
                    })
                    // If showing fails, the switch is reactivated but stays on.
                    try {
                        cd.show()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        view.setActivate(true)

                    }

                } else {
                    // No countdown is running, so keep turns off straight away.
                    view.setActivate(true)
                    view.setOpened(false)
                    queueInfo.keepQueue = 0
                    queueInfo.originQueueInfo?.let {
                        queueInfo.originQueueInfo?.keepQueue = 0
                    }
                    updateKeepState(false)
                }

            }
        })

        // Sets the starting position from the stored keep flag.
        keepSwitchView.setOpened(queueInfo.keepQueue == 1)
    }

    /**
     * The base class only records the flag. Subclasses override this to do more when keep changes.
     */
    protected open fun updateKeepState(isKeep: Boolean) {
        queueInfo.keepQueue = if (isKeep) 1 else 0
    }

    /**
     * The log parameters are rebuilt on each click from the current orderViewId. The keep button
     * only logs, and cancel dismisses. Delete logs and builds dialogCommon, whose "否" button
     * closes it. Clicks on print, confirm and close fall through here, left for overriding
     * subclasses.
     */
    override fun onClick(v: View) {
        commonParamete = hashMapOf("orderviewid" to (queueInfo.orderViewId ?: ""))
        when (v.id) {
            R.id.keepBtn -> {
                LogClickCloudMode(this, "c_f8wgd9p5", "b_order_b_nlwoyif4_mc", "")
            }
            R.id.cancelBtn -> {
                dismiss()
            }
            R.id.deleteBtn -> {
                LogClick(this, "null", "b_order_b_tgz6ja1y_mc", commonParamete)
                var content = "是否删除${queueInfo.flag}${queueInfo.num}排队号码？"
                dialogCommon = CommonDialog("提示", content, context!!)
                dialogCommon.setConfirmButton("否") {
                    dialogCommon.dismiss()
                }

            }
        }
    }

    /**
     * When no printer is connected, this only shows a toast. Otherwise the result comes back to
     * this dialog's onPrint* methods through WeakHoraiPrintCallback.
     */
    protected fun printerQueueInfo(printInfo: PrintInfo) {
        if (HoraiInitApp.getInstance().printerService.isConnectPrinter) {
            val callback = WeakHoraiPrintCallback(this)
            HoraiInitApp.getInstance().printerService.printOrder(activity, printInfo, callback)
        } else {
            Toast.makeText(activity, "请连接打印机", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Logs the order id, channel and printer type. Errors while logging or showing the toast are
     * swallowed, so dismiss still runs.
     */
    override fun onPrintSuccess(currentTime: Long) {
        try {
            val log =
                TakeNumView.LogData(
                    queueInfo.orderViewId,
                    0L,
                    getChannel(app()),
                    PrinterManager.getConnectedPrinterType()
                )
            sendNovaCodeLog(
                BaseQInfoFragmentDialog::class.java,
                "print_succ",
                log.toString()
            )
        } catch (e: Exception) {

        }
        try {
            Toast.makeText(activity, "打印成功", Toast.LENGTH_LONG).show()
        } catch (e: Exception) {

        }
        dismiss()
    }

    /**
     * Closes only while attached to an activity that is not finishing. In every other case this
     * does nothing, including the calls made from onCreate and initView.
     */
    override fun dismiss() {
        var cContext = activity
        if (cContext != null) {
            if (isAdded()) {
                if (!cContext!!.isFinishing) {
                    super.dismiss()
                }
            }
        }
    }

    override fun onPrePrint(currentTime: Long) {
    }

    override fun onPrintLog(currentTime: Long, log: String) {
    }

    /**
     * A failed print only shows a toast, and the dialog stays open.
     */
    override fun onPrintFail(currentTime: Long, e: HoraiPrinterException) {
        Toast.makeText(activity, "打印失败", Toast.LENGTH_LONG).show()
    }

    override fun onPrintFinished(currentTime: Long) {
    }

    /**
     * Forwards the close to the listener after the base handling.
     */
    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)
        listener?.onDismiss()
    }

    /**
     * currentKeep is ignored. The label depends only on the shop's reserve limit.
     */
    fun updateKeepBtn(currentKeep: Int) {
        val reserveLimit = ShopConfigManager.getInstance().reserveLimit
        keepBtn?.text = if (reserveLimit > 0) "保留${reserveLimit}分钟" else "保留位置"
    }

    fun updateKeep(keep: Int) {

    }

    /**
     * A callback set by the caller. Its type parameter T is the payload for confirm and cancel.
     */
    interface OnDismissListener<T> {
        fun onDismiss()
        fun onConfirm(queueInfo: T)
        fun onCancel(queueInfo: T)
    }


    /**
     * A serializable wrapper around either a QueueInfo or a QueueOrderDetailModel. The setters for
     * remark, party size, reprint count and keep write through to whichever origin is set. For the
     * detail model, keepQueue maps to reserve and rePrintCount maps to printCount.
     */
    class QueueShowData : Serializable {


        var originQueueInfo: QueueInfo? = null
        /**
         * A non-null value also copies source, order bounds and order type into this wrapper.
         */
        var originDetailModel: QueueOrderDetailModel? = null
            set(value) {
                if (value != null) {
                    source = value.source
                    orderMax = value.orderMax
                    orderMin = value.orderMin
                    orderType = value.orderType
                }
                field = value
            }
        var orderType: String? = ""

        var source: Int = 0
        var orderMax: Int = 0
        var orderMin: Int = 0

        var orderRemark: String? = null
            set(value) {
                originQueueInfo?.orderRemark = value
                originDetailModel?.orderRemark = value
                field = value
            }

        /**
         * These have no defaults, so both constructors must assign them.
         */
        var orderViewId: String
        var tableType: Int
        var flag: String
        var num: Int
        var phoneNo: String?
        var scannedQrcode: Int
        var ignoreQueue: Int

        var peopleCount: Int = 0
            set(value) {
                originQueueInfo?.peopleCount = value
                originDetailModel?.peopleCount = value
                field = value
            }
        var rePrintCount: Int = 0
            set(value) {
                originQueueInfo?.rePrintCount = value
                originDetailModel?.printCount = value
                field = value
            }
        var keepQueue: Int = 0
            set(value) {
                originQueueInfo?.keepQueue = value
                originDetailModel?.reserve = value
                field = value
            }

        /**
         * This is 0 when the wrapper is built from a QueueInfo. That disables the countdown prompt
         * in initView.
         */
        var reserveTime: Long

        /**
         * The origin is assigned first, so the write-through setters called below reach it.
         * orderMax, orderMin and orderType keep their defaults.
         */
        constructor(queueInfo: QueueInfo) {
            originQueueInfo = queueInfo
            originDetailModel = null
            orderViewId = queueInfo.orderViewId
            tableType = queueInfo.tableType
            flag = queueInfo.flag
            num = queueInfo.num
            phoneNo = queueInfo.phoneNo
            orderRemark = queueInfo.orderRemark
            peopleCount = queueInfo.peopleCount
            keepQueue = queueInfo.keepQueue
            scannedQrcode = queueInfo.scannedQrcode
            ignoreQueue = queueInfo.ignoreQueue
            rePrintCount = queueInfo.rePrintCount
            source = queueInfo.source
            reserveTime = 0
        }

        /**
         * Assigning originDetailModel runs its setter, which already copies source, bounds and
         * type. The explicit copies below set the same values again.
         */
        constructor(detailModel: QueueOrderDetailModel) {
            originQueueInfo = null
            originDetailModel = detailModel
            source = detailModel.source
            orderMax = detailModel.orderMax
            orderMin = detailModel.orderMin
            orderType = detailModel.orderType
            orderViewId = detailModel.orderViewId ?: ""
            tableType = detailModel.tableType
            flag = detailModel.flag ?: ""
            num = detailModel.num
            phoneNo = detailModel.phoneNo
            orderRemark = detailModel.orderRemark
            peopleCount = detailModel.peopleCount
            keepQueue = detailModel.reserve
            scannedQrcode = detailModel.scanCodeStatus
            ignoreQueue = 0
            rePrintCount = detailModel.printCount
            keepQueue = detailModel.reserve
            reserveTime = detailModel.reserveTime
        }

        /**
         * Changes only the origin objects. This wrapper's rePrintCount field keeps its old value.
         */
        fun updateRePrintCount(count: Int) {
            originQueueInfo?.rePrintCount = count
            originDetailModel?.printCount = count
        }

        /**
         * Writes the remark to the origins only. The wrapper's orderRemark field is left
         * unchanged.
         */
        fun updateRemark(content: String?) {
            originQueueInfo?.orderRemark = content
            originDetailModel?.orderRemark = content
        }

    }


}
