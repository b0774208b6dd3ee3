/*
 * Answers permission queries on a Context, both as an extension function and through a Java-style
 * object.
 */
package com.pridalio.android.gamebase.base.common

import android.content.Context
import android.content.pm.PackageManager

fun Context.hasPermission(permission: String): Boolean =
    checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED

object PermissionUtils {
    fun hasPermission(context: Context, permission: String): Boolean = context.hasPermission(permission)

    /**
     * True when the app's manifest asks for the permission and it is not granted. A permission the
     * app does not ask for is never denied: an intent such as the camera's then needs none.
     */
    fun isPermissionDenied(context: Context, permission: String): Boolean {
        // Reads the requested permissions from the app's own package info. Null means the manifest
        // requests none, so the result is false.
        val requested = context.packageManager
            .getPackageInfo(context.packageName, PackageManager.GET_PERMISSIONS)
            .requestedPermissions ?: return false
        // A permission that is requested and not granted gives true; one that is granted, or never
        // requested, gives false.
        return permission in requested && !context.hasPermission(permission)
    }
}
