/*
 * Builds an on-device debug panel: it inflates a layout, fills text fields with the OS release,
 * model, brand, screen size, a dimension value and a device UUID, and wires buttons that report a
 * caught exception, throw an uncaught one, hook main-thread message logging, or open a local
 * connection to a typed address. init inflates the layout before calling updateDeviceInfo, because
 * every findViewById there needs the inflated children.
 */
package com.dianping.horai.view

import android.content.Context
import android.os.Build
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.dianping.horai.R
import com.dianping.horai.base.manager.LogKaManager
import com.dianping.horai.base.manager.UUidManager
import com.dianping.horai.base.utils.isBigScreen
import com.dianping.horai.base.utils.sendNovaCodeLog
import com.dianping.horai.localconnect.LocalConnectManager

class HoraiDebugView : LinearLayout {

    constructor(context: Context?) : super(context) {
        init(context)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private fun init(context: Context?) {
        LayoutInflater.from(context).inflate(R.layout.activity_horai_debug_layout, this, true)
        updateDeviceInfo()
        findViewById<Button>(R.id.sendCodeBtn).setOnClickListener {
            try {
                // Integer division by zero throws ArithmeticException, giving a real exception
                // with a stack trace to hand to sendNovaCodeLog under the tag "test".
                val a = 1/0
            } catch (e: Exception){
                sendNovaCodeLog(this@HoraiDebugView,"test",e)
            }
        }

        // Nothing catches this ArithmeticException, so the tap ends the process with an uncaught
        // exception.
        findViewById<Button>(R.id.createCrashBtn).setOnClickListener {
            val a = 1/0
        }

        findViewById<Button>(R.id.startLogKa).setOnClickListener {
            // Looper passes a text line to this printer before and after it dispatches each
            // main-thread message, and the setting stays until another printer replaces it.
            Looper.getMainLooper().setMessageLogging(LogKaManager.getInstance())
        }
    }

    fun updateDeviceInfo() {
        // Yields 0 when isBigScreen() is true and 1 otherwise; the number appears as the
        // orientation value in the resolution line.
        val portStatus = if (isBigScreen()) 0 else 1
        val releaseView = findViewById<TextView>(R.id.release)
        releaseView.text = "Android版本：" + Build.VERSION.RELEASE

        val modelView = findViewById<TextView>(R.id.model)
        modelView.text = "设备型号：" + Build.MODEL

        val brandView = findViewById<TextView>(R.id.brand)
        brandView.text = "设备品牌：" + Build.BRAND

        val resources = this.resources
        val displayMetrics = resources.displayMetrics

        val resolutionView = findViewById<TextView>(R.id.resolution)
        // getDimension returns the ts_num dimension already converted to pixels as a float, not
        // the raw value from the resource file.
        resolutionView.text = "设备分辨率：H-" + displayMetrics.heightPixels + " * W-" + displayMetrics.widthPixels + "，屏幕方向：" + portStatus+"-s:"+resources.getDimension(R.dimen.ts_num)

        val uuidView = findViewById<TextView>(R.id.uuid)
        uuidView.text = UUidManager.getUUid()

        // Listeners are set here, so each call to updateDeviceInfo replaces the earlier ones
        // rather than adding more.
        findViewById<Button>(R.id.startConnectView).setOnClickListener {
            // The status label is reset before each connect attempt, and the input text is passed
            // on unchanged, even when it is empty.
            findViewById<TextView>(R.id.connectStatusView).setText("未连接")
            val ip = findViewById<EditText>(R.id.ipInputView).text.toString()
            LocalConnectManager.getInstance().connect(ip)
        }

        findViewById<Button>(R.id.send_view).setOnClickListener {
            val content = findViewById<EditText>(R.id.contentInputView).text.toString()

        }
    }

}
