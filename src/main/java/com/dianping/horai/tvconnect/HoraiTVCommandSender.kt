/*
 * An ITVCommandSender whose sendCommand takes a numeric code, a command type and a content string.
 */
package com.dianping.horai.tvconnect

import com.dianping.horai.tvconnect.constant.HoraiTVCommandType
import com.dianping.horai.tvconnect.route.ITVCommandSender

class HoraiTVCommandSender: ITVCommandSender {
    override fun sendCommand(commandCode: Int, type: HoraiTVCommandType, content: String) {

    }

}
