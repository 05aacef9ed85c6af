/*
 * Lazily looks up and caches the app's `PackageInfo`, and returns its version name or an empty
 * string when that information is unavailable.
 */
package com.dianping.horai.login

import android.content.pm.PackageInfo

import com.dianping.horai.base.initapplication.AppContext

object BaseUtils {

    private var packageInfo: PackageInfo? = null
    fun pkgInfo(): PackageInfo? {
        // The value is cached only once a lookup returns non-null, so a null application makes the
        // next call try again.
        if (packageInfo == null) {
            val app = AppContext.getApplication()
            val pkgManager = app?.packageManager
            packageInfo = pkgManager?.getPackageInfo(AppContext.getApplication()?.packageName ?: "", 0)
        }
        return packageInfo
    }


    fun versionName() = pkgInfo()?.versionName ?: ""

}
