/*
 * Lets the user pick one shop from a list carried in the hosting activity's intent under "shops",
 * then starts login for it through LoginPresenter. As the presenter's view, the fragment shows
 * failures as a dialog or toast, opens the next screen and closes the activity. When the account
 * is reported online elsewhere, it offers a forced relogin, or, if multi-login is switched on, a
 * sign-in as a calling client. selectedShop carries the tapped row from the list click to the
 * start button.
 */
package com.dianping.horai.fragment

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button

import com.dianping.horai.R
import com.dianping.horai.adapter.ShopListAdapter
import com.dianping.horai.base.manager.config.ShopConfigManager
import com.dianping.horai.base.mapimodel.OQWShopOpen
import com.dianping.horai.base.model.LoginInfo
import com.dianping.horai.base.utils.LogView
import com.dianping.horai.base.utils.getScreenConfig
import com.dianping.horai.base.utils.isBigScreen
import com.dianping.horai.base.utils.startActivity
import com.dianping.horai.base.view.CommonDialog
import com.dianping.horai.base.view.HoraiToastUtil
import com.dianping.horai.base.view.ThreeBtnDialog
import com.dianping.horai.login.present.LoginContract
import com.dianping.horai.login.present.LoginPresenter

class ShopListFragment : BaseFragment() , LoginContract.View{

    override fun onCreateView(inflater: android.view.LayoutInflater, container: android.view.ViewGroup?, savedInstanceState: Bundle?): android.view.View? {
        // The large-screen layout is chosen when isBigScreen() is true; both layouts must define
        // startupButton and shopListRecycler, since later lookups use those ids.
        return inflater.inflate(if (isBigScreen()) R.layout.fragment_shop_list_hd else R.layout.fragment_shop_list, container, false)
    }

    /**
     * Assigned only in initView after the non-empty check, and read back inside the row click
     * listener.
     */
    lateinit var adapter: ShopListAdapter
    /**
     * Null until a row is tapped, and while it is null a tap on the start button does nothing.
     */
    var selectedShop: OQWShopOpen? = null
    private lateinit var loginPresenter: LoginPresenter



    override fun onViewCreated(view: android.view.View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        // Created after initView, so it exists before any start button click can reach startLogin.
        loginPresenter = LoginPresenter(this, false)
        view.findViewById<Button>(R.id.startupButton).setOnClickListener {
            if(selectedShop!=null) {
                showProgressDialog("")
                val loginInfo = LoginInfo()
                // The LoginInfo is filled from the selected row's shop id, name and open value;
                // nothing else from the row is passed on.
                loginInfo.shopId = selectedShop!!.shopId
                loginInfo.shopName = selectedShop!!.shopName
                loginInfo.open = selectedShop!!.open
                // The callback URL is taken straight from the intent extra "callbackurl" and may
                // be null if the caller left it out.
                loginInfo.callbackUrl = activity!!.intent.getStringExtra("callbackurl")
                loginPresenter.startLogin(loginInfo)
            }
        }
        LogView(this,"shop_choose")
    }

    private fun initView() {
        val shops:Array<Parcelable>? = activity!!.intent.getParcelableArrayExtra("shops")
        // With a missing or empty shop array the activity is finished and no adapter or layout
        // manager is set on the list.
        if(shops==null|| shops.isEmpty()){
            activity?.apply {
                finish()
            }
            return
        }
        adapter = ShopListAdapter(shops, context!!).apply {
            setItemClickListener(object : ShopListAdapter.OnItemClickListener {
                override fun onClick(view: View, position: Int, shopData: OQWShopOpen) {
                    selectedShop = shopData
                    // The index is stored on the adapter and notifyDataSetChanged rebinds every
                    // row, so the old highlight is redrawn along with the new one.
                    adapter.selectedIndex = position
                    adapter.notifyDataSetChanged()
                    // The button colour changes on the first tap to show that a shop is now
                    // selected.
                    requireView().findViewById<Button>(R.id.startupButton).setBackgroundColor(resources.getColor(R.color.cancel_text_color))
                }
            })
        }
        requireView().findViewById<RecyclerView>(R.id.shopListRecycler).layoutManager = LinearLayoutManager(context,
                LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.shopListRecycler).adapter = adapter
    }


