/*
 * Edits a shop's skip-call count and its delay limit and saves both to the server. The count is 0
 * when the feature is off and 1 to 10 when on; a delay limit of 0 or less shows as unlimited.
 * Start values come from ShopConfigManager's configDetail. The two picker dialogs and the toggle
 * change the skipCallNum and canDelayNum fields, then call onConfirm. onConfirm sends both values
 * through updateSkipDelaySetting. The result either commits them to configDetail or rolls the
 * fields back from it.
 */
package com.dianping.horai.fragment

import android.content.DialogInterface
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.dianping.dataservice.mapi.MApiRequest
import com.dianping.dataservice.mapi.ModelRequestHandler
import com.dianping.horai.adapter.SimpleAdapter
import com.dianping.horai.base.base.HoraiBaseFragment
import com.dianping.horai.base.manager.HoraiAccountManager
import com.dianping.horai.base.manager.config.ShopConfigManager
import com.dianping.horai.base.mapimodel.OQWResponse
import com.dianping.horai.common.R
import com.dianping.horai.common.commonTableTypeCheck
import com.dianping.horai.common.updateSkipDelaySetting
import com.dianping.model.SimpleMsg
import kotlinx.android.synthetic.main.fragment_skip_delay.*

class SkipDelaySettingFragment : HoraiBaseFragment() {

