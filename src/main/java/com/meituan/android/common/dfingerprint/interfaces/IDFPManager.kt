/*
 * Builds device-info JSON, turns byte payloads into encrypted single-line Base64 text, and queues
 * network reports, as default methods that implementers of this manager inherit. getDfpInfo merges
 * the collector's JSON with provider fields, any additional key-value pairs and the locally stored
 * id. encode compresses and encrypts bytes, or returns "unknown" when a step fails. postData wraps
 * a payload in a request body and queues a report on the serial executor, and the server reply
 * comes back through this same object as its response parser. asyncDfpData runs dfpData on that
 * executor and routes the result to the data callback.
 */
package com.meituan.android.common.dfingerprint.interfaces

import android.content.Context
import android.util.Base64

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.meituan.android.common.dfingerprint.DFPDataCallBack
import com.meituan.android.common.dfingerprint.DFPIdCallBack
import com.meituan.android.common.dfingerprint.DFPInfoProvider
import com.meituan.android.common.dfingerprint.bean.ReqeustBody
import com.meituan.android.common.dfingerprint.collection.utils.StringUtils
import com.meituan.android.common.dfingerprint.impl.DFPReporter
import com.meituan.android.common.dfingerprint.impl.DfpInfoCollector
import com.meituan.android.common.dfingerprint.network.ContentType
import com.meituan.android.common.dfingerprint.network.IResponseParser
import com.meituan.android.common.dfingerprint.store.DfpSharedPref
import com.meituan.android.common.dfingerprint.store.SyncStoreManager
import com.meituan.android.common.dfingerprint.utils.ZipUtil
import com.sankuai.android.jarvis.Jarvis

import okhttp3.Interceptor

internal interface IDFPManager : IDFPBase, IResponseParser {

    fun dfpID(): Boolean

    fun dfpData(): String

    /**
     * Returns false at once when no data callback is set. Otherwise true only means dfpData was
     * queued; a result equal to "unknown" is reported as failure with code -1.
     */
    fun asyncDfpData(): Boolean {
        val callBack = dataCallBack ?: return false
        Jarvis.obtainSerialExecutor().execute {
            val dfpData = dfpData()
            if (dfpData == "unknown") {
                callBack.onFailed(-1, "internal error")
            } else {
                callBack.onSuccess(dfpData)
            }
        }
        return true
    }

    /**
     * Returns false when no serial executor exists. Otherwise true only means the report was
     * queued; its result reaches the response parser (onResponse / onError) later.
     */
    override fun postData(data: String): Boolean {
        val interceptor = interceptor
        val context = context
        val idCallBack = idCallBack
        val mtgVersion = mtgVersion

        val executor = Jarvis.obtainSerialExecutor() ?: return false

        // This object is passed as the reporter's response parser, so the reply reaches the
        // IResponseParser methods of this same manager.
        val reporter = DFPReporter.Builder()
                .addInterceptor(interceptor)
                .addResponseParser(this@IDFPManager)
                .build()

        executor.execute {
            // Any exception while building or sending the body is swallowed, since the caller has
            // already received true.
            try {
                val body = ReqeustBody(data, mtgVersion)
                val gson: Gson? = GsonBuilder().disableHtmlEscaping().create()
                if (gson != null) {
                    val json = gson.toJson(body)
                    reporter.report(json, ContentType.application_json)
                }
            } catch (e: Exception) {
            }

        }

        return true
    }

    /**
     * Returns "unknown" when compression gives null, empty bytes or bytes equal to the input, or
     * when encryption gives null. Otherwise newlines inserted by Base64.DEFAULT are stripped, so
     * the result is one line.
     */
    override fun encode(deviceInfo: ByteArray): String {
        var zip = ZipUtil.compress(deviceInfo)
        return if (zip == null || zip.contentEquals(deviceInfo) || zip.isEmpty()) {
            "unknown"
        } else {
            val cypher = cypher.encrypt(zip)
            if (cypher == null) {
                "unknown"
            } else {
                StringUtils.returnEmptyIfNull(Base64.encodeToString(cypher, Base64.DEFAULT)).replace("\n", "")
            }
        }
    }

    /**
     * Any exception leaves the result as "". For example, an empty collector result parses to a
     * JSON null, and asJsonObject then throws.
     */
    fun getDfpInfo(isFull: Boolean = false): String {
        var deviceUUIDInfo = ""
        try {
            val additionalInfo = additionalInfo

            val infoProvider = infoProvider
            val deviceInfo = collectDeviceInfo(isFull)

            val parser = JsonParser()
            val ele = parser.parse(deviceInfo)
            val jsonObject = ele.asJsonObject

            jsonObject.addProperty("dtk_token", StringUtils.returnEmptyIfNull(infoProvider.getPushToken()))
            jsonObject.addProperty("business", StringUtils.returnEmptyIfNull(infoProvider.business()))
            jsonObject.addProperty("dpid", StringUtils.returnEmptyIfNull(infoProvider.dpid()))
            jsonObject.addProperty("magic", StringUtils.returnEmptyIfNull(infoProvider.getMagicNumber()))
            jsonObject.addProperty("ch", StringUtils.returnEmptyIfNull(infoProvider.getChannel()))

            jsonObject.addProperty("df_uuid", StringUtils.returnEmptyIfNull(infoProvider.getUUID()))
            jsonObject.addProperty("source", StringUtils.returnEmptyIfNull(infoProvider.source()))
            jsonObject.addProperty("optional", StringUtils.returnEmptyIfNull(infoProvider.optional()))

            // Additional entries are added after the fixed fields, and addProperty overwrites, so
            // a key such as "business" here replaces the provider's value.
            additionalInfo?.let {
                for (key in it.keys) {
                    jsonObject.addProperty(key, StringUtils.returnEmptyIfNull(it[key]))

                }

            }
            // localdfpid is written last, so it wins over an additional entry of the same name; it
            // is skipped when no shared-pref instance is returned.
            val dfpPref = DfpSharedPref.getInstance(this)
            dfpPref?.let {
                jsonObject.addProperty("localdfpid", StringUtils.returnEmptyIfNull(it.getDfp()))

            }

            deviceUUIDInfo = jsonObject.toString()
        } catch (e: Exception) {
            // ignore
        }

        return deviceUUIDInfo
    }


    private fun collectDeviceInfo(isFull: Boolean = false): String {
        val collector = DfpInfoCollector(this)
        // A null collector result becomes "", which makes getDfpInfo return "".
        return collector.collect(envChecker, isFull) ?: ""
    }

    val cypher: ICypher
    val mtgVersion: String
    val interceptor: Interceptor
    val idStore: SyncStoreManager?

    val envChecker: IAdditionalEnvCheck
    val infoProvider: DFPInfoProvider

    val idCallBack: DFPIdCallBack
    val dataCallBack: DFPDataCallBack?
}
