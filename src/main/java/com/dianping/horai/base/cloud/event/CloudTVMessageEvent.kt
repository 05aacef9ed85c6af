/*
 * Carries a cloud TV message: an integer code, a target TV identifier, and optional content.
 */
package com.dianping.horai.base.cloud.event

class CloudTVMessageEvent(val code: Int, val tvUUid: String, val content: String?) {
}