    override fun showCommonDialog(content: String?) {
        activity?.apply {
            CommonDialog(this).apply {
                setTitle("提示")
                // A null message falls back to a fixed generic error text; the dialog has a single
                // dismiss button.
                setContent(content?:"系统错误，请重试")
                setIgnoreButton("知道了"){
                    dismiss()
                }
                show()
            }
        }
    }

    override fun showToast(content: String?) {
        // A null message falls back to a fixed login-failure text.
        HoraiToastUtil.showLong(activity, content?:"登录失败，请重试～")
    }

    override fun startActivity(scheme: String?, intent: Intent?) {
        // A null scheme falls back to the screen config's queue schema, and the activity is
        // finished afterwards so back does not return here.
        activity?.apply {
            startActivity(intent, scheme?: getScreenConfig().QueueSchema())
        }
        activity?.apply {
            finish()
        }
    }

    override fun showOnlineDialog(loginInfo: LoginInfo) {
        activity?.apply {
            // An offline account on a changed device always gets the two-button dialog; otherwise
            // the multi-login switch decides between three buttons and two.
            if (!loginInfo.online && loginInfo.changeDevice) {
                val dialog = CommonDialog("", resources.getString(R.string.collision_text), this)
                dialog.setCancelButton(resources.getString(R.string.collision_cancel)) {
                    dialog.dismiss()
                }
                dialog.setConfirmButton(resources.getString(R.string.collision_continue)) {
                    dialog.dismiss()
                    showProgressDialog("登录中...")
                    ShopConfigManager.getInstance().isClientLogin = false
                    // The same LoginInfo is resent with isForce set, after isClientLogin has been
                    // cleared, so the presenter repeats the login as a forced one.
                    loginInfo.isForce = true
                    loginPresenter.startLogin(loginInfo)
                }
                dialog.show()
            } else {
                val ShopConfigDetail = ShopConfigManager.getInstance().configDetail
                // 这里取多台登录的开关
                if (ShopConfigDetail.isMultiLoginOpen == 1) {
                    val dialog = ThreeBtnDialog("", resources.getString(R.string.collision_text), this)
                    dialog.setCancelButton(resources.getString(R.string.collision_cancel)) {
                        dialog.dismiss()
                    }
                    dialog.setConfirmButton(resources.getString(R.string.collision_continue)) {
                        dialog.dismiss()
                        showProgressDialog("登录中...")
                        loginInfo.isForce = true
                        loginPresenter.startLogin(loginInfo)
                        ShopConfigManager.getInstance().isClientLogin = false
                    }
                    dialog.setMidleeButtn("作为叫号机登录") {
                        dialog.dismiss()
                        // The client path skips the presenter. It saves the client flag and shop
                        // id, opens the "queueclient" route and finishes the activity.
                        ShopConfigManager.getInstance().isClientLogin = true
                        ShopConfigManager.getInstance().clientShopId = loginInfo.shopId
                        startActivity(this, "queueclient")
                        this.finish()
                    }
                    dialog.show()
                } else {
                    // Multi-login is off here, so only cancel and forced relogin are offered,
                    // exactly as in the changed-device branch.
                    val dialog = CommonDialog("", resources.getString(R.string.collision_text), this)
                    dialog.setCancelButton(resources.getString(R.string.collision_cancel)) {
                        dialog.dismiss()
                    }
                    dialog.setConfirmButton(resources.getString(R.string.collision_continue)) {
                        dialog.dismiss()
                        showProgressDialog("登录中...")
                        ShopConfigManager.getInstance().isClientLogin = false
                        loginInfo.isForce = true
                        loginPresenter.startLogin(loginInfo)
                    }
                    dialog.show()
                }
            }
        }
    }


}
