/*
 * Accepts a possibly null message detail result and does nothing with it.
 */
package com.dianping.horai.common

import com.dianping.horai.base.mapimodel.OQWMessageDetailResult

/**
 * @desc 获取消息列表空回调
 */
internal object MessageListResultAction : (OQWMessageDetailResult?) -> Unit {
    override fun invoke(result: OQWMessageDetailResult?) {

    }
}
