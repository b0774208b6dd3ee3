/*
 * Gives Java callers static entry points into the logger wrapper. Each method forwards its
 * arguments unchanged, and the plain and formatted log calls pass an empty parameter map in place
 * of user parameters.
 */
package com.pridalio.android.gamebase.loggerhelper

import android.content.Context
import com.cynovio.android.logger.LogLevel
import com.pridalio.android.gamebase.nhncloudlogger.CynoVioLoggerWrapper
import com.pridalio.android.gamebase.toastlogger.LoggerConfiguration
import com.pridalio.android.gamebase.toastlogger.data.LoggerListener

/**
 * The logger jobs GamebaseCore.LoggerApi hands on, each passed to the logger wrapper.
 */
object LoggerDelegate {
    @JvmStatic
    fun initLogger(context: Context, configuration: LoggerConfiguration) {
        CynoVioLoggerWrapper.initialize(context, configuration)
    }

    @JvmStatic
    fun logMessage(level: LogLevel, message: String) {
        CynoVioLoggerWrapper.log(level, message, emptyMap())
    }

    @JvmStatic
    fun logFormattedMessage(level: LogLevel, format: String, vararg args: Any?) {
        // Formats with the default locale before anything is logged. A format that needs more
        // arguments than were given throws here, and nothing is sent.
        CynoVioLoggerWrapper.log(level, String.format(format, *args), emptyMap())
    }

    @JvmStatic
    fun logWithParams(level: LogLevel, message: String, params: Map<String, String>) {
        CynoVioLoggerWrapper.log(level, message, params)
    }

    @JvmStatic
    fun setUserField(key: String, value: Any) {
        CynoVioLoggerWrapper.setUserField(key, value)
    }

    @JvmStatic
    fun setLoggerListener(listener: LoggerListener) {
        CynoVioLoggerWrapper.setLoggerListener(listener)
    }
}
