/*
 * Shows the stored promotion list, lets the user edit, delete or create promotions, and keeps the
 * list ordered and current. The list comes from the promotion DAO in initView and again in every
 * onResume, where it is reordered by status and end time before being handed to the adapter.
 * Deleting sends a network request, and the row leaves the DAO, the in-memory list and the adapter
 * only after the server reports success. Creation is reached from the add view or an EventBus
 * string event, and both routes go through gotoCreate's login and count checks. EventBus
 * registration happens in onActivityCreated and is undone in onDestroy.
 */
package com.dianping.horai.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.dianping.dataservice.mapi.BasicMApiRequest
import com.dianping.dataservice.mapi.MApiRequest
import com.dianping.dataservice.mapi.ModelRequestHandler
import com.dianping.horai.R
import com.dianping.horai.adapter.CouponListAdapter
import com.dianping.horai.base.utils.mapiService
import com.dianping.horai.manager.config.ConfigManager
import com.dianping.horai.mapimodel.OQWResponse
import com.dianping.horai.model.PromotionInfo
import com.dianping.horai.utils.promotionInfoDao
import com.dianping.horai.utils.startActivity
import com.dianping.horai.utils.FreeLoginManager
import com.dianping.horai.view.CommonDialog
import com.dianping.model.SimpleMsg
import com.meituan.epassport.utils.ToastUtil

