/*
 * Reads the toast logger settings from app configuration. For each key it tries
 * PrimaryConfigReader first and falls back to SecondaryConfigReader. The app key comes back as a
 * value and error pair. The crash reporter flag defaults to true. The service zone falls back to
 * REAL when neither reader yields a string or the conversion throws.
 */
package com.pridalio.android.gamebase.nhncloudlogger

import android.content.Context
import com.cynovio.android.ServiceZone
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.error.ErrorUtils.isSuccess
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.util.ConfigValue
import com.pridalio.android.gamebase.base.util.PrimaryConfigReader
import com.pridalio.android.gamebase.base.util.SecondaryConfigReader

internal fun getAppKey(context: Context): Pair<String?, GamebaseException?> {
    return loadAppKey(context)
}

internal fun isCrashReporterEnabled(context: Context): Boolean {
    return loadCrashReporterEnabled(context)
}

internal fun getServiceZone(context: Context): ServiceZone {
    return loadServiceZone(context)
}

private fun loadAppKey(context: Context): Pair<String?, GamebaseException?> {
    var resultPair = PrimaryConfigReader.getValue(context, "gamebase_toast_logger_app_key", null, false)
    // On fallback the secondary reader's whole pair replaces the primary's, so the error that
    // reaches getAppKey callers is the secondary's, not the primary's.
    if (!isSuccess(resultPair.second)) {
        resultPair = SecondaryConfigReader.getValue(context, "gamebase_toast_logger_app_key", null, false)
    }
    return resultPair
}

private fun loadCrashReporterEnabled(context: Context): Boolean {
    // true is passed as the default, so crash reporting is on unless a reader supplies another
    // value.
    val resultPair = PrimaryConfigReader.getValue(context, "gamebase_toast_logger_enable_crash_reporter", true, false)
    if (isSuccess(resultPair.second)) {
        return resultPair.first
    }
    // The secondary result is returned without a success check.
    return SecondaryConfigReader.getValue(context, "gamebase_toast_logger_enable_crash_reporter", true, false).first
}

private fun loadServiceZone(context: Context): ServiceZone {
    var result = PrimaryConfigReader.getConfigValue(context, ConfigValue.StringValue("gamebase_toast_logger_service_zone"), false)
    // The fallback depends on the result's type, not on an error value: anything other than a
    // StringValue counts as not found.
    if (result !is ConfigValue.StringValue) {
        result = SecondaryConfigReader.getConfigValue(context, ConfigValue.StringValue("gamebase_toast_logger_service_zone"), false)
    }

    var serviceZone = ServiceZone.REAL

    if (result is ConfigValue.StringValue) {
        // A failed conversion is only logged at verbose level, and serviceZone stays REAL.
        try {
            serviceZone = ServiceZone.toServiceZone(result.value, ServiceZone.REAL)
        } catch (e: Exception) {
            Logger.v("GamebaseToastLogger", "Fail to convert " + result.value + " to ServiceZone : " + e.message)
        }
    } else {
        Logger.v(
            "GamebaseToastLogger",
            "The define of the service zone is not exist. '" + "gamebase_toast_logger_service_zone" + "'. Set 'ServiceZone = REAL' by default."
        )
    }

    return serviceZone
}
