/*
 * Supplies version data from the installed package and builds the user agent string used for MApi
 * requests. The PackageInfo and the user agent are computed lazily and cached in file-level
 * variables, so later calls reuse the first result. The user agent combines the package name, a
 * trimmed version number, the channel, a sanitized device model and the Android release. Fixed
 * fallback text is used when a step throws.
 */
package com.dianping.horai.base.utils

import android.content.pm.PackageInfo
import android.os.Build
import android.text.TextUtils

import com.dianping.edmobile.base.app.EdMobileAppCompat
import com.dianping.horai.HoraiApplication

private var appChannel: String = ""
private var mapiUserAgent: String = ""

fun versionName(): String? {
    return pkgInfo()?.versionName
}

fun versionCode(): Int {
    // Returns -1 when package info cannot be read.
    return pkgInfo()?.versionCode ?: -1
}

private var packageInfo: PackageInfo? = null
fun pkgInfo() : PackageInfo? {
    // The cache is filled only by a non-null lookup, so a failed lookup is retried on the next
    // call.
    if (packageInfo == null) {
        packageInfo = HoraiApplication.instance()?.packageManager?.getPackageInfo(HoraiApplication.instance()?.packageName, 0)
    }

    return packageInfo
}

fun mapiUserAgent(): String {
    // An empty string means the value is not built yet. After the first build the cached string is
    // returned unchanged.
    if (TextUtils.isEmpty(mapiUserAgent)) {
        val builder = StringBuilder("MApi 1.1 (")
        try {
            builder.append(HoraiApplication.instance()?.let {
                 if (it.packageManager != null) {
                    it.packageManager
                            .getPackageInfo(HoraiApplication.instance()?.packageName, 0)
                } else {
                    null
                }

            }?.packageName)
            versionName()?.let {
                builder.append(" ").append(getVersionNum(it))
            }
        } catch (e: Exception) {
            // If reading the package or version throws, this fixed package and version text is
            // used, and building continues with the channel and device.
            builder.append("com.dianping.").append("horai").append(" 1.0.0").append(")")
        }
        try {
            EdMobileAppCompat.getEnvironment()?.baseConfig?.appChannel?.let {
                builder.append(" ").append(it)
            } ?: builder.append(" null")
            builder.append(" ").append(escapeSource(Build.MODEL))
                    .append("; ").append("Android").append(" ").append(Build.VERSION.RELEASE).append(")")
            mapiUserAgent = builder.toString()
        } catch (e: Exception) {
            // If any later step throws, the whole string is replaced by this fixed form, keeping
            // only the real Android release.
            mapiUserAgent = "MApi 1.1 (com.dianping.horai" + " 1.0.0" + " null" + " null; Android " + Build.VERSION.RELEASE + ")"
        }

    }
    return mapiUserAgent
}

/**
 * Keeps the leading digits-and-dots part of a version name. For example, "10.2.3beta" gives
 * "10.2.3".
 */
private fun getVersionNum(src: String): String {
    var i: Int

    i = 0
    while (i < src.length) {
        val c = src[i]
        if ('0' <= c && '9' >= c) {
            i++
            continue
        } else if (c == '.' && i != 0 && i < src.length - 1) {
            val n = src[i + 1]
            if ('0' <= n && '9' >= n) {
                i++
                continue
            } else {
                break
            }
        } else {
            break
        }
    }
    return src.substring(0, i)
}

/**
 * Keeps letters, digits and . _ - /, turns spaces into underscores and drops everything else. For
 * example, "Pixel 7 (x)" becomes "Pixel_7_x".
 */
private fun escapeSource(src: String): String {
    val dst = StringBuilder()
    for (c in src.toCharArray()) {
        if ('a' <= c && 'z' >= c) {
            dst.append(c)
        } else if ('A' <= c && 'Z' >= c) {
            dst.append(c)
        } else if ('0' <= c && '9' >= c) {
            dst.append(c)
        } else if (c == '.' || c == '_' || c == '-' || c == '/') {
            dst.append(c)
        } else if (c == ' ') {
            dst.append('_')
        }
    }
    return dst.toString()
}
