/*
 * Persists the last PDD time as a long in the shared-preference store named by MTG_CONFIG, under
 * KEY_LAST_ADD_PDD.
 */
package com.meituan.android.common.utils.mtguard

import android.content.Context
import com.meituan.android.common.dfingerprint.store.BaseSharedPref

class MTGStore constructor(context: Context) : BaseSharedPref(context, MTGConfigs.MTG_CONFIG) {

    fun getLastPDDTime(): Long {
        return readLong(MTGConfigs.KEY_LAST_ADD_PDD)
    }

    fun setPPDTime(time: Long) {
        writeLong(MTGConfigs.KEY_LAST_ADD_PDD, time)
    }

}