import kotlinx.android.synthetic.main.fragment_coupon_list_layout.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CouponListFragment : BaseFragment() {
    var createCouponView: View? = null
    private var mRequest: MApiRequest<OQWResponse>? = null
    /**
     * Shared by the adapter and the delete callback; onResume replaces it with a fresh DAO load
     * and passes the new list to the adapter.
     */
    lateinit var data: MutableList<PromotionInfo>
    lateinit var adapter: CouponListAdapter
    override fun onCreateView(
         inflater: LayoutInflater,
         container: ViewGroup?,
         savedInstanceState: Bundle?
    ): View? { return inflater.inflate(R.layout.fragment_coupon_list_layout, container, false) }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        title = "排队优惠设置"
        initView()
        // Registration is paired with the unregister in onDestroy; until then onEvent can receive
        // strings.
        EventBus.getDefault().register(this)
    }

    fun initView() {
        data = promotionInfoDao().loadAll()
        couponListView.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        adapter = CouponListAdapter(data)
        adapter.setItemClickListener(object : CouponListAdapter.OnItemClickListener {
            override fun onEditClick(item: PromotionInfo) {
                val uri = Uri.parse("horai://couponcreate")
                val intent = Intent(Intent.ACTION_VIEW, uri)
                // The cast throws ClassCastException at runtime if PromotionInfo is not
                // Parcelable.
                intent.putExtra("promotion_data", item as Parcelable)
                activity.startActivity(intent)
            }

            override fun onDeleteClick(item: PromotionInfo) {
                val commonDialog: CommonDialog = CommonDialog(activity)
                commonDialog.setTitle("确定要删除吗？")
                commonDialog.setContent("确定要删除该优惠活动吗？")
                // Confirming only starts the request; the item stays in the list until
                // deletePromotion's success callback removes it.
                commonDialog.setConfirmButton("确定", {
                    deletePromotion(item)
                    commonDialog.dismiss()
                })
                commonDialog.setCancelButton("取消", { commonDialog.dismiss() })
                commonDialog.show()
            }
        })
        couponListView.adapter = adapter
        // Exactly one of the empty view and the list is visible.
        if (data.size > 0) {
            noneView.visibility = View.GONE
            couponListView.visibility = View.VISIBLE
        } else {
            noneView.visibility = View.VISIBLE
            couponListView.visibility = View.GONE
        }
        createCouponView = view?.findViewById<View>(R.id.addCoupon)
        createCouponView?.setOnClickListener {
            gotoCreate()
        }
    }

    fun gotoCreate() {
        // A free-logged session only sees the login dialog and never reaches the create screen.
        if (FreeLoginManager.isFreeLogged()) {
            FreeLoginManager.showCommonDialog(activity!!)
        } else {
            // Counts stored rows rather than the in-memory list, so the limit uses the DAO's
            // current contents.
            val codes = promotionInfoDao().loadAll()
            val codeCount = codes.size
            val maxCount = ConfigManager.promotionMaxCount
            // With maxCount 5 and five stored promotions, 5 >= 5 shows the limit dialog and
            // creation is refused.
            if (codeCount >= maxCount) {
                val commonDialog: CommonDialog = CommonDialog(activity)
                commonDialog.setContent("优惠活动数量已达上限，请删除后再添加")
                commonDialog.setConfirmButton("知道了", { commonDialog.dismiss() })
                commonDialog.show()
            } else {
                activity.startActivity("horai://couponcreate")
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: String) {
        // Any other string event is ignored.
        when(event) {
            "event_create_coupon" -> {
                gotoCreate()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloading on each resume picks up promotions added or edited in the create screen.
        data = promotionInfoDao().loadAll()
        if (data.size > 0) {
            noneView.visibility = View.GONE
            couponListView.visibility = View.VISIBLE
            // Sorting first matters because groupBy keeps encounter order, so each group stays
            // ordered by end time. With now = 100, A (50–200) is 3, B (150–300) is 1, C (10–80) is
            // 2, giving A, B, C.
            data.sortBy { it.endTime }
            // 1: not started yet, 2: already ended, 3: running
            val group = data.groupBy {
                // The clock is read once per item, not once for the whole grouping.
                val now = System.currentTimeMillis()
                when {
                    now < it.beginTime -> 1
                    now > it.endTime -> 2
                    else -> 3
                }
            }
            // running first, then upcoming, then ended
            data.clear()
            // Groups are appended in the order 3, 1, 2, and missing keys are skipped.
            if (group.containsKey(3)) {
                data.addAll(group.getValue(3))
            }
            if (group.containsKey(1)) {
                data.addAll(group.getValue(1))
            }
            if (group.containsKey(2)) {
                data.addAll(group.getValue(2))
            }
            if (data.size > 0) {
                adapter.refreshData(data)
            }
        } else {
            noneView.visibility = View.VISIBLE
            couponListView.visibility = View.GONE
        }
    }

    fun deletePromotion(item: PromotionInfo) {
        val params = mutableListOf<String>()
        params.add("promotionid")
        params.add(item.promotionId.toString())
        // The params list holds alternating key and value strings that are spread into the
        // varargs.
        mRequest = BasicMApiRequest.mapiPost("http://mapi.service.example/mapi/queue/deletewaitpromotion.oqw",
                OQWResponse.DECODER, *params.toTypedArray())
        mapiService().exec(mRequest, object : ModelRequestHandler<OQWResponse>() {
            override fun onRequestFailed(
                request: MApiRequest<OQWResponse?>?,
                error: SimpleMsg?
            ) {
                // The callback can arrive after the fragment is detached, so the toast is shown
                // only while it is still attached.
                if (activity != null && isAdded) {
                    ToastUtil.show(activity, "删除失败，请重试")
                }
            }

            override fun onRequestFinish(
                request: MApiRequest<OQWResponse?>?,
                result: OQWResponse?
            ) {
                if (activity != null && isAdded) {
                    // Local removal happens only for a non-null result with status code 2000; any
                    // other finished result leaves the list unchanged and shows nothing.
                    if (result != null && result.statusCode == 2000) {
                        ToastUtil.show(activity, "删除成功")
                        promotionInfoDao().delete(item)
                        data.remove(item)
                        adapter.refreshData(data)
                    }
                }
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops event delivery to this fragment once it is destroyed.
        EventBus.getDefault().unregister(this)
    }
}
