/*
 * A debug screen for switching the app's network environment, mock registration and login-SDK
 * environment, and for running quick checks against network, analytics, deep links and a web page.
 * onCreate first fills the inputs and button highlights from stored settings, then attaches one
 * click handler per button. Each environment handler recolours its button group, saves the choice,
 * and then reconfigures the network mock, the tunnel or the SDK. The field p holds the playback
 * speed between the seek bar callbacks. Device details are shown once, at creation.
 */
package com.dianping.horai.debug

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import com.dianping.archive.DPObject
import com.dianping.dataservice.RequestHandler
import com.dianping.dataservice.mapi.BasicMApiRequest
import com.dianping.dataservice.mapi.CacheType
import com.dianping.dataservice.mapi.MApiRequest
import com.dianping.dataservice.mapi.MApiResponse
import com.dianping.horai.R
import com.dianping.horai.base.base.BaseHoraiActivity
import com.dianping.horai.base.manager.UUidManager
import com.dianping.horai.base.manager.config.ShopConfigManager
import com.dianping.horai.base.utils.DebugManager
import com.dianping.horai.base.utils.disableLXMock
import com.dianping.horai.base.utils.getDebugEnv
import com.dianping.horai.base.utils.getDebugSchema
import com.dianping.horai.base.utils.getEPassportEnv
import com.dianping.horai.base.utils.getMockMIS
import com.dianping.horai.base.utils.mapiService
import com.dianping.horai.base.utils.setDebugEnv
import com.dianping.horai.base.utils.setDebugSchema
import com.dianping.horai.base.utils.setEPassportEnv
import com.dianping.horai.base.utils.setLXMock
import com.dianping.horai.base.utils.setMockMIS
import com.dianping.horai.fragment.shortToast
import com.dianping.horai.base.web.HoraiWebActivity
import com.dianping.horai.base.utils.PreferencesUtils
import com.dianping.horai.utils.app
import com.dianping.horai.utils.getChannel
import com.dianping.nvnetwork.NVAppMockManager
import com.dianping.nvnetwork.NVGlobal
import com.meituan.android.common.statistics.Statistics
import com.meituan.epassport.EPassportSDK

