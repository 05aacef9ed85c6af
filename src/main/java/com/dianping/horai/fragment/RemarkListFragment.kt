/*
 * Shows the shop's remark list from ShopConfigManager in a vertical RecyclerView and lets the user
 * add, edit or delete entries. Add and edit open an AddRemarkDialog, and when that dialog is
 * dismissed the adapter is refilled from ShopConfigManager's current list. Delete asks for
 * confirmation, builds a copy without the entry and uploads it through submitMode. Only when the
 * upload succeeds does it replace the shared list in place and refresh the adapter. onStop then
 * calls resaveShopConfig on ShopConfigManager.
 */
package com.dianping.horai.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.dianping.dataservice.mapi.BasicMApiRequest
import com.dianping.dataservice.mapi.MApiRequest
import com.dianping.dataservice.mapi.ModelRequestHandler
import com.dianping.horai.adapter.RemarkListAdapter
import com.dianping.horai.base.base.HoraiBaseFragment
import com.dianping.horai.base.manager.HoraiAccountManager
import com.dianping.horai.base.manager.HoraiServiceManager
import com.dianping.horai.base.manager.config.ShopConfigManager
import com.dianping.horai.base.mapimodel.OQWResponse
import com.dianping.horai.base.utils.myGson
import com.dianping.horai.base.view.CommonDialog
import com.dianping.horai.base.view.HoraiToastUtil
import com.dianping.horai.common.R
import com.dianping.horai.view.AddRemarkDialog
import com.dianping.model.SimpleMsg
import kotlinx.android.synthetic.main.fragment_remark_list_layout.remarkListView

class RemarkListFragment : HoraiBaseFragment() {

    /**
     * Assigned in initView, which onBaseViewCreated calls; the item callbacks use it, so it is set
     * before any click can arrive.
     */
    lateinit var adapter: RemarkListAdapter

    override fun onBaseCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_remark_list_layout, container, false)
    }

    override fun onBaseViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onBaseViewCreated(view, savedInstanceState)
        initView()
    }

    override fun initActionBar() {
        addActionBar("取号备注")
    }

    fun initView(){
        remarkListView.layoutManager = LinearLayoutManager(activity,RecyclerView.VERTICAL,false)
        // The adapter gets ShopConfigManager's own list object, and later refreshes pass that same
        // list again after it changes.
        adapter = RemarkListAdapter(ShopConfigManager.getInstance().remarkList)
        adapter.setOnItemClickListener(object : RemarkListAdapter.OnItemClickListener{
            override fun onAddClick() {
                // The dialog opens only when checkFreeLogin returns false; otherwise the click
                // does nothing here.
                if (!HoraiAccountManager.getInstance().checkFreeLogin(context)) {
                    val addRemarkDialog = AddRemarkDialog()
                    addRemarkDialog.show(childFragmentManager,"addRemarkDialog");
                    // The refresh runs on every dismissal, whatever the dialog did, by re-reading
                    // the shared list.
                    addRemarkDialog.setOnDismissListener{
                        adapter.setData(ShopConfigManager.getInstance().remarkList)
                    }
                }
            }

            override fun onEditClick(content: String) {
                if (!HoraiAccountManager.getInstance().checkFreeLogin(context)) {
                    val addRemarkDialog = AddRemarkDialog()
                    val bundle = Bundle()
                    // The existing text goes into the arguments under "remark_content" before
                    // show, so the dialog can pick it up.
                    bundle.putString("remark_content",content)
                    addRemarkDialog.arguments = bundle
                    addRemarkDialog.show(childFragmentManager,"addRemarkDialog");
                    addRemarkDialog.setOnDismissListener{
                        adapter.setData(ShopConfigManager.getInstance().remarkList)
                    }
                }
            }

            override fun onDeleteClick(content: String) {
                val dialog = CommonDialog("","确认删除该备注吗?",activity!!)
                dialog.setCancelButton("取消"){
                    dialog.dismiss()
                }
                dialog.setConfirmButton("确定"){
                    // The removal is done on a copy, so the shared list is untouched if the upload
                    // fails. For example, deleting A from [A, B, A] removes only the first A and
                    // gives [B, A].
                    val newData = ArrayList<String>()
                    newData.addAll(ShopConfigManager.getInstance().remarkList)
                    newData.remove(content)
                    submitMode(newData){
                        if (it) {
                            // Calling clear and then addAll keeps the same list instance that the
                            // adapter and ShopConfigManager hold, rather than swapping in a new
                            // reference.
                            ShopConfigManager.getInstance().remarkList.clear()
                            ShopConfigManager.getInstance().remarkList.addAll(newData)
                            adapter.setData(ShopConfigManager.getInstance().remarkList)
                            // On failure the confirm dialog stays open, so the user can confirm
                            // again or cancel.
                            dialog.dismiss()
                        }
                    }
                }
                dialog.show()
            }
        })
        remarkListView.adapter = adapter
    }

    // Uploads the remark list to the shop config; handler receives whether it succeeded
    fun submitMode(data: List<String>, handler: (Boolean)->Unit){
        // The whole remaining list is sent as JSON in the orderremarks field, not just the removed
        // entry.
        val request = BasicMApiRequest.mapiPost("http://mapi.service.example/mapi/queue/updateshopconfig.oqw",
                OQWResponse.DECODER,
                "operatetype","1090",
                "orderremarks",myGson().toJson(data))
        HoraiServiceManager.mapiService()?.exec(request, object : ModelRequestHandler<OQWResponse>(){
            override fun onRequestFinish(req: MApiRequest<OQWResponse>?, result: OQWResponse?) {
                // Both callbacks act only while the fragment still has an activity and is added;
                // otherwise handler is never called.
                activity?.run {
                    if (isAdded){
                        // Success needs a non-null result with statusCode 2000; a null result or
                        // any other status takes the failure branch.
                        if (result != null && result.statusCode == 2000) {
                            HoraiToastUtil.showShort(this,"删除成功")
                            handler(true)
                        } else {
                            HoraiToastUtil.showShort(this,"删除失败，请重试")
                            handler(false)
                        }
                    }

                }
            }

            override fun onRequestFailed(req: MApiRequest<OQWResponse>?, error: SimpleMsg?) {
                activity?.run {
                    if (isAdded){
                        HoraiToastUtil.showShort(this,"删除失败，请重试")
                        handler(false)
                    }
                }
            }
        })
        // The request is registered through the base fragment's addAutoAbortRequest after exec has
        // started it.
        addAutoAbortRequest(request)
    }

    override fun onStop() {
        super.onStop()
        // This runs every time the fragment stops, so it follows any changes made to the shared
        // list on this screen, even if no upload happened.
        ShopConfigManager.getInstance().resaveShopConfig()
    }
}
