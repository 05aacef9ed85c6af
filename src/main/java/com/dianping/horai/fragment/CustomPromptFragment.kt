/*
 * Edits the shop's queue prompt: an on/off switch plus text of up to 500 characters. onCreate
 * snapshots the current values from ShopConfigManager. initView fills the views from those
 * snapshots and wires a live character counter. Cancel compares the views with the snapshots to
 * decide whether to ask before leaving. Save validates, posts the values, and on success writes
 * them back into ShopConfigManager and persists them. On big screens there is no cancel action,
 * and a successful save posts a refresh event instead of finishing.
 */
package com.dianping.horai.fragment

import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.AbsoluteSizeSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.dianping.dataservice.mapi.BasicMApiRequest
import com.dianping.dataservice.mapi.MApiRequest
import com.dianping.dataservice.mapi.ModelRequestHandler
import com.dianping.horai.base.base.HoraiBaseFragment
import com.dianping.horai.base.constants.HDSettingsRefreshEvent
import com.dianping.horai.base.manager.HoraiAccountManager
import com.dianping.horai.base.manager.HoraiServiceManager
import com.dianping.horai.base.manager.config.ShopConfigManager
import com.dianping.horai.base.mapimodel.OQWResponse
import com.dianping.horai.base.utils.isBigScreen
import com.dianping.horai.base.utils.shortToast
import com.dianping.horai.base.view.CommonDialog
import com.dianping.horai.common.R
import com.dianping.horai.view.PicTipDialog
import com.dianping.model.SimpleMsg

import kotlinx.android.synthetic.main.fragment_custom_prompt.*

import org.greenrobot.eventbus.EventBus

class CustomPromptFragment: HoraiBaseFragment() {

    /**
     * Holds the tipsOpen value read at creation. When it is null, cancel always asks for
     * confirmation and the switch starts closed.
     */
    private var statusSnapShot: Int? = null
    /**
     * Holds the tipsContent read at creation, with null mapped to "" so it can be compared
     * directly with the editor text; null content and an empty editor therefore count as
     * unchanged.
     */
    private var tipSnapShot = ""

