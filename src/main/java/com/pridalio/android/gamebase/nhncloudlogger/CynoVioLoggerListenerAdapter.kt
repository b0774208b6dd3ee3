/*
 * Forwards the CynoVio logger's listener callbacks to a Gamebase LoggerListener, wrapping each
 * CynoVio log entry in a Gamebase LogEntry and each filter in a LogFilter built from its name.
 * Success, filter and save events pass through directly. Errors are converted first, so the
 * listener only ever receives a GamebaseError.
 */
package com.pridalio.android.gamebase.nhncloudlogger

import com.cynovio.android.logger.CynoVioLoggerListener
import com.cynovio.android.logger.api.LoggingException
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.toastlogger.data.LogEntry
import com.pridalio.android.gamebase.toastlogger.data.LogFilter
import com.pridalio.android.gamebase.toastlogger.data.LoggerListener
import com.cynovio.android.logger.LogEntry as CynoVioLogEntry
import com.cynovio.android.logger.filter.LogFilter as CynoVioLogFilter

internal class CynoVioLoggerListenerAdapter(private val listener: LoggerListener) : CynoVioLoggerListener {
    override fun onSuccess(cynoVioLogEntry: CynoVioLogEntry) {
        listener.onSuccess(LogEntry(cynoVioLogEntry))
    }

    override fun onFilter(cynoVioLogEntry: CynoVioLogEntry, cynoVioLogFilter: CynoVioLogFilter) {
        listener.onFilter(LogEntry(cynoVioLogEntry), LogFilter(cynoVioLogFilter.name))
    }

    override fun onSave(cynoVioLogEntry: CynoVioLogEntry) {
        listener.onSave(LogEntry(cynoVioLogEntry))
    }

    override fun onError(cynoVioLogEntry: CynoVioLogEntry, ex: Exception) {
        var exception = ex

        if (exception is LoggingException) {
            // A missing extras map is treated as empty, which leaves the message without a suffix;
            // for example, message "timeout" with extras {a=1} becomes "timeout (extras:{a=1})".
            val extras = exception.result.extras ?: HashMap<String?, Any?>()
            val message = if (extras.isEmpty()) exception.message.toString() else exception.message + " (extras:" + extras + ")"
            exception = GamebaseException(
                LoggingException::class.java.canonicalName,
                exception.code,
                message,
                exception.cause
            )
        }

        // Every error, converted or not, reaches the listener under the GamebaseToastLogger domain
        // with code 6048 and the exception as its cause.
        listener.onError(
            LogEntry(cynoVioLogEntry),
            GamebaseError.newError("com.pridalio.android.gamebase.toastlogger.GamebaseToastLogger", 6048, exception)
        )
    }
}