    override fun onBaseCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        return inflater.inflate(R.layout.fragment_skip_delay, container, false)
    }

    override fun initActionBar() {
        addActionBar("过号延号设置")
    }

    override fun onBaseViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onBaseViewCreated(view, savedInstanceState)

        // A limit of 0 or less is the unlimited case, so it shows the unlimited label rather than
        // a count.
        canDelayNum = ShopConfigManager.getInstance().configDetail.canDelayLimit
        canDelayView.value = if (canDelayNum <= 0) "不限" else "${canDelayNum}桌"
        canDelayView.setOnClickListener {
            showSelectCanDelayDialog()
        }

        skipCallNum = ShopConfigManager.getInstance().configDetail.skipCallNum
        // The toggle state is derived only from skipCallNum. A stored 0 means off, and both
        // dependent rows stay hidden.
        openDelayView.setOpened(skipCallNum > 0)
        if (skipCallNum > 0) {
            delayNumLayout.visibility = View.VISIBLE
            canDelayView.visibility = View.VISIBLE
            delayNumLayout.value = "${skipCallNum}桌"
        } else {
            delayNumLayout.visibility = View.GONE
            canDelayView.visibility = View.GONE
        }

        delayNumLayout.setOnClickListener {
            // The first two callbacks only re-sync the toggle with skipCallNum. The third opens
            // the count picker, but only when checkFreeLogin returns false.
            commonTableTypeCheck({
                openDelayView.setOpened(skipCallNum > 0)
            },{
                openDelayView.setOpened(skipCallNum > 0)
            },{
                if (!HoraiAccountManager.getInstance().checkFreeLogin(activity)) {
                    showSelectTableDialog()
                }
            }, activity!!)
        }

        // onConfirm reads openDelayView.isOpen() to decide whether to clear the values or keep
        // them, so the toggle's state must be current before it runs.
        openDelayView.setOnClickListener {
            commonTableTypeCheck({
                openDelayView.setOpened(skipCallNum > 0)
            },{
                openDelayView.setOpened(skipCallNum > 0)
            },{
                onConfirm()
            }, activity!!)
        }
    }
    // Holds whichever picker is showing so an item click can dismiss it. Each dialog's dismiss
    // listener resets it to null.
    private var alertDialog: AlertDialog? = null
    private fun showSelectCanDelayDialog() {
        activity?.let {
            val builder = AlertDialog.Builder(it)
            // Has 31 rows. Row 0 is unlimited and row i means a limit of i, so the row index is
            // stored as canDelayNum unchanged; picking row 5 stores 5.
            val values = Array<String?>(31) { i ->
                if (i == 0) "不限" else "$i 桌"
            }
            val adapter = SimpleAdapter(it, R.layout.horai_simple_list_item_choice, R.id.checked_text, values)
            // A limit of 0 or less maps to row 0, the unlimited row.
            adapter.setCurrentSelected(if (canDelayNum <= 0) 0 else canDelayNum)
            adapter.setOnItemClick(object : SimpleAdapter.OnItem {
                override fun click(i: Int) {
                    // A pick applies and saves at once; the dialog has no separate confirm step.
                    canDelayNum = i
                    onConfirm()
                    alertDialog?.dismiss()
                }
            })
            builder.setSingleChoiceItems(adapter, if (canDelayNum <= 0) 0 else canDelayNum, null)
            builder.setOnDismissListener(DialogInterface.OnDismissListener {
                alertDialog = null
            })
            // The only button, labelled cancel, just dismisses. It does nothing once the fragment
            // is detached or the activity is finishing.
            builder.setPositiveButton("取消", DialogInterface.OnClickListener { dialog, which ->
                if (!isAdded) {
                    return@OnClickListener
                }
                if (!it.isFinishing) {
                    if (dialog != null) {
                        dialog.dismiss()
                    }
                }
            })
            alertDialog = builder.show()
        }
    }

    // Working copies of the two settings. They can differ from configDetail until a save succeeds,
    // and they are reset from it on failure.
    private var skipCallNum = 0
    private var canDelayNum = 0


    fun showSelectTableDialog(){
        activity?.let {
            val builder = AlertDialog.Builder(it)
            // Has 10 rows and row i means i + 1 tables. A count of 3 therefore highlights row 2,
            // and a count of 0 gives -1, so no row is selected.
            val values = Array<String?>(10) { i -> "${i + 1} 桌" }
            val adapter = SimpleAdapter(it, R.layout.horai_simple_list_item_choice, R.id.checked_text, values)
            adapter.setCurrentSelected(if (skipCallNum <= 0) -1 else skipCallNum - 1)
            adapter.setOnItemClick(object : SimpleAdapter.OnItem {
                override fun click(i: Int) {
                    skipCallNum = i + 1
                    onConfirm()
                    alertDialog?.dismiss()
                }
            })
            builder.setSingleChoiceItems(adapter, if (skipCallNum > 0) skipCallNum - 1 else -1, null)
            builder.setOnDismissListener(DialogInterface.OnDismissListener {
                alertDialog = null
            })
            builder.setPositiveButton("取消", DialogInterface.OnClickListener { dialog, which ->
                if (!isAdded) {
                    return@OnClickListener
                }
                if (!it.isFinishing) {
                    if (dialog != null) {
                        dialog.dismiss()
                    }
                }
            })
            alertDialog = builder.show()
        }
    }

    // Makes the working values match the toggle, updates row visibility and labels, and starts the
    // save request. Its handlers later show either the saved values or the rolled-back ones.
    fun onConfirm() {
        if (!openDelayView.isOpen()) {
            // Turning the feature off clears both values, so the server receives 0 and 0.
            skipCallNum = 0
            //当设置过号延号数为0时，同时清除最大延号桌数，恢复默认值0
            canDelayNum = 0

            delayNumLayout.visibility = View.GONE
            canDelayView.visibility = View.GONE
        } else {
            delayNumLayout.visibility = View.VISIBLE
            canDelayView.visibility = View.VISIBLE

            // Turning the feature on with no count stored defaults the count to 1.
            if (skipCallNum == 0) {
                skipCallNum = 1
            }
            delayNumLayout.value = "${skipCallNum}桌"
            canDelayView.value = if (canDelayNum <= 0) "不限" else "${canDelayNum}桌"
        }

        addAutoAbortRequest(updateSkipDelaySetting(skipCallNum, canDelayNum,object : ModelRequestHandler<OQWResponse>() {
                override fun onRequestFinish(req: MApiRequest<OQWResponse>, result: OQWResponse) {
                    // Skips every UI update when the response arrives after the fragment has been
                    // detached or its activity is finishing.
                    if (!isAdded || activity == null || activity!!.isFinishing) {
                        return
                    }
                    // Only status 2000 counts as success. Only then are the working values copied
                    // into configDetail.
                    if (result.statusCode == 2000) {
                        ShopConfigManager.getInstance().configDetail.skipCallNum = skipCallNum
                        ShopConfigManager.getInstance().configDetail.canDelayLimit = canDelayNum
                        shortToast("保存成功")
                    } else {
                        shortToast("网络异常，保存失败")
                        // Any other status restores the last values held in configDetail.
                        skipCallNum = ShopConfigManager.getInstance().configDetail.skipCallNum
                        canDelayNum = ShopConfigManager.getInstance().configDetail.canDelayLimit
                    }
                    // Refreshes the labels and the toggle from whichever values now stand. When
                    // the count is 0 the count row reads 0 tables, but that row is hidden.
                    delayNumLayout.value = "${skipCallNum}桌"
                    canDelayView.value = if (canDelayNum <= 0) "不限" else "${canDelayNum}桌"
                    openDelayView.setOpened(skipCallNum > 0)
                }

                override fun onRequestFailed(req: MApiRequest<OQWResponse>, error: SimpleMsg) {
                    if (!isAdded || activity == null || activity!!.isFinishing) {
                        return
                    }
                    // A transport failure rolls back the same way as a rejected status.
                    shortToast("网络断开，保存失败")
                    skipCallNum = ShopConfigManager.getInstance().configDetail.skipCallNum
                    canDelayNum = ShopConfigManager.getInstance().configDetail.canDelayLimit
                    delayNumLayout.value = "${skipCallNum}桌"
                    canDelayView.value = if (canDelayNum <= 0) "不限" else "${canDelayNum}桌"
                    openDelayView.setOpened(skipCallNum > 0)
                }
            }))
        }
    }
