/*
 * Runs the screen for adding a TV, where the launching key is treated as either a TV IP address or
 * a device uuid. updateTVContainer turns those two fields into the layout's state by asking the
 * newer device manager first and the older IP-based manager second. A version check fills in the
 * download link and the published TV version. EventBus events then update tvIp, show toasts and
 * the upgrade warning, and refresh or close the screen. Registration happens last in onCreate;
 * onDestroy unregisters and releases the version checker.
 */
package com.dianping.horai.activity

import android.app.Activity
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import com.dianping.horai.base.base.BaseHoraiActivity
import com.dianping.horai.base.constants.TVData
import com.dianping.horai.base.dataservice.TvBluetoothConnectedEvent
import com.dianping.horai.base.manager.TVUpdateManager
import com.dianping.horai.base.utils.LogView
import com.dianping.horai.base.utils.TvClickSpan
import com.dianping.horai.base.utils.isboolIp
import com.dianping.horai.base.utils.startSubSettingActivity
import com.dianping.horai.base.view.CommonDialog
import com.dianping.horai.base.view.HoraiToastUtil
import com.dianping.horai.common.R
import com.dianping.horai.fragment.BluetoothTvConnectFragment
import com.dianping.horai.old.tvconnect.TVConnectManager
import com.dianping.horai.provider.TVDeviceConnectManager
import com.dianping.horai.view.ConnectTVLayout
import com.dianping.horai.view.QrcodePopup
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ConnectTVActivity : BaseHoraiActivity() {
    lateinit var dialog: CommonDialog
    var tipDialog: CommonDialog? = null
    val app = TVUpdateManager()
    /**
     * Holds the raw launch key. onCreate copies it into exactly one of uuid or tvIp, and later TV
     * events overwrite tvIp with the address they carry.
     */
    var key = ""
    var uuid = ""
    var tvIp = ""

    override fun pageName(): String {
        return "tv_list"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_connect_tv_layout)
        // A missing extra becomes an empty string, so isboolIp always gets a non-null value.
        key = intent.getStringExtra("key") ?: ""
        if (isboolIp(key)) {
            tvIp = key
        }else {
            uuid = key
        }
        initActionBar("添加电视设备")
        initView()
        // Registering after setContentView and initView means any event reaching onEvent finds the
        // tvLayout view already in place.
        EventBus.getDefault().register(this)
    }

    private fun initView() {
        LogView(this, "horai_tv_connect");

        updateTVContainer()

        findViewById<TextView>(R.id.bluetoothTvConnect).setOnClickListener {
            val bundle = Bundle().apply {
                putBoolean("show_title_bar", true)
            }
            startSubSettingActivity(BluetoothTvConnectFragment::class.java, bundle)
        }
        findViewById<TextView>(R.id.howToGetIP).setOnClickListener {
            dialog = CommonDialog(this)
            dialog.setTitle("如何查看电视IP地址")
            dialog.setContent("在电视中打开美团排队TV版, 未连接状态下首页即可查看IP地址")
            dialog.setIgnoreButton("知道了") {
                dialog.dismiss()
            }
            dialog.show()
        }
        var string = SpannableString("1 在电视应用市场下载美团排队并安装(下载不了请点击这里)")
        // Reads androidDownloadURL when tapped, not when built, so a URL the version check
        // delivers later is still used. While the URL is empty, a toast is shown instead of the QR
        // popup.
        val clickHandler = {
            var qr = QrcodePopup(this)
            if (TextUtils.isEmpty(androidDownloadURL)) {
                HoraiToastUtil.showShort(this,"获取二维码失败")
            } else {
                qr.url = androidDownloadURL
                qr.title = "请用安卓手机扫描下方二维码下载安装包，通过U盘将安装包拷贝到电视设备。"

                qr.show()
            }
            Unit
        }
        // The span covers characters 24 up to but not including 28 of the text above. Changing
        // that text means moving these bounds with it.
        string.setSpan(
            DownloadTvSpan(this, clickHandler),
            24,
            28,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // Without LinkMovementMethod the TextView does not pass taps on to the span's onClick.
        findViewById<TextView>(R.id.step1).movementMethod =
            LinkMovementMethod.getInstance()
        findViewById<TextView>(R.id.step1).text = string

        // An empty URL in the reply does not replace one that is already known, while the version
        // code is always taken as given. The trailing lambda does nothing.
        app.checkTVAppVersionInfo({
            it.versionMsg.run {
                if (!TextUtils.isEmpty(androidDownloadURL)) {
                    this@ConnectTVActivity.androidDownloadURL = androidDownloadURL ?: ""
                }
                this@ConnectTVActivity.tvAppVersionCode = versionCode
            }
            Unit
        }) {

        }

    }

    /**
     * Stays empty until the version check answers with a non-empty URL.
     */
    private var androidDownloadURL = ""
    // The published TV app version; it stays 0 until checkTVAppVersionInfo answers, so no TV is
    // called outdated before then.
    private var tvAppVersionCode = 0

    /**
     * Tries the uuid lookup first and the IP lookup second, and otherwise switches the layout to
     * its connect state. A TV found only by IP is shown with an empty uuid.
     */
    fun updateTVContainer() {
        val device = TVDeviceConnectManager.getInstance().getTVDevice(uuid)
        if (device != null) {
            findViewById<ConnectTVLayout>(R.id.tvLayout).updateWithModel(
                device.uuid,
                device.deviceInfo.remoteAddress
            )
        } else {
            val tv = TVConnectManager.getInstance().getTV(tvIp)
            if (tv != null) {
                findViewById<ConnectTVLayout>(R.id.tvLayout).updateWithModel(
                    "",
                    tv.address
                )
            } else {
                findViewById<ConnectTVLayout>(R.id.tvLayout).switch2Connect()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        //安全反注册
        try {
            EventBus.getDefault().unregister(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        app.release()
    }

    /**
     * Because the parameter is Any, every posted event arrives here. Only TVData and
     * TvBluetoothConnectedEvent are acted on, and the rest are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: Any) {
        if (event is TVData) {
            if (event.code == "event_tv_connected") {
                findViewById<ConnectTVLayout>(R.id.tvLayout).post {
                    tvIp = event.ipAddr
                    // The TV sent its version with the connect reply; only a TV older than the
                    // published release gets the upgrade warning.
                    val tvVersionCode = TVConnectManager.getInstance().getTV(tvIp)?.versionCode ?: tvAppVersionCode
                    if (tvVersionCode < tvAppVersionCode) {
                        showTVUpdateDialog()
                    }
                    HoraiToastUtil.showShort(this, "连接成功")
                    // A Bluetooth connection closes the screen 1000 ms later instead of refreshing
                    // the layout.
                    if (event.isBluetooth) {
                        findViewById<ConnectTVLayout>(R.id.tvLayout).postDelayed({
                            this@ConnectTVActivity.finish()
                        }, 1000)
                    } else {
                        updateTVContainer()
                    }
                }

            } else if (event.code == "event_tv_disconnect") {
                //连接断开
                findViewById<ConnectTVLayout>(R.id.tvLayout).post {
                    tvIp = event.ipAddr
                    HoraiToastUtil.showShort(this, "连接断开")
                    updateTVContainer()
                }
            } else if (event.code == "event_tv_connect_error") {//连接失败
                // Unlike the connected and disconnect branches, this runs at once instead of being
                // posted to the layout.
                tvIp = event.ipAddr
                val trDevice = TVDeviceConnectManager.getInstance().getTVDeviceByIP(tvIp);

                // If the device manager still marks this IP as connected, the TV model there is
                // disconnected and flagged as not connected, with no failure toast. Either way the
                // layout is refreshed afterwards.
                if (trDevice?.deviceInfo?.isConnected == true) {
                    val tvModel = TVConnectManager.getInstance().getTV(tvIp);
                    tvModel?.disConnect(tvIp);

                    TVConnectManager.getInstance().getTV(tvIp)?.setConnected(false)
                } else {
                    HoraiToastUtil.showShort(this, "连接失败，请检查网络或者重启APP")
                }
                updateTVContainer()
            } else if (event.code == "event_tv_connect_in_use") {//已有连接
                // Handled like the error branch, except that the toast says another device already
                // holds the connection.
                tvIp = event.ipAddr
                val trDevice = TVDeviceConnectManager.getInstance().getTVDeviceByIP(tvIp)

                if (trDevice?.deviceInfo?.isConnected == true) {
                    val tvModel = TVConnectManager.getInstance().getTV(tvIp)
                    tvModel?.disConnect(tvIp)
                    TVConnectManager.getInstance().getTV(tvIp)?.setConnected(false)
                } else {
                    //发出toast
                    HoraiToastUtil.showShort(this, "连接失败，已有其他设备连接")

                }
                updateTVContainer()
            }
        } else if (event is TvBluetoothConnectedEvent) {
            // A Bluetooth connected event closes the screen straight away, without a toast.
            this.finish()
        }


    }

    /**
     * Turns a tap on the spanned text into a call to the handler given at construction.
     */
    class DownloadTvSpan(val activity: Activity, val clickHandler: () -> Unit) : TvClickSpan() {

        override fun onClick(widget: View?) {
            clickHandler.invoke()
        }


    }


    fun showTVUpdateDialog() {
        // A new warning is built only when there is none yet or the last one has been dismissed,
        // so repeated connects do not stack dialogs.
        if (tipDialog == null || !tipDialog!!.isShowing()) {
            val dialog = CommonDialog(this)
            dialog.setTitle("升级提示")
            dialog.setContent("美团排队TV版本过低，请及时升级！")
            dialog.setIgnoreButton("知道了") {
                dialog.dismiss()
            }
            dialog.show()
            // Kept so the next call can check whether this dialog is still showing.
            tipDialog = dialog
        }
    }
}
