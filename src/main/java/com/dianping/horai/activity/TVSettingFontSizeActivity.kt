/*
 * Adjusts two TV font sizes, for tips and for table numbers, for the TV named by the key extra. A
 * deviceType of 0 looks the TV up through TVDeviceConnectManager, and 1 looks it up through
 * TVConnectManager. Only one of tvDeviceInfo and tvConnectInfo is set, and each slider callback
 * writes to whichever is non-null. On the device path, a change is pushed with sendTVConfig. On
 * the connection path, it is saved to file and sent with sendFontSize.
 */
package com.dianping.horai.activity

import android.os.Bundle
import android.text.TextUtils
import android.widget.TextView
import com.dianping.horai.base.base.BaseHoraiActivity
import com.dianping.horai.base.utils.app
import com.dianping.horai.common.R
import com.dianping.horai.old.TVConnectInfo
import com.dianping.horai.old.tvconnect.TVConnectManager
import com.dianping.horai.provider.TVDeviceConnectManager
import com.dianping.horai.provider.TVDeviceInfo
import com.dianping.horai.view.DragThreeView

class TVSettingFontSizeActivity : BaseHoraiActivity() {
    private lateinit var fontSizeSeekView: DragThreeView
    private lateinit var tipSizeSeekView: DragThreeView

    private var key = ""

    private var deviceType = 0


    private var tvDeviceInfo: TVDeviceInfo? = null
    private var tvConnectInfo: TVConnectInfo? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        intent?.let {
            key = it.getStringExtra("key")
            deviceType = it.getIntExtra("deviceType", 0)
        }
        if (TextUtils.isEmpty(key)) {
            finish()
            return
        }
        // Any other deviceType leaves both references null, and the next check turns that into
        // finish.
        when (deviceType) {
            0 -> tvDeviceInfo = TVDeviceConnectManager.getInstance().getTVDevice(key)
            1 -> tvConnectInfo = TVConnectManager.getInstance().getTV(key)
        }
        if (tvDeviceInfo == null && tvConnectInfo == null) {
            finish()
            return
        }
        // The layout is inflated only after a TV has been found, so an early finish skips it.
        setContentView(R.layout.activity_tvsettingfontsize_layout)
        // Both operate-bar actions just close the screen, because each slider change is applied as
        // soon as it happens.
        initOperateBar("TV字体大小调整", { finish() }, { finish() })
        if (supportActionBar != null) {
            val cancelBtn = supportActionBar!!.customView.findViewById(R.id.cancelBtn) as TextView
            cancelBtn.text = "返回"
        }
        initView()
    }

    private fun initView() {
        tipSizeSeekView = findViewById(R.id.tipsSeekView)
        fontSizeSeekView = findViewById(R.id.fontSeekView)
        // A missing config or stored size falls back to 1.
        val tipFont = when (deviceType) {
            0 -> tvDeviceInfo?.tvDeviceConfig?.tipsFontSize ?: 1
            1 -> tvConnectInfo?.tipsFontSize ?: 1
            else -> 1
        }
        tipSizeSeekView.current = tipFont
        // The listener receives the new value as it. For example, moving to 3 on the connection
        // path saves tipsFontSize 3 and sends "{type:1,fontsize:3}".
        tipSizeSeekView.setOnChange {
            tvDeviceInfo?.let { deviceInfo ->
                deviceInfo.tvDeviceConfig?.let { config ->
                    config.tipsFontSize = it
                }
                deviceInfo.deviceDataProvider?.sendTVConfig()
                // restoreConfig runs after sendTVConfig, once per change.
                tvDeviceInfo?.restoreConfig()
            }
            tvConnectInfo?.let { connectInfo ->
                connectInfo.tipsFontSize = it
                connectInfo.save2File(app())
                connectInfo.sendFontSize("{type:1,fontsize:$it}")
            }
        }

        val tableNumFontSize = when (deviceType) {
            0 -> tvDeviceInfo?.tvDeviceConfig?.tableNumFontSize ?: 1
            1 -> tvConnectInfo?.tableNumFontSize ?: 1
            else -> 1
        }
        fontSizeSeekView.current = tableNumFontSize
        // This mirrors the tips handler but writes tableNumFontSize and sends type 2. For example,
        // a value of 2 gives "{type:2,fontsize:2}".
        fontSizeSeekView.setOnChange {
            tvDeviceInfo?.let { deviceInfo ->
                deviceInfo.tvDeviceConfig?.let { config ->
                    config.tableNumFontSize = it
                }
                deviceInfo.deviceDataProvider?.sendTVConfig()
                tvDeviceInfo?.restoreConfig()
            }
            tvConnectInfo?.let { connectInfo ->
                connectInfo.tableNumFontSize = it
                connectInfo.save2File(app())
                connectInfo.sendFontSize("{type:2,fontsize:$it}")
            }
        }
    }

    override fun pageName(): String = "tv_font_size"

}
