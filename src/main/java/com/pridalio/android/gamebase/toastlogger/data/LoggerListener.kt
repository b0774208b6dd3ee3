/*
 * Every callback gets the LogEntry. onFilter also gets the filter that dropped it, and onError the
 * exception that stopped it.
 */
package com.pridalio.android.gamebase.toastlogger.data

import com.pridalio.android.gamebase.base.GamebaseException

/**
 * Told what became of each log the app sends: sent, filtered out, saved to send later, or failed.
 */
interface LoggerListener {
    fun onSuccess(logEntry: LogEntry)

    fun onFilter(logEntry: LogEntry, logFilter: LogFilter)

    fun onSave(logEntry: LogEntry)

    fun onError(logEntry: LogEntry, gbException: GamebaseException)
}
