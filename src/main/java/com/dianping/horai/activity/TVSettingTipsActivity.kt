/*
 * Lets the user edit the subtitle text shown on a TV, identified by the "tvName" and "tvIp" intent
 * extras. The text arrives in the "tips" extra. Before editing, the fixed TIPS prefix and the
 * queue recommendation text are stripped, so the user edits only their own part. On save, both are
 * added back and newlines are removed. The result is then stored on and sent to every connected TV
 * whose tvmodel matches the TV at tvIp.
 */
package com.dianping.horai.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import com.dianping.horai.base.base.BaseHoraiActivity
import com.dianping.horai.common.R
import com.dianping.horai.common.getQueueRecommand
import com.dianping.horai.old.tvconnect.TVConnectManager

/**
 *  电视显示的提示文案
 */
class TVSettingTipsActivity : BaseHoraiActivity() {


    companion object {
        /**
         * Fixed prefix that callSave adds in front of non-empty tips and onCreate strips out; the
         * trailing spaces are part of the match.
         */
        const val TIPS = "美团排队支持在线取号，无需到店，即可取号。     "
    }

    override fun pageName(): String {
        return "tv_tip_setting"
    }

    /**
     * Filled from intent extras in onCreate; tvIp is later the lookup key for TVConnectManager.
     */
    var tvName = ""
    var tvIp = ""
    var tips = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tvsettingtips_layout)
        val intent:Intent?=intent
        if(intent!=null){
            tvName = intent.getStringExtra("tvName") ?: ""
            tvIp = intent.getStringExtra("tvIp") ?: ""
            tips = intent.getStringExtra("tips") ?: ""
        }

        initOperateBar("字幕-$tvName" ,{
            callSave()
        }
        ,{
            finish()
        })

        findViewById<EditText>(R.id.tvTips).addTextChangedListener(object : TextWatcher{
            @SuppressLint("SetTextI18n")
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Blank text returns here, before the counter update.
                if (s.isNullOrBlank())return
                try {
                    var actualString =s.toString()
                    // Trims one character per pass: setText re-enters this callback, so a paste
                    // reaching 53 characters goes 53→52→51→50, and only the final pass updates the
                    // counter.
                    if(s.toString().length>50){
                        actualString = s.subSequence(0, s.toString().length - 1).toString()
                        findViewById<EditText>(R.id.tvTips).setText(actualString)
                        findViewById<EditText>(R.id.tvTips).setSelection(actualString.length -1)
                    }
                    findViewById<TextView>(R.id.wordNum).text = "${actualString.length}/50"
                }catch (e:Exception){
                    e.printStackTrace()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })
        // Strips the parts that callSave always re-adds, so saving without edits gives the same
        // stored text.
        if(!TextUtils.isEmpty(tips)){
            if (tips.contains(TIPS)){
                tips = tips.replace(TIPS , "")
            }
            val queueRecommand = getQueueRecommand()

            if (!TextUtils.isEmpty(queueRecommand)  && tips.contains(queueRecommand)){
                tips = tips.replace(queueRecommand,"")
            }
            findViewById<EditText>(R.id.tvTips).setText(tips)
        }

    }

    private fun callSave() {
        // Trimmed input that is empty stays empty, with no prefix or recommendation added.
        val tipsStr = findViewById<EditText>(R.id.tvTips).text.toString().trim()
        var finalStr = tipsStr
        if(TextUtils.isEmpty(finalStr)){
            finalStr = ""
        }else{
            // For input "abc", the result is TIPS + "abc" + queueRecommand; either part is skipped
            // if the text already contains it.
            if (!finalStr.contains(TIPS)){
                finalStr = TIPS + finalStr
            }
            val queueRecommand = getQueueRecommand()
            if (!TextUtils.isEmpty(queueRecommand)  && !finalStr.contains(queueRecommand)){
                finalStr+=queueRecommand
            }

            // Newlines are removed after joining, so pasted line breaks are dropped as well.
            if (finalStr.contains("\n")){
                finalStr = finalStr.replace("\n","")
            }
        }

        // If no TV is registered for tvIp, nothing is stored or sent, yet the screen still returns
        // RESULT_OK.
        val tvConnectInfo = TVConnectManager.getInstance().getTV(tvIp)
        if(tvConnectInfo != null){
            //做一波原有IP的同步
            tvConnectInfo.tips = finalStr
            // Each connected TV with the same tvmodel gets the text, saves it to file and is sent
            // the new tips.
            TVConnectManager.getInstance().getTvConnectInfos().forEach {
                val tempTvConnectInfo = it.value
                if (tempTvConnectInfo != null && tempTvConnectInfo.isConnected && TextUtils.equals(tvConnectInfo.tvmodel , tempTvConnectInfo.tvmodel)){
                    tempTvConnectInfo.tips = finalStr
                    tempTvConnectInfo.save2File(this)
                    tempTvConnectInfo.sendTips(finalStr)
                }
            }
        }
        setResult(Activity.RESULT_OK)
        finish()
    }

}
