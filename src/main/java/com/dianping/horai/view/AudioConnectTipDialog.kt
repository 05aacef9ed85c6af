/*
 * Shows a dialog that outside taps can't close, offering to open the Bluetooth audio settings
 * page. The settings button opens BluetoothAudioFragment through startSubSettingActivity and then
 * closes the dialog; cancel only closes it. Each tap on the checkbox flips the shared audioTipOpen
 * flag in ShopConfigManager and swaps its image.
 */
package com.dianping.horai.view

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import com.dianping.horai.base.manager.config.ShopConfigManager
import com.dianping.horai.base.utils.startSubSettingActivity
import com.dianping.horai.common.R
import com.dianping.horai.fragment.BluetoothAudioFragment

class AudioConnectTipDialog(activity: Activity) : Dialog(activity) {
    var activity: Activity = activity
    override fun onCreate(savedInstanceState: Bundle?) {
        setCanceledOnTouchOutside(false)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_audio_connect_tip_layout)
        findViewById<Button>(R.id.gotoSettingBtn).setOnClickListener {
            val bundle = Bundle()
            bundle.putBoolean("show_back_btn", true)
            // The show_back_btn flag is passed in the bundle so the opened settings page gets it.
            activity.startSubSettingActivity(BluetoothAudioFragment::class.java, bundle)
            dismiss()
        }
        findViewById<Button>(R.id.cancelBtn).setOnClickListener {
            dismiss()
        }
        findViewById<ImageView>(R.id.checkBox).setOnClickListener {
            // When the flag is false the tap shows the unchecked image and sets it true; otherwise
            // it shows the checked image and sets it false. Until the first tap, the image comes
            // from the layout.
            if (!ShopConfigManager.getInstance().audioTipOpen) {
                findViewById<ImageView>(R.id.checkBox).setImageResource(R.drawable.table_checkbox_unchecked)
                ShopConfigManager.getInstance().audioTipOpen = true
            } else {
                findViewById<ImageView>(R.id.checkBox).setImageResource(R.drawable.table_checkbox_checked)
                ShopConfigManager.getInstance().audioTipOpen = false
            }
        }
    }
}
