/*
 * Sends Gamebase logging calls to the single global CynoVioLogger. There are two ways to set it
 * up. initializeWithCallback reads the app key, crash reporter flag and service zone through the
 * LoggerConfigReader functions and reports the outcome through a callback. initialize takes an
 * explicit LoggerConfiguration instead. log, setUserField, setLoggerListener and setCrashListener
 * each check CynoVioLogger.isInitialized first; if it is not initialized they only log a warning
 * and return, so they have no effect until one of the initialize paths has run.
 */
package com.pridalio.android.gamebase.nhncloudlogger

import android.content.Context
import com.cynovio.android.ServiceZone
import com.cynovio.android.logger.LogEntry
import com.cynovio.android.logger.LogLevel
import com.cynovio.android.logger.CynoVioLogger
import com.cynovio.android.logger.CynoVioLoggerConfiguration
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.error.ErrorUtils.isError
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.observer.LaunchingObserver
import com.pridalio.android.gamebase.toastlogger.LoggerConfiguration
import com.pridalio.android.gamebase.toastlogger.data.CrashListener
import com.pridalio.android.gamebase.toastlogger.data.LoggerListener
import java.util.Locale

/**
 * A single shared instance wraps the static CynoVioLogger. Every call below goes to the same
 * global logger.
 */
object CynoVioLoggerWrapper : LaunchingObserver() {

    /**
     * Calls the callback exactly once: with null on success, or with the error from the key lookup
     * or from initialization.
     */
    fun initializeWithCallback(context: Context, callback: (error: GamebaseException?) -> Unit) {
        val (appKey, error) = getAppKey(context)
        // When there is no usable key, the callback gets whatever error the lookup returned, and
        // CynoVioLogger is never initialized.
        if (isError(error) || appKey == null) {
            callback(error)
            return
        }

        val enableCrashReporter = isCrashReporterEnabled(context)
        val serviceZone = getServiceZone(context)

        val configuration: CynoVioLoggerConfiguration = CynoVioLoggerConfiguration.newBuilder()
            .setAppKey(appKey)
            .setEnabledCrashReporter(enableCrashReporter)
            .setServiceZone(serviceZone)
            .build()

        // An IllegalArgumentException maps to code 3 and an IllegalStateException to code 6048.
        // Each branch returns right after its callback, so callback(null) below runs only when
        // initialize did not throw.
        try {
            CynoVioLogger.initialize(configuration)
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()

            Logger.w("GamebaseToastLogger", e.message)
            callback(
                GamebaseError.newError(
                    "com.pridalio.android.gamebase.toastlogger.GamebaseToastLogger",
                    3,
                    e
                )
            )
            return
        } catch (e: IllegalStateException) {
            e.printStackTrace()

            Logger.w("GamebaseToastLogger", e.message)
            callback(
                GamebaseError.newError(
                    "com.pridalio.android.gamebase.toastlogger.GamebaseToastLogger",
                    6048,
                    e
                )
            )
            return
        }

        callback(null)
    }

    /**
     * Unlike initializeWithCallback, exceptions from CynoVioLogger.initialize propagate to the
     * caller here.
     */
    fun initialize(context: Context, loggerConfiguration: LoggerConfiguration) {
        Logger.d("GamebaseToastLogger", String.format("initialize(%s)", loggerConfiguration.toString()))

        // Upper-casing with Locale.ROOT makes the zone name match the same way on every device
        // locale, and REAL is passed as the default.
        val serviceZone = ServiceZone.toServiceZone(loggerConfiguration.zoneType.uppercase(Locale.ROOT), ServiceZone.REAL)
        val configuration: CynoVioLoggerConfiguration = CynoVioLoggerConfiguration.newBuilder()
            .setAppKey(loggerConfiguration.getAppKey())
            .setEnabledCrashReporter(loggerConfiguration.enableCrashReporter)
            .setServiceZone(serviceZone)
            .build()

        CynoVioLogger.initialize(configuration)
    }

    fun log(cynoVioLogLevel: LogLevel, message: String, userFields: Map<String, String>) {
        // Without this guard the entry would go to an uninitialized logger; the call is dropped
        // after a warning instead.
        if (!CynoVioLogger.isInitialized()) {
            Logger.w("GamebaseToastLogger", "NHN Cloud logger is not initialized.")
            return
        }

        val logEntry: LogEntry = LogEntry.newBuilder()
            .setLogLevel(cynoVioLogLevel)
            .setLogMessage(message)
            .setUserFields(userFields)
            .build()

        CynoVioLogger.log(logEntry)
    }

    fun setUserField(field: String, value: Any) {
        if (!CynoVioLogger.isInitialized()) {
            Logger.w("GamebaseToastLogger", "NHN Cloud logger is not initialized.")
            return
        }

        Logger.d("GamebaseToastLogger", String.format("setUserField(%s, %s)", field, value.toString()))

        CynoVioLogger.setUserField(field, value)
    }

    fun setLoggerListener(listener: LoggerListener) {
        if (!CynoVioLogger.isInitialized()) {
            Logger.w("GamebaseToastLogger", "NHN Cloud logger is not initialized.")
            return
        }

        Logger.d("GamebaseToastLogger", "setLoggerListener()")

        // The adapter turns CynoVio entries, filters and exceptions into Gamebase types before
        // they reach the listener.
        CynoVioLogger.setLoggerListener(CynoVioLoggerListenerAdapter(listener))
    }

    fun setCrashListener(adapter: CrashListener) {
        if (!CynoVioLogger.isInitialized()) {
            Logger.w("GamebaseToastLogger", "NHN Cloud logger is not initialized.")
            return
        }

        Logger.d("GamebaseToastLogger", "setCrashListener()")

        // The lambda reads adapter.userFields each time the CynoVio logger asks for crash data, so
        // the fields in effect at crash time are used, not those present at registration.
        CynoVioLogger.setCrashDataAdapter {
            extractUserFields(adapter)
        }
    }

    private fun extractUserFields(adapter: CrashListener) = adapter.userFields

    /**
     * Left empty: launching info updates do not change the logger's state.
     */
    override fun onLaunchingInfoUpdate(launchingInfo: LaunchingInfo) {

    }
}
