/*
 * Lets the user change two font sizes, for tip text and for table numbers, on one TV screen
 * reached through either of two connection types. initData reads the key and deviceType arguments,
 * looks the screen up through the manager for that type, and closes the page when the key is empty
 * or nothing is found. initView loads the stored sizes into two sliders and, on each change,
 * writes the new size to whichever info object is set and pushes it to the TV.
 */
package com.dianping.horai.fragment

import android.text.TextUtils
import android.view.View
import com.dianping.horai.base.utils.app
import com.dianping.horai.common.R
import com.dianping.horai.old.TVConnectInfo
import com.dianping.horai.old.tvconnect.TVConnectManager
import com.dianping.horai.provider.TVDeviceConnectManager
import com.dianping.horai.provider.TVDeviceInfo
import com.dianping.horai.view.DragThreeView

class TVSettingFontSizeFragment:HoraiBaseSettingFragment(){

    private var key:String=""

    override fun layout(): Int=R.layout.activity_tvsettingfontsize_layout

    /**
     * 0 selects tvDeviceInfo and 1 selects tvConnectInfo; after initData at most one of them is
     * non-null.
     */
    private var deviceType=0

    private var tvConnectInfo: TVConnectInfo?=null

    private var tvDeviceInfo: TVDeviceInfo?=null


    override fun initView() {
        var current=1
        when(deviceType){
            // Falls back to 1 when the info or its config is missing.
            0 -> current=tvDeviceInfo?.tvDeviceConfig?.tipsFontSize ?:1
            1 -> current=tvConnectInfo?.tipsFontSize ?:1
        }
        requireView().findViewById<DragThreeView>(R.id.tipsSeekView).setCurrent(current)
        requireView().findViewById<DragThreeView>(R.id.tipsSeekView).setOnChange(object :
            DragThreeView.OnItemChange {
            override fun change(size: Int) {
                tvDeviceInfo?.let {
                    it.tvDeviceConfig?.tipsFontSize=size
                    it.deviceDataProvider?.sendTVConfig()
                    it.restoreConfig()
                }
                tvConnectInfo?.let {
                    it.tipsFontSize=size
                    it.save2File(app())
                    // Type 1 marks the tip size and type 2 the table-number size; a size of 2 here
                    // sends "{type:1,fontsize:2}".
                    it.sendFontSize("{type:1,fontsize:" + size + "}")
                }

            }

        })

        var current1=1
        when(deviceType){
            0 -> current1=tvDeviceInfo?.tvDeviceConfig?.tableNumFontSize ?:1
            1 -> current1=tvConnectInfo?.tableNumFontSize ?:1
        }
        requireView().findViewById<DragThreeView>(R.id.fontSeekView).setCurrent(current1)
        requireView().findViewById<DragThreeView>(R.id.fontSeekView).setOnChange(object :
            DragThreeView.OnItemChange {
            override fun change(size: Int) {
                tvDeviceInfo?.let {
                    it.tvDeviceConfig?.tableNumFontSize=size
                    it.deviceDataProvider?.sendTVConfig()
                    it.restoreConfig()
                }
                tvConnectInfo?.let {
                    it.tableNumFontSize=size
                    it.save2File(app())
                    it.sendFontSize("{type:2,fontsize:$size}")
                }
            }

        })
    }

    override fun initData() {
        key=arguments?.getString("key") ?:""
        // A missing bundle or key yields 0, so an absent deviceType is treated as the first
        // connection type.
        deviceType=arguments?.getInt("deviceType") ?:0
        if(TextUtils.isEmpty(key)){
            finish()
            return
        }
        when(deviceType){
            0 -> tvDeviceInfo= TVDeviceConnectManager.getInstance().getTVDevice(key)
            1 -> tvConnectInfo=TVConnectManager.getInstance().getTV(key)
        }

        // Also closes the page for a deviceType other than 0 or 1, since neither lookup runs then.
        if ( tvDeviceInfo==null && tvConnectInfo==null){
            finish()
            return
        }

    }

    override fun initActionBar() {
        // Both buttons only close the page; each size change is already sent as the slider moves.
        addOperatorActionBar("TV字体大小调整", View.OnClickListener {
            finish()
        }, View.OnClickListener {
            finish()
        })
    }
}
