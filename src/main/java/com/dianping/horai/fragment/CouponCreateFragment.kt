/*
 * Creates or edits a queue promotion held in one PromotionInfo. initData fills it from the
 * arguments, and the form's listeners change it, along with results from the coupon and pick-up
 * period screens. submit sends it to the server. initView attaches listeners only when the user
 * passes the "promotion" operate check; otherwise the inputs are styled with setStyle(false) or
 * disabled. refreshData copies promotionInfo back into the views on every resume. submit validates
 * fields in a fixed order, builds an OQWPromotionItem from promotionInfo and posts it; on status
 * 2000 it stores the returned id through PromotionManager and closes.
 */
package com.dianping.horai.fragment

import android.app.AlertDialog
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout

import com.dianping.dataservice.mapi.BasicMApiRequest
import com.dianping.dataservice.mapi.MApiRequest
import com.dianping.dataservice.mapi.ModelRequestHandler
import com.dianping.horai.base.manager.HoraiServiceManager
import com.dianping.horai.base.manager.PromotionManager
import com.dianping.horai.base.manager.authority.AuthorityLeaveManager
import com.dianping.horai.base.manager.config.ShopConfigManager
import com.dianping.horai.base.mapimodel.OQWCouponDetail
import com.dianping.horai.base.mapimodel.OQWPromotionItem
import com.dianping.horai.base.mapimodel.OQWPromotionItemTimePeriod
import com.dianping.horai.base.mapimodel.OQWPromotionItemTimePeriodItem
import com.dianping.horai.base.mapimodel.OQWUpdatePromotionResponse
import com.dianping.horai.base.model.PromotionInfo
import com.dianping.horai.base.utils.currentTimeMillis
import com.dianping.horai.base.utils.isBigScreen
import com.dianping.horai.base.utils.myGson
import com.dianping.horai.base.utils.startSettingFragment
import com.dianping.horai.base.view.HoraiToastUtil
import com.dianping.horai.common.R
import com.dianping.horai.view.DatePickerDialog
import com.dianping.horai.view.TitleArrowCellView
import com.dianping.horai.view.TitleRightEditCellView
import com.dianping.horai.view.TitleSwitchCellView
import com.dianping.model.SimpleMsg
import com.google.gson.reflect.TypeToken

import java.text.SimpleDateFormat

class CouponCreateFragment : HoraiSettingBaseFragment() {
    /**
     * True when no "promotion_data" argument arrived. Together with promotionId it decides whether
     * refreshData renders anything.
     */
    private var isCreate: Boolean = true
    /**
     * Index of the checked row in the condition dialog. The start value 6 points at the "30分钟"
     * entry; refreshData and the dialog move it.
     */
    private var conditionItem = 6
    /**
     * The single mutable model that every listener, child result and submit reads and writes.
     * initData replaces it as a whole.
     */
    private var promotionInfo: PromotionInfo = PromotionInfo()
    /**
     * Formats epoch millis as year-month-day for the start and end cells, in the device's default
     * time zone.
     */
    private val sdf = SimpleDateFormat("yyyy-MM-dd")

    /**
     * Coupon picked in this session through onFragmentResult. It stays null when editing until the
     * user picks one, so submit's date check against the coupon runs only after a pick.
     */
    private var selectItem: OQWCouponDetail? = null
    /**
     * Set by initActionBar and read by initView. Until initActionBar runs it keeps its default of
     * true.
     */
    private var showOperate: Boolean = true
    /**
     * Choices for the waiting-time condition. Code strips the minute suffix with replace and
     * parses the rest with toInt, so every entry must keep the form number plus suffix. Steps are
     * 5 minutes up to 80, then 10, so a condition such as 85 matches no row.
     */
    private val intervalItems = arrayOf(
        "0分钟",
        "5分钟",
        "10分钟",
        "15分钟",
        "20分钟",
        "25分钟",
        "30分钟",
        "35分钟",
        "40分钟",
        "45分钟",
        "50分钟",
        "55分钟",
        "60分钟",
        "65分钟",
        "70分钟",
        "75分钟",
        "80分钟",
        "90分钟",
        "100分钟",
        "110分钟",
        "120分钟"
    )

    override fun layout(): Int {
        return R.layout.fragment_promotion_create_layout
    }

