/*
 * Shows the queue promotion settings list, lets permitted users create, edit, view and delete
 * promotions, and keeps the list sorted by status. initData takes the list from PromotionManager,
 * and initView wraps it in a PromotionListAdapter whose click callbacks open CouponCreateFragment
 * or a delete confirmation. Each onFragmentResume calls refresh, which reloads the list from
 * PromotionManager, reorders it and pushes it into the adapter. A delete posts a request and, on
 * status 2000, removes the item from PromotionManager, the local list and the adapter.
 */
package com.dianping.horai.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import com.dianping.dataservice.mapi.BasicMApiRequest
import com.dianping.dataservice.mapi.MApiRequest
import com.dianping.dataservice.mapi.ModelRequestHandler
import com.dianping.horai.adapter.PromotionListAdapter
import com.dianping.horai.base.manager.HoraiAccountManager
import com.dianping.horai.base.manager.HoraiServiceManager
import com.dianping.horai.base.manager.PromotionManager
import com.dianping.horai.base.manager.authority.AuthorityLeaveManager
import com.dianping.horai.base.mapimodel.OQWResponse
import com.dianping.horai.base.model.PromotionInfo
import com.dianping.horai.base.utils.currentTimeMillis
import com.dianping.horai.base.utils.isBigScreen
import com.dianping.horai.base.utils.startSettingFragment
import com.dianping.horai.base.view.CommonDialog
import com.dianping.horai.base.view.HoraiToastUtil
import com.dianping.horai.common.R
import com.dianping.model.SimpleMsg
import kotlinx.android.synthetic.main.fragment_promotion_list_layout.*

class PromotionListFragment : HoraiSettingBaseFragment() {

    // Set in initData and replaced in refresh; it is the list the adapter is refreshed with.
    lateinit var data :MutableList<PromotionInfo>
    // Set only in initView; refresh and deletePromotion read it, so calling them before initView
    // throws UninitializedPropertyAccessException.
    lateinit var adapter : PromotionListAdapter

    override fun layout(): Int = R.layout.fragment_promotion_list_layout

    override fun initData() {
        data = PromotionManager.getInstance().promotionInfos
    }

    override fun initActionBar() {
        // Only users with the "promotion" operate permission get the clickable create button;
        // others get a plain titled bar.
        if(AuthorityLeaveManager.getInstance().checkOperate("promotion")){
            val actionbarView = LayoutInflater.from(activity).inflate(R.layout.actionbar_promition_btn_view, null)
            actionbarView.setOnClickListener {
                gotoCreate()
            }
            if(isBigScreen()){
                addCenterActionBar("排队优惠设置", actionbarView)
            }else{
                addCustomActionbar("排队优惠设置", actionbarView)
            }
        }else{
            addActionBar("排队优惠设置")
        }
    }

    override fun initView() {
        couponListView.layoutManager = LinearLayoutManager(fragmentActivity.get(),  LinearLayoutManager.VERTICAL,false)
        // The same permission check is passed to the adapter.
        var isOperate =  AuthorityLeaveManager.getInstance().checkOperate("promotion")
        adapter = PromotionListAdapter(data,isOperate).also { promotionAdapter ->
            promotionAdapter.listener = object : PromotionListAdapter.OnItemClickListener{
                override fun onDeleteClick(item: PromotionInfo) {
                    activity?.let {
                        val dialog = CommonDialog(it)
                        dialog.setTitle("确定要删除吗？")
                        dialog.setContent("确定要删除该优惠活动吗？")
                        dialog.setConfirmButton("确定"){
                            deletePromotion(item)
                            dialog.dismiss()
                        }

                        dialog.setCancelButton("取消") {
                            dialog.dismiss()
                        }
                        dialog.show()
                    }
                }

                override fun onEditClick(item: PromotionInfo) {
                    var bundle = Bundle()
                    bundle.putParcelable("promotion_data", item)
                    activity?.let {
                        it.startSettingFragment(CouponCreateFragment::class.java, bundle)
                    }
                }

                // Viewing opens the same fragment with the same "promotion_data" argument as
                // editing.
                override fun onViewClick(item: PromotionInfo) {
                    var bundle = Bundle()
                    bundle.putParcelable("promotion_data", item)
                    activity?.let {
                        it.startSettingFragment(CouponCreateFragment::class.java, bundle)
                    }
                }
            }
        }
        couponListView.adapter = adapter

        // Shows the empty placeholder instead of the list when there are no promotions.
        if (data.size > 0){
            noneView.visibility = View.GONE
            couponListView.visibility = View.VISIBLE
        }else{
            noneView.visibility = View.VISIBLE
            couponListView.visibility = View.GONE
        }
    }

