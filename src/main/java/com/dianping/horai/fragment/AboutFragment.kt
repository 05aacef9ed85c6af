/*
 * Shows the app version and handles two taps: quick repeated taps on the logo, tracked in
 * clickCount and clickTime, open a MisDialog only when the shop config flag, a non-zero shop id
 * and a read check all allow it. Tapping the agreement text opens HoraiWebActivity with a fixed
 * page address and title.
 */
package com.dianping.horai.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.dianping.horai.R
import com.dianping.horai.base.base.HoraiBaseFragment
import com.dianping.horai.base.manager.authority.AuthorityLeaveManager
import com.dianping.horai.base.manager.config.ShopConfigManager
import com.dianping.horai.base.utils.currentTimeMillis
import com.dianping.horai.base.utils.versionName
import com.dianping.horai.base.web.HoraiWebActivity
import com.dianping.horai.view.MisDialog

class AboutFragment : HoraiBaseFragment() {

    /**
     * Length of the current run of taps, where each tap came within 200 ms of the previous one; a
     * slower tap resets it to 1.
     */
    var clickCount = 0
    /**
     * Time of the last tap that passed the checks; the next tap is compared with it.
     */
    var clickTime = 0L

    override fun onBaseCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return LayoutInflater.from(context).inflate(R.layout.fragment_about, container, false)
    }

    override fun onBaseViewCreated(view: View, savedInstanceState: Bundle?) {
        initView()
    }

    override fun initActionBar() {
        addActionBar("关于我们")
    }

    private fun initView() {
        // The version name is prefixed with V, so a version name of 1.2 shows as V1.2.
        requireView().findViewById<TextView>(R.id.versionName).text = "V" + versionName()

        // Three quick taps on the logo open the MIS dialog
        requireView().findViewById<ImageView>(R.id.logo).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // If any of the three checks fails, the tap is ignored and neither counts nor
                // resets the run.
                if (ShopConfigManager.getInstance().configDetail.addMisEnable &&
                        ShopConfigManager.getInstance().shopId != 0 &&
                        AuthorityLeaveManager.getInstance().checkRead("add_mis_enable")) {
                    val currentTime = currentTimeMillis()
                    if (currentTime - clickTime < 200) {
                        clickCount++
                    } else {
                        clickCount = 1
                    }
                    clickTime = currentTime
                    // The dialog opens only at exactly three. Taps at 0, 150 and 300 ms give
                    // counts 1, 2 and 3 and open it. A fourth tap at 400 ms makes 4 and opens
                    // nothing, and a tap 250 ms after the last one starts again at 1.
                    if (clickCount == 3) {
                        MisDialog(context!!).show()
                    }
                }
            }
        })
        requireView().findViewById<TextView>(R.id.userAgreementView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Nothing happens when the fragment is not attached to an activity.
                activity?.let {
                    val intent = Intent(it, HoraiWebActivity::class.java)
                    intent.putExtra("url", "https://m.service.example/awp/app/kdb-merchant-reactapp/useragreement.html?notitlebar=1")
                    intent.putExtra("titleName", "星河排队隐私政策")
                    it.startActivity(intent)
                }
            }
        })
    }

}
