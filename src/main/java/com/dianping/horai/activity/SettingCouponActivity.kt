/*
 * Lets the shop edit its VIP coupon rules: how many coupons can be claimed and the minimum and
 * maximum party size. onCreate seeds the fields from the shop config and warns when offline or
 * when no VIP detail is cached. The count picker and the two edit texts feed submitMode, which
 * posts a VipConfig as JSON. On status code 2000, the values are written back into vipdetail, the
 * shop config is resaved and the page closes.
 */
package com.dianping.horai.activity

import android.os.Bundle

import com.dianping.dataservice.mapi.BasicMApiRequest
import com.dianping.dataservice.mapi.MApiRequest
import com.dianping.dataservice.mapi.ModelRequestHandler
import com.dianping.horai.R
import com.dianping.horai.base.base.BaseHoraiActivity
import com.dianping.horai.base.initapplication.AppContext
import com.dianping.horai.base.manager.HoraiServiceManager
import com.dianping.horai.base.manager.config.ShopConfigManager
import com.dianping.horai.base.mapimodel.OQWResponse
import com.dianping.horai.base.mapimodel.OQWVipShopDetail
import com.dianping.horai.base.utils.myGson
import com.dianping.horai.base.view.CommonDialog
import com.dianping.horai.base.view.HoraiToastUtil
import com.dianping.horai.view.PickerListBottomDialog
import com.dianping.model.SimpleMsg
import kotlinx.android.synthetic.main.activity_setting_coupon_layout.*

class SettingCouponActivity: BaseHoraiActivity() {

    // Cached VIP detail from ShopConfigManager. It is changed locally only for zero defaults in
    // initView and after a successful save.
    var vipdetail: OQWVipShopDetail? = null

    // Coupon count to submit. It starts from the cached value, or 0 with no detail, and only the
    // picker changes it.
    var count = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting_coupon_layout)

        vipdetail = ShopConfigManager.getInstance().vipShopDetail
        count = ShopConfigManager.getInstance().vipShopDetail?.couponCount ?: 0
        initOperateBar("VIP免排队设置", {submitMode()}, {finish()})
        initView()
        // The dialog only informs; the page stays open and submitMode can still be used.
        if (!AppContext.isNetworkAvailable() || vipdetail == null) {
            val commonDialog = CommonDialog(this)
            commonDialog.setTitle("加载失败")
            commonDialog.setContent("优惠券信息加载失败，请检查网络后重试")
            commonDialog.setIgnoreButton("知道了") {
                commonDialog.dismiss()
            }
            commonDialog.show()
        }
    }

    fun initView() {
        // Zero is treated as unset, so the shown defaults 1 and 4 are also written into vipdetail
        // before any save.
        if (vipdetail?.minPeopleCount == 0) {
            vipdetail?.minPeopleCount = 1
        }
        minEditText.setText(vipdetail?.minPeopleCount.toString())

        if (vipdetail?.maxPeopleCount == 0) {
            vipdetail?.maxPeopleCount = 4
        }
        maxEditText.setText(vipdetail?.maxPeopleCount.toString())
        countTextView.setText("${vipdetail?.couponCount}张")
        countRelativeLayout.setOnClickListener {
            // The picker offers 1 to 20. A choice updates only the label and count; vipdetail
            // keeps the old value until a save succeeds.
            PickerListBottomDialog(this).setTitle("请选择可领券数量").setLabel("张").setMinNum(1).setMaxNum(20).setOnItemClickListener {
                countTextView.setText("${it}张")
                count = it
            }.showBottomDialog()
        }
    }

    fun submitMode() {
        if (!AppContext.isNetworkAvailable()) {
            HoraiToastUtil.showLong(this, "网络异常，请检查网络后重试")
            return
        }
        // Empty or non-numeric input falls back to the cached value, then to 0. For example, "abc"
        // with a cached minimum of 2 submits 2.
        val minCount = minEditText.text.toString().trim().toIntOrNull() ?: vipdetail?.minPeopleCount ?: 0
        val maxCount = maxEditText.text.toString().trim().toIntOrNull() ?: vipdetail?.maxPeopleCount ?: 0
        val mapiRequest = BasicMApiRequest.mapiPost(
                "http://mapi.example/mapi/queue/updateshopconfig.oqw",
                OQWResponse.DECODER,
                "operatetype", "1060",
                "queuevipconfig", myGson().toJson(VipConfig(count, maxCount, minCount))
        )
        // If mapiService returns null, nothing is sent and no message is shown.
        HoraiServiceManager.mapiService()?.exec(mapiRequest, object : ModelRequestHandler<OQWResponse>() {
            override fun onRequestFinish(request: MApiRequest<OQWResponse>?, response: OQWResponse?) {
                // Callbacks arriving after the activity is finishing are ignored, so no toast or
                // finish runs on a closing page.
                if (isFinishing) {
                    return
                }
                response?.let {
                    // Only status code 2000 commits the values. Any other status, or a null
                    // response, leaves the page open without a message.
                    if (response.statusCode == 2000) {
                        vipdetail?.couponCount = count
                        vipdetail?.minPeopleCount = minCount
                        vipdetail?.maxPeopleCount = maxCount
                        ShopConfigManager.getInstance().resaveShopConfig()
                        HoraiToastUtil.showShort(this@SettingCouponActivity, "保存成功，当日生效")
                        finish()
                    }
                }
            }

            override fun onRequestFailed(request: MApiRequest<OQWResponse>?, error: SimpleMsg?) {
                if (isFinishing) {
                    return
                }
                HoraiToastUtil.showShort(this@SettingCouponActivity, "保存失败，请重试")
            }
        })
        // Registers the request so the base activity can abort it with the page.
        addAutoAbortRequest(mapiRequest)
    }

    // Gson uses these property names as the JSON keys of the queuevipconfig parameter.
    data class VipConfig(var couponCount: Int, var maxPeopleCount: Int, var minPeopleCount: Int)

    override fun pageName(): String {
        return "coupon_setting"
    }
}
