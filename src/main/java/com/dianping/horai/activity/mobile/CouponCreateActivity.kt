/*
 * Lets the user create or edit a waiting-queue promotion and save it to the server. onCreate
 * builds the views through initView, whose listeners write each edit into the promotionInfo
 * property. For an existing promotion passed in the intent, onCreate swaps that object in and
 * fills the views through refreshData. The condition dialog and refreshData keep conditionItem on
 * the interval matching promotionInfo.condition. submit validates the fields and posts the object
 * as JSON; on success it stores the server id, saves the row locally and closes.
 */
package com.dianping.horai.activity.mobile

import android.app.AlertDialog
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
import com.dianping.horai.R
import com.dianping.horai.base.base.BaseHoraiActivity
import com.dianping.horai.base.utils.mapiService
import com.dianping.horai.manager.config.ConfigManager
import com.dianping.horai.mapimodel.OQWUpdatePromotionResponse
import com.dianping.horai.model.PromotionInfo
import com.dianping.horai.utils.promotionInfoDao
import com.dianping.horai.view.CommonDialog
import com.dianping.horai.view.DatePickerDialog
import com.dianping.horai.view.SwitchView
import com.dianping.model.SimpleMsg
import com.google.gson.Gson
import com.meituan.epassport.utils.ToastUtil
import java.text.SimpleDateFormat

