/*
 * Gets a device ID from local stores or, when the stored ID is missing or expired, by posting
 * encrypted device data, then reports the outcome through idCallBack. Construction sets up a
 * SyncStoreManager with an sdcard handler and a shared-preference handler. fetchDfpId queues its
 * check on a serial executor, so checks run one at a time. Server replies are handled by
 * onResponse and onError, and a successful reply overwrites the stored ID and expiry by force.
 */
package com.meituan.android.common.dfingerprint

import android.content.Context
import android.text.TextUtils

import com.google.gson.Gson
import com.meituan.android.common.dfingerprint.bean.DFPResponse
import com.meituan.android.common.dfingerprint.interfaces.IAdditionalEnvCheck
import com.meituan.android.common.dfingerprint.interfaces.ICypher
import com.meituan.android.common.dfingerprint.interfaces.IDFPManager
import com.meituan.android.common.dfingerprint.store.DfpSharedPref
import com.meituan.android.common.dfingerprint.store.SyncStoreManager
import com.sankuai.android.jarvis.Jarvis

import okhttp3.Call
import okhttp3.Interceptor
import okhttp3.Response

import java.io.IOException

class DFPManager(
        private val context: Context,
        override val infoProvider: DFPInfoProvider,
        override val envChecker: IAdditionalEnvCheck,
        override val interceptor: Interceptor,
        override val mtgVersion: String,
        override val cypher: ICypher,
        override val idCallBack: DFPIdCallBack,
        override val dataCallBack: DFPDataCallBack? = null,
        var additionalDfpInfo: Map<String, String>? = null) : IDFPManager {
    override var idStore: SyncStoreManager? = null
        private set

    /**
     * Runs at construction, so idStore is set before any fetch or sync dereferences it with !!.
     */
    init {
        val manager = this
        SyncStoreManager(manager).also {
            idStore = it
            it.addIdHandler(SyncStoreManager.SdcardSaveIdHandler(manager, true, "." + "f_dfpid", "dfp_id", "dfp_exp_time"))
            it.addIdHandler(SyncStoreManager.SharedPrefSaveIdHandler(manager, true))
            it.sortHandlers()
        }
    }

    override fun getAdditionalInfo(): Map<String, String>? {
        return additionalDfpInfo
    }

    override fun getContext(): Context {
        // Returns the application context so a kept reference does not hold on to an Activity.
        return context.applicationContext
    }

    /**
     * True only means the work was queued, not that an ID was obtained.
     */
    override fun dfpID(): Boolean {
        return fetchDfpId(false)
    }

    /**
     * -1 without a store, which fetchDfpId treats as an invalid entry.
     */
    override fun getExpireTime(): Long {
        idStore?.let { return it.expTime }
        return -1L
    }

    /**
     * Uses unencrypted data from getDfpInfo(false), unlike the encrypted Base64 payload sent for
     * ID requests.
     */
    override fun dfpData(): String {
        return "dfp_1.4.0.41_${encDfpDataForFingerPrint()}"
    }

    /**
     * An expiry equal to now already counts as expired (expTime 1000, now 1000 gives true); with
     * no store the result is false.
     */
    fun isOutDate(): Boolean {
        return idStore?.expTime?.let {
            it <= System.currentTimeMillis()
        } ?: false
    }

    private fun encDfpDataForId(): String {
        val data = getDfpInfo(true)
        // If encryption returns null, the bytes of a fixed error text are encoded instead, so a
        // payload is always produced; DEFAULT inserts line breaks, which are stripped.
        return android.util.Base64.encodeToString(cypher.encrypt(data.toByteArray()) ?: "encrypt error".toByteArray(), android.util.Base64.DEFAULT).replace("\n", "")
    }

    private fun encDfpDataForFingerPrint(): String {
        val data = getDfpInfo(false)
        return encode(data.toByteArray())
    }

    fun fetchDfpId(forcePost: Boolean): Boolean {
        // Returns false only when no serial executor is available; otherwise the result arrives
        // later via the callback.
        val executor = Jarvis.obtainSerialExecutor() ?: return false
        val  callback = idCallBack
        executor.execute {
            //缓存已过期或需要强制刷新时，重新请求
            if (isOutDate() || forcePost) {
                val encryptedDFPData = encDfpDataForId()
                postData(encryptedDFPData)
                return@execute
            }
            val expTime = getExpireTime()
            // Reached only with an unexpired entry; an empty ID still leads to a post.
            val dfpId = idStore!!.getDfpId()
            if (TextUtils.isEmpty(dfpId)) {
                val encryptedDFPData = encDfpDataForId()
                postData(encryptedDFPData)
                return@execute
            }
            // A local ID with a negative expiry is reported as failure -100 rather than posted
            // again.
            if (dfpId != null && expTime >= 0) {
                callback.onSuccess(dfpId, expTime, "get dfp from local store")
                // Not forced, so this write-back happens only when checkInterval allows it.
                syncStoreId(dfpId, expTime)
            } else {
                callback.onFailed(-100, "enc store is not valid")
            }
        }
        return true
    }

    /**
     * Writes only when both values are non-null and either checkInterval passes or forceStore is
     * set. The sync time is recorded only if the store reads back a non-empty ID and an expiry
     * other than -1.
     */
    private fun syncStoreId(dfpId: String?, exp: Long?, forceStore: Boolean = false) {
        if (dfpId == null || exp == null) {
            return
        }
        if (!idStore!!.checkInterval() && !forceStore) {
            return
        }
        idStore!!.setDfpId(dfpId)
        idStore!!.setExpTime(exp)
        if (idStore!!.getDfpId().isNotEmpty() && idStore!!.getExpTime() != -1L) {
            DfpSharedPref.getInstance(this)?.setLastSyncTime(System.currentTimeMillis())
        }
    }

    /**
     * Failure codes: 403 for the block response, -3 for a missing or empty body, -4 for unparsable
     * JSON or server code -128, the server's own non-zero code, and -1 for any thrown exception.
     */
    override fun onResponse(response: Response?): Boolean {
        if (response == null) {
            return false
        }
        if (response.code() == 403) {
            //MTGuard 拦截
            idCallBack.onFailed(403, "MTGuard block")
            return false
        }
        try {
            val body = response.body() ?: run {
                idCallBack.onFailed(-3, "request body is invalid")
                return false
            }
            // string() reads and consumes the whole body, so it can be read only once.
            val bodyContent = body.string().takeUnless { it.isEmpty() } ?: run {
                idCallBack.onFailed(-3, "request body is invalid")
                return false
            }
            val dfpResponse: DFPResponse = Gson().fromJson(bodyContent, DFPResponse::class.java) ?: run {
                idCallBack.onFailed(-4, "body parse failed")
                return false
            }
            if (dfpResponse.code == -128) {
                idCallBack.onFailed(-4, "body parse failed")
                return false
            }
            if (dfpResponse.code != 0) {
                idCallBack.onFailed(dfpResponse.code, dfpResponse.message)
                return false
            }
            val dfpId = dfpResponse.data.dataDfp
            val exp = dfpResponse.data.dataExp
            val message = dfpResponse.message
            // For example, dataExp 0 closes the body and returns false with no callback, so the
            // caller hears nothing.
            if (dfpId == "" || exp <= 0) {
                body.close()
                return false
            } else {
                // Forced so a server-issued ID is stored even when the interval check would refuse
                // it.
                syncStoreId(dfpId, exp, true)
                idCallBack.onSuccess(dfpId, exp, message)
                return true
            }
        } catch (ex: Exception) {
            idCallBack.onFailed(-1, "unknown error")
            return false
        }
    }

    override fun onError(response: Call?, e: IOException?): Boolean {
        // Only a non-null exception is reported, as -2 with its localized message; every path
        // returns false.
        if (e == null) {
            return false
        }
        val msg: String? = e.localizedMessage
        idCallBack.onFailed(-2, msg)
        return false
    }
}
