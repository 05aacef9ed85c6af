/*
 * Shows a form for creating or editing a queue-waiting promotion and saves it to the server. All
 * form listeners write into the one shared promotionInfo as the user edits. onCreate builds the
 * views first, then, if the intent carries a PromotionInfo with a positive id, swaps that object
 * in and refills the views from it. Because of this order, the shop name and default condition set
 * by initView land on the blank object and are replaced by the passed data. submit checks the
 * fields, posts the object as JSON, and on success stores it locally under the returned id and
 * closes the screen.
 */
package com.dianping.horai.activity

import com.dianping.horai.base.base.BaseHoraiActivity
import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView

import com.dianping.dataservice.mapi.BasicMApiRequest
import com.dianping.dataservice.mapi.MApiRequest
import com.dianping.dataservice.mapi.ModelRequestHandler
import com.dianping.horai.common.R
import com.dianping.horai.manager.config.ShopConfigManager
import com.dianping.horai.mapimodel.OQWUpdatePromotionResponse
import com.dianping.horai.model.PromotionInfo
import com.dianping.horai.utils.mapiService
import com.dianping.horai.utils.myGson
import com.dianping.horai.utils.promotionInfoDao
import com.dianping.horai.view.CommonDialog
import com.dianping.horai.view.DatePickerDialog
import com.dianping.horai.base.view.HoraiToastUtil
import com.dianping.horai.view.SwitchView
import com.dianping.model.SimpleMsg

import java.text.SimpleDateFormat

class CouponCreateActivity : BaseHoraiActivity() {

    /**
     * The listeners read this property each time they fire, so after onCreate swaps in the edited
     * object, later edits go to the swapped-in object.
     */
    var promotionInfo = PromotionInfo()

    /**
     * Index into intervalItems; the default 6 selects "30分钟", which gives a condition of 30
     * minutes.
     */
    var conditionItem = 6
    /**
     * Formats only the date part, so the end time, which is stored shifted to the end of the day,
     * still shows the picked day.
     */
    val sdf = SimpleDateFormat("yyyy-MM-dd")
    /**
     * Each label is turned back into minutes by stripping "分钟" and parsing the rest, so every
     * entry must be a whole number followed by that suffix.
     */
    private val intervalItems = arrayOf("0分钟", "5分钟", "10分钟", "15分钟", "20分钟", "25分钟", "30分钟", "35分钟", "40分钟",
        "45分钟", "50分钟", "55分钟", "60分钟", "65分钟", "70分钟", "75分钟", "80分钟", "90分钟",
        "100分钟", "110分钟", "120分钟")


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(layoutId())

        initOperateBar("创建排队优惠") {
            submit()
        }
        initView()

