/*
 * A callback accepting a nullable OQWMessageDetailResult, which it ignores without acting.
 */
package com.dianping.horai.utils

import com.dianping.horai.mapimodel.OQWMessageDetailResult

object GetMessageListDefaultFinishHandler : (OQWMessageDetailResult?) -> Unit {
    override fun invoke(it: OQWMessageDetailResult?) {

    }
}
