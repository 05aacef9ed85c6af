/*
 * Shows one image page whose drawable, last-page flag, callback and shop id all come from the
 * fragment arguments. Only the last page shows the entry button, and it logs a page view when it
 * does. The button takes one of three routes. With callback_url "openqueue" it starts the callback
 * target with the shop id. When the user is not logged in it starts the login flow. Otherwise it
 * opens the queue screen. After any route the hosting activity finishes.
 */
package com.dianping.horai.fragment

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dianping.dataservice.Request
import com.dianping.dataservice.mapi.MApiRequest
import com.dianping.horai.R
import com.dianping.horai.base.manager.HoraiServiceManager
import com.dianping.horai.base.mapimodel.OQWResponse
import com.dianping.horai.base.utils.LogClick
import com.dianping.horai.base.utils.LogView
import com.dianping.horai.base.utils.getScreenConfig
import com.dianping.horai.base.utils.getShopId
import com.dianping.horai.base.utils.startActivity
import com.dianping.horai.login.checkLogined
import com.dianping.horai.login.commonLogin
import com.meituan.android.common.statistics.Statistics
import kotlinx.android.synthetic.main.fragment_newfun_image_layout.*

class NewfunImageFragment : BaseFragment() {
    private var mRequest: MApiRequest<OQWResponse>? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_newfun_image_layout, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
    }

    private fun initView() {
        // The arguments are required; a fragment created without them throws here.
        val args = arguments!!
        val drawableId = args.getInt("drawable_id");
        imageView.setImageResource(drawableId)
        val isLast = args.getBoolean("is_last")
        // A missing callback_url becomes "", which skips the openqueue branch and goes to the
        // login check.
        val callbackUrl = args.getString("callback_url", "")
        if (isLast) {
            LogView("queue_openning_page")
            entryBtn.visibility = View.VISIBLE
            entryBtn.setOnClickListener {
                LogClick("queue_openning_page","queue_openning_page_begin_btn_click")

                // This is an exact string match, so any other callback value falls through to the
                // login or queue branches.
                if (TextUtils.equals(callbackUrl, "openqueue")) {
                    val fragmentArgs = arguments!!
                    // A missing shop_id is sent as 0.
                    val shopId = fragmentArgs.getInt("shop_id", 0)
                    val intent = Intent()
                    intent.putExtra("shop_id", shopId)
                    // CLEAR_TOP is set so that opening the target can clear activities above an
                    // existing instance of it.
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    if (activity != null) {
                        activity!!.startActivity(intent, callbackUrl)
                    }
                } else if (!checkLogined()) {
                    if (activity != null) {
                        // The login flow is given the queue schema, so the user can reach the
                        // queue screen after logging in.
                        commonLogin(activity!!, getScreenConfig().QueueSchema())
                    }
                } else {
                    // Sets the statistics poi_id to the current shop before the queue screen
                    // opens.
                    Statistics.updateDefaultEnvironment("poi_id", getShopId().toString())
                    if (activity != null) {
                        startActivity(activity!!, getScreenConfig().QueueSchema())
                    }
                }
                // Runs after each of the three branches, so this page always closes once the
                // button is tapped.
                activity?.finish()
            }
        } else {
            // Pages that are not the last hide the entry button.
            entryBtn.visibility = View.GONE
        }
    }


    override fun onDestroy() {
        if (mRequest != null) {
            HoraiServiceManager.mapiService()?.abort(mRequest as Request<OQWResponse>, null, true)
        }
        super.onDestroy()
    }

}