    /**
     * A parcelable under "promotion_data" means editing that promotion. Its absence means create
     * mode with a fresh PromotionInfo.
     */
    override fun initData() {
        arguments?.getParcelable<PromotionInfo>("promotion_data")?.run {
            isCreate = false
            promotionInfo = this
        } ?: run {
            isCreate = true
            promotionInfo = PromotionInfo()
        }
    }

    override fun initActionBar() {
        // This permission result gates both the action bar and whether initView wires any input.
        showOperate = AuthorityLeaveManager.getInstance().checkOperate("promotion")
        if (showOperate) {
            // The first callback runs submit and the second finishes. The title is the same in
            // create and edit mode.
            addOperatorActionBar("创建排队优惠", {
                submit()
            }, {
                finish()
            })
        } else {
            // Without permission, large screens get a bar whose only callback finishes, and other
            // screens get a plain title bar.
            if (isBigScreen()) {
                addOperatorActionBar("创建排队优惠", {
                    finish()
                })
            } else {
                addCustomActionbar("创建排队优惠")
            }
        }
    }

    override fun initView() {
        // The shop name always comes from ShopConfigManager. The next line also overwrites the
        // name carried by an edited promotion, so submit sends the current shop's name.
        requireView().findViewById<TitleRightEditCellView>(R.id.shopNameView)
            .value = ShopConfigManager.getInstance().shopName
        promotionInfo.shopName = ShopConfigManager.getInstance().shopName
        requireView().findViewById<TitleSwitchCellView>(R.id.switchAutoPrinterView).opened = true
        requireView().findViewById<TitleArrowCellView>(R.id.selectCouponPeriodView)
            .showQuestionView("取号时间", "在取号时间内取号的顾客可享受优惠")
        // Listeners below are attached only with operate permission. The else branch leaves
        // controls unwired and styles them with setStyle(false).
        if (showOperate) {
            requireView().findViewById<TitleArrowCellView>(R.id.startTimeView).apply {

                setOnClickListener {

                    // The dialog opens at the current beginTime, and the picked millis are stored
                    // unchanged and shown formatted.
                    DatePickerDialog(
                        requireContext(),
                        promotionInfo.beginTime
                    ) { time ->
                        promotionInfo.beginTime = time
                        findViewById<TitleArrowCellView>(R.id.startTimeView).value =
                            sdf.format(time)
                    }.show()
                }
            }

            requireView().findViewById<TitleArrowCellView>(R.id.endTimeView).apply {

                setOnClickListener {

                    // The callback truncates the picked time to whole seconds, then adds a day
                    // less one second. For example, 1000500 becomes 1000000 + 86400000 - 1000 =
                    // 87399000. The label formats the picked time, not the stored one.
                    DatePickerDialog(
                        requireContext(),
                        promotionInfo.endTime
                    ) { time ->
                        // end of the selected day, one second before midnight
                        promotionInfo.endTime = time / 1000 * 1000 + 86400000L - 1000
                        findViewById<TitleArrowCellView>(R.id.endTimeView).value =
                            sdf.format(time)
                    }.show()
                }
            }

            requireView().findViewById<TitleRightEditCellView>(R.id.nameEditView).apply {

                // Copies the cell's current value into promotionInfo.name after every edit; the
                // other two callbacks do nothing.
                addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                        promotionInfo.name =
                            findViewById<TitleRightEditCellView>(R.id.nameEditView).value
                    }

                    override fun beforeTextChanged(
                        s: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {

                    }

                    override fun onTextChanged(
                        s: CharSequence?,
                        start: Int,
                        before: Int,
                        count: Int
                    ) {

                    }
                })
            }

