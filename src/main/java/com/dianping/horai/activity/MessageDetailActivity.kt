/*
 * Shows one message passed as a serializable MessageInfo extra, marks it read through
 * updateMessageStatus and lowers the local new-message red point count. A message with a URL is
 * handed to the app's web page and this activity closes. Other messages are rendered into the
 * title, time and content views.
 */
package com.dianping.horai.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.TextView

import com.dianping.horai.base.base.BaseHoraiActivity
import com.dianping.horai.base.constants.CommonConstants
import com.dianping.horai.base.manager.redpoint.RedPointData
import com.dianping.horai.base.manager.redpoint.RedPointManager
import com.dianping.horai.base.model.MessageInfo
import com.dianping.horai.base.utils.getShopId
import com.dianping.horai.base.utils.getScreenConfig
import com.dianping.horai.base.utils.getUriScheme
import com.dianping.horai.base.utils.startActivity
import com.dianping.horai.base.utils.DateUtils
import com.dianping.horai.common.updateMessageStatus
import com.dianping.horai.common.R

class MessageDetailActivity : BaseHoraiActivity() {
    private var titleView: TextView? = null
    private var timeView: TextView? = null
    private var textView: TextView? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With a shop id of 0, the login scheme from the screen config is opened and setup stops
        // here, before any layout is set. The activity itself is not finished.
        if (getShopId() == 0) {
            this.startActivity(getScreenConfig().LoginSchema())
            return
        }
        setContentView(R.layout.activity_message_detail_layout)
        // If the messageInfo extra is missing, the activity closes without marking anything read.
        val info = intent.getSerializableExtra("messageInfo") as MessageInfo? ?: run {
            finish()
            return
        }
        // The read-status request is handed to addAutoAbortRequest rather than kept in a field.
        addAutoAbortRequest(updateMessageStatus(info, CommonConstants.MESSAGE_READ))
        val redPoint: RedPointData? = RedPointManager.instance.getRedPoint(RedPointManager.instance.MESSAGE_NEW)
        redPoint?.apply {
            // The count is lowered only when positive, so it never goes below zero: 1 becomes 0,
            // and 0 stays 0.
            if (pointCount > 0) {
                pointCount -= 1
            }
        }
        if (!info.url.isNullOrEmpty()) {
            hideActionBar()
            // The target is the app's URI scheme followed by web. The message URL and a fixed
            // title go along as extras.
            val uri = Uri.parse("${getUriScheme()}web")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.putExtra("url", info.url)
            intent.putExtra("titleName", "消息详情")
            // Finishing first takes this activity off the stack, so leaving the web page does not
            // return to it.
            finish()
            startActivity(intent);
        } else {
            initActionBar("消息详情")
            textView = findViewById(R.id.contentTV)
            textView!!.text = info.content
            timeView = findViewById(R.id.timeTV)
            // createTime is formatted by DateUtils.dateFormatToString before display.
            timeView!!.text = DateUtils.dateFormatToString(info.createTime)
            titleView = findViewById(R.id.titleTV)
            titleView!!.text = info.title
        }
    }

    override fun pageName(): String {
        return "message_detail"
    }
}
