/*
 * A callback requiring a non-null OQWSilentLoginDetail; invoking it does nothing.
 */
package com.dianping.horai.utils

import com.dianping.horai.mapimodel.OQWSilentLoginDetail

object GetSilentLoginAuthDefaultFinish : (OQWSilentLoginDetail) -> Unit {
    override fun invoke(it: OQWSilentLoginDetail) {

    }
}
