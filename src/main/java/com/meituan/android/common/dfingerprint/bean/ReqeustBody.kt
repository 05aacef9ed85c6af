/*
 * Wraps a data string in an envelope that Gson can serialize, adding fixed type, version and os
 * fields, the caller's version, a StringUtils.md5 digest of the data and a timestamp.
 */
package com.meituan.android.common.dfingerprint.bean

import com.google.gson.annotations.SerializedName
import com.meituan.android.common.dfingerprint.collection.utils.StringUtils
import java.text.SimpleDateFormat
import java.util.Locale

class ReqeustBody(data: String, mtgVersion: String) {
    @SerializedName("sdkType")
    val sdkType: String = "fingerprintID"

    @SerializedName("sdkVersion")
    var sdkVersion: String = mtgVersion

    @SerializedName("dfpVersion")
    val dfpVersion: String = "1.4.0.41"

    @SerializedName("zip")
    val dataCompress: Int = 0

    @SerializedName("os")
    val os: String = "Android"

    @SerializedName("data")
    val body: String = data

    @SerializedName("hash")
    var bodyHash: String = ""

    @SerializedName("time")
    var time: String
        = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(System.currentTimeMillis())

    init {
        // Taken over the same string that is stored in the immutable body.
        bodyHash = StringUtils.md5(data)
    }


}