    fun gotoCreate() {
        activity?.let {
            // Stops here when checkFreeLogin returns true.
            if(HoraiAccountManager.getInstance().checkFreeLogin(it)) return

            // The create screen stays closed once the count reaches promotionCountLimit; with a
            // limit of 5, a fifth existing promotion shows the dialog.
            if(PromotionManager.getInstance().promotionInfos.size >= PromotionManager.getInstance().promotionCountLimit){
                var countTip = "优惠活动数量已达上限，请删除后再添加"
                val dialog = CommonDialog(it)
                dialog.setContent(countTip)
                dialog.setConfirmButton("知道了"){
                    dialog.dismiss()
                }
                dialog.show()
                return
            }

            // The bundle has no "promotion_data" entry, unlike the edit and view paths.
            var bundle = Bundle()
            it.startSettingFragment(CouponCreateFragment::class.java, bundle)
        }

    }

    fun refresh(){
        data = PromotionManager.getInstance().promotionInfos
        if(data.size > 0) {
            noneView.visibility = View.GONE
            couponListView.visibility = View.VISIBLE
            // 排序
            data.sortBy { it.endTime  }
            // 1 未开始 2 已结束 3 生效中
            // 生效中 》 未开始 》 已结束（均以结束时间正序）
            val dateMap: MutableMap<Int, MutableList<PromotionInfo>> = mutableMapOf()
            // Sorting first keeps each bucket in ascending endTime order as items are appended.
            // With now=100: A (begin 50, end 200) is 3, B (begin 150, end 300) is 1 and C (begin
            // 10, end 90) is 2, so the result is A, B, C.
            for(item in data ){
                var type = 2
                // The time is read again for each item, so items near a boundary are judged
                // against slightly different instants.
                val now = currentTimeMillis()
                if(now < item.beginTime ) {
                    type = 1
                }else if(now <= item.endTime ) {
                    type = 3
                }
                if(dateMap[type] == null) dateMap[type] = mutableListOf()
                dateMap[type]?.add(item)
            }
            // 重新组装
            data.clear()
            // Buckets are appended in the order 3, 1, 2 so active promotions come first and ended
            // ones last.
            if (dateMap.containsKey(3)) data.addAll(dateMap[3] as MutableList<PromotionInfo>)
            if (dateMap.containsKey(1)) data.addAll(dateMap[1] as MutableList<PromotionInfo>)
            if (dateMap.containsKey(2)) data.addAll(dateMap[2] as MutableList<PromotionInfo>)

            if(data.size > 0){
                adapter.refreshData(data)
            }
        }else{
            noneView.visibility = View.VISIBLE
            couponListView.visibility = View.GONE
        }
    }

    override fun onFragmentResume() {
        super.onFragmentResume()
        // Re-reading on every resume picks up changes made in CouponCreateFragment after returning
        // from it.
        refresh()
    }

    // 删除优惠活动。
    fun deletePromotion(item :PromotionInfo){
        val request = BasicMApiRequest.mapiPost("http://mapi.service.example/mapi/queue/deletewaitpromotion.oqw",
                OQWResponse.DECODER,
                "promotionid", item.promotionId.toString())
        val serviceManager = HoraiServiceManager.mapiService()
        if (serviceManager != null) {
            serviceManager.exec<OQWResponse>(request, object : ModelRequestHandler<OQWResponse>() {
                override fun onRequestFailed(req: MApiRequest<OQWResponse>?, error: SimpleMsg?) {
                    // Callbacks can arrive after the fragment is detached, so they return without
                    // touching the UI.
                    if(activity == null || !isAdded) return;
                    HoraiToastUtil.showShort(activity, "删除失败，请重试")
                }

                override fun onRequestFinish(req: MApiRequest<OQWResponse>?, result: OQWResponse?) {
                    if(activity == null || !isAdded) return;
                    // Only status 2000 counts as success. Other codes show no message and leave
                    // the list unchanged.
                    if(result?.statusCode == 2000) {
                        HoraiToastUtil.showShort(activity, "删除成功")
                        PromotionManager.getInstance().delete(item)
                        data.remove(item)
                        adapter.refreshData(data)
                    }
                }
            })
        }
        // The request is handed to the base fragment even when no mapi service is available.
        addAutoAbortRequest(request)
    }
}
