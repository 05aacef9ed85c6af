package com.meituan.ai.speech.embedtts.utils

import android.content.Context
import android.os.Build
import android.support.annotation.Keep
import android.support.annotation.Size
import android.support.v4.content.ContextCompat
import android.util.Log

/**
 * Checks whether all of the given permissions are already granted.
 * @return `true` if every permission in [perms] is granted, otherwise `false`
 */
@Keep
fun hasPermissions(context: Context, @Size(min = 1L) vararg perms: String): Boolean {
    // Always return true for SDK < M
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
        // Below M, permissions are granted at install time, so nothing is checked at runtime.
        Log.w("[PermissionUtils]", "hasPermissions: API version < M, returning true by default")
        return true
    }

    // Stops at the first permission not granted; an empty list yields true.
    for (perm in perms) {
        val hasPerm = ContextCompat.checkSelfPermission(context, perm)
        if (hasPerm != android.content.pm.PackageManager.PERMISSION_GRANTED) {
            return false
        }
    }
    return true
}