class DebugPanelActivity: BaseHoraiActivity() {
    /**
     * Current speed multiplier, shared by onCreate and the seek bar callbacks. The 1.0 default is
     * replaced in onCreate by the stored shop value before anything reads it.
     */
    var p: Float = 1.0f
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_debug_panel)

        // Stored settings are shown before any listener is attached, so the screen opens
        // reflecting the saved environment, MIS id, schema and login environment.
        updateOneKeyBtnStyle(getDebugEnv())
        findViewById<EditText>(R.id.mis_id).setText(getMockMIS())
        findViewById<EditText>(R.id.schemea_url).setText(getDebugSchema())
        updateEpassportBtnStyle(getEPassportEnv())

        p = ShopConfigManager.getInstance().callSpeedMode
        findViewById<TextView>(R.id.speedText).setText(p.toString())
        // The speed maps to progress by scaling by 100 and truncating, so a stored 0.75 gives
        // progress 75. The change listener is attached later, so this assignment does not trigger
        // onProgressChanged.
        findViewById<SeekBar>(R.id.seekPlayerSpeed).progress = (p * 100).toInt()

        //正式环境
        findViewById<Button>(R.id.go_dianping).setOnClickListener(object: View.OnClickListener {
            // Online mode switches off app mock and LX mock and turns KNB debugging off. The
            // button is highlighted before the choice is saved.
            override fun onClick(it: View) {
                updateOneKeyBtnStyle(DebugManager.DEBUG_ENV_ONLINE)
                setDebugEnv(DebugManager.DEBUG_ENV_ONLINE)

                //appmock关闭
                NVAppMockManager.instance().mock(false)

                //禁用lxmock
                disableLXMock()

                //knb调试关闭
                DebugManager.KNB_DEBUG = false
            }
        })

        //测试环境
        findViewById<Button>(R.id.go_beta).setOnClickListener(object: View.OnClickListener {
            override fun onClick(it: View) {
                updateOneKeyBtnStyle(DebugManager.DEBUG_ENV_BETA)
                setDebugEnv(DebugManager.DEBUG_ENV_BETA)

                // Unlike online mode, this handler leaves DebugManager.KNB_DEBUG untouched, so it
                // keeps whatever value the previous mode set. It also points the debug tunnel at
                // DebugManager's mock address and port.
                NVAppMockManager.instance().mock(false, true)
                NVGlobal.debugTunnelAddress(DebugManager.TUNNEL_MOCK_IP, DebugManager.TUNNEL_MOCK_PORT)

                //禁用lxmock
                disableLXMock()
            }
        })

        //mock环境
        findViewById<Button>(R.id.go_mock).setOnClickListener(object: View.OnClickListener {
            override fun onClick(it: View) {
                updateOneKeyBtnStyle(DebugManager.DEBUG_ENV_MOCK)
                setDebugEnv(DebugManager.DEBUG_ENV_MOCK)

                //appmock打开
                NVAppMockManager.instance().setMockUrl("https://mock-server.example")
                NVAppMockManager.instance().mock(true)

                //knb打开调试
                DebugManager.KNB_DEBUG = true
            }

        })

        //注册mock
        findViewById<Button>(R.id.register_mock).setOnClickListener(object: View.OnClickListener {
            override fun onClick(it: View) {
                // An empty MIS id is rejected with a toast and nothing is saved or registered.
                if (TextUtils.isEmpty(findViewById<EditText>(R.id.mis_id).getText().toString())) {
                    shortToast(this@DebugPanelActivity, "MIS ID不能为空")
                } else {
                    // The id is saved before registration starts, so it is kept even if
                    // registration then fails. It is appended to the register URL as typed,
                    // without encoding.
                    setMockMIS(findViewById<EditText>(R.id.mis_id).getText().toString())
                    NVAppMockManager.instance().registerMock("https://mock-server.example/mw/register?_=0__0&uid=" + findViewById<EditText>(R.id.mis_id).getText().toString(), object: NVAppMockManager.RegisterCallback {
                        override fun failed(message: String?) {
                            shortToast(this@DebugPanelActivity, "注册失败")
                        }

                        override fun success() {
                            shortToast(this@DebugPanelActivity, "注册成功")
                        }
                    })
                }
            }

        })

        //注册lxmock
        findViewById<Button>(R.id.lx_register).setOnClickListener(object: View.OnClickListener {
            override fun onClick(it: View) {
                if (TextUtils.isEmpty(findViewById<EditText>(R.id.mis_id).getText().toString())) {
                    shortToast(this@DebugPanelActivity, "MIS ID不能为空")
                } else {
                    // Only stores the MIS id for LX mock. No confirmation toast is shown, in
                    // contrast to app-mock registration.
                    setLXMock(findViewById<EditText>(R.id.mis_id).getText().toString())
                }
            }

        })

        //测试click打点
        findViewById<Button>(R.id.mock_test).setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View) {
                val param: Map<String, Any> = HashMap()
                // Sends an analytics click with category "debug", id "mock_click" and an empty
                // parameter map, so it can be checked whether the event arrives.
                Statistics.getChannel().writeModelClick("debug", "mock_click", param)
            }
        })

        //mapi test
        findViewById<Button>(R.id.mapi_test).setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View) {
                val builder = Uri.parse("http://api.example/rgc.bin").buildUpon()
                builder.appendQueryParameter("accuracy", "65")
                builder.appendQueryParameter("lat", "35.309045")
                builder.appendQueryParameter("lng", "139.487763")
                builder.appendQueryParameter("maptype", "1")

                // The request is built with caching disabled, so each tap reaches the network
                // instead of returning a cached result.
                val rgcReq = BasicMApiRequest.mapiGet(builder.build().toString(), CacheType.DISABLED)
                mapiService().exec(rgcReq, object: RequestHandler<MApiRequest<Any?>, MApiResponse> {
                    override fun onRequestFailed(req: MApiRequest<Any?>?, resp: MApiResponse?) {
                        // The callback may arrive after the screen has closed; isFinishing
                        // prevents a toast from a finishing activity.
                        if (!isFinishing()) {
                            shortToast(this@DebugPanelActivity, "request fail")
                        }
                    }

                    override fun onRequestFinish(req: MApiRequest<Any?>?, resp: MApiResponse?) {
                        if (!isFinishing() && resp != null) {
                            // The response result is cast to DPObject and read as the nested City
                            // object's Name field.
                            val dpObj: DPObject = resp?.result() as DPObject
                            shortToast(this@DebugPanelActivity, "获得的城市名:" + dpObj.getObject("City").getString("Name"))
                        }
                    }
                })
            }
        })

        //schema test
        findViewById<Button>(R.id.jump_schema).setOnClickListener(object: View.OnClickListener {
            override fun onClick(it: View) {
                if (TextUtils.isEmpty(findViewById<EditText>(R.id.schemea_url).getText().toString())) {
                    shortToast(this@DebugPanelActivity, "schema不能为空！！！")
                } else {
                    // The schema is saved before the launch attempt, so a link that fails to open
                    // is still remembered for the next visit.
                    setDebugSchema(findViewById<EditText>(R.id.schemea_url).getText().toString())
                    // startActivity throws when no installed app handles the URI. The exception is
                    // caught here and logged under the tag "jump_schema_error" together with the
                    // typed text, so a bad link does not crash the screen.
                    try {
                        val uri = Uri.parse(findViewById<EditText>(R.id.schemea_url).getText().toString())
                        val intent = Intent(Intent.ACTION_VIEW, uri)
                        startActivity(intent)
                    } catch (e: Exception) {
                        Log.e("jump_schema_error", findViewById<EditText>(R.id.schemea_url).getText().toString())
                        e.printStackTrace()
                    }
                }
            }
        })

        //切换epassport正式环境
        findViewById<Button>(R.id.epassport_online).setOnClickListener(object: View.OnClickListener {
            override fun onClick(it: View) {
                // Same order as the environment buttons: highlight, persist, then tell the
                // EPassport SDK whether to use its beta environment.
                updateEpassportBtnStyle(DebugManager.DEBUG_EPASSPORT_ENV_ONLINE)
                setEPassportEnv(DebugManager.DEBUG_EPASSPORT_ENV_ONLINE)
                EPassportSDK.getInstance().setBetaEnv(false)
            }
        })

        //切换epassport测试环境
        findViewById<Button>(R.id.epassport_beta).setOnClickListener(object: View.OnClickListener {
            override fun onClick(it: View) {
                updateEpassportBtnStyle(DebugManager.DEBUG_EPASSPORT_ENV_BETA)
                setEPassportEnv(DebugManager.DEBUG_EPASSPORT_ENV_BETA)
                EPassportSDK.getInstance().setBetaEnv(true)
            }
        })

        findViewById<Button>(R.id.jump_web).setOnClickListener(object: View.OnClickListener {
            override fun onClick(it: View) {
                // Opens the in-app web screen, passing the page through the "url" extra.
                val intent = Intent(this@DebugPanelActivity, HoraiWebActivity::class.java)
                intent.putExtra("url", "http://knb.example/page/40?notitlebar=1")
                startActivity(intent)
            }
        })

        updateDeviceInfo()

        findViewById<Button>(R.id.addCrash).setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View) {
                kotlin.run {
                    // Integer division by zero throws ArithmeticException at runtime. Nothing
                    // catches it here, so a tap raises an uncaught exception.
                    val divide = 3 / 0
                }
            }
        })

        findViewById<SeekBar>(R.id.seekPlayerSpeed).setOnSeekBarChangeListener(object: SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Progress is divided by 100 to give the multiplier, so progress 150 gives p =
                // 1.5. The label updates on every tick.
                p = progress * 1.0f / 100
                findViewById<TextView>(R.id.speedText).setText(p.toString())
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // The speed is saved as the shop's call speed only when the drag ends, not on every
                // progress tick. A programmatic progress change therefore never reaches storage.
                ShopConfigManager.getInstance().callSpeedMode = p
            }

        })
    }

    /**
     * Gives the selected environment button the accent colour and the other two black. A value
     * matching none of the three constants leaves all colours unchanged.
     */
    fun updateOneKeyBtnStyle(env: Int) {
        if (env == DebugManager.DEBUG_ENV_ONLINE) {
            findViewById<Button>(R.id.go_dianping).setTextColor(getResources().getColor(R.color.colorAccent))
            findViewById<Button>(R.id.go_beta).setTextColor(getResources().getColor(R.color.black))
            findViewById<Button>(R.id.go_mock).setTextColor(getResources().getColor(R.color.black))
        } else if (env == DebugManager.DEBUG_ENV_BETA) {
            findViewById<Button>(R.id.go_dianping).setTextColor(getResources().getColor(R.color.black))
            findViewById<Button>(R.id.go_beta).setTextColor(getResources().getColor(R.color.colorAccent))
            findViewById<Button>(R.id.go_mock).setTextColor(getResources().getColor(R.color.black))
        } else if (env == DebugManager.DEBUG_ENV_MOCK) {
            findViewById<Button>(R.id.go_dianping).setTextColor(getResources().getColor(R.color.black))
            findViewById<Button>(R.id.go_beta).setTextColor(getResources().getColor(R.color.black))
            findViewById<Button>(R.id.go_mock).setTextColor(getResources().getColor(R.color.colorAccent))
        }
    }

    /**
     * Two-button version of the same highlighting, for the EPassport environment. Unknown values
     * change nothing.
     */
    fun updateEpassportBtnStyle(env: Int) {
        if (env == DebugManager.DEBUG_EPASSPORT_ENV_ONLINE) {
            findViewById<Button>(R.id.epassport_online).setTextColor(getResources().getColor(R.color.colorAccent))
            findViewById<Button>(R.id.epassport_beta).setTextColor(getResources().getColor(R.color.black))
        } else if (env == DebugManager.DEBUG_EPASSPORT_ENV_BETA) {
            findViewById<Button>(R.id.epassport_online).setTextColor(getResources().getColor(R.color.black))
            findViewById<Button>(R.id.epassport_beta).setTextColor(getResources().getColor(R.color.colorAccent))
        }
    }

    fun updateDeviceInfo() {
        findViewById<TextView>(R.id.release).setText("Android版本：" + Build.VERSION.RELEASE)
        findViewById<TextView>(R.id.model).setText("设备型号：" + Build.MODEL)
        findViewById<TextView>(R.id.brand).setText("设备品牌：" + Build.BRAND)
        val dm = DisplayMetrics()
        // Fills dm from the default display. The resolution below is then written height first,
        // for example "1920 * 1080".
        windowManager.getDefaultDisplay().getMetrics(dm)

        val resolution: String = dm.heightPixels.toString() + " * " + dm.widthPixels
        findViewById<TextView>(R.id.resolution).setText("设备分辨率：" + resolution)
        // The UUID is shown without a label, unlike the other device fields.
        findViewById<TextView>(R.id.uuid).setText(UUidManager.getUUid())
        // The channel is read from the application object returned by app().
        findViewById<TextView>(R.id.channelName).setText("渠道号：" + getChannel(app()))
    }

    override fun pageName(): String = ""
}
