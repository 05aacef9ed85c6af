/*
 * Reports a byte result on success, or an error code and message.
 */
package com.meituan.android.common.mtguard.wtscore.plugin.collection.siua

interface SIUACallBack {
    fun onSuccess(siua: ByteArray)

    fun onFailed(errorCode: Int, msg: String)
}
