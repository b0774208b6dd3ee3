/*
 * Builds a per-device app identifier from the package name and ANDROID_ID.
 */
package com.pridalio.android.gamebase.base.common

import android.content.Context
import android.provider.Settings

/**
 * Identifies this app on this device: the package name and the device's ANDROID_ID.
 */
object AppIdentifier {
    @JvmStatic
    fun getIdentifier(context: Context): String? {
        val androidId = try {
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        } catch (e: Exception) {
            null
        }
        // Yields "package:androidId", or just the package name when the ID is null or its lookup
        // throws; the result is never null.
        return context.packageName + (androidId?.let { ":$it" } ?: "")
    }
}
