/*
 * Derives and caches device and app identity strings in file-level variables: the build channel,
 * package info and version name, a MApi user-agent string, and a device identifier backed by a
 * cache file. Each getter computes once and then reuses the stored value while it is non-empty or
 * non-null, so later changes to the sources are not seen within the process.
 */
package com.dianping.horaibase.utils

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.text.TextUtils
import com.dianping.horaibase.BaseApplication
import com.dianping.horaibase.permission.isPermissionGranted
import com.dianping.util.AppUtils
import com.dianping.util.Log
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.nio.charset.Charset

private var packageInfo: PackageInfo? = null;

private var appChannel: String = ""

/**
 * When no CHANNEL meta-data exists, the empty cache is kept, so the lookup repeats on every call
 * and the result is an empty string, not null.
 */
fun Context.appChannel(): String? {
    if (TextUtils.isEmpty(appChannel)) {
        val packageManager = packageManager
        val applicationInfo = packageManager?.getApplicationInfo(packageName, PackageManager.GET_META_DATA)

        val channel = if (packageManager != null && applicationInfo != null && applicationInfo.metaData != null)
            applicationInfo.metaData!!.getString("CHANNEL") else null
        if (channel != null) {
            appChannel = channel
        }
    }
    return appChannel
}

fun versionName(): String? {
    val packageInfo = pkgInfo()
    return packageInfo?.versionName
}

fun pkgInfo(): PackageInfo? {
    // If BaseApplication has no instance yet, null is returned and not cached, so a later call
    // retries.
    if (packageInfo == null) {
        packageInfo = BaseApplication.instance()?.packageManager?.getPackageInfo(BaseApplication.instance()?.packageName, 0)
    }
    return packageInfo
}

fun isEnvDebug(): Boolean {
    // True whenever Log.LEVEL is set below Integer.MAX_VALUE.
    return Log.LEVEL < Integer.MAX_VALUE
}

private var mapiUserAgent = ""
private val horaiPackage = "com.dianping.horai"
fun mapiUserAgent(): String {
    // Built once as "MApi 1.1 (<package> <version> <channel> <model>; Android <release>)"; for
    // example, version "7.3.1-beta" contributes "7.3.1" and model "SM G950" contributes "SM_G950".
    if (TextUtils.isEmpty(mapiUserAgent)) {
        var userAgent = StringBuilder("MApi 1.1 (")
        try {
            val packageManager = BaseApplication.instance()?.packageManager
            val packageInfo = if (packageManager != null) packageManager.getPackageInfo(BaseApplication.instance()?.packageName, 0) else null
            userAgent.append(packageInfo?.packageName)
            val version = versionName()
            if (version != null) {
                userAgent.append(" ").append(getVersionNum(version))
            }
        } catch (e: Exception) {
            userAgent.append(horaiPackage)
                    .append(" 1.0.0)")
        }

        try {
            val source = BaseApplication.instance()?.appChannel()
            if (source != null) {
                userAgent.append(" ").append(source)
            } else {
                userAgent.append(" null")
            }

            userAgent.append(" ").append(escapeSource(android.os.Build.MODEL))
                    .append("; Android ").append(android.os.Build.VERSION.RELEASE)
                    .append(")")
            mapiUserAgent = userAgent.toString()
        } catch (e: Exception) {
            // Any failure in this second stage replaces the whole string with a fixed fallback,
            // which is cached as well.
            mapiUserAgent = "MApi 1.1 ($horaiPackage 1.0.0 null null; Android ${android.os.Build.VERSION.RELEASE})"
                }
    }
    return mapiUserAgent
}

private fun getVersionNum(src: String): String {
    // Keeps the longest leading run of digits and dots in which each dot follows a character and
    // precedes a digit: "7.3.1-beta" stops at '-' giving "7.3.1", and "7." stops at the final dot
    // giving "7".
    var dotEnd = 0
    for (i in 0 until src.length) {
        if (src[i] !in '0'..'9') {
            // a dot is kept only between a preceding char and a following digit
            if (src[i] != '.' || i == 0 || i >= src.length - 1 || src[i + 1] !in '0'..'9') break
        }
        dotEnd = i + 1
    }
    return src.substring(0, dotEnd)
}