class CouponCreateActivity : BaseHoraiActivity() {
    var promotionInfo = PromotionInfo()
    /**
     * Index into intervalItems of the chosen wait threshold; the default 1 selects the 30-minute
     * entry.
     */
    var conditionItem = 1
    /**
     * Formats the start and end labels as year-month-day in the device's default time zone.
     */
    val sdf = SimpleDateFormat("yyyy-MM-dd")
    /**
     * Each label's number is parsed by stripping the minute suffix, so every entry must stay
     * digits followed by that suffix.
     */
    private val intervalItems = arrayOf("15分钟", "30分钟", "45分钟", "60分钟", "75分钟", "90分钟", "120分钟")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId())
        initOperateBar("创建排队优惠") {
            submit()
        }
        initView()
        // initView has already run, so it wrote shopName and condition to the default object.
        // Only a promotion with a server id replaces it; the listeners read the property, so
        // later edits go to the passed promotion.
        val data = intent.getParcelableExtra<PromotionInfo>("promotion_data")
        if (data != null && data.promotionId > 0) {
            this.promotionInfo = data
            refreshData()
        }
    }

    /**
     * Does not call super, so back closes the screen only after the user confirms discarding the
     * edits.
     */
    override fun onBackPressed() {
        val dialog = CommonDialog(this)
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

    override fun pageName(): String = "horai_coupon_create"

    fun layoutId(): Int = R.layout.fragment_coupon_create_layout

    /**
     * Registers every listener and writes the default shop name and condition; refreshData, run
     * after it, overwrites the views for an existing promotion.
     */
    fun initView() {
        findViewById<TextView>(R.id.shopNameView).run {
            text = ConfigManager.shopInfo?.name
        }
        promotionInfo.shopName = ConfigManager.shopInfo?.name
        findViewById<RelativeLayout>(R.id.startTimeLayout).setOnClickListener {
            val dialog = DatePickerDialog(this, promotionInfo.beginTime) {
                promotionInfo.beginTime = it
                findViewById<TextView>(R.id.startTimeTextView).setText(sdf.format(it))
            }
            dialog.show()
        }
        findViewById<RelativeLayout>(R.id.endTimeLayout).setOnClickListener {
            val dialog = DatePickerDialog(this, promotionInfo.endTime) {
                // store the last second of the chosen day as the end time
                promotionInfo.endTime = it + 24 * 60 * 60 * 1000 - 1000
                findViewById<TextView>(R.id.endTimeTextView).setText(sdf.format(it))
            }
            dialog.show()
        }
        findViewById<EditText>(R.id.nameEditText).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Reads the field's full text after every edit, so an emptied field leaves an
                // empty name, which submit rejects.
                promotionInfo.name = findViewById<EditText>(R.id.nameEditText).text.toString()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        findViewById<RelativeLayout>(R.id.couponConditionLayout).setOnClickListener {
            showConditionDialog()
        }
        // With conditionItem 1 this parses "30", so a new promotion already carries a 30-minute
        // condition before the dialog is opened.
        val minue = intervalItems[conditionItem].replace("分钟", "")
        promotionInfo.condition = minue.toInt()
        findViewById<EditText>(R.id.couponContentEditText).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                promotionInfo.content = findViewById<EditText>(R.id.couponContentEditText).text.toString()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        // New promotions default to auto print; refreshData sets the switch from autoPrint for an
        // existing one.
        findViewById<SwitchView>(R.id.switchAutoPrinterButton).setOpened(true)
    }

    /**
     * Also re-derives conditionItem from the stored condition, so the condition dialog opens on
     * the matching interval.
     */
    fun refreshData() {
        // Views are filled only for a promotion that already has a server id.
        if (promotionInfo.promotionId > 0) {
            findViewById<EditText>(R.id.nameEditText).let {
                it.setText(promotionInfo.name)
                it.setSelection(promotionInfo.name.length)
            }
            findViewById<TextView>(R.id.shopNameView).setText(promotionInfo.shopName)
            findViewById<TextView>(R.id.startTimeTextView).setText(sdf.format(promotionInfo.beginTime))
            findViewById<TextView>(R.id.endTimeTextView).setText(sdf.format(promotionInfo.endTime))
            findViewById<TextView>(R.id.couponConditionTextView).setText("等位超过" + promotionInfo.condition + "分钟")
            // If the condition matches no interval, conditionItem keeps its earlier value (1, the
            // 30-minute entry), while the label shows the stored number.
            for (i in intervalItems.indices) {
                val minue = intervalItems[i].replace("分钟", "")
                if (minue.toInt() == promotionInfo.condition) {
                    conditionItem = i
                }
            }
            findViewById<EditText>(R.id.couponContentEditText).setText(promotionInfo.content)
            findViewById<SwitchView>(R.id.switchAutoPrinterButton).setOpened(promotionInfo.autoPrint == 1)
        }
    }

    /**
     * A choice updates conditionItem, the label and promotionInfo.condition together (index 4
     * gives 75 minutes), then closes the dialog.
     */
    private fun showConditionDialog() {
        val builder = AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
        builder.setTitle("优惠条件")
        builder.setSingleChoiceItems(intervalItems, conditionItem) { dialog, which ->
            conditionItem = which
            val minue = intervalItems[which].replace("分钟", "")
            findViewById<TextView>(R.id.couponConditionTextView).setText("等位超过" + minue + "分钟")
            promotionInfo.condition = minue.toInt()
            dialog.dismiss()
        }
        val dialog = builder.create()
        dialog.show()
    }

    /**
     * The checks run in order and only the first failing one is shown. A beginTime or endTime of 0
     * counts as not chosen, and equal begin and end times pass.
     */
    private fun submit() {
        if (TextUtils.isEmpty(promotionInfo.name)) {
            ToastUtil.show(this, "标题还未输入，请检查后重新保存")
        } else if (TextUtils.isEmpty(promotionInfo.content)) {
            ToastUtil.show(this, "优惠内容还未输入，请检查后重新保存")
        } else if (promotionInfo.beginTime == 0L) {
            ToastUtil.show(this, "活动开始日期还未设置，请检查后重新保存")
        } else if (promotionInfo.endTime == 0L) {
            ToastUtil.show(this, "活动结束日期还未设置，请检查后重新保存")
        } else if (promotionInfo.beginTime > promotionInfo.endTime) {
            ToastUtil.show(this, "活动结束日期不得小于开始日期，请检查后重新保存")
        } else {
            // addTime is set only when it is still 0, so later saves of the same object keep the
            // first value.
            if (promotionInfo.addTime == 0L) {
                promotionInfo.addTime = System.currentTimeMillis()
            }
            // autoPrint is taken from the switch only at submit time: 1 when on, 0 when off.
            promotionInfo.autoPrint = if (findViewById<SwitchView>(R.id.switchAutoPrinterButton).isOpened) 1 else 0
            showProgressDialog("保存中...")
            val params = arrayListOf<String>()
            params.add("promotionitem")
            // The whole promotion is sent as one JSON string under the promotionitem form key.
            params.add(Gson().toJson(promotionInfo))
            val request = BasicMApiRequest.mapiPost("http://mapi.service.example/mapi/queue/updatewaitpromotion.oqw", OQWUpdatePromotionResponse.DECODER, *params.toTypedArray())
            mapiService().exec(request, object : ModelRequestHandler<OQWUpdatePromotionResponse>() {
                override fun onRequestFailed(req: MApiRequest<OQWUpdatePromotionResponse>?, error: SimpleMsg?) {
                    // If the activity is already finishing, the callback does nothing, so no
                    // dialog or toast touches a closing screen.
                    if (!this@CouponCreateActivity.isFinishing) {
                        dismissProgressDialog()
                        ToastUtil.show(this@CouponCreateActivity, "保存失败，请检查网络后重试")
                    }
                }

                override fun onRequestFinish(req: MApiRequest<OQWUpdatePromotionResponse>?, result: OQWUpdatePromotionResponse?) {
                    if (!this@CouponCreateActivity.isFinishing) {
                        dismissProgressDialog()
                        // Only a non-null result with status code 2000 counts as success; any
                        // other response gets the same toast as a network failure.
                        if (result != null && result.statusCode == 2000) {
                            ToastUtil.show(this@CouponCreateActivity, "保存成功")
                            // The server's id is set on the object before it is written through
                            // the local DAO and the screen closes.
                            promotionInfo.promotionId = result.content.promotionId
                            promotionInfoDao().insertOrReplace(promotionInfo)
                            finish()
                        } else {
                            ToastUtil.show(this@CouponCreateActivity, "保存失败，请检查网络后重试")
                        }
                    }
                }
            })
        }
    }
}