            requireView().findViewById<TitleArrowCellView>(R.id.couponConditionView).apply {
                setOnClickListener {

                    showConditionDialog()
                }
            }
            requireView().findViewById<EditText>(R.id.couponContentEditText).apply {
                addTextChangedListener(object : TextWatcher {
                    // Keeps promotionInfo.content in step with the text box after every edit.
                    override fun afterTextChanged(s: Editable?) {
                        promotionInfo.content =
                            findViewById<EditText>(R.id.couponContentEditText).text.toString()
                    }

                    override fun beforeTextChanged(
                        s: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {

                    }

                    override fun onTextChanged(
                        s: CharSequence?,
                        start: Int,
                        before: Int,
                        count: Int
                    ) {

                    }
                })
            }
            // Tab position maps to promotionInfo.type: position 0 is typed content (type 1) and
            // position 1 is a coupon (type 2). Both set autoPrint to 1 and open the print switch;
            // the coupon tab also styles the switch with setStyle(false).
            requireView().findViewById<TabLayout>(R.id.couponTypeSwitchView).apply {

                addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                    override fun onTabReselected(p0: TabLayout.Tab?) {
                    }

                    override fun onTabUnselected(p0: TabLayout.Tab?) {
                    }

                    override fun onTabSelected(p0: TabLayout.Tab?) {
                        // A null tab or any position other than 0 and 1 changes nothing.
                        when (p0?.position) {
                            0 -> {
                                requireView().findViewById<EditText>(R.id.couponContentEditText).visibility =
                                    View.VISIBLE
                                requireView().findViewById<LinearLayout>(R.id.couponSelectLayout).visibility =
                                    View.GONE
                                promotionInfo.type = 1
                                requireView().findViewById<TitleSwitchCellView>(R.id.switchAutoPrinterView).opened =
                                    true
                                requireView().findViewById<TitleSwitchCellView>(R.id.switchAutoPrinterView).setStyle(
                                    true
                                )
                                promotionInfo.autoPrint = 1
                            }

                            1 -> {
                                //启用券
                                requireView().findViewById<EditText>(R.id.couponContentEditText).visibility =
                                    View.GONE
                                requireView().findViewById<LinearLayout>(R.id.couponSelectLayout).visibility =
                                    View.VISIBLE
                                promotionInfo.type = 2
                                requireView().findViewById<TitleSwitchCellView>(R.id.switchAutoPrinterView).opened =
                                    true
                                requireView().findViewById<TitleSwitchCellView>(R.id.switchAutoPrinterView).setStyle(
                                    false
                                )
                                promotionInfo.autoPrint = 1
                            }
                        }
                    }
                })
            }
            requireView().findViewById<LinearLayout>(R.id.couponSelectLayout).apply {

                setOnClickListener {

                    val bundle = Bundle()
                    var id = ""
                    // Sends the id of the coupon stored in the couponDetail JSON as "select_id".
                    // It is an empty string when nothing is stored or the parsed detail has no id.
                    if (!TextUtils.isEmpty(promotionInfo.couponDetail)) {
                        val detail = myGson().fromJson(
                            promotionInfo.couponDetail,
                            OQWCouponDetail::class.java
                        )
                        id = detail?.couponId ?: ""
                    }
                    bundle.putString("select_id", id)
                    // onFragmentResult reads a picked coupon from the returned bundle under
                    // "selectItem".
                    activity?.startSettingFragment(
                        CouponSelectFragment::class.java,
                        bundle
                    )
                }
            }
            requireView().findViewById<TitleArrowCellView>(R.id.selectCouponPeriodView).apply {
                setOnClickListener {
                    val bundle = Bundle()
                    // Passes the current period settings to CouponPeriodFragment. onFragmentResult
                    // takes allTime and periods back only when "isChanged" is true.
                    bundle.putInt("allTime", promotionInfo.allTime)
                    bundle.putString("periods", promotionInfo.periods)
                    activity?.startSettingFragment(
                        CouponPeriodFragment::class.java,
                        bundle
                    )
                }
            }
            requireView().findViewById<EditText>(R.id.couponContentEditText).isEnabled = true
            requireView().findViewById<EditText>(R.id.couponContentEditText).isFocusable = true
        } else {
            // Read-only mode: every editable cell and switch gets setStyle(false), and the type
            // tabs are hidden.
            requireView().findViewById<TitleRightEditCellView>(R.id.nameEditView).setStyle(false)
            requireView().findViewById<TitleArrowCellView>(R.id.endTimeView).setStyle(false)
            requireView().findViewById<TitleArrowCellView>(R.id.startTimeView).setStyle(false)
            requireView().findViewById<TitleArrowCellView>(R.id.couponConditionView).setStyle(false)
            requireView().findViewById<TabLayout>(R.id.couponTypeSwitchView).visibility = View.GONE
            requireView().findViewById<EditText>(R.id.couponContentEditText).isEnabled = false
            requireView().findViewById<EditText>(R.id.couponContentEditText).isFocusable = false
            requireView().findViewById<TitleArrowCellView>(R.id.couponSelectView).setStyle(false)
            requireView().findViewById<TitleArrowCellView>(R.id.selectCouponPeriodView)
                .setStyle(false)
            requireView().findViewById<TitleSwitchCellView>(R.id.wechatNotifyView).setStyle(false)
            requireView().findViewById<TitleSwitchCellView>(R.id.switchAutoPrinterView)
                .setStyle(false)
        }
        // The shop name cell gets setStyle(false) in both modes.
        requireView().findViewById<TitleRightEditCellView>(R.id.shopNameView).setStyle(false)
    }

    /**
     * Handles results from both child screens in one bundle. A picked coupon is stored as an
     * object, as JSON and as an id together, so submit and refreshData see the same choice.
     */
    override fun onFragmentResult(arguments: Bundle?) {
        super.onFragmentResult(arguments)
        arguments?.run {
            val detail = getParcelable<OQWCouponDetail>("selectItem")
            detail?.run {
                selectItem = detail
                promotionInfo.couponDetail = myGson().toJson(selectItem)
                promotionInfo.couponId = selectItem?.couponId
            }
            requireView().findViewById<TitleArrowCellView>(R.id.couponSelectView).value =
                selectItem?.couponShowName ?: "请选择"
            val isChanged = getBoolean("isChanged", false)
            if (isChanged) {
                // allTime falls back to 1 (no time limit) when missing. periods is stored as the
                // returned JSON string, which may be null.
                promotionInfo.allTime = getInt("allTime", 1)
                val periodStr = getString("periods")
                promotionInfo.periods = periodStr
            }
        }
    }

    override fun onFragmentResume() {
        super.onFragmentResume()
        // Every resume re-renders the form from promotionInfo, which is how values from child
        // screens reach the views.
        refreshData()
    }

    private fun refreshData() {
        // When editing with a promotionId of zero or less, nothing is rendered and the views keep
        // their current state.
        if (promotionInfo.promotionId <= 0 && !isCreate) {

        } else {
            if (!TextUtils.isEmpty(promotionInfo.name)) {
                requireView().findViewById<TitleRightEditCellView>(R.id.nameEditView).value =
                    promotionInfo.name
            } else {
                // A null or empty name clears the cell.
                requireView().findViewById<TitleRightEditCellView>(R.id.nameEditView).value = ""
            }
            requireView().findViewById<TitleRightEditCellView>(R.id.shopNameView).value =
                promotionInfo.shopName

            // A time of zero means unset and leaves the cell's current label.
            if (promotionInfo.beginTime > 0) {
                requireView().findViewById<TitleArrowCellView>(R.id.startTimeView).value =
                    sdf.format(promotionInfo.beginTime)
            }

            if (promotionInfo.endTime > 0) {
                requireView().findViewById<TitleArrowCellView>(R.id.endTimeView).value =
                    sdf.format(promotionInfo.endTime)
            }
            requireView().findViewById<TitleArrowCellView>(R.id.couponConditionView).value =
                "等位超过" + promotionInfo.condition + "分钟"
            // Finds the row whose number equals condition; for example, condition 45 gives index
            // 9. With no match, conditionItem keeps its previous value.
            intervalItems.forEachIndexed { index, s ->
                if (s.replace("分钟", "").toInt() == promotionInfo.condition) {
                    conditionItem = index
                }
            }
            // When the content watcher is attached, setText fires it and writes the same text back
            // into promotionInfo.content.
            requireView().findViewById<EditText>(R.id.couponContentEditText).setText(promotionInfo.content)
            requireView().findViewById<TitleSwitchCellView>(R.id.switchAutoPrinterView).opened =
                promotionInfo.autoPrint == 1
            // Type 2 selects the coupon tab and any other value selects the text tab. With the
            // listener attached, a tab change runs onTabSelected after the switch line above,
            // setting autoPrint to 1 and opening the switch.
            if (promotionInfo.type == 2) {
                requireView().findViewById<TabLayout>(R.id.couponTypeSwitchView).getTabAt(1)
                    ?.apply {
                        select()
                    }
            } else {
                requireView().findViewById<TabLayout>(R.id.couponTypeSwitchView).getTabAt(0)
                    ?.apply {
                        select()
                    }
            }
            // The coupon label is updated only when couponDetail holds JSON; otherwise it keeps
            // its current text.
            if (!TextUtils.isEmpty(promotionInfo.couponDetail)) {
                val detail = myGson().fromJson(
                    promotionInfo.couponDetail,
                    OQWCouponDetail::class.java
                )
                requireView().findViewById<TitleArrowCellView>(R.id.couponSelectView).value =
                    detail?.couponShowName ?: "请选择"
            }
            // allTime 1 shows the unlimited label, and any other value shows the custom-periods
            // label.
            requireView().findViewById<TitleArrowCellView>(R.id.selectCouponPeriodView).value =
                if (promotionInfo.allTime == 1) "时间不限" else "自定义时间段"
        }
    }

    /**
     * A single-choice dialog preselects conditionItem. Picking a row updates the index, the label
     * and condition, then dismisses; for example, row 12 sets condition to 60.
     */
    private fun showConditionDialog() {
        val builder = AlertDialog.Builder(
            requireActivity(), AlertDialog.THEME_HOLO_LIGHT
        )
        builder.setTitle("优惠条件")
        builder.setSingleChoiceItems(
            intervalItems, conditionItem
        ) { di, i ->
            conditionItem = i
            val value = intervalItems[i].replace("分钟", "")
            requireView().findViewById<TitleArrowCellView>(R.id.couponConditionView).value =
                "等位超过${value}分钟"
            promotionInfo.condition = value.toInt()
            di.dismiss()
        }
        val dialog = builder.create()
        dialog.show()
    }

    /**
     * Stops at the first failing check with a toast. The order is: name, then coupon or content by
     * type, start date, end date, coupon date range, start not after end, and periods when allTime
     * is 0. Only then does it build and post the request.
     */
    private fun submit() {
        if (TextUtils.isEmpty(promotionInfo.name)) {
            HoraiToastUtil.showShort(requireActivity(), "标题还未输入，请检查后重新保存")
            return
        }
        if (promotionInfo.type == 2) {
            if (TextUtils.isEmpty(promotionInfo.couponId)) {
                HoraiToastUtil.showShort(requireActivity(), "还未选择优惠券，请检查后重新保存")
                return
            }
        } else {
            if (TextUtils.isEmpty(promotionInfo.content)) {
                HoraiToastUtil.showShort(requireActivity(), "优惠内容还未输入，请检查后重新保存")
                return
            }
        }
        if (promotionInfo.beginTime == 0L) {
            HoraiToastUtil.showShort(requireActivity(), "活动开始日期还未设置，请检查后重新保存")
            return
        }
        if (promotionInfo.endTime == 0L) {
            HoraiToastUtil.showShort(requireActivity(), "活动结束日期还未设置，请检查后重新保存")
            return
        }
        // Runs only after a coupon is picked in this session. The promotion must lie within the
        // coupon's beginTime to endTime, and a null coupon time counts as 0.
        if (promotionInfo.type == 2 && selectItem != null) {
            if ((selectItem?.endTime ?: 0L) < promotionInfo.endTime) {
                HoraiToastUtil.showShort(requireActivity(), "活动结束日期不得大于优惠券的结束日期，请调整结束时间")
                return
            }
            if ((selectItem?.beginTime ?: 0L) > promotionInfo.beginTime) {
                HoraiToastUtil.showShort(requireActivity(), "活动开始日期不得小于优惠券的开始日期，请调整开始时间")
                return
            }
        }

        if (promotionInfo.beginTime > promotionInfo.endTime) {
            HoraiToastUtil.showShort(requireActivity(), "活动结束日期不得小于开始日期，请检查后重新保存")
            return
        }
        if (promotionInfo.allTime == 0 && TextUtils.isEmpty(promotionInfo.periods)) {
            HoraiToastUtil.showShort(requireActivity(), "取号时间段填写错误，请检查后重新保存")
            return
        }
        // addTime is set only once, so an edited promotion keeps its first value.
        if (promotionInfo.addTime == 0L) {
            promotionInfo.addTime = currentTimeMillis()
        }

        // Read from the switch itself, because no listener in this fragment copies its state into
        // promotionInfo.
        promotionInfo.autoPrint =
            if (requireView().findViewById<TitleSwitchCellView>(R.id.switchAutoPrinterView).isOpen) 1 else 0

        //提交
        showProgressDialog("保存中...")
        // params holds the key "promotionitem" followed by the item's JSON and is spread as
        // varargs into mapiPost.
        val params = ArrayList<String>()
        params.add("promotionitem")
        val promotionItem = OQWPromotionItem()
        promotionItem.promotionId = promotionInfo.promotionId
        promotionItem.type = promotionInfo.type
        // Type 2 sends only couponId with empty content. Other types send only content, with
        // couponId empty and couponDetail null.
        if (promotionInfo.type == 2) {
            promotionItem.couponId = promotionInfo.couponId
            promotionItem.content = ""
        } else {
            promotionItem.content = promotionInfo.content
            promotionItem.couponId = ""
            promotionItem.couponDetail = null
        }
        promotionItem.name = promotionInfo.name
        promotionItem.beginTime = promotionInfo.beginTime
        promotionItem.endTime = promotionInfo.endTime
        promotionItem.addTime = promotionInfo.addTime
        promotionItem.autoPrint = promotionInfo.autoPrint
        promotionItem.shopName = promotionInfo.shopName
        promotionItem.condition = promotionInfo.condition
        val item = OQWPromotionItemTimePeriod()
        item.allTime = promotionInfo.allTime
        // allTime 0 means custom periods: the periods JSON is parsed into a list. A null or empty
        // list aborts here, after the progress dialog was shown, so it is dismissed first.
        if (promotionInfo.allTime == 0) {
            val type = object : TypeToken<List<OQWPromotionItemTimePeriodItem>>() {}.type
            val periodItems =
                myGson().fromJson<List<OQWPromotionItemTimePeriodItem>>(promotionInfo.periods, type)
            if (periodItems == null || periodItems.isEmpty()) {
                dismissProgressDialog()
                HoraiToastUtil.showShort(requireActivity(), "优惠时间段还未填写")
                return
            }
            item.periods = periodItems.toTypedArray()
        }
        promotionItem.pickTimePeriod = item
        params.add(myGson().toJson(promotionItem))
        val request = BasicMApiRequest.mapiPost(
            "http://api.queue-service.example/mapi/queue/updatewaitpromotion.oqw",
            OQWUpdatePromotionResponse.DECODER,
            *params.toTypedArray()
        )
        // The ?. call skips exec entirely when mapiService() returns null.
        HoraiServiceManager.mapiService()?.exec(request, object :
            ModelRequestHandler<OQWUpdatePromotionResponse>() {
            override fun onRequestFailed(
                req: MApiRequest<OQWUpdatePromotionResponse>?,
                error: SimpleMsg?
            ) {
                // Callbacks can arrive after the fragment is detached, and requireActivity would
                // then throw IllegalStateException, so both handlers return early.
                if (!isFragmentAdded()) {
                    return
                }
                dismissProgressDialog()
                HoraiToastUtil.showShort(requireActivity(), "保存失败，请检查网络后重试")
            }

            override fun onRequestFinish(
                req: MApiRequest<OQWUpdatePromotionResponse>?,
                result: OQWUpdatePromotionResponse?
            ) {
                if (!isFragmentAdded()) {
                    return
                }
                dismissProgressDialog()
                // Only statusCode 2000 counts as success. Otherwise the server's errorDescription
                // is shown, or the generic message when it is empty or the result is null.
                if (result == null || result.statusCode != 2000) {
                    if (result?.errorDescription.isNullOrEmpty()) {
                        HoraiToastUtil.showShort(requireActivity(), "保存失败，请检查网络后重试")
                    } else {
                        HoraiToastUtil.showShort(requireActivity(), result?.errorDescription)
                    }
                } else {
                    HoraiToastUtil.showShort(requireActivity(), "保存成功")
                    // The server's id and valid = 1 are written into promotionInfo before
                    // PromotionManager.update receives it.
                    promotionInfo.promotionId = result.content.promotionId
                    promotionInfo.valid = 1
                    PromotionManager.getInstance().update(promotionInfo)

                    finish()
                }
            }
        })
        // The request is passed to addAutoAbortRequest after exec has been called.
        addAutoAbortRequest(request)
    }
}