    /**
     * Kept so that addAutoAbortRequest can register it; each save replaces it with a new request.
     */
    private var request: MApiRequest<*>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        statusSnapShot = ShopConfigManager.getInstance().infoDetail.tipsOpen
        tipSnapShot = ShopConfigManager.getInstance().infoDetail.tipsContent ?: ""
    }

    override fun onBaseCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return LayoutInflater.from(context).inflate(R.layout.fragment_custom_prompt,container,false)
    }

    override fun onBaseViewCreated(view: View, savedInstanceState: Bundle?) {
        initView()
    }

    override fun initActionBar() {
        if (isBigScreen()) {
            // Big-screen layout passes null for the cancel handler, so only the save action exists
            // there.
            addOperatorActionBar("小票/APP排队提示语", { callSave() },null)
        } else {
            addOperatorActionBar("小票/APP排队提示语", { callSave() }, { callCancel() })
        }
    }

    private fun callCancel() {
        // Encodes the switch as 1 or 0, the same scale as tipsOpen, so it can be compared with the
        // snapshot.
        val curStatus = if (switchButton.isOpened) 1 else 0
        // Finishes silently only when both the switch and the text equal their snapshots. Any
        // difference, or a null snapshot, opens the confirmation dialog instead.
        if (statusSnapShot !=null && curStatus == statusSnapShot && tipSnapShot == promptInput.editableText.toString()) {
           callFinish()
        } else {
            val dialog = CommonDialog(requireContext())
            dialog.setTitle("提示")
            dialog.setContent("提示语设置尚未保存，确定返回吗？")
            dialog.setConfirmButton("确定返回"){
                dialog.dismiss()
                callFinish()
            }
            dialog.setCancelButton("取消"){
                dialog.dismiss()
            }
            dialog.show()
        }
    }

    private fun callSave() {
        // Text rules apply only while the switch is open. With it closed, any text is sent as is,
        // including an empty one or one over 500 characters.
        if (switchButton.isOpened) {
            if (TextUtils.isEmpty(promptInput.editableText.toString())) {
                shortToast(activity!!,"请设置提示语内容")
            } else if (promptInput.editableText.toString().length > 500 ) {
                shortToast(activity!!,"提示语已超出字数限制")
            } else {
                saveSetting()
            }
        } else {
            saveSetting()
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            // Editing is blocked under free login. The check is repeated when the fragment is
            // shown again and on resume, so it follows the current account state.
            promptInput.isEnabled = !HoraiAccountManager.getInstance().isFreeLogin
        }
    }

    override fun onResume() {
        super.onResume()
        promptInput.isEnabled = !HoraiAccountManager.getInstance().isFreeLogin
    }

    private fun initView() {
        // Only the value 1 opens the switch; 0 and null both leave it closed.
        switchButton.setOpened(statusSnapShot !=null && statusSnapShot == 1)
        switchButton.setOnClickListener {
            // When checkFreeLogin returns true, the switch is forced back to closed, undoing the
            // click.
            if (HoraiAccountManager.getInstance().checkFreeLogin(activity)) {
                switchButton.setOpened(false)
            }
        }
        // Builds a clickable, non-underlined "示意图" link appended to tip that opens the sample
        // picture. LinkMovementMethod is required, or taps never reach the ClickableSpan.
        val str = SpannableString("示意图")
        str.setSpan(object : ClickableSpan() {
            override fun updateDrawState(ds: TextPaint?) {
                super.updateDrawState(ds)
                ds?.color = resources.getColor(R.color.tab_select_text_theme)
                ds?.isUnderlineText = false
            }
            override fun onClick(widget: View?) {
                PicTipDialog(requireContext(), R.style.TrainsparentDialog, R.drawable.prompt_tip_image, "提示语在美团排队页面的展示").show()
            }

        }, 0,str.length,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        tip.append(str)
        tip.movementMethod = LinkMovementMethod.getInstance()
        // The counter is filled here only when saved text exists; otherwise it is first set by the
        // text watcher.
        if (!TextUtils.isEmpty(tipSnapShot)) {
            promptInput.setText(tipSnapShot)
            showWordNum(tipSnapShot)
        }
        val hintStr = SpannableString("您可以设置500字以内的提示语；支持自定义换行展示")
        // Applies the 12-size text span over the whole hint string.
        hintStr.setSpan(AbsoluteSizeSpan(resources.getDimension(R.dimen.text_size_12).toInt(),false),0,"您可以设置500字以内的提示语；支持自定义换行展示".length,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        promptInput.hint = hintStr
        promptInput.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
               // Redraws the counter on every edit, including the setText at 139.
               showWordNum(s.toString())
            }

        })
    }

    private fun saveSetting() {
        // Free-login accounts stop here before any request is built.
        if (HoraiAccountManager.getInstance().checkFreeLogin(activity)) return

        // Form body of alternating keys and values, e.g. open, 1, tips, <text>.
        val list = ArrayList<String>()
        list.add("open")
        list.add(if (switchButton.isOpened) "1" else "0")
        list.add("tips")
        list.add(promptInput.editableText.toString())
        request = BasicMApiRequest.mapiPost("http://mapi.queue-service.example/mapi/queue/updatetips.oqw", OQWResponse.DECODER,*list.toTypedArray())
        HoraiServiceManager.mapiService()?.exec(request, object : ModelRequestHandler<OQWResponse>() {

            override fun onRequestFailed(req: MApiRequest<OQWResponse>?, error: SimpleMsg?) {
                // Ignores responses that arrive after the fragment has left its activity.
                if (activity == null || !isAdded) return
                shortToast(activity!!,"网络错误")
            }

            override fun onRequestFinish(req: MApiRequest<OQWResponse>?, result: OQWResponse?) {
                if (activity == null || !isAdded) return
                // Only statusCode 2000 counts as success. The cached config takes the switch and
                // text as they are when the response arrives, not as they were when the request
                // was sent.
                if (result != null && result.statusCode == 2000) {
                    shortToast(activity!!,"保存成功")
                    ShopConfigManager.getInstance().infoDetail.tipsOpen = if (switchButton.isOpened) 1 else 0
                    ShopConfigManager.getInstance().infoDetail.tipsContent = promptInput.editableText.toString()
                    ShopConfigManager.getInstance().resaveShopConfig()
                    if (isBigScreen()) {
                        EventBus.getDefault().post(HDSettingsRefreshEvent())
                    } else {
                        callFinish()
                    }
                } else {
                    // Shows the server's errorDescription, or "网络错误" when the result or its
                    // description is null.
                    shortToast(activity!!, result?.errorDescription ?: "网络错误")
                }
            }

        })
        addAutoAbortRequest(request)
    }


    /**
     * Renders "n/500" with n in red above 500 and gray otherwise; for example, 501 chars gives a
     * red "501" followed by "/500".
     */
    private fun showWordNum(words: String?) {
        val currentNumStr = SpannableString("${words?.length.toString()}")
        currentNumStr.setSpan(ForegroundColorSpan(if ((words?.length ?: 0) > 500 ) resources.getColor(R.color.tip_red_color) else resources.getColor(R.color.middle_gray)),0,currentNumStr.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        wordNum.text = currentNumStr
        val totalNumStr = SpannableString("/500")
        totalNumStr.setSpan(ForegroundColorSpan(resources.getColor(R.color.deeply_light_color)), 0,totalNumStr.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        wordNum.append(totalNumStr)
    }
}
