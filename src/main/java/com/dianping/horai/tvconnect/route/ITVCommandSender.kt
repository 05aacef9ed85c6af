/*
 * Declares how a command, identified by a code and a HoraiTVCommandType, is sent with its string
 * content.
 */
package com.dianping.horai.tvconnect.route

import com.dianping.horai.tvconnect.constant.HoraiTVCommandType

interface ITVCommandSender {
    /**
     * 发送指令
     */
    fun sendCommand(commandCode: Int, type: HoraiTVCommandType, content: String)

}
