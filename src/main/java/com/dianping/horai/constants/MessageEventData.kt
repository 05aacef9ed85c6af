/*
 * Pairs a string code with a MessageInfo, and both fields are mutable.
 */
package com.dianping.horai.constants

import com.dianping.horai.base.model.MessageInfo

data class MessageEventData(var code: String, var messageInfo: MessageInfo)