        // Only a positive promotionId counts as editing; a missing extra or an id of 0 keeps the
        // blank object from initView.
        val data: PromotionInfo? = intent.getParcelableExtra("promotion_data")
        if (data != null && data.promotionId > 0) {
            promotionInfo = data
            refreshData()
        }
    }

    /**
     * Back only asks for confirmation; the screen closes only when the user confirms, and any
     * unsaved edits are dropped.
     */
    override fun onBackPressed() {
        val dialog = CommonDialog(this@CouponCreateActivity)
        dialog.setContent("确认要放弃本次编辑吗？")
        dialog.setConfirmButton("确定") {
            dialog.dismiss()
            finish()
        }
        dialog.setCancelButton("取消") {
            dialog.dismiss()
        }
        dialog.show()
    }

    override fun pageName() = "coupon_create"

    fun layoutId(): Int {
        return R.layout.fragment_promotion_create_layout;
    }

    fun initView() {
        //店名
        findViewById<TextView>(R.id.shopNameView).text = ShopConfigManager.getInstance().shopName
        promotionInfo.shopName = ShopConfigManager.getInstance().shopName

        //活动开始时间
        findViewById<RelativeLayout>(R.id.startTimeLayout).setOnClickListener {
            //日期选择器
            val dialog = DatePickerDialog(this@CouponCreateActivity, promotionInfo.beginTime) { date: Long ->
                promotionInfo.beginTime = date
                findViewById<TextView>(R.id.startTimeTextView).text = sdf.format(date)
            }
            dialog.show()
        }

        //活动结束时间
        findViewById<RelativeLayout>(R.id.endTimeLayout).setOnClickListener {
            //日期选择器
            val dialog = DatePickerDialog(this@CouponCreateActivity, promotionInfo.endTime) { date: Long ->
                promotionInfo.endTime = date + 24 * 60 * 60 * 1000 - 1000
                findViewById<TextView>(R.id.endTimeTextView).text = sdf.format(date)
            }
            dialog.show()
        }

        findViewById<EditText>(R.id.nameEditText).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Copies the whole field text on every change, so the model always matches what is
                // shown.
                promotionInfo.name = findViewById<EditText>(R.id.nameEditText).text.toString()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        //优惠条件
        findViewById<RelativeLayout>(R.id.couponConditionLayout).setOnClickListener {
            showConditionDialog()
        }
        // Seeds the condition from the default index, so a new promotion saved without opening the
        // dialog still sends 30.
        val minue = intervalItems[conditionItem].replace("分钟","")
        promotionInfo.condition = Integer.parseInt(minue)

        findViewById<EditText>(R.id.couponContentEditText).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                promotionInfo.content = findViewById<EditText>(R.id.couponContentEditText).text.toString()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        findViewById<SwitchView>(R.id.switchAutoPrinterButton).setOpened(true)
    }

    /**
     * 用传入的优惠信息刷新界面上的内容
     */
    fun refreshData() {
        if (promotionInfo.promotionId > 0) {
            findViewById<EditText>(R.id.nameEditText).setText(promotionInfo.name)
            // Puts the cursor at the end of the restored name.
            findViewById<EditText>(R.id.nameEditText).setSelection(promotionInfo.name!!.length)

            findViewById<TextView>(R.id.shopNameView).text = promotionInfo.shopName

            findViewById<TextView>(R.id.startTimeTextView).text = sdf.format(promotionInfo.beginTime)
            findViewById<TextView>(R.id.endTimeTextView).text = sdf.format(promotionInfo.endTime)
            //优惠条件
            findViewById<TextView>(R.id.couponConditionTextView).text = "等位超过${promotionInfo.condition}分钟"
            // Finds the label whose minutes match the saved condition, so the dialog opens with it
            // preselected. If no label matches, conditionItem keeps its earlier value while the
            // text still shows the saved minutes.
            for (index in intervalItems.indices) {
                val item = intervalItems[index]
                val minue = item.replace("分钟","")
                if (Integer.parseInt(minue) == promotionInfo.condition) {
                    conditionItem = index
                }
            }
            //优惠内容
            findViewById<EditText>(R.id.couponContentEditText).setText(promotionInfo.content)

            // autoPrint is stored as 1 for on and anything else for off.
            findViewById<SwitchView>(R.id.switchAutoPrinterButton).setOpened(promotionInfo.autoPrint == 1)
        }

    }

    private fun showConditionDialog() {
        val alertBuilder = AlertDialog.Builder(this@CouponCreateActivity, 3)
        alertBuilder.setTitle("优惠条件")
        // A tap updates the index, the label and the model, then closes the dialog at once; there
        // is no confirm button.
        alertBuilder.setSingleChoiceItems(intervalItems, conditionItem) { dialog: DialogInterface?, which: Int ->
            conditionItem = which
            val choiceValue = intervalItems[conditionItem]
            val minue = choiceValue.replace("分钟","")
            findViewById<TextView>(R.id.couponConditionTextView).text = "等位超过${minue}分钟"
            promotionInfo.condition = Integer.parseInt(minue)
            dialog?.dismiss()
        }

        alertBuilder.create().show()
    }

    /**
     * 保存优惠信息
     */
    private fun submit() {
        // Checks run in this order, and the first failure shows a toast and returns before
        // anything is sent.
        if (TextUtils.isEmpty(promotionInfo.name)) {
            HoraiToastUtil.showShort(this@CouponCreateActivity, "标题还未输入，请检查后重新保存")
            return
        }

        if (TextUtils.isEmpty(promotionInfo.content)) {
            HoraiToastUtil.showShort(this@CouponCreateActivity, "优惠内容还未输入，请检查后重新保存")
            return
        }

        // 0 marks a date that was never picked.
        if (promotionInfo.beginTime == 0L) {
            HoraiToastUtil.showShort(this@CouponCreateActivity, "活动开始日期还未设置，请检查后重新保存")
            return
        }

        if (promotionInfo.endTime == 0L) {
            HoraiToastUtil.showShort(this@CouponCreateActivity, "活动结束日期还未设置，请检查后重新保存")
            return
        }

        // Compares against the shifted end time, so equal begin and end dates are accepted.
        if (promotionInfo.beginTime > promotionInfo.endTime) {
            HoraiToastUtil.showShort(this@CouponCreateActivity, "活动结束日期不得小于开始日期，请检查后重新保存")
            return
        }

        // Set only on the first save, so an edited promotion keeps its original creation time.
        if (promotionInfo.addTime == 0L) {
            promotionInfo.addTime = System.currentTimeMillis()
        }

        // The switch is read only here, so toggling it has no effect until save.
        promotionInfo.autoPrint = if (findViewById<SwitchView>(R.id.switchAutoPrinterButton).isOpened()) 1 else 0

        showProgressDialog("保存中...")

        // Request parameters alternate key and value: the key "promotionitem", then the whole
        // object as JSON.
        val param = ArrayList<String>()
        param.add("promotionitem")
        param.add(myGson().toJson(promotionInfo))

        val request = BasicMApiRequest.mapiPost(
            "http://mapi.example/mapi/queue/updatewaitpromotion.oqw",
            OQWUpdatePromotionResponse.DECODER, *param.toTypedArray()
        )

        mapiService().exec(request, object : ModelRequestHandler<OQWUpdatePromotionResponse>() {
            override fun onRequestFailed(
                req: MApiRequest<OQWUpdatePromotionResponse>?,
                error: SimpleMsg?
            ) {
                // The response can arrive after the screen has started closing; in that case all
                // UI work is skipped.
                if (isFinishing) {
                    return
                }

                dismissProgressDialog()

                HoraiToastUtil.showShort(this@CouponCreateActivity, "保存失败，请检查网络后重试")
            }

            override fun onRequestFinish(
                req: MApiRequest<OQWUpdatePromotionResponse>?,
                result: OQWUpdatePromotionResponse?
            ) {
                if (isFinishing) {
                    return
                }

                dismissProgressDialog()

                // Only statusCode 2000 counts as success; a null result or any other code shows
                // the same toast as a network failure.
                if (result != null && result.statusCode == 2000) {
                    HoraiToastUtil.showShort(this@CouponCreateActivity, "保存成功")
                    // The server's id is copied in before the local save, so the row is keyed by
                    // it and a later edit of the same promotion replaces that row.
                    promotionInfo.promotionId = result.content.promotionId
                    promotionInfoDao().insertOrReplace(promotionInfo)
                    finish()
                } else {
                    HoraiToastUtil.showShort(this@CouponCreateActivity, "保存失败，请检查网络后重试")
                }
            }

        })

        addAutoAbortRequest(request)
    }
}
