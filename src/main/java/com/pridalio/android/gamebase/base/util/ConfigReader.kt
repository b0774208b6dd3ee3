/*
 * Builds the public lookups on two abstract readers that a subclass supplies. Each getValue pairs
 * the value read with a null error, or the caller's default with an error when the reader answers
 * null. getConfigValue maps a StringValue key to a StringValue result.
 */
package com.pridalio.android.gamebase.base.util

import android.content.Context
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger

/**
 * Reads the app's configuration values by key from one source. A key the source lacks gives the
 * default with an error.
 */
abstract class ConfigReader {
    protected abstract fun readString(context: Context, key: String): String?

    protected abstract fun readBoolean(context: Context, key: String): Boolean?

    fun getValue(context: Context, key: String, defaultValue: String?, warnLog: Boolean): Pair<String?, GamebaseException?> {
        val value = readString(context, key) ?: return Pair(defaultValue, notFound(key, warnLog))
        return Pair(value, null)
    }

    fun getValue(context: Context, key: String, defaultValue: Boolean, warnLog: Boolean): Pair<Boolean, GamebaseException?> {
        val value = readBoolean(context, key) ?: return Pair(defaultValue, notFound(key, warnLog))
        return Pair(value, null)
    }

    /**
     * Passes a null default and drops the error, so a missing key gives null. This when must name
     * every ConfigValue subclass.
     */
    fun getConfigValue(context: Context, request: ConfigValue, warnLog: Boolean): ConfigValue? {
        return when (request) {
            is ConfigValue.StringValue -> getValue(context, request.value, null, warnLog).first?.let { ConfigValue.StringValue(it) }
        }
    }

    private fun notFound(key: String, warnLog: Boolean): GamebaseException {
        // The message names the concrete reader through javaClass, while the error's domain is
        // always ConfigReader's name.
        val message = "'$key' is not defined in ${javaClass.simpleName}."
        if (warnLog) {
            Logger.w("ConfigReader", message)
        }
        return GamebaseError.newErrorWithAppendMessage(ConfigReader::class.java.name, 3, message)
    }
}
