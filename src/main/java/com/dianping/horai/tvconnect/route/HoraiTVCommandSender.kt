/*
 * Implements ITVCommandSender; sendCommand receives a command code, a type and a content string.
 */
package com.dianping.horai.tvconnect.route

import com.dianping.horai.tvconnect.constant.HoraiTVCommandType

class HoraiTVCommandSender : ITVCommandSender {

    override fun sendCommand(commandCode: Int, type: HoraiTVCommandType, content: String) {
    }
}
