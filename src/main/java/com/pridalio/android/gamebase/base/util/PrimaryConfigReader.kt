/*
 * Implements both readers by resource lookup in the app's own package. getIdentifier answers 0 for
 * a name with no resource, which becomes null and so the caller's default in ConfigReader.
 */
package com.pridalio.android.gamebase.base.util

import android.content.Context

/**
 * Reads the app's configuration from its resources: a string or bool resource named by the key.
 */
object PrimaryConfigReader : ConfigReader() {
    override fun readString(context: Context, key: String): String? {
        val id = context.resources.getIdentifier(key, "string", context.packageName)
        return if (id == 0) null else context.getString(id)
    }

    override fun readBoolean(context: Context, key: String): Boolean? {
        val id = context.resources.getIdentifier(key, "bool", context.packageName)
        return if (id == 0) null else context.resources.getBoolean(id)
    }
}
