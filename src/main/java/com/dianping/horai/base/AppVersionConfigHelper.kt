/*
 * Keeps update settings in process-wide mutable fields that start empty at each launch.
 */
package com.dianping.horai.base

/**
 * app更新配置
 */
object AppVersionConfigHelper {
    var versionName = ""

    var versionCode = 0

    var versionNote = ""

     var expiredVersionCode = 0

    var forceUpdate = false

    var downloadUrl = ""

    var downloadFileSha1 = ""
}
