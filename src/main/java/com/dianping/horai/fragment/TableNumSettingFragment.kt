/*
 * Edits the shop's queue-number settings: the starting number, how many numbers to skip, and the
 * prefix switch. The values are read from ShopConfigManager in onCreate, shown and edited through
 * the views bound in initActionBar, and held in this fragment's fields. Saving runs callSave, then
 * an optional queue-reset dialog, then confirmHandler, then updateSkipDelaySetting. That last step
 * posts the fields to the server and writes them back into the local config only when the server
 * answers with status 2000.
 */
package com.dianping.horai.fragment

import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dianping.dataservice.mapi.BasicMApiRequest
import com.dianping.dataservice.mapi.MApiRequest
import com.dianping.dataservice.mapi.ModelRequestHandler
import com.dianping.horai.adapter.SimpleAdapter
import com.dianping.horai.base.base.HoraiBaseFragment
import com.dianping.horai.base.manager.HoraiServiceManager
import com.dianping.horai.base.manager.config.ShopConfigManager
import com.dianping.horai.base.mapimodel.OQWResponse
import com.dianping.horai.base.utils.isBigScreen
import com.dianping.horai.base.utils.sendNovaCodeLog
import com.dianping.horai.base.utils.shortToast
import com.dianping.horai.base.view.CommonDialog
import com.dianping.horai.base.view.HoraiToastUtil
import com.dianping.horai.common.R
import com.dianping.horai.localservice.QueueDataService
import com.dianping.horai.view.TitleArrowCellView
import com.dianping.horai.view.TitleSwitchCellView
import com.dianping.model.SimpleMsg
import kotlinx.android.synthetic.main.fragment_table_num_setting.*
import java.util.regex.Pattern

class TableNumSettingFragment : HoraiBaseFragment() {
    internal var alertDialog: AlertDialog? = null

    /**
     * Holds 1 when the prefix switch is on and 0 when it is off; it is sent as tablezeroset and
     * stored as tableZeroSet.
     */
    private var isPrefixNum: Int = 0

    private var queueStartNum = 1
    /**
     * Text-side copy of the start number. The watcher sets it to an empty string when the field is
     * not all digits, and confirmHandler then refuses to save.
     */
    private var queueStartNumString = "1"
    /**
     * Any value of 0 or below means no skip and is shown as "无"; the dialog stores that case as
     * -1. Otherwise the value is 1 to 9.
     */
    internal var queueSkipNum = -1

