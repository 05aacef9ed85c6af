/*
 * Introduces the custom voice pack upload. The button checks whether any table in TableDataService
 * has a flag outside CommonConstants.FLAG_ALL. It passes that result as "isContained" to the
 * "uploadaudioguide" screen, reached through the app's URI scheme. This screen closes itself only
 * when that screen returns RESULT_OK.
 */
package com.dianping.horai.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.TextView
import com.dianping.horai.base.base.BaseHoraiActivity
import com.dianping.horai.base.constants.CommonConstants
import com.dianping.horai.base.dataservice.TableDataService
import com.dianping.horai.base.utils.getUriScheme
import com.dianping.horai.common.R

class UploadAudioTipsActivity : BaseHoraiActivity() {
    override fun pageName(): String {
        return "upload_call_tip"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_upload_audio_tips)
        initActionBar("自定义语音包")
        findViewById<TextView>(R.id.startUploadBtn).setOnClickListener {
            var isContainerHasTakeNum = false
            for (tableInfo in TableDataService.getInstance().tableList) {
                // The first table whose flag is outside FLAG_ALL sets the result and stops the
                // loop; an empty table list leaves it false.
                if (!CommonConstants.FLAG_ALL.contains(tableInfo.flag)) {
                    isContainerHasTakeNum = true
                    break
                }
            }
            val uri = Uri.parse(getUriScheme() + "uploadaudioguide")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.putExtra("isContained", isContainerHasTakeNum)
            // Request code 2 must match the check in onActivityResult.
            startActivityForResult(intent, 2)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancel or any other request code leaves this screen open.
        if (resultCode == Activity.RESULT_OK && requestCode == 2) {
            finish()
        }
    }
}
