/*
 * Implements both readers on the application meta-data bundle, fetched on each read. No bundle, or
 * a failed package lookup, makes every key missing.
 */
package com.pridalio.android.gamebase.base.util

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle

/**
 * Reads the app's configuration from the meta-data of its manifest's application element.
 */
object SecondaryConfigReader : ConfigReader() {
    override fun readString(context: Context, key: String): String? = metaData(context)?.get(key)?.toString()

    override fun readBoolean(context: Context, key: String): Boolean? {
        val value = metaData(context)?.get(key) ?: return null
        // Only a real Boolean or the exact text true or false counts, so 'True' or 'yes' reads as
        // missing.
        return value as? Boolean ?: value.toString().toBooleanStrictOrNull()
    }

    private fun metaData(context: Context): Bundle? = try {
        context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData
    } catch (e: PackageManager.NameNotFoundException) {
        null
    }
}
