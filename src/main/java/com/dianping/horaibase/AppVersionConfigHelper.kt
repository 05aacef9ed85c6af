/*
 * Holds shared, mutable app version and update settings, which start empty, zero or false.
 */
package com.dianping.horaibase

object AppVersionConfigHelper{

    var versionName = ""

    var versionCode = 0

    var versionNote = ""

    var downloadUrl = ""

    var downloadFileSha1 = ""

    var forceUpdate = false

    var expiredVersionCode = 0
}
