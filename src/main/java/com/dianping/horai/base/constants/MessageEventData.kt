/*
 * Pairs a string code with a MessageInfo; both properties are mutable vars, so they can change
 * after creation.
 */
package com.dianping.horai.base.constants

import com.dianping.horai.base.model.MessageInfo

data class MessageEventData(var code: String, var messageInfo: MessageInfo) {
}