private fun escapeSource(src: String): String {
    // Keeps only ASCII letters, digits and . _ - /, turns spaces into underscores and drops every
    // other character.
    var res = StringBuilder()
    src.toCharArray().forEach {
        when (it) {
            in 'a'..'z' -> res.append(it)
            in 'A'..'Z' -> res.append(it)
            in '0'..'9' -> res.append(it)
            '.', '_', '-', '/' -> res.append(it)
            ' ' -> res.append('_')
        }
    }
    return res.toString()
}

private var imei: String = ""
fun imei(): String {
    if (TextUtils.isEmpty(imei)) {
        // Fingerprint of OS release, model and brand, capped at 64 chars and kept to one line, so
        // a cached id is reused only on the same build.
        var uniq = android.os.Build.VERSION.RELEASE + ";" + android.os.Build.MODEL + ";" + android.os.Build.BRAND
        if (uniq.length > 64) {
            uniq = uniq.substring(0, 64)
        }
        if (uniq.indexOf('\n') >= 0) {
            uniq = uniq.replace('\n', ' ')
        }
        var cache_uniq: String? = null
        var cache_imei: String? = null
        try {
            val cacheFile = File(BaseApplication.instance()?.cacheDir, "cached_imei")
            val out = ByteArray(1024)
            // The cache holds "uniq\nimei\n", and only the first 1024 bytes are read; a missing
            // file or newline throws, leaving the cached values null.
            FileInputStream(cacheFile).use { it.read(out) }
            val str = String(out, Charset.forName("UTF-8"))
            val ix = str.indexOf('\n')
            cache_uniq = str.substring(0, ix)

            try {
                val ix2 = str.indexOf('\n', ix + 1)
                cache_imei = str.substring(ix + 1, ix2)
            } catch (throwable: Exception) {
                throwable.printStackTrace()
            }
        } catch (throwable: Exception) {
            throwable.printStackTrace()
        }

        if (uniq == cache_uniq) {
            imei = cache_imei ?: ""
        } else {
            imei = ""
        }

        if (TextUtils.isEmpty(imei)) {
            try {
                if (BaseApplication.instance()!!.isPermissionGranted("android.permission.READ_PHONE_STATE")) {
                    imei = (BaseApplication.instance()!!.getSystemService(android.content.Context.TELEPHONY_SERVICE) as android.telephony.TelephonyManager).deviceId
                }
                if (!TextUtils.isEmpty(imei)) {
                    // Ids shorter than 8 chars, or made of one repeated character, are discarded.
                    if (imei.length < 8) {
                        imei = ""
                    } else {
                        val c = imei[0]
                        if (imei.all { it == c }) {
                            imei = ""
                        }
                    }
                }
            } catch (throwable: Exception) {
            }

            if (!TextUtils.isEmpty(imei)) {
                try {
                    val output = FileOutputStream(File(BaseApplication.instance()?.cacheDir, "cached_imei"))
                    try {
                        val buf = "$uniq\n$imei\n".toByteArray(Charset.forName("UTF-8"))
                        output.write(buf)
                    } finally {
                        output.close()
                    }
                } catch (throwable: Exception) {
                    throwable.printStackTrace()
                }
            } else {
                // With no usable id the cache file is deleted, so a stale entry cannot match
                // later.
                File(BaseApplication.instance()?.cacheDir, "cached_imei").delete()
            }
        }
        if (TextUtils.isEmpty(imei)) {
            // The all-zero fallback is set after the cache step, so it is never written to the
            // file but stays in memory for the rest of the process.
            imei = "00000000000000"
        }
    }
    return imei
}

fun isDebug(): Boolean{
    return AppUtils.isDebug(BaseApplication.instance())
}
