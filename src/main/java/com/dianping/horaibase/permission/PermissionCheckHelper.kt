/*
 * Decides whether a runtime permission is actually usable by chaining two checks.
 * isPermissionGranted asks ContextCompat for the grant state and, only when that reports granted,
 * defers to checkOpsPermission. On API 23 and above checkOpsPermission also consults the app-op
 * behind the permission.
 */
package com.dianping.horaibase.permission

import android.app.AppOpsManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Process
import android.support.v4.content.ContextCompat

/**
 * 检查权限
 */
fun Context.isPermissionGranted(permission: String): Boolean {
    if (permission.isEmpty())
        return false

    val permissionState: Int = try {
        ContextCompat.checkSelfPermission(this, permission)
    } catch (e: Exception) {
        // Treat as denied on M and above, granted below
        (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PackageManager.PERMISSION_DENIED else PackageManager.PERMISSION_GRANTED)
    }

    return if (permissionState == PackageManager.PERMISSION_GRANTED) this.checkOpsPermission(permission) else false
}

fun Context.checkOpsPermission(permission: String): Boolean {
    return try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // A permission with no app-op returns true early; otherwise only mode 0 (MODE_ALLOWED)
            // passes.
            val appOpsManager = getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
            (appOpsManager.checkOpNoThrow(AppOpsManager.permissionToOp(permission)
                    ?: return true,
                    Process.myUid(), packageName)) == 0
        } else {
            true
        }
    } catch (e: Exception) {
        true
    }
}
