/*
 * Lets the user choose one of three call speed modes (normal, fast, most fast) and marks the
 * chosen one with a visible icon. Each tap saves the mode to ShopConfigManager at once and posts
 * an HDSettingsRefreshEvent. The voice player's speed is set only in onStop, and only when the
 * saved mode differs from the mode read when the fragment was built.
 */
package com.dianping.horai.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import com.dianping.horai.base.base.HoraiBaseFragment
import com.dianping.horai.base.constants.CommonConstants
import com.dianping.horai.base.constants.HDSettingsRefreshEvent
import com.dianping.horai.base.manager.HoraiAccountManager
import com.dianping.horai.base.manager.config.ShopConfigManager
import com.dianping.horai.base.sound.QueueVoicePlayerManager
import com.dianping.horai.base.utils.isBigScreen
import com.dianping.horai.common.R
import org.greenrobot.eventbus.EventBus

class CallSpeedFragment: HoraiBaseFragment() {
    /**
     * Read once at construction, before any view exists. Taps never update it, so it serves both
     * as the initial selection and as the baseline that onStop compares against.
     */
    private val oldSpeedMode = ShopConfigManager.getInstance().callSpeedMode
    override fun initActionBar() {
        if (isBigScreen()) {
            addCenterActionBar("叫号速度")
        } else {
            addCustomActionbar("叫号速度")
        }
    }

    override fun onBaseCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        inflater.inflate(R.layout.fragment_call_speed_mode, container, false)

    override fun onBaseViewCreated(view: View, savedInstanceState: Bundle?) {
        // Any mode other than most fast or fast, including an unexpected value, shows the normal
        // icon.
        if (oldSpeedMode == CommonConstants.CALL_SPEED_MOSTFAST) {
            getView()!!.findViewById<ImageView>(R.id.mostfastModeIcon).visibility = View.VISIBLE
        } else if (oldSpeedMode == CommonConstants.CALL_SPEED_FAST) {
            getView()!!.findViewById<ImageView>(R.id.fastModeIcon).visibility = View.VISIBLE
        } else {
            getView()!!.findViewById<ImageView>(R.id.normalModeIcon).visibility = View.VISIBLE
        }

        // Each of the three handlers sets its own icon VISIBLE and the other two GONE, so after
        // any tap exactly one icon is visible.
        getView()!!.findViewById<RelativeLayout>(R.id.speedNormal).setOnClickListener {
            // When checkFreeLogin returns true, the tap is dropped: no icon change, no save and no
            // event.
            if (HoraiAccountManager.getInstance().checkFreeLogin(activity as Context?)) return@setOnClickListener
            getView()!!.findViewById<ImageView>(R.id.normalModeIcon).visibility = View.VISIBLE
            getView()!!.findViewById<ImageView>(R.id.fastModeIcon).visibility = View.GONE
            getView()!!.findViewById<ImageView>(R.id.mostfastModeIcon).visibility = View.GONE
            ShopConfigManager.getInstance().callSpeedMode = CommonConstants.CALL_SPEED_NORMAL
            // Posted after the save, so subscribers that read ShopConfigManager see the new mode.
            EventBus.getDefault().post(HDSettingsRefreshEvent())
        }
        getView()!!.findViewById<RelativeLayout>(R.id.speedFast).setOnClickListener {
            if (HoraiAccountManager.getInstance().checkFreeLogin(activity as Context?)) return@setOnClickListener
            getView()!!.findViewById<ImageView>(R.id.normalModeIcon).visibility = View.GONE
            getView()!!.findViewById<ImageView>(R.id.fastModeIcon).visibility = View.VISIBLE
            getView()!!.findViewById<ImageView>(R.id.mostfastModeIcon).visibility = View.GONE
            ShopConfigManager.getInstance().callSpeedMode = CommonConstants.CALL_SPEED_FAST
            EventBus.getDefault().post(HDSettingsRefreshEvent())
        }
        getView()!!.findViewById<RelativeLayout>(R.id.speedMostFast).setOnClickListener {
            if (HoraiAccountManager.getInstance().checkFreeLogin(activity as Context?)) return@setOnClickListener
            getView()!!.findViewById<ImageView>(R.id.normalModeIcon).visibility = View.GONE
            getView()!!.findViewById<ImageView>(R.id.fastModeIcon).visibility = View.GONE
            getView()!!.findViewById<ImageView>(R.id.mostfastModeIcon).visibility = View.VISIBLE
            ShopConfigManager.getInstance().callSpeedMode = CommonConstants.CALL_SPEED_MOSTFAST
            EventBus.getDefault().post(HDSettingsRefreshEvent())
        }
    }

    override fun onStop() {
        super.onStop()
        // Example: the mode was fast on entry, and the user taps normal and then fast again. The
        // values are equal, so setCallSpeed is skipped even though two saves and two events
        // happened.
        if (oldSpeedMode != ShopConfigManager.getInstance().callSpeedMode) {
            QueueVoicePlayerManager.getInstance().setCallSpeed(ShopConfigManager.getInstance().callSpeedMode)
        }
    }

}