    override fun onBaseCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_table_num_setting, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Loaded here, before the views exist, so that initActionBar can fill them from these
        // fields.
        queueStartNum = ShopConfigManager.getInstance().configDetail.queueStartNum
        queueStartNumString = queueStartNum.toString()
        queueSkipNum = ShopConfigManager.getInstance().configDetail.queueSkipNum
        // start from the saved prefix setting so saving without toggling keeps it
        isPrefixNum = if (ShopConfigManager.getInstance().configDetail.tableZeroSet == 1) 1 else 0
    }

    override fun initActionBar() {
        // On big screens the second listener is null, so no finish action is set up. A successful
        // save also does not close the screen there.
        if (isBigScreen()) {
            addOperatorActionBar(
                    "排队号码设置",
                    View.OnClickListener { callSave() }, null
            )
        } else {
            addOperatorActionBar(
                    "排队号码设置",
                    View.OnClickListener { callSave() },
                    View.OnClickListener { callFinish() })
        }

       // The text is set before the watcher is attached, so this first value does not pass through
       // onTextChanged.
       numEditText.setText(queueStartNum.toString())
       numEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                try {
                    // Only text made entirely of digits is kept. For example, "12" is stored,
                    // while "12a" or an empty field clears queueStartNumString.
                    if (Pattern.compile("^[0-9]+$").matcher(s).matches() && !TextUtils.isEmpty(s)) {
                        queueStartNumString = s!!.subSequence(0, s.length).toString()
                    } else {
                        queueStartNumString = ""
                    }
                } catch (e: Exception) {
                }

            }

            override fun afterTextChanged(s: Editable?) {

            }

        })

        if (queueSkipNum <= 0) {
            skipNumLayout.setValue("无")
        } else {
            skipNumLayout.setValue(queueSkipNum.toString())
        }

       skipNumLayout.setOnClickListener { showSkipNumDialog() }

       // The switch starts from the saved config. The click handler then copies its state into
       // isPrefixNum, the value that is sent on save.
       openPrefixView.isOpened = (ShopConfigManager.getInstance().configDetail.tableZeroSet == 1)
       openPrefixView.setOnClickListener {
           isPrefixNum = if (openPrefixView.isOpen) 1 else 0
       }
    }

    private fun callSave() {
        val activity = activity
        if (activity == null) {
            return
        }

        // When checkCanReset returns false, saving stops before any dialog or request.
        if (!QueueDataService.getInstance().checkCanReset()) {
            shortToast(activity, "当前仍有排队号，无法编辑桌型")
            return
        }

        // If numbers are still waiting, the user must confirm. Confirming resets the queue first
        // and then continues with the same path as the else branch.
        if (QueueDataService.getInstance().allAvailableList.size > 0) {
            sendNovaCodeLog(TableTypeAddFragment::class.java, "resetQueue", "clickRestQueue")
            val resetDialog = CommonDialog("", "编辑桌型后，将归零排队号，是否继续?", activity)
            resetDialog.setCancelButton("取消") { resetDialog.dismiss() }
            resetDialog.setConfirmButton("继续") {
                QueueDataService.getInstance().resetQueue()
                sendNovaCodeLog(TableTypeAddFragment::class.java, "resetQueue", "confirmRestQueue")
                confirmHandler()
            }
            resetDialog.show()
        } else {
            confirmHandler()
        }
    }

    private fun confirmHandler() {
        // A second check that runs right before the request, in both paths from callSave.
        if (QueueDataService.getInstance().allAvailableList.size > 0) {
            activity?.let {
                shortToast(it, "当前仍有排队号，无法编辑")
            }
            return
        }
        if (TextUtils.isEmpty(queueStartNumString)) {
            activity?.let {
                shortToast(it, "请输入起始号码")
            }

            return
        }
        // The watcher lets only digit strings reach this point, so the text is numeric here.
        queueStartNum = queueStartNumString.toInt()
        updateSkipDelaySetting()
    }

    private fun showSkipNumDialog() {
        activity?.let {
            val builder = AlertDialog.Builder(it)
            val array = arrayOf("无", "1", "2", "3", "4", "5", "6", "7", "8", "9")
            val adapter = SimpleAdapter(it, R.layout.horai_simple_list_item_choice, R.id.checked_text, array)
            // The list index equals the skip count, because index 0 is "无" and index n is the
            // label "n". A skip of 3, for example, preselects row 3.
            adapter.currentSelected = if (queueSkipNum<=0) 0 else queueSkipNum

            // The chosen row index becomes the skip count directly, so row 5 means skip 5.
            adapter.setOnItemClick(SimpleAdapter.OnItem { position ->
                queueSkipNum = position
                if (isAdded) {
                    if (!it.isFinishing) {
                        if (alertDialog != null) {
                            alertDialog!!.dismiss()
                        }
                    }
                }
                // Row 0 is turned into -1, the same "none" value that the config and the request
                // use.
                if (queueSkipNum <= 0) {
                    skipNumLayout.setValue("无")
                    queueSkipNum = -1
                } else {
                    skipNumLayout.setValue(queueSkipNum.toString())
                }
                // Cleared so a later dismiss does not act on a dialog that is already closed.
                alertDialog = null
            })

            // The listener is null because row clicks are handled by the adapter's OnItem, not by
            // the dialog.
            builder.setSingleChoiceItems(adapter, if (queueSkipNum > 0) queueSkipNum else 0, null)
            builder.setOnDismissListener { alertDialog = null }
            // This button only closes the dialog and leaves queueSkipNum unchanged.
            builder.setPositiveButton("取消"
            ) { dialog, which ->
                if (isAdded) {
                    if (!it.isFinishing) {
                        if (dialog != null) {
                            dialog.dismiss()
                        }
                    }
                }
            }

            // The reference is kept so that picking a row can close the dialog from inside the
            // adapter callback.
            alertDialog = builder.show()
        }

    }


    //更新号码设置
    fun updateSkipDelaySetting() {
        // The list holds alternating key and value entries and is spread into the post call as
        // varargs, one pair for each setting.
        val para = ArrayList<String>()
        para.add("operatetype")
        para.add("1210")
        para.add("queueStartNum")
        para.add(queueStartNum.toString())
        para.add("queueSkipNum")
        para.add(queueSkipNum.toString())
        para.add("tablezeroset")
        para.add(isPrefixNum.toString())

        val request = BasicMApiRequest.mapiPost("http://mapi.queue.example/mapi/queue/updateshopconfig.oqw", OQWResponse.DECODER, *para.toTypedArray())
        val service = HoraiServiceManager.mapiService()

        // If mapiService returns null, no request is sent and no toast is shown.
        service?.exec<OQWResponse>(request, object : ModelRequestHandler<OQWResponse>() {
            override fun onRequestFailed(req: MApiRequest<OQWResponse>?, error: SimpleMsg?) {
                HoraiToastUtil.showShort(activity, "保存失败")
            }

            override fun onRequestFinish(req: MApiRequest<OQWResponse>?, result: OQWResponse?) {
                if (result != null) {
                    // Any other status, or a null result, leaves the local config unchanged and
                    // shows no message.
                    if (result.statusCode == 2000) {
                        // The local config is updated only after the server accepts the change,
                        // and resaveShopConfig then saves it.
                        ShopConfigManager.getInstance().configDetail.queueStartNum = queueStartNum
                        ShopConfigManager.getInstance().configDetail.queueSkipNum = queueSkipNum
                        ShopConfigManager.getInstance().configDetail.tableZeroSet = isPrefixNum
                        ShopConfigManager.getInstance().resaveShopConfig()


                        HoraiToastUtil.showShort(activity, "保存成功")

                        if (!isBigScreen()) {
                            callFinish()
                        }
                    }
                }
            }
        })

        addAutoAbortRequest(request)
    }
}
